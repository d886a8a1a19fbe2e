/*
 * Binds a list of receipts to Android list rows showing buyer, receipt code and amount to pay,
 * plus, on tablets, the accounting date and a per-row menu toggle. The caller's list is kept by
 * reference and changed in place by add, remove, addAll and removeAll, none of which redraws the
 * list, so the caller must call notifyDataSetChanged afterwards. Count, item and id come from the
 * base class's searchResults whenever it is non-null, otherwise from the receipts list. Row taps
 * and menu taps go to the hosting context, which must implement ListMenuListener.
 */
package com.evvetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseAdapter;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.listeners.ListMenuListener;
import com.evvetro.models.platform.MFReceipt;

import java.util.Date;
import java.util.List;

public class ReceiptsAdapter extends MFBaseAdapter {
	
	private List<MFReceipt> receipts;
	/**
	 * selectedIndex holds the position whose tablet menu is open, or -1 when none is; it is a
	 * position, not an id, so it stays on the same index if the list changes.
	 */
	private static final int SELECTED_NONE = -1;
	private int selectedIndex = SELECTED_NONE;

	public ReceiptsAdapter(Context context, List<MFReceipt> receipts){
		this.context = context;
		this.receipts = receipts;
		// The cast throws ClassCastException at construction if the context does not implement
		// ListMenuListener.
		mListener = (ListMenuListener)context;
	}
	
	public void add(MFReceipt varReceipt){
		receipts.add(varReceipt);
	}
	
	public void remove(MFReceipt varReceipt){
		receipts.remove(varReceipt);
	}
	
	@Override
	public void addAll(@SuppressWarnings("rawtypes") List varList) {
		receipts.addAll((List<MFReceipt>) varList);
	}

	@Override
	public void removeAll() {
		receipts.clear();
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		
		// When the base class supplies a view for this position, that view is returned as it is
		// and none of the binding below runs.
		View varResult = super.getView(position, convertView, parent);
		if(varResult!=null) return varResult;
		
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_receipts_row, parent, false);
        }
		
		// The listener captures the final position, so a tap reports whichever receipt sits at
		// that index when the tap happens.
		convertView.findViewById(R.id.rowContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View varView) {
				if(mListener != null){
					mListener.onItemClick(receipts.get(position));
				}
			}
		});
		
		TextView textViewFirstColumnFirstRow = (TextView) convertView.findViewById(R.id.textViewFirstColumnFirstRow);
		TextView textViewFirstColumnSecondRow = (TextView) convertView.findViewById(R.id.textViewFirstColumnSecondRow);
		TextView textViewSecondColumnSecondRow = (TextView) convertView.findViewById(R.id.textViewSecondColumnSecondRow);
		TextView textViewFourthColumnFirstRow = (TextView) convertView.findViewById(R.id.textViewFourthColumnFirstRow);
		TextView textViewSecondColumnFirstRow = (TextView) convertView.findViewById(R.id.textViewSecondColumnFirstRow);
		
		// Lowercases whatever text the row view already holds; the null check covers a layout
		// without this view, where findViewById returns null.
		if(textViewSecondColumnFirstRow != null)
			textViewSecondColumnFirstRow.setText(textViewSecondColumnFirstRow.getText().toString().toLowerCase()); 			
		
		View verticalViewDefault = convertView.findViewById(R.id.verticalViewDefault);
		
		if( context.getResources().getBoolean(R.bool.is_tablet)) {
		
			ImageView imageViewMenu = (ImageView) convertView.findViewById(R.id.imageViewMenu);
			
			// The open or closed look is rebuilt from selectedIndex on every bind, since a
			// recycled row may have shown another position's state.
			if( position != selectedIndex) {
				imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.pink));
				imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
			} else {
				imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
				imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
			}
	
			imageViewMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View varView) {	
					ImageView imageViewMenu = (ImageView) varView; 
					// Tapping the open row closes it; tapping any other row opens it, and
					// notifyDataSetChanged then redraws every row so the one open before reverts.
					// For example, with row 2 open, tapping row 5 sets selectedIndex to 5 and row
					// 2 redraws pink with the forward arrow.
					if( position == selectedIndex) {
						selectedIndex = SELECTED_NONE;
						imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.pink));
						imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
						mListener.onMenuClickCloseModel(receipts.get(position));
					} else {
						selectedIndex = position;
						imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
						imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward)); 
						mListener.onMenuClickOpenModel(receipts.get(position));
						notifyDataSetChanged();
					}
				}
			});
		
		}
		
		textViewFirstColumnSecondRow.setText(getColoredString(context.getString(R.string.lbl_receipt) + " num",receipts.get(position).getCode()));
		textViewFirstColumnFirstRow.setText(receipts.get(position).getBuyer().getCompanyName());
		if(context.getResources().getBoolean(R.bool.is_tablet) ) { 
			if (receipts.get(position).getAccountingDate()!= null){
				textViewSecondColumnSecondRow.setText(dateFormat.format(receipts.get(position).getAccountingDate()));
			}else{
				textViewSecondColumnSecondRow.setText(context.getString(R.string.lbl_nd));
			}
		}
		
		// Payment status stripe: green when paid, yellow when not yet due, red when overdue
		if(receipts.get(position).getPaymentsData() != null) {
			verticalViewDefault.setVisibility(View.VISIBLE);
			// A missing due date counts as not yet due, and a due date at or before the current
			// moment falls through to red, so an unpaid receipt due yesterday gets red.
			if(receipts.get(position).getPaymentsData().getPaid()) {
				verticalViewDefault.setBackgroundColor(context.getResources().getColor(R.color.green));
			} else if( receipts.get(position).getPaymentsData().getDueDate() == null || receipts.get(position).getPaymentsData().getDueDate().after(new Date())){
				verticalViewDefault.setBackgroundColor(context.getResources().getColor(R.color.yellow));
			} else if ( receipts.get(position).getPaymentsData().getDueDate() != null ) {
				verticalViewDefault.setBackgroundColor(context.getResources().getColor(R.color.red));
			}  
		} else {
			// GONE removes the stripe from the layout, so rows without payment data take no space
			// for it.
			verticalViewDefault.setVisibility(View.GONE); 
		}
		
		if(receipts.get(position).getTotals() !=null ){
			// The amount to pay is formatted with the receipt's own currency code; rows without
			// totals show the lbl_nd string instead.
			textViewFourthColumnFirstRow.setText(CommonHelper.getInstance().formatPrice(receipts.get(position).getTotals().getAmountToPay(), receipts.get(position).getCurrency().getCode()));
		}
		else {
			textViewFourthColumnFirstRow.setText(context.getString(R.string.lbl_nd));
		}
		return convertView;
	}

	@Override
	public long getItemId(int varIndex) {
		// Any non-null searchResults, even an empty one, wins over the full list; an empty result
		// list gives zero rows here and in getCount.
		if(searchResults != null){
			return searchResults.get(varIndex).getObjectID();
		}else{
			return receipts.get(varIndex).getId();
		}
	}

	@Override
	public Object getItem(int varIndex) {
		if(searchResults != null){
			return searchResults.get(varIndex);
		}else{
			return receipts.get(varIndex);
		}
		
	}

	@Override
	public int getCount() {
		if(searchResults != null){
			return searchResults.size();
		}else{
			return receipts.size();
		}	
	}
	 
	/**
	 * Clears the base class's selection state and the open menu, then redraws so every row shows
	 * the closed pink arrow.
	 */
	public void resetSelection(){
		super.resetSelection();
		selectedIndex = SELECTED_NONE;
		notifyDataSetChanged();
	}
}
