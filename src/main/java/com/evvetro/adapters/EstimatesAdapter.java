/*
 * Shows estimates as list rows with the buyer, the estimate number, the accounting date, the total
 * to pay and a strip colored by confirmation. When the inherited search results are set, getCount,
 * getItem and getItemId read them instead of the estimates list, and addAll clears them before
 * appending. Row taps and, on tablets, taps on the menu arrow go to the Context, which must
 * implement ListMenuListener. selectedIndex records which row's menu is open, so every redraw
 * paints that row's arrow as open and every other row's arrow as closed.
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
import com.evvetro.models.platform.MFEstimate;

import java.util.List;

public class EstimatesAdapter extends MFBaseAdapter {
	private List<MFEstimate> estimates;
	private static final int SELECTED_NONE = -1;
	/**
	 * Position of the row whose side menu is open, or SELECTED_NONE (-1) when no menu is open.
	 */
	private int selectedIndex = SELECTED_NONE;

	public EstimatesAdapter(Context context, List<MFEstimate> estimates) {
		super();
		this.context = context;
		this.estimates = estimates;
		// The cast throws ClassCastException when the Context does not implement ListMenuListener.
		this.mListener = (ListMenuListener) context;
	}

	public void add(MFEstimate estimate) {
		estimates.add(estimate);
	}

	public void remove(MFEstimate estimate) {
		estimates.remove(estimate);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A non-null view from the base adapter is returned unchanged, which skips all of the
		// estimate binding below.
		View rowView = super.getView(position, convertView, parent);
		if (rowView != null) {
			return rowView;
		}

		rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_estimates_row, parent,
					false);
		} 

		rowView.findViewById(R.id.rowContainer).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null)
							mListener.onItemClick(estimates.get(position));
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

		// The menu arrow is handled only when the is_tablet resource is true; phone rows skip this
		// block.
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			final ImageView imageViewMenu = (ImageView) rowView
					.findViewById(R.id.imageViewMenu);

			// On each redraw, the open row is painted gray with a backward arrow and every other
			// row pink with a forward arrow.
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
					// Tapping the open row's arrow closes it; tapping any other row's arrow opens
					// that row instead.
					if (position == selectedIndex) {
						selectedIndex = SELECTED_NONE;
						
						imageView.setBackgroundColor(context.getResources().getColor(R.color.pink));
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
						
						mListener.onMenuClickCloseModel(estimates.get(position));
					} else {
						// Opening calls notifyDataSetChanged so that the previously open row is
						// redrawn with the closed look; the closing branch restyles only the
						// tapped view, because no other row is open.
						selectedIndex = position;
						
						imageView.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
						
						mListener.onMenuClickOpenModel(estimates.get(position));
						notifyDataSetChanged();
					}
				}
			});
		}

		// The label and the number text are passed as two separate parts; for example, code 12
		// gives the label plus num. 12.
		textViewFirstColumnSecondRow.setText(getColoredString(
				context.getString(R.string.lbl_estimate),
				" num. " + estimates.get(position).getCode()));

		textViewFirstColumnFirstRow.setText(estimates.get(position).getBuyer()
				.getCompanyName());

		// The date column is filled only on tablets, and lbl_nd is shown when the accounting date
		// is null.
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			if (estimates.get(position).getAccountingDate() != null) {
				textViewSecondColumnSecondRow.setText(this.dateFormat
						.format(estimates.get(position).getAccountingDate()));
			} else {
				textViewSecondColumnSecondRow.setText(this.context
						.getString(R.string.lbl_nd));
			}
		}

		// Green marks a confirmed estimate, and red marks any other estimate.
		if (estimates.get(position).getConfirmed()) {
			verticalView.setBackgroundColor(this.context.getResources()
					.getColor(R.color.green));
		} else {
			verticalView.setBackgroundColor(this.context.getResources()
					.getColor(R.color.red));
		}

		// Formatting the total also reads the estimate's currency code, so an estimate that has
		// totals needs a currency.
		if (estimates.get(position).getTotals() != null) {
			textViewThirdColumnFirstRow.setText(CommonHelper.getInstance()
					.formatPrice(
							estimates.get(position).getTotals()
									.getAmountToPay(),
							estimates.get(position).getCurrency().getCode()));

		} else {
			textViewThirdColumnFirstRow.setText(this.context
					.getString(R.string.lbl_nd));
		}

		return rowView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addAll(List results) {
		// Clearing the search first makes getCount and getItem read the full list again, which now
		// includes the added estimates.
		eraseSearchResult();

		estimates.addAll(results);
	}

	@Override
	public void removeAll() {
		estimates.clear();
	}

	@Override
	public long getItemId(int position) {
		// While a search is active, positions index the search results and ids come from
		// getObjectID.
		if (searchResults != null) {
			return searchResults.get(position).getObjectID();
		}

		return estimates.get(position).getId();
	}

	@Override
	public Object getItem(int position) {
		if (searchResults != null) {
			return searchResults.get(position);
		}

		return estimates.get(position);
	}

	@Override
	public int getCount() {
		if (searchResults != null) {
			return searchResults.size();
		}

		return estimates.size();
	}

	@Override
	public void resetSelection() {
		// Clears the base selection state, then the open menu, and redraws so that every arrow
		// returns to the closed look.
		super.resetSelection();
		selectedIndex = SELECTED_NONE;
		notifyDataSetChanged();
	}

}
