/*
 * Supplies rows for a list of payment methods, where each row is a HashMap whose "bankId" and
 * "payMethod" entries pick the icon and label. A row without "bankId" is the add-bank-card entry.
 * A "wallet" row is greyed out when the balance parsed from its label is below the amount passed
 * to the constructor. Any other ID gets a local bank drawable found by name through ResUtil.
 * Recycled views are reused through a ViewHolder stored as the view's tag, which is why getView
 * resets color and visibility on each bind.
 */
package com.brasadex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasadex.util.ResUtil;

import java.util.HashMap;
import java.util.List;

public class ExchangePayCardAdapter extends BaseAdapter {

	private List<HashMap<String, String>> datalist;
	private Context mContext;
	/**
	 * Amount to pay as text; stays null with the two-argument constructor, in which case wallet
	 * rows are never greyed.
	 */
	private String amt;
	public ExchangePayCardAdapter(Context context,
			List<HashMap<String, String>> datalist,String amt) {
		mContext = context;
		this.datalist = datalist;
		this.amt=amt;
	}
	
	public ExchangePayCardAdapter(Context context,
			List<HashMap<String, String>> datalist) {
		mContext = context;
		this.datalist = datalist;
	}

	/**
	 * Replaces the list reference rather than copying it; the list must not be null, since
	 * getCount calls size on it.
	 */
	public void refresh(List<HashMap<String, String>> datalist) {
		this.datalist=datalist;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so IDs do not follow an item across refresh.
		return position;
	}
	

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		// Layout and child IDs are resolved by name only for a new row; a recycled row reads its
		// holder from the tag.
		ViewHolder holder = null;
		if (convertView == null) {
			holder=new ViewHolder();
			int contentID = ResUtil.getLayoutID(mContext,
					"brasadex_exchangepaymethodlist_item");
			convertView = LayoutInflater.from(mContext).inflate(contentID, null);
			holder.cardinfo = (TextView) convertView.findViewById(ResUtil
					.getWidgetID(mContext, "exchangedpaymethod_item"));
			holder.exchangedpaymethod_itemimg = (ImageView) convertView
					.findViewById(ResUtil.getWidgetID(mContext,
							"exchangedpaymethod_itemimg"));
			convertView.setTag(holder);
		}else {
			  holder = (ViewHolder) convertView.getTag();
		}

		String id = datalist.get(position).get("bankId");
		String payMethod = datalist.get(position).get("payMethod");

		if (id==null) {
			holder.cardinfo.setText("添加银行卡");
			holder.cardinfo.setTextColor(Color.parseColor("#666666"));
			// The icon is set but made INVISIBLE, so the row keeps the icon's space without
			// showing it.
			holder.exchangedpaymethod_itemimg.setImageDrawable(ResUtil.getDrawable(mContext,"brasadex_wallet_pay_ion_disable" ));
			holder.exchangedpaymethod_itemimg.setVisibility(View.INVISIBLE);
		}else {
			// Reset because a recycled view may still carry the light #e0e0e0 color or an
			// INVISIBLE icon from a row bound earlier.
			holder.cardinfo.setTextColor(Color.parseColor("#666666"));
			holder.exchangedpaymethod_itemimg.setVisibility(View.VISIBLE);
			if ("wallet".equals(id)) {
				if (amt!=null&&amt.length()>0) {
					float myAmt;
					try {
						myAmt = Float.parseFloat(amt);
						float rest=0;
						// With a null or short label, rest stays 0, so any positive amount marks
						// the wallet as insufficient.
						if (payMethod!=null&&payMethod.length()>6) {
							// 余额数值位于第6个字符之后、最后一个字符之前
							String myMethod = payMethod.replaceAll(",", "");
							// Example: "abcdef1,234.50)" loses its comma to "abcdef1234.50)", and
							// substring(6, length-1) gives "1234.50", so rest is 1234.5; with amt
							// "2000", rest < myAmt and the row is greyed with the disabled icon.
							rest=Float.parseFloat(myMethod.substring(6, myMethod.length()-1));
						}
						if (rest<myAmt) {
							holder.cardinfo.setText(payMethod);
							holder.cardinfo.setTextColor(Color.parseColor("#e0e0e0"));
							holder.exchangedpaymethod_itemimg.setImageDrawable(ResUtil.getDrawable(mContext,"brasadex_wallet_pay_ion_disable" ));
						}else {
							holder.cardinfo.setText(payMethod);
							holder.exchangedpaymethod_itemimg.setImageDrawable(ResUtil.getDrawable(mContext,"brasadex_wallet_pay_ion" ));
						}
					} catch (NumberFormatException e) {
						// An amount or label that fails to parse as a float leaves the wallet row
						// shown as enabled.
						holder.cardinfo.setText(payMethod);
						holder.exchangedpaymethod_itemimg.setImageDrawable(ResUtil.getDrawable(mContext,"brasadex_wallet_pay_ion" ));
						e.printStackTrace();
					}
				}else {
					holder.exchangedpaymethod_itemimg.setImageDrawable(ResUtil.getDrawable(mContext,"brasadex_wallet_pay_ion" ));
					holder.cardinfo.setText(payMethod);
				}
			}else {
				holder.cardinfo.setText(payMethod);
				// For non-wallet rows id is never null here, so the map's bank ID is passed on.
				setBankIcon(holder.exchangedpaymethod_itemimg, id==null?"add":datalist.get(position).get("bankId"));
			}
		}

		return convertView;
	}

	/**
	 * Caches the two child views of one inflated row so that rebinding skips findViewById.
	 */
	private final class ViewHolder {
		public TextView cardinfo;
		public ImageView exchangedpaymethod_itemimg;
	}
	
	
	
	/**
	 * 根据银行ID返回本地增加的银行卡图片
	 * 
	 * @param bankId
	 */
	public int findBankIcon(String bankId) {
		// Looks up a drawable named "brasadex_icon" + bankId + "bank". Returns 0 when the app has no
		// such drawable.
		return ResUtil.getDrawableID(mContext, "brasadex_icon" + bankId+ "bank");
	}

	/**
	 * 根据银行ID给图片控件设置本地的银行卡图片，找不到时隐藏
	 * 
	 * @param img
	 * @param id
	 */
	private void setBankIcon(ImageView img,String id) {
		if (id.equals("wallet")) {
			img.setImageResource(ResUtil.getDrawableID(mContext, "brasadex_wallet_pay_ion"));
			img.setVisibility(View.VISIBLE);
		}else if (findBankIcon(id) != 0) {
			img.setImageResource(findBankIcon(id));
		} else {
			// With no matching drawable, the icon is hidden but keeps its space.
			img.setVisibility(View.INVISIBLE);
		}
		
	}
}
