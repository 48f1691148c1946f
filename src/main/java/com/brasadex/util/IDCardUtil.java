/*
 * isIDCard trims and uppercases the input, then picks the 18-digit or the 15-digit branch by
 * regular expression. Both branches share isRegion, which checks the first two digits, and
 * isBirthday, a strict yyyyMMdd parse. Only the 18-digit form is checked against the weighted
 * checksum.
 */
package com.brasadex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * PRC resident ID check: 18 digits (the last may be X or x) with region, birth date and checksum,
 * or the old 15-digit form with region and birth date.
 */
public class IDCardUtil {

	/**
	 * One weight for each of the first 17 digits; the weighted sum mod 11 indexes CHECK_CODES.
	 */
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
	/**
	 * The commas at both ends let contains match whole two-digit codes only: a card starting "11"
	 * is looked up as ",11,".
	 */
	private static final String REGIONS = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

	public static boolean isIDCard(String id) {
		if (id == null) {
			return false;
		}
		// Uppercasing lets a trailing lowercase x match both the pattern and the 'X' in
		// CHECK_CODES.
		String card = id.trim().toUpperCase(Locale.US);
		if (card.matches("\\d{17}[\\dX]")) {
			if (!isRegion(card) || !isBirthday(card.substring(6, 14))) {
				return false;
			}
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (card.charAt(i) - '0') * WEIGHTS[i];
			}
			// Example: "11" followed by fifteen zeros sums to 1×7 + 1×9 = 16, 16 % 11 = 5, so the
			// 18th character must be '7'.
			return CHECK_CODES[sum % 11] == card.charAt(17);
		} else if (card.matches("\\d{15}")) {
			// The 15-digit form holds a two-digit year at positions 6 to 11, read as 19xx; it has
			// no check character.
			return isRegion(card) && isBirthday("19" + card.substring(6, 12));
		}
		return false;
	}

	private static boolean isRegion(String card) {
		return REGIONS.contains("," + card.substring(0, 2) + ",");
	}

	private static boolean isBirthday(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Non-lenient parsing rejects impossible dates such as 19990230 instead of rolling them
		// into March.
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			// Accepts any date from 19000101 up to and including the current moment.
			return date.after(format.parse("18991231")) && !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
