/*
 * Shows a list of CardInfo records as rows built from list_item_card_layout. getView inflates a
 * row only when no recycled view is passed in, and caches its text views in a CardViewHolder
 * stored as the view's tag. onBindViewHolder then fills the holder from the list on every call.
 * The holder keeps the position it was last bound to, so taps on the card layout report the row it
 * currently shows to the optional listener.
 */
package com.dortetix.gate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortetix.gate.R;
import com.dortetix.gate.entity.CardInfo;

import java.util.List;

public class CardAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is kept by reference, not copied, and is read on every getCount and bind.
     * It must be non-null before the view asks for rows.
     */
    private List<CardInfo> list;
    /**
     * May stay null. Both click handlers check it first, so rows work without a listener.
     */
    private OnRecyclerViewListener onRecyclerViewListener;

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }


    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public CardAdapter(Context mContext, List<CardInfo> list) {
        this.list = list;
        this.mContext = mContext;
    }




    @Override
    public int getCount() {
    	return list.size();
    }

    @Override
    public Object getItem(int i) {
    	return null;
    }

    @Override
    public long getItemId(int i) {
    	return 0;
    }
    
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CardViewHolder viewHolder;
        // A null view means there is no recycled row to reuse, so a new one and its holder are
        // built.
        if(view==null){
        	view = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_card_layout, null);
        	viewHolder=new CardViewHolder(view);
        	// The tag is how a later recycled call finds this holder without repeating the
        	// findViewById lookups.
        	view.setTag(viewHolder);
        } else {
        	viewHolder=(CardViewHolder) view.getTag();
        }
        // Binding runs for new and reused rows alike, because a recycled row still shows the
        // previous item's text.
        onBindViewHolder(viewHolder, i); 
        return view;
    }
    
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // Updated on each bind so a reused holder reports its current row, not the row it was
        // created for.
        holder.position = position;
        CardInfo cardinfo = list.get(position);
        holder.buildTv.setText(cardinfo.getBuildingNumber());
        holder.roomTv.setText(cardinfo.getRoomNumber());
        holder.cardTv.setText(cardinfo.getCardNumber());
        holder.firstnameTv.setText(cardinfo.getFirstName());
        holder.lastnameTv.setText(cardinfo.getLastName());

        // The null check comes first so equals is never called on null. Only the exact string "1"
        // shows the valid text and enabled background. Null, "0" or any other value falls to the
        // invalid branch.
        if(cardinfo.getCardStatus()!=null && cardinfo.getCardStatus().equals("1")){
            holder.statusTv.setText("有效");
            holder.rootView.setBackgroundResource(R.drawable.bg_card_enable);
        }
        else {
            holder.statusTv.setText("无效");
            holder.rootView.setBackgroundResource(R.drawable.bg_card_disable);
        }
        holder.birthdayTv.setText(cardinfo.getBirthday());
        // A null or empty birthday sets the view to GONE, so it takes no space. Any other value
        // makes it visible again, which a recycled row that was hidden needs.
        holder.birthdayTv.setVisibility(cardinfo.getBirthday()!=null && !cardinfo.getBirthday().isEmpty()?View.VISIBLE:View.GONE);
    }

    class CardViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView buildTv, roomTv, cardTv, firstnameTv, lastnameTv, statusTv, birthdayTv;
        public View rootView;
        public int position;
        public CardViewHolder(View itemView) {
            buildTv = (TextView) itemView.findViewById(R.id.building_number);
            roomTv = (TextView) itemView.findViewById(R.id.rom_number);
            cardTv = (TextView) itemView.findViewById(R.id.card_number);
            firstnameTv = (TextView) itemView.findViewById(R.id.firstname);
            lastnameTv = (TextView) itemView.findViewById(R.id.lastname);
            statusTv = (TextView) itemView.findViewById(R.id.status);
            birthdayTv = (TextView) itemView.findViewById(R.id.birthday);
            rootView = itemView.findViewById(R.id.card_layout);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null)
            	onRecyclerViewListener.onItemClick(position);
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a listener it returns false, so the long press is not reported as handled.
            if (onRecyclerViewListener != null)
                return onRecyclerViewListener.onItemLongClick(position);
            else return false;
        }
    }

	/**
	 * @return the list
	 */
	public List<CardInfo> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(List<CardInfo> list) {
		// Only swaps the reference. Rows already on screen keep their old data until the view
		// rebinds them.
		this.list = list;
	}

}
