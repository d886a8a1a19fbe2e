/*
 * Binds received credit notes to Android list rows showing seller, credit note code and amount to
 * pay, and on tablets the issue date plus a menu toggle that opens or closes one row at a time.
 * The caller's list is held by reference and edited in place by add, remove, addAll and removeAll,
 * none of which triggers a redraw. Whenever the base class's searchResults is non-null, count,
 * item and id are taken from it instead of the credit note list. Taps are reported to the hosting
 * context, which must implement ListMenuListener.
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
import com.evvetro.models.platform.MFReceivedCreditnote;

import java.util.List;

public class ReceivedCreditnotesAdapter extends MFBaseAdapter {
	
	private List<MFReceivedCreditnote> creditnotes;
	private static final int SELECTED_NONE = -1;
	/**
	 * Position of the row with the open tablet menu, or -1 when no menu is open.
	 */
	private int selectedIndex = SELECTED_NONE;
	
	public ReceivedCreditnotesAdapter(Context context, List<MFReceivedCreditnote> creditnotes){
		this.context = context;
		this.creditnotes = creditnotes;
		// Throws ClassCastException here if the context passed in does not implement
		// ListMenuListener.
		mListener = (ListMenuListener)context;
	}
	
	public void add(MFReceivedCreditnote varMFReceivedCreditnote){
		creditnotes.add(varMFReceivedCreditnote);
	}
	
	public void remove(MFReceivedCreditnote varMFReceivedCreditnote){
		creditnotes.remove(varMFReceivedCreditnote);
	}

	@Override
	public void addAll(@SuppressWarnings("rawtypes") List varCreditnotes) {
		// The base class's eraseSearchResult runs before the new items are appended to the
		// caller's list.
		eraseSearchResult();
		creditnotes.addAll((List<MFReceivedCreditnote>) varCreditnotes);
	}

	@Override
	public void removeAll() {
		creditnotes.clear();		
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		
		View varResult = super.getView(position, convertView, parent);
		// A non-null view from the base class is used directly and skips all binding below.
		if(varResult!=null) return varResult;
		
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_received_creditnotes_row, parent, false);
        }
		
		// Captures the final position, so the listener reports the credit note at that index in
		// the full list.
		convertView.findViewById(R.id.rowContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View varView) {
				if(mListener != null){
					mListener.onItemClick(creditnotes.get(position));
				}
			}
		});
		
		TextView textViewFirstColumnFirstRow = (TextView) convertView.findViewById(R.id.textViewFirstColumnFirstRow);
		TextView textViewFirstColumnSecondRow = (TextView) convertView.findViewById(R.id.textViewFirstColumnSecondRow);
		TextView textViewSecondColumnSecondRow = (TextView) convertView.findViewById(R.id.textViewSecondColumnSecondRow);
		TextView textViewFourthColumnFirstRow = (TextView) convertView.findViewById(R.id.textViewFourthColumnFirstRow);
		TextView textViewSecondColumnFirstRow = (TextView) convertView.findViewById(R.id.textViewSecondColumnFirstRow);
		
		// Lowercases the text already present in that view; skipped when the layout has no such
		// view.
		if(textViewSecondColumnFirstRow != null)
			textViewSecondColumnFirstRow.setText(textViewSecondColumnFirstRow.getText().toString().toLowerCase()); 			
		
		convertView.findViewById(R.id.verticalViewDefault);
		
		if( context.getResources().getBoolean(R.bool.is_tablet)) {
		
			ImageView imageViewMenu = (ImageView) convertView.findViewById(R.id.imageViewMenu);
			
			// Menu appearance is recomputed from selectedIndex each bind because a reused row may
			// carry another row's open state.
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
					// Toggle: a second tap on the open row closes it; a tap on another row opens
					// that one and redraws all rows so the old one shows closed again, e.g. open
					// row 1, tap row 3, and row 1 reverts.
					if( position == selectedIndex) {
						selectedIndex = SELECTED_NONE;
						imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.pink));
						imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
						mListener.onMenuClickCloseModel(creditnotes.get(position));
					} else {
						selectedIndex = position;
						imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
						imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward)); 
						mListener.onMenuClickOpenModel(creditnotes.get(position));
						notifyDataSetChanged();
					}
				}
			});
		
		}
		
		textViewFirstColumnSecondRow.setText(getColoredString(context.getString(R.string.lbl_received_creditnote) + " num",creditnotes.get(position).getCode()));
		textViewFirstColumnFirstRow.setText(creditnotes.get(position).getSeller().getCompanyName());
		// The issue date is only shown on tablets; a null date shows lbl_nd.
		if(context.getResources().getBoolean(R.bool.is_tablet) ) { 
			if (creditnotes.get(position).getIssueDate()!= null){
				textViewSecondColumnSecondRow.setText(dateFormat.format(creditnotes.get(position).getIssueDate()));
			}else{
				textViewSecondColumnSecondRow.setText(context.getString(R.string.lbl_nd));
			}
		}
		
		if(creditnotes.get(position).getTotals() !=null ){
			// The amount to pay is formatted with the note's currency code, and lbl_nd replaces it
			// when totals are null.
			textViewFourthColumnFirstRow.setText(CommonHelper.getInstance().formatPrice(creditnotes.get(position).getTotals().getAmountToPay(), creditnotes.get(position).getCurrency().getCode()));
		}
		else {
			textViewFourthColumnFirstRow.setText(context.getString(R.string.lbl_nd));
		}
		
		return convertView;
	}

	@Override
	public long getItemId(int varIndex) {
		// A non-null searchResults, even when empty, is used instead of the full list for ids,
		// items and the count.
		if(searchResults != null){
			return searchResults.get(varIndex).getObjectID();
		}else{
			return creditnotes.get(varIndex).getId();
		}	
	}

	@Override
	public Object getItem(int varIndex) {
		if(searchResults != null){
			return searchResults.get(varIndex);
		}else{
			return creditnotes.get(varIndex);
		}
		
	}

	@Override
	public int getCount() {
		if(searchResults != null){
			return searchResults.size();
		}else{
			return creditnotes.size();
		}
	}
	
	/**
	 * Clears the base class's selection and the open menu, then redraws all rows closed.
	 */
	public void resetSelection(){
		super.resetSelection();
		selectedIndex = SELECTED_NONE;
		notifyDataSetChanged();
	}

}
