/*
 * Calls must come in order: construct, builder(), then setMsg and the button setters, then show.
 * builder creates the message view, the button row and the Dialog. The setters only store texts
 * and listeners, and show turns them into button views. The window background is transparent and
 * sized to 80% of the screen width, so the rounded white panel made in builder is what is seen.
 */
package com.brasadex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The pay SDK's message dialog: a message and one or two buttons, built in code. A button click
 * dismisses the dialog, then runs its listener.
 */
public class AlertDialog {

	private final Context context;
	private Dialog dialog;
	private TextView msgView;
	/**
	 * Receives the button views only when show runs.
	 */
	private LinearLayout buttonRow;
	/**
	 * Held until show; a null negText means no negative button and no divider.
	 */
	private String posText, negText;
	private View.OnClickListener posListener, negListener;

	public AlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * Returns this for chaining; calling it again builds new views and a new Dialog that replace
	 * the earlier ones.
	 */
	public AlertDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackgroundDrawable(bg);

		msgView = new TextView(context);
		msgView.setGravity(Gravity.CENTER);
		msgView.setTextColor(Color.parseColor("#333333"));
		msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		msgView.setPadding(dp(16), dp(8), dp(16), dp(8));
		root.addView(msgView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#DDDDDD"));
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			// Without the transparent window the default dialog frame would show around the
			// rounded corners of bg.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Example: a 1080 px wide screen gives an 864 px dialog.
			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return this;
	}

	/**
	 * Needs builder() to have run, since msgView is created there.
	 */
	public AlertDialog setMsg(String msg) {
		msgView.setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		posText = text;
		posListener = listener;
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		negText = text;
		negListener = listener;
		return this;
	}

	/**
	 * The positive button is added in every case; the negative one and its divider only when
	 * negative text was set.
	 */
	public void show() {
		// The negative button sits on the left, the positive one on the right.
		if (negText != null) {
			addButton(negText, negListener, Color.parseColor("#666666"));
			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
			// A 1 px divider between the two buttons.
			buttonRow.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		addButton(posText, posListener, Color.parseColor("#1E88E5"));
		dialog.show();
	}

	public boolean isShowing() {
		// Returns false before builder() has created the dialog.
		return dialog != null && dialog.isShowing();
	}

	public void cancel() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	private void addButton(String text, final View.OnClickListener listener, int color) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs; with a null listener the tap only
				// closes it.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		// Width 0 with weight 1 gives each button an equal share of the row after the 1 px
		// divider.
		buttonRow.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	private int dp(float value) {
		// Adding 0.5 rounds to the nearest pixel: 8 dp at density 1.33 is 10.64, giving 11 where
		// plain truncation would give 10.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
