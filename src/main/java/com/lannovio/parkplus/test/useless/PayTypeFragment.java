/*
 * Shows a dialog offering three payment types, pocket, bank and other, and reports the choice to
 * the listener passed to newInstance as TYPE_POCKET, TYPE_BANK or TYPE_OTHER. Choosing an option
 * calls onPayType and dismisses the dialog, while the close icon dismisses it without a call.
 * Touches outside do not cancel it. On every dismissal, onDismiss clears the shared listener and
 * asks a hosting BaseActivity to hide the keyboard.
 */
package com.lannovio.parkplus.test.useless;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.utils.DebugTool;

public class PayTypeFragment extends DialogFragment implements View.OnClickListener{
    /**
     * The values 0, 1 and 2 are the only ones that onClick passes to onPayType.
     */
    public static final int TYPE_POCKET = 0; // 钱包
    public static final int TYPE_BANK = 1;
    public static final int TYPE_OTHER = 2;
    ImageView mCloseView;
    LinearLayout mPocketView;
    LinearLayout mBankView;
    LinearLayout mOtherView;
    
    /**
     * Static, so all instances share it. Each newInstance call replaces it, and dismissing
     * clears it.
     */
    static OnPayTypeListener mListener;
    
    DebugTool DT = DebugTool.getLogger(PayTypeFragment.class);
    
    public interface OnPayTypeListener {
        public void onPayType(int type);
    }
    
    /**
     * Stores the listener in the static field before creating the fragment, so the listener of the
     * most recently built instance is the one every open instance reports to.
     */
    public static PayTypeFragment newInstance(OnPayTypeListener listener) {
        mListener = listener;
        PayTypeFragment fragment = new PayTypeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature is requested on the window here, before the DialogFragment sets the
        // content view from onCreateView, because requestFeature must come before content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_paytype, container, false);
        mCloseView = (ImageView) root.findViewById(R.id.pay_iv_close);
        mCloseView.setOnClickListener(this);
        mPocketView = (LinearLayout) root.findViewById(R.id.pay_lyt_pocket);
        mPocketView.setOnClickListener(this);
        mBankView = (LinearLayout) root.findViewById(R.id.pay_lyt_bank);
        mBankView.setOnClickListener(this);
        mOtherView = (LinearLayout) root.findViewById(R.id.pay_lyt_other);
        mOtherView.setOnClickListener(this);
        return root;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if(v == mCloseView) {
            dismiss();
        }else {
            // With no listener, an option tap returns before dismiss and the dialog stays open;
            // only the close icon still dismisses it.
            if(mListener == null) {
                return;
            }
            if(v == mPocketView) {
                mListener.onPayType(TYPE_POCKET);
            }else if(v == mBankView) {
                mListener.onPayType(TYPE_BANK);
            }else if(v == mOtherView) {
                mListener.onPayType(TYPE_OTHER);
            }
            dismiss();
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        DT.debug("onDismiss############");
        // Because of this clearing, a later instance needs a fresh newInstance call before it can
        // report anything.
        mListener = null;
        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).closeKeyBoard();
        }
    }
    
}
