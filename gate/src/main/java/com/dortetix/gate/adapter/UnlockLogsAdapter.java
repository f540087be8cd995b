/*
 * Shows CardUnclockInfo unlock records in the same card row layout and view ids that the card list
 * uses. Each log field goes into a view named for a card field: the gate phone number into the
 * building view, the type into the room view, the labelled unlock result into the card view, the
 * sponsor into the first-name view, the direction into the last-name view and the unlock time into
 * the birthday view. getView reuses tagged holders, and onBindViewHolder refills every view on
 * each call. The holder's stored position routes clicks and long clicks to the optional listener.
 */
package com.dortetix.gate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortetix.gate.R;
import com.dortetix.gate.entity.CardUnclockInfo;

import java.util.List;

public class UnlockLogsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference and read on each getCount and bind, so it must be non-null before the list
     * view asks for rows.
     */
    private List<CardUnclockInfo> list;
    /**
     * Optional. The holder's handlers check it for null before forwarding the position.
     */
    private OnRecyclerViewListener onRecyclerViewListener;

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }


    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public UnlockLogsAdapter(Context mContext, List<CardUnclockInfo> list) {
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
        // No recycled view was passed, so a row is inflated and a holder is attached as its tag
        // for later reuse.
        if(view==null){
        	view = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_card_layout, null);
        	viewHolder=new CardViewHolder(view);
        	view.setTag(viewHolder);
        } else {
        	viewHolder=(CardViewHolder) view.getTag();
        }
        // Every field is rebound each time, so a reused row never keeps the values of the record
        // it showed before.
        onBindViewHolder(viewHolder, i); 
        return view;
    }
    
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // Stored so the click handlers report the row this holder shows right now.
        holder.position = position;
        CardUnclockInfo info = list.get(position);
        holder.buildTv.setText(info.getGate_tel());
        // A null or empty phone number hides the view with GONE. Otherwise it is shown again,
        // which restores a recycled row that had been hidden.
        holder.buildTv.setVisibility((info.getGate_tel()!=null && !info.getGate_tel().isEmpty())?View.VISIBLE:View.GONE);
        holder.roomTv.setText(info.getType());
        // Built by string concatenation, so a null unlock value appears as the literal text null
        // after the label.
        holder.cardTv.setText("开锁结果："+info.getUnlock());
        holder.firstnameTv.setText(info.getSponsor());
        // A value of "1" gives the entering label, and any other non-null value, such as "2",
        // gives the exiting label. Null sets empty text, so a recycled row does not keep the
        // previous direction.
        if(info.getIn_out()!=null)
            holder.lastnameTv.setText(info.getIn_out().equals("1")?"进门":"出门");
        else
            holder.lastnameTv.setText("");

        // Status is an int that defaults to 0. Only 1 gives the uploaded text and enabled
        // background, and every other value counts as not uploaded.
        if(1==info.getStatus()){
            holder.statusTv.setText("已上传");
            holder.rootView.setBackgroundResource(R.drawable.bg_card_enable);
        }
        else {
            holder.statusTv.setText("未上传");
            holder.rootView.setBackgroundResource(R.drawable.bg_card_disable);
        }
        holder.birthdayTv.setText(info.getUnlock_time());
        // A null or empty unlock time collapses the view. Any other value makes it visible.
        holder.birthdayTv.setVisibility(info.getUnlock_time()!=null && !info.getUnlock_time().isEmpty()?View.VISIBLE:View.GONE);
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
            // Returns false without a listener, so the long press is not marked as consumed.
            if (onRecyclerViewListener != null)
                return onRecyclerViewListener.onItemLongClick(position);
            else return false;
        }
    }

	/**
	 * @return the list
	 */
	public List<CardUnclockInfo> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(List<CardUnclockInfo> list) {
		// Replaces the backing list only. Visible rows change when the list view next rebinds
		// them.
		this.list = list;
	}

}
