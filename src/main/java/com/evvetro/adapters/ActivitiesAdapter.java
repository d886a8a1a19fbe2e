/*
 * Binds a list of activity records to rows that show which kind of entity an action touched, what
 * the action was and when it happened, and lets each row open a side menu. getView picks a branch
 * by entity type, compared case-insensitively. Each branch fills an icon, a title and a subtitle
 * that usually ends in a gray relative time, and on tablets it also fills extra date and amount
 * columns. While the inherited searchResults list is non-null, getCount, getItem, getItemId and
 * getView all read from it instead of the activity list, and addAll clears it again. The single
 * selectedIndex field is shared by row binding, the menu click handler and resetSelection, so only
 * one position at a time is drawn with its menu open.
 */
package com.evvetro.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.countrypicker.CountryPicker;
import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseAdapter;
import com.evvetro.basecomponents.MFBaseModel;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.listeners.ListMenuListener;
import com.evvetro.models.platform.MFActivity;
import com.evvetro.models.platform.MFSearchResult;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Relies on fields it does not declare, namely context, mListener, searchResults and dateFormat,
 * which must come from MFBaseAdapter. It also relies on super.getView, which may return a finished
 * row before any binding here runs.
 */
public class ActivitiesAdapter extends MFBaseAdapter {

	/**
	 * Kept by reference, so add, remove, addAll and removeAll change the caller's list directly.
	 * None of them notifies observers, so callers must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	private List<MFActivity> activities;
	private CountryPicker picker;
	private static final int SELECTED_NONE = -1;
	/**
	 * Holds a list position, not an item id. After items are added or removed it points at
	 * whatever item now sits at that index, until resetSelection or a second menu tap sets it back
	 * to SELECTED_NONE.
	 */
	private int selectedIndex = SELECTED_NONE;

	/**
	 * The context must implement ListMenuListener, or the cast throws ClassCastException. That
	 * listener receives both row clicks and menu clicks.
	 */
	public ActivitiesAdapter(Context context, List<MFActivity> activities) {
		super();		
		this.context = context;
		this.activities = activities;
		// save current listener
		this.mListener = (ListMenuListener) context;

		// get country picker
		picker = CountryPicker.newInstance(context, "");
	}

	public void add(MFActivity object) {
		activities.add(object);
	}

	public void remove(MFActivity object) {
		activities.remove(object);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// When the base adapter returns a non-null view, that view is used unchanged and none of
		// the binding below runs for this position.
		View baseView = super.getView(position, view, parent);
		if (baseView != null) {
			return baseView;
		}

		// A new row is inflated only when no recycled view is passed in. Because rows are reused,
		// each branch below has to overwrite every field it can show, or the previous row's values
		// stay visible.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_wall_row, parent, false);			
		}

		// The listener is replaced on every bind, so the anonymous class captures this call's
		// position rather than the one the recycled view was first bound to.
		view.findViewById(R.id.rowContainer).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onItemClick(activities.get(position));
						}
					}
				});

		ImageView imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
		TextView textViewFirstColumnFirstRow = (TextView) view
				.findViewById(R.id.textViewFirstColumnFirstRow);
		TextView textViewFirstColumnSecondRow = (TextView) view
				.findViewById(R.id.textViewFirstColumnSecondRow);
		TextView textViewSecondColumnFirstRow = (TextView) view
				.findViewById(R.id.textViewSecondColumnFirstRow);
		TextView textViewSecondColumnSecondRow = (TextView) view
				.findViewById(R.id.textViewSecondColumnSecondRow);
		TextView textViewThirdColumnFirstRow = (TextView) view
				.findViewById(R.id.textViewThirdColumnFirstRow);
		TextView textViewThirdColumnSecondRow = (TextView) view
				.findViewById(R.id.textViewThirdColumnSecondRow);		
		TextView textViewFourthColumnFirstRow = (TextView) view
				.findViewById(R.id.textViewFourthColumnFirstRow);
		View viewDefault = view.findViewById(R.id.verticalViewDefault);
		ImageView imageViewMenu = (ImageView) view.findViewById(R.id.imageViewMenu);
		// The arrow is drawn from selectedIndex on every bind. For example, with selectedIndex 3,
		// row 3 gets the gray background and backward arrow, and every other row gets pink and
		// forward.
		if (imageViewMenu != null) {
			if (position != selectedIndex) {
				imageViewMenu.setBackgroundColor(context.getResources()
						.getColor(R.color.pink));
				imageViewMenu.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.arrow_forward));
			} else {
				imageViewMenu.setBackgroundColor(context.getResources()
						.getColor(R.color.gray_menu));
				imageViewMenu.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.arrow_backward));
			}
		}
		
		if(imageViewMenu != null) {
		// Toggles the menu for this position and reports the item at that position to the listener
		// in both directions.
		imageViewMenu.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				ImageView item = ((ImageView) v);
				// The clicked view is repainted here, and opening rebinds the other rows to the new
				// selectedIndex. The listener is told about both opening and closing.
				if (position == selectedIndex) {
					selectedIndex = SELECTED_NONE;
					item.setBackgroundColor(context.getResources().getColor(R.color.pink));
					item.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.arrow_forward));
					mListener.onMenuClickOpenModel(activities.get(position));
				} else {
					// For example, if row 2 is open and row 5 is tapped, selectedIndex becomes 5
					// and the rebind redraws row 2 with the forward arrow, because its position no
					// longer matches.
					selectedIndex = position;
					item.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
					item.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.arrow_backward));
					mListener.onMenuClickOpenModel(activities.get(position));
					notifyDataSetChanged();
				}						
			}
		});
		}
		
		// In search mode the row is not filled from the activity list; only the first cell gets a
		// fixed text.
		if (searchResults != null) {
			MFSearchResult result = searchResults.get(position);

			textViewFirstColumnFirstRow.setText("Prova");
		} else {			
			// Multi-line display without ellipsis is the default. The Product branch is the only
			// one that changes it, so the reset must run before the branch is chosen.
			MFActivity activity = activities.get(position);
			textViewFirstColumnSecondRow.setSingleLine(false);
			textViewFirstColumnSecondRow.setEllipsize(null);
			
			// A Contact row shows the customer label with the company name, followed by the
			// relative entry time.
			if (activity.getEntityType().compareToIgnoreCase("Contact") == 0) {

				viewDefault.setVisibility(View.INVISIBLE);
				if (imageViewIcon != null) {
					imageViewIcon.setImageResource(R.drawable.cliente);
					imageViewIcon.setBackgroundColor(context.getResources().getColor(R.color.blue));
				}
				
				//title
				if (activity.getAction().compareToIgnoreCase("Created") == 0) {
					textViewFirstColumnFirstRow.setText(context.getString(R.string.lbl_customer_created));
				} else if (activity.getAction().compareToIgnoreCase("Deleted") == 0) {
					textViewFirstColumnFirstRow.setText(context.getString(R.string.lbl_customer_deleted));
				} else if (activity.getAction().compareToIgnoreCase("Edited") == 0) {
					textViewFirstColumnFirstRow.setText(context.getString(R.string.lbl_customer_edited));
				}

				//column
				SpannableStringBuilder sb = getColoredString(
						context.getString(R.string.lbl_customer),
						activity.getProperties().getCompanyName());
				
				//date
				String entry = new PrettyTime(Locale.getDefault())
						.format(activity.getEntryDate());		
				
				// The length is read before appending, so the gray span covers only the appended
				// time suffix. For example, if the colored string is 12 characters long, the span
				// runs from 12 to the new end, and the colored label part keeps its own styling.
				int startIndex = sb.length();
				sb.append(" (" + entry + ")");
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the suffix
				// out of the gray span.
				sb.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.lite_gray)), startIndex, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				textViewFirstColumnSecondRow.setText(sb);
				
				// On tablets the extra columns exist in the layout. They are blanked here because
				// a contact has no dates or amount, and a recycled row could still hold a
				// document's values.
				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setText("");
					textViewSecondColumnSecondRow.setText("");
					textViewThirdColumnFirstRow.setText("");
					textViewThirdColumnSecondRow.setText("");
					textViewFourthColumnFirstRow.setText("");
					textViewFourthColumnFirstRow.setText("");
				}

			} else if (activity.getEntityType().compareToIgnoreCase("Product") == 0) {

				// A Product row shows the product label with the description and the relative
				// entry time.
				viewDefault.setVisibility(View.INVISIBLE);

				if (imageViewIcon != null) {
					imageViewIcon.setImageResource(R.drawable.prodotto);
					imageViewIcon.setBackgroundColor(context.getResources()
							.getColor(R.color.blue));
				}

				// title
				if (activity.getAction().compareToIgnoreCase("Created") == 0) {
					textViewFirstColumnFirstRow.setText(context.getString(R.string.lbl_product_created));
				} else if (activity.getAction().compareToIgnoreCase("Deleted") == 0) {
					textViewFirstColumnFirstRow.setText(context.getString(R.string.lbl_product_deleted));
				} else if (activity.getAction().compareToIgnoreCase("Edited") == 0) {
					textViewFirstColumnFirstRow.setText(context.getString(R.string.lbl_product_edited));
				}
				
				//column
				SpannableStringBuilder sb = getColoredString(context.getString(R.string.lbl_product),
						activity.getProperties().getDescription());
				
				//date
				String entry = new PrettyTime(Locale.getDefault())
						.format(activity.getEntryDate());				

				int startIndex = sb.length();
				sb.append(" (" + entry + ")");
				sb.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.lite_gray)), startIndex, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				
				
				textViewFirstColumnSecondRow.setText(sb);
				// Single-line and middle ellipsis are set only for products. They are cleared before
				// the branches run, so a recycled view does not keep them for another type.
				textViewFirstColumnSecondRow.setSingleLine(true);
				textViewFirstColumnSecondRow.setEllipsize(TextUtils.TruncateAt.MIDDLE);		
				
				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setText("");
					textViewSecondColumnSecondRow.setText("");
					textViewThirdColumnFirstRow.setText("");
					textViewThirdColumnSecondRow.setText("");
					textViewFourthColumnFirstRow.setText("");
				}
				
			} else if (activity.getEntityType().compareToIgnoreCase("Bank") == 0) {
				// A Bank row shows the bank label with the name and the relative entry time.
				viewDefault.setVisibility(View.INVISIBLE);

				if (imageViewIcon != null) {
					imageViewIcon.setImageResource(R.drawable.banca);
					imageViewIcon.setBackgroundColor(context.getResources()
							.getColor(R.color.blue));
				}

				// title
				if (activity.getAction().compareToIgnoreCase("Created") == 0) {
					textViewFirstColumnFirstRow.setText(context.getString(R.string.lbl_bank_created));
				} else if (activity.getAction().compareToIgnoreCase("Deleted") == 0) {
					textViewFirstColumnFirstRow.setText(context.getString(R.string.lbl_bank_deleted));
				} else if (activity.getAction().compareToIgnoreCase("Edited") == 0) {
					textViewFirstColumnFirstRow.setText(context.getString(R.string.lbl_bank_edited));
				}
				
				//column
				SpannableStringBuilder sb = getColoredString(context.getString(R.string.lbl_bank),
						activity.getProperties().getName());
				
				//date
				String entry = new PrettyTime(Locale.getDefault())
						.format(activity.getEntryDate());							

				int startIndex = sb.length();
				sb.append(" (" + entry + ")");
				sb.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.lite_gray)), startIndex, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		

				textViewFirstColumnSecondRow.setText(sb);

				if (context.getResources().getBoolean(R.bool.is_tablet)) {					
					textViewSecondColumnFirstRow.setText("");
					textViewSecondColumnSecondRow.setText("");
					textViewThirdColumnFirstRow.setText("");
					textViewThirdColumnSecondRow.setText("");
					textViewFourthColumnFirstRow.setText("");
				}

			} else if (activity.getEntityType().compareToIgnoreCase("File") == 0) {

				// A File row always shows the fixed file label as its title, whatever the action,
				// and the bare filename with no time suffix.
				viewDefault.setVisibility(View.INVISIBLE);
				if (imageViewIcon != null) {
					imageViewIcon.setImageResource(R.drawable.documento);
					imageViewIcon.setBackgroundColor(context.getResources().getColor(R.color.blue));
				}
				
				textViewFirstColumnFirstRow.setText(context.getString(R.string.lbl_file));					
				textViewFirstColumnSecondRow.setText(activity.getProperties().getFilename());

				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setText("");			
					textViewSecondColumnSecondRow.setText("");			
					textViewThirdColumnFirstRow.setText("");					
					textViewThirdColumnSecondRow.setText("");				
					// On tablets the fourth column shows the file size as formatted by
					// CommonHelper.readableFileSize.
					textViewFourthColumnFirstRow.setText(CommonHelper.getInstance().readableFileSize(activity.getProperties().getSize()));
				}

			} else if (activity.getEntityType().compareToIgnoreCase("Invoice") == 0
					|| activity.getEntityType().compareToIgnoreCase("Receipt") == 0
					|| activity.getEntityType().compareToIgnoreCase("Proforma") == 0
					|| activity.getEntityType().compareToIgnoreCase("DeliveryNote") == 0
					|| activity.getEntityType().compareToIgnoreCase("CreditNote") == 0
					|| activity.getEntityType().compareToIgnoreCase("Estimate") == 0) {

				// For issued document types the label is built in two parts: the action label,
				// then a space and the document type label.
				String entityType = null;

				if (imageViewIcon != null) {
					imageViewIcon.setBackgroundColor(context.getResources()
							.getColor(R.color.blue));
				}

				if (activity.getAction().compareToIgnoreCase("Created") == 0) {
					entityType = context
							.getString(R.string.lbl_document_created);
				} else if (activity.getAction().compareToIgnoreCase("Deleted") == 0) {
					entityType = context
							.getString(R.string.lbl_document_deleted);
				} else if (activity.getAction().compareToIgnoreCase("Edited") == 0) {
					entityType = context
							.getString(R.string.lbl_document_edited);
				}

				// Picks the icon and the type suffix. Invoice and Proforma share the same
				// drawable.
				if (activity.getEntityType().compareToIgnoreCase("Invoice") == 0) {

					if (imageViewIcon != null) {
						imageViewIcon.setImageResource(R.drawable.fattura_uscita);
					}

					entityType += " "
							+ context.getString(R.string.lbl_invoice);
				} else if (activity.getEntityType().compareToIgnoreCase(
						"Proforma") == 0) {

					if (imageViewIcon != null) {
						imageViewIcon.setImageResource(R.drawable.fattura_uscita);
					}

					entityType += " " + context.getString(R.string.lbl_proforma);
				} else if (activity.getEntityType().compareToIgnoreCase(
						"Receipt") == 0) {
					if (imageViewIcon != null) {
						imageViewIcon.setImageResource(R.drawable.ricevuta);
					}

					entityType += " " + context.getString(R.string.lbl_receipt);
				} else if (activity.getEntityType().compareToIgnoreCase(
						"DeliveryNote") == 0) {

					if (imageViewIcon != null) {
						imageViewIcon.setImageResource(R.drawable.ddt);
					}

					entityType += " "
							+ context.getString(R.string.lbl_deliverynote);
				} else if (activity.getEntityType().compareToIgnoreCase(
						"CreditNote") == 0) {

					if (imageViewIcon != null) {
						imageViewIcon.setImageResource(R.drawable.nota_di_credito_uscita);
					}

					entityType += " "
							+ context.getString(R.string.lbl_creditnote);
				} else if (activity.getEntityType().compareToIgnoreCase(
						"Estimate") == 0) {

					if (imageViewIcon != null) {
						imageViewIcon.setImageResource(R.drawable.item_preventivo);
					}

					entityType += " " + context.getString(R.string.lbl_estimate);
				}
				
				// The subtitle pairs the composed label with the document code, followed by the
				// gray relative time. The title shows the buyer's company name.
				SpannableStringBuilder sb = getColoredString(entityType, activity.getProperties().getCode());
				
				//date
				String entry = new PrettyTime(Locale.getDefault())
						.format(activity.getEntryDate());	

				int startIndex = sb.length();
				sb.append(" (" + entry + ")");
				sb.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.lite_gray)), startIndex, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				//title
				textViewFirstColumnFirstRow.setText(activity.getProperties().getBuyerCompanyName());
				
				//text
				textViewFirstColumnSecondRow.setText(sb);

				// The tablet column headers are lowercased resource strings. The second column
				// shows the entry date and the third the due date, both formatted with the
				// inherited dateFormat and left blank when the date is null.
				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setText(context.getResources()
							.getText(R.string.lbl_activity_date).toString()
							.toLowerCase());
					textViewThirdColumnFirstRow.setText(context.getResources()
							.getText(R.string.lbl_exipration_date).toString()
							.toLowerCase());
					
					if(activity.getEntryDate() != null) {
						textViewSecondColumnSecondRow.setText(dateFormat.format(activity.getEntryDate()));
					} else {
						textViewSecondColumnSecondRow.setText("");
					}
					
					if(activity.getProperties().getDueDate() != null) {
						textViewThirdColumnSecondRow.setText(dateFormat.format(activity.getProperties().getDueDate()));
					} else {
						textViewThirdColumnSecondRow.setText("");
					}
					
				}

				// The status strip appears only for invoices and receipts, where it shows the
				// payment state.
				if (activity.getEntityType()
						.compareToIgnoreCase("Invoice") == 0 ||
						activity.getEntityType().compareToIgnoreCase("Receipt") == 0) {
					viewDefault.setVisibility(View.VISIBLE);
					// Paid always wins and shows green. An unpaid item whose due date is not after
					// now, including one due this very moment, shows red. Any other unpaid item,
					// including one with no due date, shows yellow. For example, an unpaid invoice
					// due yesterday is red, and one due next week is yellow.
					if (activity.getProperties().isPaid()) {
						viewDefault.setBackgroundColor(context.getResources()
								.getColor(R.color.green));
					} else if (activity.getProperties().getDueDate() != null	&& !activity.getProperties().getDueDate().after(new Date())) {
						if (activity.getProperties().getDueDate() != null) {
							viewDefault.setBackgroundColor(context
									.getResources().getColor(R.color.red));
						}
					} else {
						viewDefault.setBackgroundColor(context.getResources()
								.getColor(R.color.yellow));
					}
				} else if (activity.getEntityType().compareToIgnoreCase("Estimate") == 0) {
					// For estimates the strip shows confirmation instead: green if confirmed, red
					// otherwise, with no reference to dates.
					viewDefault.setVisibility(View.VISIBLE);
					if (activity.getProperties().isConfirmed()) {
						viewDefault.setBackgroundColor(context.getResources()
								.getColor(R.color.green));
					} else {
						viewDefault.setBackgroundColor(context.getResources()
								.getColor(R.color.red));
					}
				} else {
					// Proforma, delivery notes and credit notes hide the strip. They use INVISIBLE
					// rather than GONE, so the strip still takes up its space in the row.
					viewDefault.setVisibility(View.INVISIBLE);
				}

				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					// An amount of exactly zero is shown as a blank cell, not as a formatted zero
					// price. Any other amount is formatted with its own currency.
					if (activity.getProperties().getAmount() != 0) {
						textViewFourthColumnFirstRow.setText(CommonHelper.getInstance().formatPrice(activity.getProperties().getAmount(), activity.getProperties().getCurrency()));
					} else {
						textViewFourthColumnFirstRow.setText("");
					}
				}

			} else if (activity.getEntityType().compareToIgnoreCase(
					"ReceivedCreditNote") == 0
					|| activity.getEntityType().compareToIgnoreCase(
							"ReceivedInvoice") == 0) {				
				
				// Received documents share the label logic of issued ones but use the
				// green_received background on their icon.
				if (imageViewIcon != null) {
					imageViewIcon.setBackgroundColor(context.getResources()
							.getColor(R.color.green_received));
				}

				// The label is again the action label followed by the type label. Only
				// ReceivedInvoice and ReceivedCreditNote can reach this branch.
				String entityType = null;

				if (activity.getAction().compareToIgnoreCase("Created") == 0) {
					entityType = context
							.getString(R.string.lbl_document_created);
				} else if (activity.getAction().compareToIgnoreCase("Deleted") == 0) {
					entityType = context
							.getString(R.string.lbl_document_deleted);
				} else if (activity.getAction().compareToIgnoreCase("Edited") == 0) {
					entityType = context
							.getString(R.string.lbl_document_edited);
				}

				if (activity.getEntityType().compareToIgnoreCase(
						"ReceivedInvoice") == 0) {

					if (imageViewIcon != null) {
						imageViewIcon.setImageResource(R.drawable.fattura_ingresso);
					}

					entityType += " "
							+ context.getString(R.string.lbl_invoice);
				} else if (activity.getEntityType().compareToIgnoreCase(
						"ReceivedCreditNote") == 0) {

					if (imageViewIcon != null) {
						imageViewIcon.setImageResource(R.drawable.nota_di_credito_ingresso);
					}

					entityType += " "
							+ context.getString(R.string.lbl_creditnote);
				}

				textViewFirstColumnFirstRow.setText(entityType + " " + activity.getProperties().getCode());
				
				SpannableStringBuilder sb = getColoredString(entityType, activity.getProperties().getCode());
				
				//date
				String entry = new PrettyTime(Locale.getDefault())
						.format(activity.getEntryDate());
					
				int startIndex = sb.length();
				sb.append(" (" + entry + ")");
				sb.setSpan(new ForegroundColorSpan(context.getResources()
						.getColor(R.color.lite_gray)), startIndex, sb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// This sets the title that stays on screen: for received documents it is the
				// seller's company name, where issued documents show the buyer's.
				textViewFirstColumnFirstRow.setText(activity.getProperties().getSellerCompanyName());
				
				textViewFirstColumnSecondRow.setText(sb);

				// Received documents label the second tablet column as the accounting date rather
				// than the activity date. The same entry date fills it.
				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setText(context.getResources()
							.getText(R.string.lbl_accounting_date).toString()
							.toLowerCase());
					textViewThirdColumnFirstRow.setText(context.getResources()
							.getText(R.string.lbl_exipration_date).toString()
							.toLowerCase());
					
					if(activity.getEntryDate() != null) {
						textViewSecondColumnSecondRow.setText(dateFormat.format(activity.getEntryDate()));
					} else {
						textViewSecondColumnSecondRow.setText("");
					}
					
					if(activity.getProperties().getDueDate() != null) {
					textViewThirdColumnSecondRow.setText(dateFormat.format(activity.getProperties().getDueDate()));
					} else {
						textViewThirdColumnSecondRow.setText("");
					}
				}

				// Received invoices use the same paid, overdue and pending colors as issued
				// invoices.
				if (activity.getEntityType()
						.compareToIgnoreCase("ReceivedInvoice") == 0 ||
						activity.getEntityType().compareToIgnoreCase("Receipt") == 0) {
					viewDefault.setVisibility(View.VISIBLE);
					if (activity.getProperties().isPaid()) {
						viewDefault.setBackgroundColor(context.getResources()
								.getColor(R.color.green));
					} else if (activity.getProperties().getDueDate() != null	&& !activity.getProperties().getDueDate().after(new Date())) {
						if (activity.getProperties().getDueDate() != null) {
							viewDefault.setBackgroundColor(context
									.getResources().getColor(R.color.red));
						}
					} else {
						viewDefault.setBackgroundColor(context.getResources()
								.getColor(R.color.yellow));
					}
				} else {
					// Received credit notes hide the status strip.
					viewDefault.setVisibility(View.INVISIBLE);
				}

				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					if (activity.getProperties().getAmount() != 0) {
						textViewFourthColumnFirstRow.setText(CommonHelper.getInstance().formatPrice(activity.getProperties().getAmount(), activity.getProperties().getCurrency()));
					} else {
						textViewFourthColumnFirstRow.setText("");
					}
				}

			} else {
				// Nessun elemento
				viewDefault.setVisibility(View.INVISIBLE);

				// An unknown entity type clears the icon and every text the row can show, so
				// nothing from a recycled row remains.
				if (imageViewIcon != null) {
					imageViewIcon.setImageBitmap(null);
				}

				textViewFirstColumnFirstRow.setText("");
				textViewFirstColumnSecondRow.setText("");

				if (context.getResources().getBoolean(R.bool.is_tablet)) {
					textViewSecondColumnFirstRow.setText("");
					textViewSecondColumnSecondRow.setText("");
					textViewThirdColumnFirstRow.setText("");					
					textViewThirdColumnSecondRow.setText("");
					textViewFourthColumnFirstRow.setText("");
				}
			}
			
			// On tablets the menu arrow is enabled only when the action is not Deleted and the
			// object itself is not marked deleted. For example, an Edited entry whose object was
			// later deleted is disabled.
			if (context.getResources().getBoolean(R.bool.is_tablet)) {
				if (activity.getAction().compareToIgnoreCase("Deleted") != 0 && !activity.isObjectDeleted()) {
				    imageViewMenu.setEnabled(true);
				} else {
					imageViewMenu.setEnabled(false);
				}
			}
		}
		return view;
	}

	@Override
	public void addAll(List myList) {
		// Leaves search mode before appending, so the appended items become visible at once
		// through getCount and getItem.
		eraseSearchResult();
		activities.addAll(myList);
	}

	@Override
	public void removeAll() {
		// Clears only the activity list. Any active search results stay in place and keep being
		// shown.
		activities.clear();

	}

	@Override
	public long getItemId(int position) {
		// The id comes from getObjectID in search mode and from getId otherwise, so the same
		// position can yield different ids depending on the mode.
		if (searchResults != null)
			return searchResults.get(position).getObjectID();
		else
			return activities.get(position).getId();
	}

	@Override
	public MFBaseModel getItem(int position) {
		if (searchResults != null)
			return searchResults.get(position);
		else
			return activities.get(position);
	}

	@Override
	public int getCount() {
		if (searchResults != null)
			return searchResults.size();
		else
			return activities.size();
	}

	/**
	 * Every row reports itself as enabled, so the list never treats a row as a disabled separator.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public void resetSelection() {
		super.resetSelection();
		selectedIndex = SELECTED_NONE;
		notifyDataSetChanged();
	}
}
