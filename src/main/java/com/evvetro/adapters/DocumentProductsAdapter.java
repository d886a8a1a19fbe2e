/*
 * Backs a list of document product lines, turning each MFProduct into a row that shows its code,
 * description, quantity, units, discount, unit price, amount and VAT rate. The adapter holds the
 * caller's list directly, so add, remove, addAll and removeAll change that same list; only replace
 * and resetSelection call notifyDataSetChanged. Taps on a row and on its remove button go to the
 * listener given at construction, which decides what to do with the product. The currency set
 * through setCurrency decides whether prices are formatted or printed as plain floats.
 */
package com.evvetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.countrypicker.CountryPicker;
import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseAdapter;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.models.platform.MFVatRate;

import java.util.List;

public class DocumentProductsAdapter extends MFBaseAdapter {
	/**
	 * Callbacks receive the product at the tapped row; a null listener passed to the constructor
	 * makes both taps do nothing.
	 */
	public interface DocumentProductsAdapterListener {

		public void onEditProduct(MFProduct object);

		public void onRemoveProduct(MFProduct object);

	}

	private Context context;
	private List<MFProduct> products;
	private CountryPicker picker;
	/**
	 * Null until setCurrency is called; while it is null, getView prints prices with
	 * Float.toString instead of formatting them.
	 */
	private String mCurrentCurrencyCode;
	private static final int SELECTED_NONE = -1;
	private int selectedIndex = SELECTED_NONE;
	private DocumentProductsAdapterListener mListener;

	public DocumentProductsAdapter(Context context, List<MFProduct> products,
			DocumentProductsAdapterListener aListener) {
		super();
		this.context = context;
		this.products = products;
		this.mListener = aListener;
		picker = CountryPicker.newInstance(context, "");
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the new row appears only after the caller
	 * triggers a refresh.
	 */
	public void add(MFProduct product) {
		products.add(product);
	}

	/**
	 * Removes the first element equal to product through List.remove(Object); nothing changes if
	 * none matches, and no refresh is triggered.
	 */
	public void remove(MFProduct product) {
		products.remove(product);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A row is inflated only when no recycled view is given; every field below is set again on
		// each call, since a recycled row still holds the previous product's values.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_document_products_row,
					parent, false);
		}
		// The listener is replaced on every bind so that its captured position matches the product
		// now shown in this row.
		rowView.findViewById(R.id.rowContainer).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null)
							mListener.onEditProduct(products.get(position));
					}
				});

		TextView textViewCode = (TextView) rowView
				.findViewById(R.id.textViewCode);
		TextView textViewDesc = (TextView) rowView
				.findViewById(R.id.textViewDesc);
		TextView textViewPrice = (TextView) rowView
				.findViewById(R.id.textViewPrice);
		TextView textViewQta = (TextView) rowView
				.findViewById(R.id.textViewQta);
		TextView textViewUnit = (TextView) rowView
				.findViewById(R.id.textViewUnit);
		TextView textViewReb = (TextView) rowView
				.findViewById(R.id.textViewReb);
		TextView textViewAmount = (TextView) rowView
				.findViewById(R.id.textViewAmount);
		TextView textViewVat = (TextView) rowView
				.findViewById(R.id.textViewVat);

		ImageButton imageButtonRemove = (ImageButton) rowView
				.findViewById(R.id.imageButtonRemove);

		textViewCode.setText(products.get(position).getCode());
		textViewDesc.setText(products.get(position).getDescription());
		textViewQta.setText(String.valueOf(products.get(position).getQuantity()));
		textViewUnit.setText(products.get(position).getUnits());
		// For example, a discount rate of 10.0f shows as 10.0 %.
		textViewReb.setText(Float.toString(products.get(position)
				.getDiscountRate())
				+ " %");

		// With a currency code, both values go through CommonHelper.formatPrice; without one, a
		// price of 12.5f is shown as 12.5.
		if (mCurrentCurrencyCode != null) {
			textViewAmount.setText(CommonHelper.getInstance().formatPrice(
					products.get(position).getAmount(), mCurrentCurrencyCode));
			
			textViewPrice.setText(CommonHelper.getInstance().formatPrice(
					products.get(position).getPricePerUnit(), mCurrentCurrencyCode));
			
		} else {
			textViewPrice.setText(Float
					.toString(products.get(position).getPricePerUnit()));
			textViewAmount.setText(Float.toString(products.get(position)
					.getAmount()));
		}
		
		// The VAT code is looked up in the current user's rates, so a current user must be set
		// whenever rows are drawn.
		MFVatRate vatRate = UserHelper.getInstance().getCurrentUser().findVatRate((products.get(position).getVatRateCode()));
		if (vatRate != null)
		{
			textViewVat.setText(vatRate.getRate() + " %");
		} else {
			// Blanking the field keeps a recycled row from showing the previous product's rate
			// when no rate matches.
			textViewVat.setText("");
		}

		// Removal is left to the listener; the adapter itself does not drop the product here.
		imageButtonRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onRemoveProduct(products.get(position));

			}
		});

		return rowView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addAll(List results) {
		products.addAll(results);
	}

	@Override
	public void removeAll() {
		products.clear();
	}

	@Override
	public long getItemId(int position) {
		return products.get(position).getId();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	/**
	 * Returns the backing list itself, so any edits the caller makes change what the adapter
	 * shows.
	 */
	public List<MFProduct> getAll() {
		return products;
	}

	@Override
	public void resetSelection() {
		selectedIndex = SELECTED_NONE;
		notifyDataSetChanged();
	}

	/**
	 * The new product is appended rather than put in the old one's place, so the order changes:
	 * replacing A in [A, B, C] with A2 gives [B, C, A2]. If object is not in the list, mfProduct
	 * is still appended.
	 */
	public void replace(MFProduct object, MFProduct mfProduct) {
		products.remove(object);
		products.add(mfProduct);
		notifyDataSetChanged();
	}

	public String getCurrency() {
		return mCurrentCurrencyCode;
	}

	/**
	 * Does not redraw; formatted prices appear only on later getView calls.
	 */
	public void setCurrency(String aCurrency) {
		mCurrentCurrencyCode = aCurrency;
	}
}
