/*
 * On each edit afterTextChanged looks for the first dot and deletes every character more than two
 * places after it. It counts characters, not only digits, after that dot.
 */
package com.brasadex.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps an amount field to at most 2 decimal places.
 */
public class ParseMulTo2Watcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		int dot = text.indexOf('.');
		if (dot >= 0 && text.length() - dot - 1 > 2) {
			// Example: "12.345" has its dot at 2 and 3 characters after it, so everything from
			// index 5 is deleted, leaving "12.34". The delete fires this watcher again, and that
			// pass finds two decimals and stops.
			s.delete(dot + 3, text.length());
		}
	}
}
