/*
 * init sets numeric password input, a six-character length filter, no cursor and no long press.
 * onSelectionChanged keeps the caret at the end, so typing only appends and deleting only removes
 * the last digit. onDraw never calls super.onDraw, so the text itself is not painted; only the box
 * grid and dots appear.
 */
package com.brasadex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Six-digit trade password entry: an EditText limited to 6 digits that draws six boxes and a dot
 * for each digit typed instead of the text.
 */
public class PasswordInputView extends EditText {

	/**
	 * Sets both the length filter and the number of drawn cells.
	 */
	private static final int MAX_LENGTH = 6;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public PasswordInputView(Context context) {
		super(context);
		init();
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// Replaces any filters already set, including a maxLength given in layout attributes.
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
		setCursorVisible(false);
		setLongClickable(false);
		float density = getResources().getDisplayMetrics().density;
		borderPaint.setStyle(Paint.Style.STROKE);
		// At least 1 px, or one dp on denser screens.
		borderPaint.setStrokeWidth(Math.max(1f, density));
		borderPaint.setColor(Color.parseColor("#CCCCCC"));
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(Color.parseColor("#333333"));
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// The caret always stays at the end.
		CharSequence text = getText();
		// setSelection calls back into this method with both ends at the text length, and that
		// pass reaches super.
		if (text != null && (selStart != text.length() || selEnd != text.length())) {
			setSelection(text.length());
			return;
		}
		super.onSelectionChanged(selStart, selEnd);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the rectangle's edge, so insetting by half its width keeps the
		// border inside the view.
		float half = borderPaint.getStrokeWidth() / 2;
		float width = getWidth() - half * 2;
		float height = getHeight() - half * 2;
		// Example: a 300 px wide view with a 2 px stroke gives half 1, width 298 and cells about
		// 49.7 px wide.
		float cell = width / MAX_LENGTH;
		rect.set(half, half, half + width, half + height);
		canvas.drawRect(rect, borderPaint);
		for (int i = 1; i < MAX_LENGTH; i++) {
			float x = half + cell * i;
			canvas.drawLine(x, half, x, half + height, borderPaint);
		}
		int count = getText() == null ? 0 : getText().length();
		// An eighth of the smaller of cell width and height keeps each dot inside its cell.
		float radius = Math.min(cell, height) / 8;
		for (int i = 0; i < count && i < MAX_LENGTH; i++) {
			// Dot i is centred in cell i.
			canvas.drawCircle(half + cell * i + cell / 2, half + height / 2, radius, dotPaint);
		}
	}
}
