/*
 * Shows a dialog for entering a six-digit numeric payment password for an amount, with an optional
 * row naming the payment source and its balance. Arguments from newInstance are read in onCreate
 * and applied when onCreateView builds the views. onResume then focuses the password grid and
 * raises the soft keyboard, and onDismiss asks a BaseActivity host to close the keyboard. Tapping
 * the pay-type row opens PayTypeFragment, whose callback stores the chosen type in payType and,
 * for TYPE_POCKET, refreshes the row's icon and balance text.
 */
package com.lannovio.parkplus.test.useless;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.test.TestData;
import com.lannovio.parkplus.utils.DebugTool;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.GridPasswordView.OnPasswordChangedListener;
import com.jungly.gridpasswordview.PasswordType;

import java.text.DecimalFormat;

public class PwdFragment extends DialogFragment implements OnClickListener {
	DebugTool DT = DebugTool.getLogger(PwdFragment.class);
	public static final String ARG_TITLE = "title";
	public static final String ARG_AMOUNT = "amount";
	public static final String ARG_PAYTYPE = "paytype";
	String title;
	String amount;
	boolean isShowPayType; 
	
	/**
	 * Replaced by whatever type PayTypeFragment reports, but the row's icon and text are refreshed
	 * only when that type is TYPE_POCKET.
	 */
	int payType = PayTypeFragment.TYPE_POCKET;// 零钱
	ImageView mCloseView;// 关闭
	TextView mTitleView;// 标题
	TextView mAmountView;// 金额
	GridPasswordView mPwdView;// 密码键盘
	LinearLayout mPayTypeLyt;// 选择支付方式
	ImageView mPayTypeIv;
	TextView mPayTypeTv;

	public interface OnPwdListener {
		public void onPwdOk(String pwd, int payType);

		public void onPwdCancel();
	}

	/**
	 * Set only when the host context implements OnPwdListener and cleared in onDetach, so it is
	 * null while detached or when the host does not implement the interface.
	 */
	OnPwdListener mListener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnPwdListener) {
			mListener = (OnPwdListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Values go into the arguments Bundle rather than fields, so the framework restores them when
	 * it recreates the fragment through the empty constructor; onCreate reads them back.
	 */
	public static PwdFragment newInstance(String title,String amount,boolean isShowPayType) {
		PwdFragment fragment = new PwdFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_AMOUNT, amount);
		args.putBoolean(ARG_PAYTYPE, isShowPayType);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework needs this public no-argument constructor to recreate the fragment, so any
	 * state must come in through the newInstance arguments.
	 */
	public PwdFragment() {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, title and amount stay null and isShowPayType stays false, which hides
		// the pay-type row.
		if (getArguments() != null) {
			amount = getArguments().getString(ARG_AMOUNT);
			title = getArguments().getString(ARG_TITLE);
			isShowPayType = getArguments().getBoolean(ARG_PAYTYPE);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// requestFeature must run before the dialog's content is set, which is why it happens here
		// and not in onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 不显示titile栏
		// Touches outside the dialog do not dismiss it; the close icon calls dismiss in onClick.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fm_pwd, container, false);

		mCloseView = (ImageView) root.findViewById(R.id.pwd_iv_close);
		mCloseView.setOnClickListener(this);
		
		mTitleView = (TextView) root.findViewById(R.id.pwd_tv_title);
		// An empty or null title keeps whatever text the layout already provides.
		if(!TextUtils.isEmpty(title)){
			mTitleView.setText(title);
		}
		
		mAmountView = (TextView) root.findViewById(R.id.pwd_tv_amount);
		mAmountView.setText("￥" + amount);
		
		mPwdView = (GridPasswordView) root.findViewById(R.id.gpv_normal);
		mPwdView.setPasswordType(PasswordType.NUMBER);
		mPwdView.setOnPasswordChangedListener(new OnPasswordChangedListener() {
		
			public void onTextChanged(String psw) {
				// The listener fires on every change, so this check hands the password to tryPwd
				// only when the sixth digit is entered.
				if(psw.length() == 6){
					tryPwd(psw);
					DT.debug("get PWD");	
				}

			}
			
			public void onInputFinish(String psw) {
		
			}
		});
		
		mPayTypeLyt = (LinearLayout) root.findViewById(R.id.pay_lyt_type);
		mPayTypeLyt.setOnClickListener(this);
		mPayTypeIv = (ImageView) root.findViewById(R.id.pay_iv_icon);	
		mPayTypeTv = (TextView) root.findViewById(R.id.pay_tv_name);
		
		if(!isShowPayType){
			mPayTypeLyt.setVisibility(View.GONE);
			
		}
		// The balance is a long formatted with pattern 0.00, so 150 shows as 150.00. The row is
		// filled even when it was hidden above.
		long money = TestData.getPocketMoney(getActivity());
		DecimalFormat dfStat = new DecimalFormat();
		dfStat.applyPattern("0.00");
		mPayTypeIv.setImageResource(R.mipmap.ic_pocket_money);
		mPayTypeTv.setText("零钱 (" + dfStat.format(money) + ")");
		
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 延迟获取焦点，弹出软键盘
		mPwdView.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                // The 200 ms delay lets the dialog window appear before focus is requested.
                // toggleSoftInput toggles, so it shows the keyboard when it is hidden.
                mPwdView.requestFocus();  
                InputMethodManager imm = (InputMethodManager) mPwdView.getContext()  
                        .getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }  
        }, 200);  
	}

	@Override
	public void onClick(View v) {
 			if (v == mCloseView) {
 				dismiss();
 			}
			else if(v ==mPayTypeLyt){
				// 选择支付方式
				PayTypeFragment mFm = PayTypeFragment
						.newInstance(new PayTypeFragment.OnPayTypeListener() {
							// Runs when PayTypeFragment reports a choice. Types other than TYPE_POCKET are
							// stored but leave the row showing its previous text.
							public void onPayType(int type) {
								payType = type;
								if(payType == PayTypeFragment.TYPE_POCKET){				
									long money = TestData.getPocketMoney(getActivity());
									DecimalFormat dfStat = new DecimalFormat();
									dfStat.applyPattern("0.00");
									mPayTypeIv.setImageResource(R.mipmap.ic_pocket_money);
									mPayTypeTv.setText("零钱 (" + dfStat.format(money) + ")");
								}
							}
						
						});
				// The chooser goes through the activity's fragment manager, not this fragment's
				// child manager, so it is shown as a separate dialog over this one.
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				mFm.show(ft, "pwd");
			}

	}

	
	private void tryPwd(String psw){
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, including the close icon, so the keyboard raised in onResume is
		// closed whenever the host is a BaseActivity.
		super.onDismiss(dialog);
		DT.debug("onDismiss############");
		// 关闭软键盘
		if(getActivity()instanceof BaseActivity){
			((BaseActivity)getActivity()).closeKeyBoard();
		}
	}
}
