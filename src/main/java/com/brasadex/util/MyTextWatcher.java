package com.brasadex.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a card number in groups of 4 separated by spaces, e.g. "6222 0212 3456 7890".
 */
public class MyTextWatcher implements TextWatcher {

	private final EditText editText;
	private boolean formatting = false;

	public MyTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		String digits = s.toString().replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(digits.charAt(i));
		}
		String formatted = sb.toString();
		if (!formatted.equals(s.toString())) {
			// The cursor keeps its place among the digits.
			int cursor = editText.getSelectionEnd();
			int digitsBefore = cursor < 0 ? digits.length()
					: s.subSequence(0, Math.min(cursor, s.length())).toString().replace(" ", "").length();
			// The field's filters (a digits-only key listener among them) would drop the spaces.
			InputFilter[] filters = s.getFilters();
			formatting = true;
			s.setFilters(new InputFilter[0]);
			s.replace(0, s.length(), formatted);
			s.setFilters(filters);
			formatting = false;
			int pos = digitsBefore + (digitsBefore > 0 ? (digitsBefore - 1) / 4 : 0);
			editText.setSelection(Math.min(pos, s.length()));
		}
	}
}
