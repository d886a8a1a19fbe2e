/*
 * Binds received invoices to Android list rows showing seller, invoice document code, amount to
 * pay and a payment status stripe, and on tablets the issue date plus a menu toggle that keeps at
 * most one row open. The caller's invoice list is held by reference and edited in place by add,
 * remove, addAll and removeAll, none of which redraws the list. Whenever the base class's
 * searchResults is non-null, count, item and id come from it instead of the invoice list. Row and
 * menu taps go to the hosting context, which must implement ListMenuListener.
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
import com.evvetro.models.platform.MFReceivedInvoice;

import java.util.Date;
import java.util.List;

public class ReceivedInvoicesAdapter extends MFBaseAdapter {

	private List<MFReceivedInvoice> invoices;
	private static final int SELECTED_NONE = -1;
	/**
	 * Position whose tablet menu is open, or -1 for none; tracked by index, so it stays on the
	 * same position if the list changes.
	 */
	private int selectedIndex = SELECTED_NONE;
	
	public ReceivedInvoicesAdapter(Context context, List<MFReceivedInvoice> invoices){
		this.context = context;
		this.invoices = invoices;	
		// The cast fails with ClassCastException at construction when the context is not a
		// ListMenuListener.
		mListener = (ListMenuListener)context;
	}
	
	public void add(MFReceivedInvoice varInvoice){
		invoices.add(varInvoice);
	}
	
	public void remove(MFReceivedInvoice varInvoice){
		invoices.remove(varInvoice);
	}
	
	@Override
	public void addAll(@SuppressWarnings("rawtypes") List varInvoices) {
		// The base class's eraseSearchResult runs before the appended invoices reach the list.
		eraseSearchResult();
		invoices.addAll((List<MFReceivedInvoice>) varInvoices);
	}

	@Override
	public void removeAll() {
		invoices.clear();		
	}

	@Override
	public long getItemId(int varIndex) {
		// Any non-null searchResults, even an empty one, replaces the full invoice list here and
		// in getItem and getCount.
		if(searchResults != null){
			return searchResults.get(varIndex).getObjectID();
		}else{
			return invoices.get(varIndex).getId();
		}
	}

	@Override
	public Object getItem(int varIndex) {
		if(searchResults != null){
			return searchResults.get(varIndex);
		}else{
			return invoices.get(varIndex);
		}
		
	}

	@Override
	public int getCount() {
		if(searchResults != null){
			return searchResults.size();
		}else{
			return invoices.size();
		}	
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		
		View varResult = super.getView(position, convertView, parent);
		// When the base class returns a view for this position, it is used unchanged and nothing
		// below runs.
		if(varResult!=null) return varResult;
		
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_received_invoices_row, parent, false);
        }
		
		// The listener keeps the final position, so a tap reports the invoice at that index in the
		// full list.
		convertView.findViewById(R.id.rowContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View varView) {
				if(mListener != null){
					mListener.onItemClick(invoices.get(position));
				}
			}
		});
	
		TextView textViewFirstColumnFirstRow = (TextView) convertView.findViewById(R.id.textViewFirstColumnFirstRow);
		TextView textViewFirstColumnSecondRow = (TextView) convertView.findViewById(R.id.textViewFirstColumnSecondRow);
		TextView textViewSecondColumnSecondRow = (TextView) convertView.findViewById(R.id.textViewSecondColumnSecondRow);
		TextView textViewFourthColumnFirstRow = (TextView) convertView.findViewById(R.id.textViewFourthColumnFirstRow);
		TextView textViewSecondColumnFirstRow = (TextView) convertView.findViewById(R.id.textViewSecondColumnFirstRow);
		
		// Lowercases the text the view already holds, guarded for layouts that lack this view.
		if(textViewSecondColumnFirstRow != null)
			textViewSecondColumnFirstRow.setText(textViewSecondColumnFirstRow.getText().toString().toLowerCase()); 			
		
		View verticalViewDefault = convertView.findViewById(R.id.verticalViewDefault);
		
		if( context.getResources().getBoolean(R.bool.is_tablet)) { 
		
			ImageView imageViewMenu = (ImageView) convertView.findViewById(R.id.imageViewMenu);
			
			// The open or closed look is rebuilt from selectedIndex each time, since recycled rows
			// may show a stale state.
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
					// A tap on the open row closes it without a full redraw; a tap on any other
					// row opens it and notifyDataSetChanged redraws all rows, so with row 0 open,
					// tapping row 4 sets selectedIndex to 4 and row 0 reverts to pink.
					if( position == selectedIndex) {
						selectedIndex = SELECTED_NONE;
						imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.pink));
						imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
						mListener.onMenuClickCloseModel(invoices.get(position));
					} else {
						selectedIndex = position;
						imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
						imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward)); 
						mListener.onMenuClickOpenModel(invoices.get(position));
						notifyDataSetChanged();
					}
				}
			});
		
		}
		
		// The document code, not a plain code, is shown with the invoice label and " num" through
		// the base class's getColoredString.
		textViewFirstColumnSecondRow.setText(getColoredString(context.getString(R.string.lbl_invoice) + " num",invoices.get(position).getCodeDocument()));
		textViewFirstColumnFirstRow.setText(invoices.get(position).getSeller().getCompanyName());
		if(context.getResources().getBoolean(R.bool.is_tablet) ) { 
			if (invoices.get(position).getIssueDate()!= null){
				textViewSecondColumnSecondRow.setText(dateFormat.format(invoices.get(position).getIssueDate()));
			}else{
				textViewSecondColumnSecondRow.setText(context.getString(R.string.lbl_nd));
			}
		}
		
		// Payment status stripe: green when paid, yellow when not yet due, red when overdue
		if(invoices.get(position).getPaymentsData() != null) {
			verticalViewDefault.setVisibility(View.VISIBLE);
			// A null due date counts as not yet due; a due date at or before now reaches red, so
			// an unpaid invoice due last week is red.
			if(invoices.get(position).getPaymentsData().getPaid()) {
				verticalViewDefault.setBackgroundColor(context.getResources().getColor(R.color.green));
			} else if( invoices.get(position).getPaymentsData().getDueDate() == null || invoices.get(position).getPaymentsData().getDueDate().after(new Date())){
				verticalViewDefault.setBackgroundColor(context.getResources().getColor(R.color.yellow));
			} else if ( invoices.get(position).getPaymentsData().getDueDate() != null ) {
				verticalViewDefault.setBackgroundColor(context.getResources().getColor(R.color.red));
			}  
		} else {
			// GONE takes the stripe out of the layout entirely when the invoice has no payment
			// data.
			verticalViewDefault.setVisibility(View.GONE); 
		}
		
		if(invoices.get(position).getTotals() !=null ){
			// Amount to pay is formatted with the invoice's currency code; null totals show lbl_nd
			// instead.
			textViewFourthColumnFirstRow.setText(CommonHelper.getInstance().formatPrice(invoices.get(position).getTotals().getAmountToPay(),invoices.get(position).getCurrency().getCode()));
		}
		else {
			textViewFourthColumnFirstRow.setText(context.getString(R.string.lbl_nd));
		}
		
		return convertView;
	}
	
	/**
	 * Clears the base class's selection state and the open menu, then redraws every row closed.
	 */
	public void resetSelection(){
		super.resetSelection();
		selectedIndex = SELECTED_NONE;
		notifyDataSetChanged();
	}

}
