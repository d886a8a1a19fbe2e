/*
 * Displays contacts grouped into alphabetical sections by the first letter of each company name,
 * with a per-row menu button on tablets. getItemViewType decides whether a row starts a section,
 * and getView inflates the matching layout, then binds company, reference person, address and
 * country, plus the section letter for header rows. The open tablet menu is tracked in
 * selectedIndex, which the button clicks set or clear and resetSelection clears. The hosting
 * context receives row clicks and menu open and close events through ListMenuListener. While the
 * base adapter holds search results, count, item and id come from them instead of the contact
 * list.
 */
package com.evvetro.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.countrypicker.CountryPicker;
import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseAdapter;
import com.evvetro.listeners.ListMenuListener;
import com.evvetro.models.platform.MFContact;

import java.util.List;

/**
 * List Adapter to display contacts
 */
public class ContactsAdapter extends MFBaseAdapter {

    /**
     * -1 can never match a list position, so it means no row has its tablet menu open.
     */
    private static final int SELECTED_NONE = -1;

    /**
     * View type for a row that continues the current letter section.
     */
    private static final int TYPE_NORMAL = 1;

    /**
     * View type for the first row of a letter section, drawn with a section title above the usual
     * content.
     */
    private static final int TYPE_HEADER = 2;

    /**
     * Stored by reference, so add, remove, addAll and removeAll also change the caller's list.
     */
    private List<MFContact> contacts;

    /**
     * Turns the legal address country value into the country name shown in the tablet country
     * column.
     */
    private CountryPicker picker;

    /**
     * Position whose tablet menu is currently open, or SELECTED_NONE.
     */
    private int selectedIndex = SELECTED_NONE;

    public ContactsAdapter(Context context, List<MFContact> input){
        this.context = context;
        this.contacts = input;
        // The context must implement ListMenuListener, otherwise this cast throws
        // ClassCastException.
        this.mListener = (ListMenuListener)context;
        this.picker = CountryPicker.newInstance(context, "");
    }


    @Override
    public int getItemViewType(int position) {
        // Types other than TYPE_NORMAL from the base adapter pass through unchanged; only normal
        // rows are split into header and plain rows.
        int type = super.getItemViewType(position);
        if(type == TYPE_NORMAL) {
            // The first row always opens a section, and returning here keeps position - 1 below
            // from going negative.
            if(position == 0){
                return TYPE_HEADER;
            }
            String selectedIndexSubString = "";
            String previousSectionIndexSubString = "";
            // Company names must be non-null and non-empty, since substring(0, 1) throws on an
            // empty string. For example "Acme" at position 4 after "Alpha" gives "A" and "A", so
            // row 4 stays TYPE_NORMAL, while "Beta" after "Alpha" gives TYPE_HEADER.
            selectedIndexSubString = contacts.get(position).getCompanyName().substring(0, 1);
            previousSectionIndexSubString = contacts.get(position - 1).getCompanyName().substring(0, 1);
            // a new initial letter starts a new section
            if (selectedIndexSubString.compareToIgnoreCase(previousSectionIndexSubString) != 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_NORMAL;
            }
        }
        return type;
    }

    public void add(MFContact input){
        this.contacts.add(input);
    }

    public void remove(MFContact input){
        this.contacts.remove(input);
    }

    /**
     * Each row is populated reusing the already allocated view and its holder
     */
    @Override
    public View getView(final int mPosition, View view, ViewGroup parentGroup) {

        // The base adapter may supply the row itself
        View superView = super.getView(mPosition, view, parentGroup);
        // A row supplied by the base adapter is returned as is, and none of the contact binding
        // below runs.
        if(superView != null){
            return superView;
        }

        // ListView only hands back recycled views of the same type, so a non-null view here
        // already carries the holder kind for this type.
        if(getItemViewType(mPosition) == TYPE_NORMAL){
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.list_contacts_row, parentGroup, false);
                // Child lookups are cached once per inflated row and kept as the view tag for
                // later binds.
                ViewHolderNormal holder = new ViewHolderNormal();
                holder.rowContainer =  (RelativeLayout) view.findViewById(R.id.rowContainer);
                holder.tv11 = (TextView)view.findViewById(R.id.textViewFirstColumnFirstRow);
                holder.tv12 = (TextView)view.findViewById(R.id.textViewFirstColumnSecondRow);
                holder.tv21 = (TextView)view.findViewById(R.id.textViewSecondColumnFirstRow);
                holder.tv22 = (TextView)view.findViewById(R.id.textViewSecondColumnSecondRow);
                holder.tv31 = (TextView)view.findViewById(R.id.textViewThirdColumnFirstRow);
                holder.tv32 = (TextView)view.findViewById(R.id.textViewThirdColumnSecondRow);
                holder.button = (ImageView)view.findViewById(R.id.imageViewMenu);
                view.setTag(holder);
            }
        } else {
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.list_contacts_row_with_header, parentGroup, false);
                ViewHolderHeader holder = new ViewHolderHeader();
                // The header holder fills the same tv fields as the normal holder, so both kinds
                // are bound by one code path.
                holder.rowContainer =  (ViewGroup) view.findViewById(R.id.rowContainer);
                holder.sectionTitle = (TextView) view.findViewById(R.id.sectionTitle);
                holder.tv11 = (TextView)view.findViewById(R.id.textViewFirstColumnFirstRow);
                holder.tv12 = (TextView)view.findViewById(R.id.textViewFirstColumnSecondRow);
                holder.tv21 = (TextView)view.findViewById(R.id.textViewSecondColumnFirstRow);
                holder.tv22 = (TextView)view.findViewById(R.id.textViewSecondColumnSecondRow);
                holder.tv31 = (TextView)view.findViewById(R.id.textViewThirdColumnFirstRow);
                holder.tv32 = (TextView)view.findViewById(R.id.textViewThirdColumnSecondRow);
                holder.button = (ImageView)view.findViewById(R.id.imageViewMenu);
                view.setTag(holder);
            }
        }

        // ViewHolderHeader extends ViewHolderNormal, so this cast works for both row kinds.
        final ViewHolderNormal holder = (ViewHolderNormal)view.getTag();
        // A new listener is set on every bind because recycled rows move to new positions and the
        // listener captures mPosition.
        holder.rowContainer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onItemClick(contacts.get(mPosition));
                }
            }
        });

        // menu button assignment for tablets
        Resources resources = context.getResources();
        // The menu button is managed only on tablet configurations.
        if(resources.getBoolean(R.bool.is_tablet)){
            // Painting from selectedIndex on every bind keeps a recycled row from showing a stale
            // open state.
            if(mPosition != selectedIndex){
                holder.button.setBackgroundColor(context.getResources().getColor(R.color.pink));
                holder.button.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
            }else{
                holder.button.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
                holder.button.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
            };
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView button = (ImageView)view;
                    // This button is repainted here. Opening a menu also rebinds the visible rows,
                    // so a previously open row picks up the new selectedIndex.
                    if(mPosition == selectedIndex){
                        // Clicking the open row again closes it; only this button changes, so no
                        // rebind is needed.
                        selectedIndex = SELECTED_NONE;
                        button.setBackgroundColor(context.getResources().getColor(R.color.pink));
                        button.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
                        mListener.onMenuClickCloseModel(contacts.get(mPosition));
                    }else {
                        // selectedIndex must hold the new position before notifyDataSetChanged
                        // makes getView run again.
                        selectedIndex = mPosition;
                        button.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
                        button.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
                        mListener.onMenuClickOpenModel(contacts.get(mPosition));
                        ContactsAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }


        // The upper-cased label plus a space is coloured black; the contact person's name follows
        // in blue.
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(context.getText(R.string.lbl_reference).toString().toUpperCase()+" ");
        str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Start offset of the blue span, taken right after the label.
        int startContact =  str.length();

        // Put here reference contact name
        if(contacts.get(mPosition).getName() != null || contacts.get(mPosition).getLastname() != null) {
            // A missing first or last name becomes empty, so name "Ana" with no last name gives
            // "Ana " in blue; if both are null only the label is shown.
            str.append((contacts.get(mPosition).getName() != null) ? contacts.get(mPosition).getName() : "");
            str.append(" ");
            str.append((contacts.get(mPosition).getLastname() != null) ? contacts.get(mPosition).getLastname() : "");
            str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), startContact , str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.tv11.setText(contacts.get(mPosition).getCompanyName());
        holder.tv12.setText(str);

        // Address string creation
        StringBuilder addressBuilder = new StringBuilder();
        // Street, zip code and city are joined with single spaces, null parts becoming empty, so
        // "Via Roma 1" with no zip and city "Pisa" gives "Via Roma 1  Pisa", an inner double space
        // that trim leaves in place.
        if(contacts.get(mPosition).getLegalAddress() != null) {
            addressBuilder.append((contacts.get(mPosition).getLegalAddress().getStreet() != null) ? contacts.get(mPosition).getLegalAddress().getStreet() : "");
            addressBuilder.append(" ");
            addressBuilder.append((contacts.get(mPosition).getLegalAddress().getZipCode()!= null) ? contacts.get(mPosition).getLegalAddress().getZipCode() : "");
            addressBuilder.append(" ");
            addressBuilder.append((contacts.get(mPosition).getLegalAddress().getCity() != null) ? contacts.get(mPosition).getLegalAddress().getCity() : "");

        }
        // Column labels and country are set only on tablets.
        if(resources.getBoolean(R.bool.is_tablet)) {
            // Contacts row 2 ONLY tablet
            holder.tv21.setText(context.getText(R.string.lbl_address).toString().toLowerCase());
            holder.tv31.setText(context.getText(R.string.lbl_country).toString().toLowerCase());
            if(contacts.get(mPosition).getLegalAddress() != null){
                String contryName = picker.getContryName(contacts.get(mPosition).getLegalAddress().getCountry());
                holder.tv32.setText(contryName);
            } else {
                // Cleared explicitly so a recycled row does not keep the previous contact's
                // country.
                holder.tv32.setText("");
            }
        }

        // The layout may lack this view, so the address is only set when it is found.
        if(holder.tv22 != null){
            holder.tv22.setText(addressBuilder.toString().trim());
        }

        // Only header rows carry a section title, set to the upper-cased first letter of the
        // company name, the same letter compared in getItemViewType.
        if (view.getTag() instanceof ContactsAdapter.ViewHolderHeader) {
            final ContactsAdapter.ViewHolderHeader viewHolderHeader = (ContactsAdapter.ViewHolderHeader)view.getTag();
            viewHolderHeader.sectionTitle.setText(contacts.get(mPosition).getCompanyName().substring(0, 1).toUpperCase());
        }

        return view;
    }

    @Override
    public void addAll(List input) {
        // Search results are dropped first, so afterwards count and items come from the contact
        // list again.
        this.eraseSearchResult();
        this.contacts.addAll(input);
    }

    @Override
    public void removeAll() {

        // Clears only the contact list; search results are left as they are.
        this.contacts.clear();
    }

    @Override
    public long getItemId(int i) {
        // While search results are present they take precedence, and ids are their object IDs
        // rather than contact ids.
        if(searchResults != null){
            return searchResults.get(i).getObjectID();
        }else {
            return contacts.get(i).getId();
        }
    }

    @Override
    public Object getItem(int i) {
        if(searchResults != null){
            return searchResults.get(i);
        }else {
            return contacts.get(i);
        }
    }

    @Override
    public int getCount() {
        if(searchResults != null){
            // Row count follows search results while present, otherwise the contact list.
            return searchResults.size();
        }else {
            return contacts.size();
        }
    }

    @Override
    public void resetSelection(){
        // The base selection is reset, the open menu cleared, and every visible row rebound to
        // repaint its button.
        super.resetSelection();
        selectedIndex = SELECTED_NONE;
        this.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Values returned by getItemViewType must stay below this count; TYPE_HEADER is 2.
        return 3;
    }

    /**
     * View holder class to optimize views usage
     */
    static class ViewHolderNormal {
        TextView tv11;
        TextView tv12;
        TextView tv21;
        TextView tv22;
        TextView tv31;
        TextView tv32;
        ImageView button;
        /**
         * Row root that receives the item click listener; typed as ViewGroup so the containers of
         * both layouts fit.
         */
        ViewGroup rowContainer;
    }

    static class ViewHolderHeader extends ViewHolderNormal {
        /**
         * Shows the section's initial letter above the first row of a section.
         */
        TextView sectionTitle;
    }
}
