/*
 * Renders bank records as list rows showing name, IBAN and address, plus on tablets the country, a
 * default-bank marker and a side-menu toggle. It extends MFBaseAdapter, whose getView runs first
 * and whose searchResults, when non-null, take the place of the banks list for count, item and id
 * lookups. Row clicks and menu toggles go to the ListMenuListener, which is the Context cast at
 * construction. selectedIndex tracks the single row whose menu is open.
 */
package com.evvetro.adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.countrypicker.CountryPicker;
import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseAdapter;
import com.evvetro.listeners.ListMenuListener;
import com.evvetro.models.platform.MFBank;

import java.util.List;

public class BanksAdapter extends MFBaseAdapter {
    /**
     * Means that no row's menu is open; real selections are row positions starting at 0.
     */
    private static final int SELECTED_NONE = -1;

    private List<MFBank> banks;
    private CountryPicker picker;
    /**
     * Position of the row whose tablet menu is open, or SELECTED_NONE when none is open.
     */
    private int selectedIndex;

    /**
     * The list is held by reference, so add, remove, addAll and removeAll change the caller's
     * list; none of them notify, so the caller refreshes the view.
     */
    public BanksAdapter(Context context, List<MFBank> banks) {
        super();
        selectedIndex = SELECTED_NONE;
        this.context = context;
        this.banks = banks;
        // The context must implement ListMenuListener, otherwise this cast throws
        // ClassCastException.
        this.mListener = (ListMenuListener) context;
        picker = CountryPicker.newInstance(context, "");
    }

    public void add(MFBank bank){
        banks.add(bank);
    }

    public void remove(MFBank bank){
        banks.remove(bank);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A non-null view from the base adapter is returned as the whole row; the bank row is
        // built only when it returns null.
        View v = super.getView(position, view, viewGroup);
        if(v != null){
            return v;
        }
        View rowView = view;
        final int mPosition = position;
        // container
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_banks_row, viewGroup, false);
        }
        // The listener is replaced on every bind so that a recycled row reports the bank at its
        // current position.
        rowView.findViewById(R.id.rowContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) mListener.onItemClick(banks.get(mPosition));
            }
        });

        TextView textViewBankName = (TextView) rowView.findViewById(R.id.textViewFirstColumnFirstRow);
        TextView textViewIban = (TextView) rowView.findViewById(R.id.textViewFirstColumnSecondRow);
        TextView textViewAddressLabel = (TextView) rowView.findViewById(R.id.textViewSecondColumnFirstRow);
        TextView textViewAddress = (TextView) rowView.findViewById(R.id.textViewSecondColumnSecondRow);
        TextView textViewCountryLabel = (TextView) rowView.findViewById(R.id.textViewThirdColumnFirstRow);
        TextView textViewCountry = (TextView) rowView.findViewById(R.id.textViewThirdColumnSecondRow);
        TextView textViewDefaultBank = (TextView) rowView.findViewById(R.id.textViewFourthColumn);
        // Lower-cases whatever text the layout gives this label; on tablets it is overwritten
        // below with the default-bank string.
        if(textViewDefaultBank != null){
            textViewDefaultBank.setText(textViewDefaultBank.getText().toString().toLowerCase());
        }
        View verticalViewDefaultBank = rowView.findViewById(R.id.verticalViewDefaultBank);

        /** Block menu */
        if(context.getResources().getBoolean(R.bool.is_tablet)) {
            final ImageView imageViewMenu = (ImageView) rowView.findViewById(R.id.imageViewMenu);

            // Pink with a forward arrow marks a closed menu, gray with a back arrow the open one;
            // both cases are set so recycled rows never keep the wrong look.
            if(position != selectedIndex) {
                imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.pink));
                imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
            } else {
                imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
                imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
            }

            imageViewMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageViewMenu = (ImageView) v;

                    // Clicking the open row closes it and informs the listener; clicking another
                    // row makes it the selection and redraws the list so the previously open row
                    // shows as closed.
                    if(position == selectedIndex) {
                        // close
                        selectedIndex = SELECTED_NONE;
                        imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.pink));
                        imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
                        mListener.onMenuClickCloseModel(banks.get(mPosition));
                    } else {
                        // open
                        selectedIndex = position;
                        imageViewMenu.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
                        imageViewMenu.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
                        mListener.onMenuClickOpenModel(banks.get(mPosition));
                        notifyDataSetChanged();
                    }
                }
            });
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The upper-cased label plus a space is coloured black; e.g. with the label "Iban" the
        // black span covers "IBAN ", five characters, and the IBAN's blue span starts at index 5.
        sb.append(context.getText(R.string.lbl_iban).toString().toUpperCase() + " ");
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int i = sb.length();
        // Without an IBAN only the black label is shown.
        if(banks.get(position).getIban() != null) {
            sb.append(banks.get(position).getIban() != null ? banks.get(position).getIban() : "");
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), i, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textViewBankName.setText(banks.get(position).getName());

        textViewIban.setText(sb);

        // Street, zip code and city are joined by single spaces, with missing parts as empty
        // strings; e.g. no street, zip "20100" and city "Milano" give " 20100 Milano", which the
        // trim below turns into "20100 Milano".
        StringBuilder sbAddress = new StringBuilder();
        if(banks.get(position).getAddress() != null) {
            sbAddress.append(banks.get(position).getAddress().getStreet() != null ? banks.get(position).getAddress().getStreet() : "");
            sbAddress.append(" ");
            sbAddress.append(banks.get(position).getAddress().getZipCode() != null ? banks.get(position).getAddress().getZipCode() : "");
            sbAddress.append(" ");
            sbAddress.append(banks.get(position).getAddress().getCity() != null ? banks.get(position).getAddress().getCity() : "");
        }
        // Labels, country and default marker are filled only on tablets; on phones these views are
        // left as inflated.
        if(context.getResources().getBoolean(R.bool.is_tablet)) {
            textViewAddressLabel.setText(context.getText(R.string.lbl_address).toString().toLowerCase());
            textViewCountryLabel.setText(context.getText(R.string.lbl_country).toString().toLowerCase());
            if(banks.get(position).getAddress() != null){
                // The country name is set only when an address exists; otherwise the text is
                // cleared.
                textViewCountry.setText(picker.getContryName(banks.get(position).getAddress().getCountry()));
            } else {
                textViewCountry.setText("");
            }
            textViewDefaultBank.setText(context.getString(R.string.lbl_default_bank));
            // The marker and its divider are hidden with GONE rather than INVISIBLE, so a
            // non-default bank row takes no space for them.
            if(banks.get(position).getBankIsDefault()) {
                verticalViewDefaultBank.setVisibility(View.VISIBLE);
                textViewDefaultBank.setVisibility(View.VISIBLE);
            } else {
                verticalViewDefaultBank.setVisibility(View.GONE);
                textViewDefaultBank.setVisibility(View.GONE);
            }
        }
        if(textViewAddress != null){
            textViewAddress.setText(sbAddress.toString().trim());
        }
        return rowView;
    }

    /**
     * Calls eraseSearchResult before appending; the raw List is added unchecked, so it must
     * contain only MFBank objects.
     */
    @Override
    public void addAll(List list) {
        eraseSearchResult();
        banks.addAll(list);
    }

    @Override
    public void removeAll() {
        banks.clear();
    }

    /**
     * While searchResults is non-null, ids come from its entries' getObjectID instead of bank ids,
     * consistent with getItem and getCount.
     */
    @Override
    public long getItemId(int i) {
        if(searchResults != null) {
            return searchResults.get(i).getObjectID();
        }
        return banks.get(i).getId();
    }

    @Override
    public Object getItem(int i) {
        if(searchResults != null) {
            return searchResults.get(i);
        }
        return banks.get(i);
    }

    /**
     * Counts searchResults when set, so an empty non-null search list shows no rows even if banks
     * has entries.
     */
    @Override
    public int getCount() {
        if(searchResults != null) {
            return searchResults.size();
        }
        return banks.size();
    }

    /**
     * Also clears the open menu and redraws, so every menu icon returns to the closed look.
     */
    @Override
    public void resetSelection() {
        super.resetSelection();
        selectedIndex = SELECTED_NONE;
        notifyDataSetChanged();
    }
}
