/*
 * Shows a bottom-anchored, full-width dialog listing bank cards and reports the chosen card's name
 * to the hosting activity. The host must implement OnBankCardListener; onAttach stores it and
 * onDetach clears it. onCreateView inflates the list and fills it with two BankCard entries built
 * in initDatas. Tapping a card passes its name to the listener and dismisses the dialog; the
 * cancel label also dismisses it, and the new-card label opens AddCardStepTwoActivity.
 */
package com.lannovio.parkplus.test.useless;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.BankCardsAdapter;
import com.lannovio.parkplus.beans.BankCard;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.ArrayList;
import java.util.List;

public class BankCardsFragment extends DialogFragment implements View.OnClickListener,OnItemClickListener{
    
    OnBankCardListener mListener;        // 在被选择银行卡后调用的监听器
    private TextView mFinishView;
    private TextView mCancelView;
    private ListView mCardsListView;
    private TextView mNewCardView;
    
    DebugTool DT = DebugTool.getLogger(BankCardsFragment.class);
    
    /**
     * 在将本fragment依附于的activity绑定时调用,取出OnBankCardListener
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here means a host without the interface crashes on attach, rather than a
        // selection later having nowhere to go.
        if(context instanceof OnBankCardListener) {
            mListener = (OnBankCardListener) context;
        }else {
            throw new RuntimeException(context.toString()
                    + "must implement OnCardSelectListener");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment keeps no reference to the detached activity; onItemClick
        // checks for null for this reason.
        mListener = null;
    }
    
    /* 在被选择银行卡后调用的监听器 */
    public interface OnBankCardListener {
        
        /**
         * Receives the name string of the tapped BankCard, which is the same value set through
         * setName in initDatas.
         */
        public void onBankCard(String cardName);
    }

    public BankCardsFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments, so getArguments() in onCreate returns null for fragments built here.
     */
    public static BankCardsFragment newInstance() {
        BankCardsFragment fragment = new BankCardsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_bank_cards, container, false);
        initViews(root);
        initDatas();
        return root;
    }
    
    private void initViews(View root) {
        mFinishView = (TextView) root.findViewById(R.id.charge_card_tv_finish);
        mFinishView.setOnClickListener(this);
        mCancelView = (TextView) root.findViewById(R.id.charge_card_tv_cancel);
        mCancelView.setOnClickListener(this);
        mNewCardView = (TextView) root.findViewById(R.id.charge_card_tv_new);
        mNewCardView.setOnClickListener(this);
        mCardsListView = (ListView) root.findViewById(R.id.charge_card_listview);
        mCardsListView.setOnItemClickListener(this);
    }
    
    private void initDatas() {
        // The list holds two cards, and their names are the strings passed to the listener when
        // one is selected.
        List<BankCard> mData = new ArrayList<BankCard>();
        BankCard card = new BankCard();
        card.setName("建行龙卡 1234");
        mData.add(card);
        card = new BankCard();
        card.setName("工商银行 4567");
        mData.add(card);
        BankCardsAdapter adapter = new BankCardsAdapter(getActivity(), false, mData);
        mCardsListView.setAdapter(adapter);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Looks up the item through the adapter at the tapped position, and a null item returns
        // without notifying. The dialog dismisses only when a listener is present, so after
        // onDetach a tap leaves it open.
        BankCard card = (BankCard) parent.getAdapter().getItem(position);
        if(card == null) {
            return;
        }
        
        if(mListener != null) {
            mListener.onBankCard(card.getName());
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mNewCardView) {
            // Starts the card screen with startActivity, so no result comes back to this fragment.
            startActivity(new Intent().setClass(getActivity(), AddCardStepTwoActivity.class));
        }else if(v == mFinishView) {
        }else if(v == mCancelView) {
            dismiss();
        }
        
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds its own Dialog rather than the default one so that the window can be placed at
        // the bottom edge at full width; a touch outside it cancels it.
        Dialog dialog = new Dialog(getActivity(),R.style.CustomPickImgFragmentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fm_bank_cards);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(wlp);
        return dialog;
    }
    
}
