/*
 * Provides a list adapter base whose leading positions show search results from searchResults,
 * while later positions belong to subclass items. getItemViewType splits positions by the size of
 * searchResults. getView inflates a search row only for those leading positions, filling the icon
 * and labels and, on tablets, extra date, amount and status columns chosen by the result's entity
 * type. One selected search row is tracked in selectedIndexSearch: the row menu toggles it and
 * reports the result to mListener, and resetSelection clears it. Subclasses must set context
 * before rows are drawn and mListener before a menu click.
 */
package com.evvetro.basecomponents;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.listeners.ListMenuListener;
import com.evvetro.models.platform.MFSearchResult;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class MFBaseAdapter extends BaseAdapter {
	
	/**
	 * Marker for "no search row selected"; -1 can never equal a list position, so no row compares
	 * equal to it.
	 */
	private static final int SELECTED_NONE = -1;
	
	/**
	 * Currency formatter for the default locale, available to subclasses.
	 */
	protected NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
	
	// SEARCH
	protected static final int TYPE_SEARCH = 0;
	// ITEM
	protected static final int TYPE_ITEM = 1;
	protected Context context;
	/**
	 * Null means no search mode: hasSearchResults reports false and getItemViewType treats every
	 * position as an item. addAllSearchResult creates the list on first use, and eraseSearchResult
	 * sets it back to null.
	 */
	protected List<MFSearchResult> searchResults = null;
	
	/**
	 * Position of the search row whose menu is open, shared by every click listener built in
	 * getView, so a click on one row changes what all rows show on the next redraw.
	 */
	private int selectedIndexSearch = SELECTED_NONE;
	
	protected ListMenuListener mListener;
	
	/**
	 * Short date style in the device locale, used to show parsed issue and due dates in tablet
	 * columns.
	 */
	protected DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    
    /**
     * Two view types, TYPE_SEARCH (0) and TYPE_ITEM (1); every value getItemViewType returns must
     * stay below this count.
     */
    public int getViewTypeCount() {
        return 2;
    }
    
    /**
     * Positions below the search result count are search rows and the rest are items. Example:
     * with 3 results, positions 0 to 2 return TYPE_SEARCH and position 3 returns TYPE_ITEM; with
     * searchResults null every position returns TYPE_ITEM.
     */
    public int getItemViewType(int positionIn) {      
    	if (searchResults != null) {
    		if (positionIn < searchResults.size()) {        		
    			return TYPE_SEARCH;        		
    		}
    	}
        return TYPE_ITEM;
    }
    
    public abstract void addAll(List list);
    public abstract void removeAll();
    
    @Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	@Override
	public View getView(final int mPosition, View convertView, ViewGroup parent) {
		View vi = null;
	    // mPosition is final so the click listener below can capture it and index searchResults
	    // with it later.
	    final int type = getItemViewType(mPosition);
	    switch (type) {
		case TYPE_SEARCH:
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.list_search_row, parent, false);
			ImageView imageViewIcon = (ImageView) vi.findViewById(R.id.imageViewIcon);
			TextView textViewFirstColumnFirstRow = (TextView) vi.findViewById(R.id.textViewFirstColumnFirstRow);
			TextView textViewFirstColumnSecondRow = (TextView) vi.findViewById(R.id.textViewFirstColumnSecondRow);
			
			TextView textViewSecondColumnFirstRow = (TextView) vi.findViewById(R.id.textViewSecondColumnFirstRow);
			TextView textViewSecondColumnSecondRow = (TextView) vi.findViewById(R.id.textViewSecondColumnSecondRow);

			TextView textViewThirdColumnFirstRow = (TextView) vi.findViewById(R.id.textViewThirdColumnFirstRow);
			TextView textViewThirdColumnSecondRow = (TextView) vi.findViewById(R.id.textViewThirdColumnSecondRow);
			
			TextView textViewFourthColumnFirstRow = (TextView) vi.findViewById(R.id.textViewFourthColumnFirstRow);
			
			View verticalViewDefault = vi.findViewById(R.id.verticalViewDefault);
			
			ImageView imageViewMenu = (ImageView) vi.findViewById(R.id.imageViewMenu);
			
			// The menu icon reflects selection: a forward arrow on pink for unselected rows and a
			// backward arrow on gray for the selected one. The layout may lack imageViewMenu,
			// hence the null checks.
			if(imageViewMenu!=null && mPosition != selectedIndexSearch)
			{
				imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.pink));
				imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
			}
			else if(imageViewMenu!=null)
			{
				imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
				imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
			}
			
			
			if(imageViewMenu!=null)
			{
				// Toggles selection for this row. Clicking the selected row clears it, and
				// clicking another row selects it. The listener gets this row's result either way,
				// so mListener must be set before any click. Selecting redraws the list, so a
				// previously selected row is shown closed.
				imageViewMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageView image = (ImageView)v;
						if (mPosition == selectedIndexSearch) {
							// Disable
							selectedIndexSearch = SELECTED_NONE;
							// Closing needs no redraw because only this row's icon changes.
							image.setBackgroundColor(context.getResources().getColor(R.color.pink));
							image.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
							mListener.onMenuClickOpenModel(searchResults.get(mPosition));
						} else {
							// ENable
							selectedIndexSearch = mPosition;
							image.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
							image.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
							mListener.onMenuClickOpenModel(searchResults.get(mPosition));
							notifyDataSetChanged();
						}
					}
	
				});
			}
			// Each branch compares getEntityType case-insensitively against a whole name, so
			// "invoice" and "INVOICE" take the same branch; getEntityType must not return null
			// here.
			MFSearchResult result = searchResults.get(mPosition);
			if (result.getEntityType().compareToIgnoreCase("Product") == 0) {
				imageViewIcon.setBackgroundColor(context.getResources().getColor(R.color.blue));
				imageViewIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.prodotto));				
				textViewFirstColumnFirstRow.setText(context.getResources().getText(R.string.lbl_product));
				textViewFirstColumnSecondRow.setText(getColoredString(context.getResources().getString(R.string.lbl_product), 
						(result.getProperties()).getDescription()));
				// Check tablet having second column
				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					// Product, contact and bank rows use only the first column, so the tablet
					// columns and the status bar are hidden.
					textViewSecondColumnFirstRow.setVisibility(View.GONE);
					textViewSecondColumnSecondRow.setVisibility(View.GONE);
					textViewThirdColumnFirstRow.setVisibility(View.GONE);
					textViewThirdColumnSecondRow.setVisibility(View.GONE);
					textViewFourthColumnFirstRow.setVisibility(View.GONE);
					verticalViewDefault.setVisibility(View.GONE);
				}
			} else if (result.getEntityType().compareToIgnoreCase("Contact") == 0) {
				imageViewIcon.setBackgroundColor(context.getResources().getColor(R.color.blue));
				imageViewIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.cliente));				
				textViewFirstColumnFirstRow.setText(context.getResources().getText(R.string.lbl_customer));
				textViewFirstColumnSecondRow.setText(getColoredString(context.getResources().getString(R.string.lbl_customer), 
						(result.getProperties()).getCompanyName()));
				// Check tablet having second column
				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setVisibility(View.GONE);
					textViewSecondColumnSecondRow.setVisibility(View.GONE);
					textViewThirdColumnFirstRow.setVisibility(View.GONE);
					textViewThirdColumnSecondRow.setVisibility(View.GONE);
					textViewFourthColumnFirstRow.setVisibility(View.GONE);
					verticalViewDefault.setVisibility(View.GONE);
				}
			} else if (result.getEntityType().compareToIgnoreCase("Bank") == 0) {
				imageViewIcon.setBackgroundColor(context.getResources().getColor(R.color.blue));
				imageViewIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.cliente));				
				textViewFirstColumnFirstRow.setText(context.getResources().getText(R.string.lbl_bank));
				textViewFirstColumnSecondRow.setText(getColoredString(context.getResources().getString(R.string.lbl_bank), 
						(result.getProperties()).getName()));
				// Check tablet having second column
				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setVisibility(View.GONE);
					textViewSecondColumnSecondRow.setVisibility(View.GONE);
					textViewThirdColumnFirstRow.setVisibility(View.GONE);
					textViewThirdColumnSecondRow.setVisibility(View.GONE);
					textViewFourthColumnFirstRow.setVisibility(View.GONE);
					verticalViewDefault.setVisibility(View.GONE);
				}
			} else if (result.getEntityType().compareToIgnoreCase("File") == 0) {
				// File rows reuse the product icon, and the file name below is shown without the
				// entity label used by product, contact and bank rows.
				imageViewIcon.setBackgroundColor(context.getResources().getColor(R.color.blue));
				imageViewIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.prodotto));				
				textViewFirstColumnFirstRow.setText(context.getResources().getText(R.string.lbl_file));
				textViewFirstColumnSecondRow.setText(getColoredString("", 
						(result.getProperties()).getFilename()));
				// Check tablet having second column
				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setVisibility(View.GONE);
					textViewSecondColumnSecondRow.setVisibility(View.GONE);
					textViewThirdColumnFirstRow.setVisibility(View.GONE);
					textViewThirdColumnSecondRow.setVisibility(View.GONE);
					// On tablets the fourth column is made visible to show the file size, while
					// the other columns stay hidden.
					textViewFourthColumnFirstRow.setVisibility(View.VISIBLE);
					textViewFourthColumnFirstRow.setText(getColoredString("", 
							(result.getProperties()).getSize()));
					verticalViewDefault.setVisibility(View.GONE);
				}
			} else if (result.getEntityType().compareToIgnoreCase("ReceivedCreditNote") == 0) {
				imageViewIcon.setBackgroundColor(context.getResources().getColor(R.color.green_received));
				imageViewIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_nota_di_credito_entrata));

				// The second row reads as the localized label plus " num" in black, then the
				// document code in blue; the first row shows the seller because the document was
				// received.
				textViewFirstColumnSecondRow.setText(getColoredString(context.getString(R.string.lbl_creditnote)+" num", 
						(result.getProperties()).getCode()));
				textViewFirstColumnFirstRow.setText((result.getProperties()).getSellerCompanyName());
				// Check tablet having second column
				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setText(context.getResources().getText(R.string.lbl_issue_date));
					// Issue and due dates are shown here as the raw strings from the result, while
					// the received invoice branch parses and reformats them.
					textViewSecondColumnSecondRow.setText((result.getProperties()).getIssueDate());
					textViewThirdColumnFirstRow.setText(context.getResources().getText(R.string.lbl_exipration_date));
					textViewThirdColumnSecondRow.setText((result.getProperties()).getDueDate());
					// The amount is shown as stored, without currency formatting.
					textViewFourthColumnFirstRow.setText((result.getProperties()).getAmount());
					textViewSecondColumnFirstRow.setVisibility(View.VISIBLE);
					textViewSecondColumnSecondRow.setVisibility(View.VISIBLE);
					textViewThirdColumnFirstRow.setVisibility(View.VISIBLE);
					textViewThirdColumnSecondRow.setVisibility(View.VISIBLE);
					textViewFourthColumnFirstRow.setVisibility(View.VISIBLE);
					verticalViewDefault.setVisibility(View.GONE);
				}
			} else if (result.getEntityType().compareToIgnoreCase("ReceivedInvoice") == 0) {
				imageViewIcon.setBackgroundColor(context.getResources().getColor(R.color.green_received));
				imageViewIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_fattura_entrata));
				textViewFirstColumnSecondRow.setText(getColoredString(context.getString(R.string.lbl_invoice)+" num", 
						(result.getProperties()).getCode()));
				textViewFirstColumnFirstRow.setText((result.getProperties()).getSellerCompanyName());
				// Check tablet having second column
				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setText(context.getResources().getText(R.string.lbl_issue_date));
					if((result.getProperties()).getIssueDate()!=null)
					{
						String strDateStrip = (result.getProperties()).getIssueDate();
						// A null date string or a null parse result leaves the cell empty;
						// otherwise the date appears in the short locale format of dateFormat.
						Date tmpDate = CommonHelper.getInstance().parseFromISO8601DateString(strDateStrip);
						if(tmpDate!=null)
							textViewSecondColumnSecondRow.setText(dateFormat.format(tmpDate));
						else
							textViewSecondColumnSecondRow.setText("");
					}
					else
						textViewSecondColumnSecondRow.setText("");
					
					textViewThirdColumnFirstRow.setText(context.getResources().getText(R.string.lbl_exipration_date));
					if((result.getProperties()).getDueDate()!=null)
					{
						String strDateStrip = (result.getProperties()).getDueDate();
						Date tmpDate = CommonHelper.getInstance().parseFromISO8601DateString(strDateStrip);
						if(tmpDate!=null)
							textViewThirdColumnSecondRow.setText(dateFormat.format(tmpDate));
						else
							textViewThirdColumnSecondRow.setText("");
					}
					else
						textViewThirdColumnSecondRow.setText("");
					
					textViewFourthColumnFirstRow.setText((result.getProperties()).getAmount());

					textViewSecondColumnFirstRow.setVisibility(View.VISIBLE);
					textViewSecondColumnSecondRow.setVisibility(View.VISIBLE);
					textViewThirdColumnFirstRow.setVisibility(View.VISIBLE);
					textViewThirdColumnSecondRow.setVisibility(View.VISIBLE);
					textViewFourthColumnFirstRow.setVisibility(View.VISIBLE);
					// INVISIBLE keeps the status bar's space in the row while hiding it, unlike
					// GONE in the branches above.
					verticalViewDefault.setVisibility(View.INVISIBLE);
				}
			} else if (result.getEntityType().compareToIgnoreCase("Invoice") == 0
						|| result.getEntityType().compareToIgnoreCase("Receipt") == 0
						|| result.getEntityType().compareToIgnoreCase("Proforma") == 0
						|| result.getEntityType().compareToIgnoreCase("DeliveryNote") == 0
						|| result.getEntityType().compareToIgnoreCase("CreditNote") == 0) {
				imageViewIcon.setBackgroundColor(context.getResources().getColor(R.color.blue));
				// Outgoing document types share one layout; only the icon and the label in the
				// second row depend on the type, and the first row shows the buyer.
				if (result.getEntityType().compareToIgnoreCase("Invoice") == 0) {
					imageViewIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_fattura_uscita));
					textViewFirstColumnSecondRow.setText(getColoredString(context.getString(R.string.lbl_invoice)+" num", 
							(result.getProperties()).getCode()));
				} else if (result.getEntityType().compareToIgnoreCase("Receipt") == 0) {
					imageViewIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_ricevute));
					textViewFirstColumnSecondRow.setText(getColoredString(context.getString(R.string.lbl_receipt) + " num", 
							(result.getProperties()).getCode()));
				} else if (result.getEntityType().compareToIgnoreCase("Proforma") == 0) {
					imageViewIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_proforma));
					textViewFirstColumnSecondRow.setText(getColoredString(context.getString(R.string.lbl_proforma)+" num", 
							(result.getProperties()).getCode()));
				} else if (result.getEntityType().compareToIgnoreCase("DeliveryNote") == 0) {
					imageViewIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_ddt));
					textViewFirstColumnSecondRow.setText(getColoredString(context.getString(R.string.lbl_deliverynote)+" num", 
							(result.getProperties()).getCode()));
				} else if (result.getEntityType().compareToIgnoreCase("CreditNote") == 0) {
					imageViewIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_nota_di_credito_uscita));
					textViewFirstColumnSecondRow.setText(getColoredString(context.getString(R.string.lbl_creditnote)+" num", 
							(result.getProperties()).getCode()));
				}
				textViewFirstColumnFirstRow.setText((result.getProperties()).getBuyerCompanyName());
				// Check tablet having second column
				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setText(context.getResources().getText(R.string.lbl_issue_date));
					if((result.getProperties()).getIssueDate()!=null)
					{
						String strDateStrip = (result.getProperties()).getIssueDate();
						Date tmpDate = CommonHelper.getInstance().parseFromISO8601DateString(strDateStrip);
						if(tmpDate!=null)
							textViewSecondColumnSecondRow.setText(dateFormat.format(tmpDate));
						else
							textViewSecondColumnSecondRow.setText("");
					}
					else
						textViewSecondColumnSecondRow.setText("");
					
					textViewThirdColumnFirstRow.setText(context.getResources().getText(R.string.lbl_exipration_date));
					
					if((result.getProperties()).getDueDate()!=null)
					{
						String strDateStrip = (result.getProperties()).getDueDate();
						Date tmpDate = CommonHelper.getInstance().parseFromISO8601DateString(strDateStrip);
						if(tmpDate!=null)
							textViewThirdColumnSecondRow.setText(dateFormat.format(tmpDate));
						else
							textViewThirdColumnSecondRow.setText("");
					}
					else
						textViewThirdColumnSecondRow.setText("");
					
					// getAmount must hold text Float.parseFloat accepts, such as "120.5";
					// otherwise it throws. The parsed value is then formatted with the result's
					// currency.
					float amountOfResult = Float.parseFloat((result.getProperties()).getAmount());
					textViewFourthColumnFirstRow.setText(CommonHelper.getInstance().formatPrice(amountOfResult, (result.getProperties()).getCurrency()));

					textViewSecondColumnFirstRow.setVisibility(View.VISIBLE);
					textViewSecondColumnSecondRow.setVisibility(View.VISIBLE);
					textViewThirdColumnFirstRow.setVisibility(View.VISIBLE);
					textViewThirdColumnSecondRow.setVisibility(View.VISIBLE);
					textViewFourthColumnFirstRow.setVisibility(View.VISIBLE);
					
					if((result.getProperties()).getDueDate()!=null)
					{
						String strDateStrip = (result.getProperties()).getDueDate();
						Date tmpDate = CommonHelper.getInstance().parseFromISO8601DateString(strDateStrip);
						
						// The status bar appears only when a due date exists: green if getPaid is
						// "true" in any case, red if the parsed due date is not after now, yellow
						// otherwise, including when the date cannot be parsed. Example: unpaid and
						// due yesterday gives red, unpaid and due tomorrow gives yellow.
						verticalViewDefault.setVisibility(View.VISIBLE);
						// Check scadenza: paid, expired or still open
						if(Boolean.parseBoolean((result.getProperties()).getPaid())) {
							verticalViewDefault.setBackgroundColor(context.getResources().getColor(R.color.green));
						}
						else if (tmpDate != null && !tmpDate.after(new Date()))
						{
							if(tmpDate!=null)
								verticalViewDefault.setBackgroundColor(context.getResources().getColor(R.color.red));
						}
						else
						{
							verticalViewDefault.setBackgroundColor(context.getResources().getColor(R.color.yellow));
						}
					}
					else
						verticalViewDefault.setVisibility(View.INVISIBLE);
				}
			} else {
				// Unmatched entity types get a blank row: no icon, no text and a hidden status
				// bar.
				verticalViewDefault.setVisibility(View.INVISIBLE);
				imageViewIcon.setImageBitmap(null);
				textViewFirstColumnFirstRow.setText("");
				textViewFirstColumnSecondRow.setText("");
				// Check tablet having second column
				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setText("");
					textViewSecondColumnSecondRow.setText("");
					textViewThirdColumnFirstRow.setText("");
					textViewThirdColumnSecondRow.setText("");
					textViewFourthColumnFirstRow.setText("");
				}
			} 
			// Column header labels are lowercased after any branch set them, so capitalized
			// resource text shows in lower case; toString also drops any styling those views held.
			textViewSecondColumnFirstRow.setText(textViewSecondColumnFirstRow.getText().toString().toLowerCase());
			textViewThirdColumnFirstRow.setText(textViewThirdColumnFirstRow.getText().toString().toLowerCase());
			break;
		case TYPE_ITEM:
			break;
	    }
		return vi;
	}
	
	/**
	 * Appends to the current results rather than replacing them, so call eraseSearchResult first
	 * for a fresh set. It does not call notifyDataSetChanged, so the list redraws only when the
	 * caller triggers it.
	 */
	public void addAllSearchResult(List<MFSearchResult> itemsIn) {
		if (searchResults == null) {
			searchResults = new ArrayList<MFSearchResult>();
		}
		searchResults.addAll(itemsIn);
	}
	
	/**
	 * After this, hasSearchResults is false and every position becomes an item.
	 * selectedIndexSearch is left unchanged; resetSelection clears it.
	 */
	public void eraseSearchResult() {
		if(searchResults != null) {
			searchResults.clear();
			searchResults = null;
		}
	}
	
	/**
	 * Builds "label value" with the label and the following space in black and the value in blue.
	 * Example: "Invoice num" and "12" give "Invoice num 12", with characters 0 to 11 black and 12
	 * to 13 blue. A null value leaves only the black label and the space.
	 */
	public SpannableStringBuilder  getColoredString(String labelIn, String valueIn){
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

        String text = labelIn+" ";
        spanBuilder.append(text);
        spanBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int len = spanBuilder.length();
        
        if(valueIn!=null)
        {
	        text = valueIn;
	        spanBuilder.append(text);
	        spanBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), len, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return spanBuilder;
    }
	
	public boolean hasSearchResults() {
		return searchResults != null;
	}
	
	/**
	 * Clears the selection and redraws, so every menu icon shows the unselected state.
	 */
	public void resetSelection()  { 
		this.selectedIndexSearch = SELECTED_NONE;
		notifyDataSetChanged();
	}
}
