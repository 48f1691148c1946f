package com.brasadex.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 金额格式化
 */
public class DoubleUtil {
	public static String format2Double(String money) {
		try {
			// Always prints two decimals and at least one integer digit, with no grouping, e.g.
			// "3.5" gives "3.50". Null or non-numeric input gives "0.00".
			DecimalFormat df = new DecimalFormat("#####0.00");
			BigDecimal bigDecimal = new BigDecimal(money);
			 money=df.format(bigDecimal);

		} catch (Exception e) {
			LogUtil.w(e);
			money="0.00";
		}
		return money;
	}
	/**
	 * 价格格式化   默认返回两位小数点  非double返回默认值0.00
	 * @param data
	 */
	public static String formatTosepara(String data) {
		String value=null;
		try {
			 DecimalFormat decimalFormat=new DecimalFormat("#,###.00"); //构造方法的字符格式这里如果小数不足2位,会以0补足.
			 value=decimalFormat.format(Double.parseDouble(data)).trim();//format 返回的是字符串
			 // This pattern requires no integer digit, so 0.5 formats as ".50" and -0.5 as "-.50";
			 // both need the "0" before the point. 1234.5 gives "1,234.50".
			 if (value.startsWith(".") || value.startsWith("-.")) {
				value=value.replaceFirst("\\.", "0.");
			}
		} catch (Exception e) {
			LogUtil.w(e);
			value="0.00";
		}
		return value;
	}
}
