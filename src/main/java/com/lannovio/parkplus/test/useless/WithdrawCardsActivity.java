/*
 * Lists bank cards for withdrawal and returns the tapped card's name to the caller. process fills
 * a BankCardsAdapter with two fixed cards, the first one marked selected. An item tap puts the
 * card name under "card" with RESULT_OK and finishes; WithdrawActivity's onActivityResult reads
 * that same key. The new-card link opens AddCardStepTwoActivity without waiting for a result.
 */
package com.lannovio.parkplus.test.useless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovio.parkplus.R;
import com.lannovio.parkplus.adapter.BankCardsAdapter;
import com.lannovio.parkplus.app.BaseActivity;
import com.lannovio.parkplus.beans.BankCard;
import com.lannovio.parkplus.utils.DebugTool;

import java.util.ArrayList;
import java.util.List;

public class WithdrawCardsActivity extends BaseActivity implements
		OnClickListener,OnItemClickListener {
	DebugTool DT = DebugTool.getLogger(WithdrawCardsActivity.class);

	private ListView mCardsListView;
	
	private TextView mNewCardView;
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_withdraw_cards);
	}

	@Override
	protected void initPageView() {

		
		mNewCardView = (TextView)findViewById(R.id.withdraw_card_tv_new);
		mNewCardView.setOnClickListener(this);
		
		mCardsListView = (ListView) findViewById(R.id.withdraw_card_listview);
		mCardsListView.setOnItemClickListener(this);

	}

	@Override
	protected void process(Bundle savedInstanceState) {
		List<BankCard> mData = new ArrayList<BankCard>();
		
		BankCard card1 = new BankCard();
		card1.setName("建行龙卡 1234");
		card1.setIsSelect(true);
		mData.add(card1);
		
		BankCard card2 = new BankCard();
		card2.setName("工商银行 4567");
		card2.setIsSelect(false);
		mData.add(card2);
		
		BankCardsAdapter adapter = new BankCardsAdapter(this, true,mData);
		mCardsListView.setAdapter(adapter);
		
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter at the tapped position. A null item leaves the activity
		// open with no result set.
		BankCard card = (BankCard) parent.getAdapter().getItem(position);

		if (card != null) {
			Intent intent = new Intent();				
			intent.putExtra("card", card.getName()); 
			this.setResult(RESULT_OK,intent); 
			
			this.finish();
		}			
	}
	
	@Override
	public void onClick(View v) {
		if(v ==mNewCardView){
			// Launched with startActivity, so no result comes back to this screen and the list is
			// not rebuilt from it.
			Intent intent = new Intent().setClass(this, AddCardStepTwoActivity.class);
			startActivity(intent);
		}
	}

}
