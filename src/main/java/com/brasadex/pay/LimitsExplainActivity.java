/*
 * Shows one bound card with a fixed single-transaction limit and offers to unbind it. The card
 * details arrive as intent extras and are shown at once; tapping the item row opens a full-screen
 * popup. Its release button closes the popup and opens ReleaseBoundActivity with the bank, user
 * and pay ids. When that screen returns result code 1, this one closes too, so the user does not
 * come back to a card that has been removed.
 */
package com.brasadex.pay;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasadex.util.ResUtil;

import framework.app.BaseActivity;

public class LimitsExplainActivity extends BaseActivity implements View.OnClickListener {
    Intent intent;
    /**
     * Card details copied from the launch intent in onCreate and passed on to the unbind screen.
     */
    String bankName,userName,payId,bankId,cardTypeDesc,cardId4;
    private ImageView limitsExplainImageViewBack;
    private LinearLayout itemLayout;
    private PopupWindow popWindow;
    private TextView limitsExplainTextViewCardInfo,limitsExplainTextViewExplain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int contentID = ResUtil.getLayoutID(this,
                "brasadex_activity_limits_explain");
		setContentView(contentID);
		limitsExplainImageViewBack = (ImageView) findViewById(ResUtil.getWidgetID(this, "limitsExplainImageViewBack"));
		itemLayout = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "item_layout"));
		limitsExplainTextViewCardInfo = (TextView) findViewById(ResUtil.getWidgetID(this, "limitsExplainTextViewCardInfo"));
		limitsExplainTextViewExplain = (TextView) findViewById(ResUtil.getWidgetID(this, "limitsExplainTextViewExplain"));
		intent = getIntent();
		bankId = intent.getStringExtra("bankId");
		bankName = intent.getStringExtra("bankName");
		userName = intent.getStringExtra("userName");
		payId = intent.getStringExtra("payId");
		cardTypeDesc = intent.getStringExtra("cardTypeDesc");
		cardId4 = intent.getStringExtra("cardId4");
		// Shown as bank name, card type and the last digits in brackets, each separated by two
		// spaces.
		limitsExplainTextViewCardInfo.setText(bankName+"  "+cardTypeDesc+"  ("+cardId4+")");
		// The limit text is fixed and does not come from the intent.
		limitsExplainTextViewExplain.setText("单笔50,000元");
		limitsExplainImageViewBack.setOnClickListener(this);
		itemLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v == limitsExplainImageViewBack){
			finish();
		}else if(v == itemLayout){
			showPopupWindow(limitsExplainImageViewBack);
		}
	}
	public void showPopupWindow(View parent) {
		// The popup is inflated and wired once, then reused; the display settings below are set
		// again on every show.
		if (popWindow == null) {
			int contentID = ResUtil.getLayoutID(this,
	                "brasadex_pop_select_photo");
			View view = LayoutInflater.from(this)
                    .inflate(contentID, null);
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// A background drawable lets the outside-touch setting take effect, so a touch outside
		// closes the popup.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	public void initPop(View view) {
		TextView releaseBtn = (TextView) view.findViewById(ResUtil.getWidgetID(this, "releaseBtn"));
		LinearLayout cancelBtn = (LinearLayout) view.findViewById(ResUtil.getWidgetID(this, "cancelBtn"));
		releaseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();	
				// cardTypeDesc and cardId4 are not passed on; the unbind screen gets only the
				// bank, user and pay ids.
				Intent intent = new Intent(LimitsExplainActivity.this, ReleaseBoundActivity.class);
				intent.putExtra("bankId", bankId);
				intent.putExtra("bankName", bankName);
				intent.putExtra("userName", userName);
				intent.putExtra("payId", payId);
				startActivityForResult(intent, 1);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is taken as a finished unbind; the request code is not checked.
		if(resultCode==1){
			finish();
		}
	}
}
