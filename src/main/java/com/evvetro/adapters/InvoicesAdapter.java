/*
 * Shows invoices as list rows with the buyer, the invoice number, the accounting date, the total
 * to pay and a strip whose color reports the payment state. While inherited search results are
 * set, getCount, getItem and getItemId read them, and addAll clears them before adding. addAll
 * also skips any invoice whose id already appears in the list. On tablets each row has a menu
 * arrow that opens or closes a side menu, tracked in selectedIndex. All taps go to the Context,
 * which must implement ListMenuListener.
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
import com.evvetro.models.platform.MFInvoice;

import java.util.Date;
import java.util.List;

public class InvoicesAdapter extends MFBaseAdapter {
	private List<MFInvoice> invoices;
	private static final int SELECTED_NONE = -1;
	/**
	 * Position of the row whose menu is open, or SELECTED_NONE (-1) when no menu is open.
	 */
	private int selectedIndex = SELECTED_NONE;

	public InvoicesAdapter(Context context, List<MFInvoice> invoices) {
		super();
		this.context = context;
		this.invoices = invoices;
		// The cast throws ClassCastException when the Context does not implement ListMenuListener.
		this.mListener = (ListMenuListener) context;
	}

	public void add(MFInvoice invoice) {
		invoices.add(invoice);
	}

	public void remove(MFInvoice invoice) {
		invoices.remove(invoice);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A non-null view from the base adapter is returned unchanged, which skips the invoice
		// binding below.
		View rowView = super.getView(position, convertView, parent);
		if (rowView != null) {
			return rowView;
		}

		rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_invoices_row, parent,
					false);
		}

		rowView.findViewById(R.id.rowContainer).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null)
							mListener.onItemClick(invoices.get(position));
					}
				});

		TextView textViewFirstColumnFirstRow = (TextView) rowView
				.findViewById(R.id.textViewFirstColumnFirstRow);
		TextView textViewFirstColumnSecondRow = (TextView) rowView
				.findViewById(R.id.textViewFirstColumnSecondRow);
		TextView textViewSecondColumnSecondRow = (TextView) rowView
				.findViewById(R.id.textViewSecondColumnSecondRow);
		TextView textViewThirdColumnFirstRow = (TextView) rowView
				.findViewById(R.id.textViewThirdColumnFirstRow);
		TextView textViewSecondColumnFirstRow = (TextView) rowView
				.findViewById(R.id.textViewSecondColumnFirstRow);

		// Lowercases whatever text the row already holds in that field; the null check covers
		// layouts that lack the field.
		if (textViewSecondColumnFirstRow != null)
			textViewSecondColumnFirstRow.setText(textViewSecondColumnFirstRow
					.getText().toString().toLowerCase());

		View verticalView = (View) rowView
				.findViewById(R.id.verticalViewDefault);

		// The menu arrow is handled only when the is_tablet resource is true.
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			final ImageView imageViewMenu = (ImageView) rowView
					.findViewById(R.id.imageViewMenu);

			if (position != selectedIndex) {
				imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.pink));
				imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
			} else {
				imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
				imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
			}

			imageViewMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView imageView = ((ImageView) v);
					// Tapping the open row's arrow closes it and restyles only that view; tapping
					// another row's arrow opens that row instead.
					if (position == selectedIndex) {
						selectedIndex = SELECTED_NONE;
						
						imageView.setBackgroundColor(context.getResources().getColor(R.color.pink));
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
						
						mListener.onMenuClickCloseModel(invoices.get(position));
					} else {
						// Opening calls notifyDataSetChanged so that the row that was open before
						// is redrawn with the pink forward arrow.
						selectedIndex = position;
						
						imageView.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
						
						mListener.onMenuClickOpenModel(invoices.get(position));
						notifyDataSetChanged();
					}
				}
			});
		}

		// num is appended to the label before the call, so for code 7 the two parts are the label
		// plus num, and 7.
		textViewFirstColumnSecondRow.setText(getColoredString(
				context.getString(R.string.lbl_invoice)
		+ " num", invoices.get(position).getCode()));

		textViewFirstColumnFirstRow.setText(invoices.get(position).getBuyer()
				.getCompanyName());

		// The date column is filled only on tablets, and lbl_nd is shown when the accounting date
		// is null.
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			if (invoices.get(position).getAccountingDate() != null) {
				textViewSecondColumnSecondRow.setText(this.dateFormat
						.format(invoices.get(position).getAccountingDate()));
			} else {
				textViewSecondColumnSecondRow.setText(this.context
						.getString(R.string.lbl_nd));
			}
		}

		// With no payments data the strip is hidden. Otherwise it is green when paid, yellow when
		// unpaid with no due date or a due date still ahead, and red when unpaid with a due date
		// now or past; for example, an unpaid invoice due yesterday shows red.
		if (invoices.get(position).getPaymentsData() != null) {
			verticalView.setVisibility(View.VISIBLE);
			if (invoices.get(position).getPaymentsData().getPaid()) {
				verticalView.setBackgroundColor(this.context.getResources()
						.getColor(R.color.green));
			} else {
				// after(new Date()) compares with the moment of drawing, so a row changes from
				// yellow to red only when it is redrawn after the due time has passed.
				if (invoices.get(position).getPaymentsData().getDueDate() == null
						|| invoices.get(position).getPaymentsData()
								.getDueDate().after(new Date())) {
					verticalView.setBackgroundColor(this.context.getResources()
							.getColor(R.color.yellow));
				} else if (invoices.get(position).getPaymentsData()
						.getDueDate() != null) {
					verticalView.setBackgroundColor(this.context.getResources()
							.getColor(R.color.red));
				}
			}
		} else {
			// GONE also frees the strip's space, so rows without payments data lay out without it.
			verticalView.setVisibility(View.GONE);
		}

		// Formatting the total also reads the invoice's currency code, so an invoice that has
		// totals needs a currency.
		if (invoices.get(position).getTotals() != null) {
			textViewThirdColumnFirstRow.setText(CommonHelper.getInstance()
					.formatPrice(
							invoices.get(position).getTotals().getAmountToPay(),
							invoices.get(position).getCurrency().getCode()));

		} else {
			textViewThirdColumnFirstRow.setText(this.context
					.getString(R.string.lbl_nd));
		}

		return rowView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addAll(List results) {
		// Clearing the search first makes getCount and getItem read the full invoices list again.
		eraseSearchResult();
		// Only add invoices whose id is not already in the list
		for (MFInvoice result : (List<MFInvoice>) results) {
			boolean isFound = false;
			for (MFInvoice invoice : invoices) {
				if (result.getId() == invoice.getId()) {
					isFound = true;
				}
			}
			if (!isFound)
				invoices.add(result);
		}
	}

	@Override
	public void removeAll() {
		invoices.clear();
	}

	@Override
	public long getItemId(int position) {
		// While a search is active, positions index the search results and ids come from
		// getObjectID.
		if (searchResults != null) {
			return searchResults.get(position).getObjectID();
		}

		return invoices.get(position).getId();
	}

	@Override
	public Object getItem(int position) {
		if (searchResults != null) {
			return searchResults.get(position);
		}

		return invoices.get(position);
	}

	@Override
	public int getCount() {
		if (searchResults != null) {
			return searchResults.size();
		}

		return invoices.size();
	}

	@Override
	public void resetSelection() {
		// Clears the base selection state and the open menu, then redraws so that every arrow
		// shows the closed look.
		super.resetSelection();
		selectedIndex = SELECTED_NONE;
		notifyDataSetChanged();
	}

}
