/*
 * Card list screen backed by the LitePal database. cardsList holds every stored card and is loaded
 * once. Search text filters by room number, card number or name, and freashListView copies
 * whichever list applies into the adapter's list and updates the count. A long press on a card
 * records an unlock under the saved local account name, shows the result in a toast and broadcasts
 * it.
 */
package com.dortetix.gate.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortetix.gate.GateApplication;
import com.dortetix.gate.R;
import com.dortetix.gate.adapter.CardAdapter;
import com.dortetix.gate.entity.CardInfo;
import com.dortetix.gate.util.CardManagerUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CardActivity extends ActionBarActivity implements CardAdapter.OnRecyclerViewListener {

	private TextView listSizeText;
	private ListView cardListView;
	private CardAdapter mAdapter;
	/**
	 * Shared with CardAdapter, so its contents are replaced in place and the field is never
	 * reassigned.
	 */
	private List<CardInfo> adapterList = new ArrayList<CardInfo>();
	private List<CardInfo> cardsList;
	private List<CardInfo> searchList;
	private EditText searchEdit;
	private Drawable dRight,dLeft;
	private Rect rBounds;
	private GateApplication mApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		mApplication=(GateApplication) getApplication();
		setMainTitle();
		listSizeText = (TextView) findViewById(R.id.listcount);
		cardListView = (ListView) findViewById(R.id.cardlist);
		mAdapter = new CardAdapter(CardActivity.this, adapterList);
		mAdapter.setOnRecyclerViewListener(this);
		cardListView.setAdapter(mAdapter);
		// Must run before any search, because freashListView reads cardsList for the total count.
		initData();
		searchEdit=(EditText) findViewById(R.id.search_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				dowhensearchdone(s.toString());
			}
		});
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(dRight!=null&&event.getAction()==MotionEvent.ACTION_UP){
					rBounds=dRight.getBounds();
					int x= (int) event.getX();
					int y= (int) event.getY();
					// Treats a release inside the right-hand strip as a tap on the clear icon.
					// Example: width 400, icon bounds right 40 and padding 10 on each side give a
					// hit zone of x 340 to 400.
					if(x>=(searchEdit.getWidth()-rBounds.right-searchEdit.getPaddingLeft()-searchEdit.getPaddingRight())&&x<=searchEdit.getWidth()){
						if(y>=0&&y<=searchEdit.getHeight()){
							searchEdit.setText("");
							event.setAction(MotionEvent.ACTION_CANCEL);
							return true;
						}
					}
				}
				return false;
			}
		});
		// Bounds must be set, because setCompoundDrawables draws with each drawable's own bounds.
		dRight=getResources().getDrawable(R.drawable.delete_img);
		dLeft=getResources().getDrawable(R.drawable.search_ico);
		dRight.setBounds(0, 0, dRight.getMinimumWidth(), dRight.getMinimumHeight());
		dLeft.setBounds(0, 0, dLeft.getMinimumWidth(), dLeft.getMinimumHeight());
	}
	protected void dowhensearchdone(String text) {
		
		// Empty text shows all cards and hides the clear icon; any other text runs the query and
		// shows it.
		if(text.isEmpty()){
			freashListView(cardsList);
			searchEdit.setCompoundDrawables(dLeft,null,null,null);
		}else{
			// The text is wrapped in % and bound as arguments, so it matches anywhere in each of
			// the four columns.
			searchList =DataSupport.where("roomnumber like ? or a_cardnumber like ? or firstname like ? or lastname like ?",
					"%"+text+"%","%"+text+"%","%"+text+"%","%"+text+"%").find(CardInfo.class);
			freashListView(searchList);
			searchEdit.setCompoundDrawables(dLeft,null,dRight,null);
		}
	}
	/**
	 * 标题栏
	 */
	private void setMainTitle() {
		ActionBar mActionBar=getSupportActionBar();
		View titleview=LayoutInflater.from(this).inflate(R.layout.title_layout, new LinearLayout(this),false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setCustomView(titleview);
		TextView  button=(TextView) titleview.findViewById(R.id.bar_title_custom);
		button.setText(getTitle());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// 获取所有的卡并更新列表
		cardsList = DataSupport.findAll(CardInfo.class);
		freashListView(cardsList);
	}

	private void freashListView(List<CardInfo> list) {
		adapterList.clear();
		if (list != null && !list.isEmpty()) {
			adapterList.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
		// Shown as visible/total, e.g. 3/20 when a search matches three of twenty cards.
		listSizeText.setText(list.size() + "/" + cardsList.size());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(int position) {
		
	}

	@Override
	public boolean onItemLongClick(int position) {
		CardInfo mcard=adapterList.get(position);
		// Records the unlock for this card's number under the locally saved account name; the
		// outcome sets both the toast text and the "open" extra.
		boolean isok=CardManagerUtil.getInstance().saveUnclockInfo(mcard.getCardNumber(),mApplication.getUserInfo(GateApplication.LOCALNAMESAVEKEY),"");
		String mesg=isok?"开锁成功":"开锁失败";
		Toast.makeText(this, mesg, Toast.LENGTH_SHORT).show();
		Bundle bundle=new Bundle();
		bundle.putBoolean("open", isok);
		sendBroadcast(new Intent("com.menmo.gate.UNLOCK_PLAYER").putExtras(bundle));
		return false;
	}

}
