/*
 * Lists products grouped under first-letter headers. On tablets each row also gets a toggle that
 * opens or closes a detail panel for one product at a time. The row type is worked out per
 * position by comparing the first letter of each description with the one before it. Header rows
 * use a layout that puts a section title above the ordinary fields. When searchResults is set,
 * count, item and id come from it instead of the product list. Taps on a row and on the toggle go
 * to the listener taken from the context, and selectedIndex records which row is open.
 */
package com.evvetro.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseAdapter;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.listeners.ListMenuListener;
import com.evvetro.models.platform.MFProduct;

import java.util.List;

public class ProductsAdapter extends MFBaseAdapter {

    /**
     * The caller's list is kept by reference, so add, remove, addAll and removeAll change the
     * caller's list too.
     */
    private List<MFProduct> products;
    /**
     * Position of the row whose panel is open, or -1 when none; decides which arrow and color each
     * row's toggle shows.
     */
    private int selectedIndex = SELECTED_NONE;

    private static final int SELECTED_NONE = -1;

    private final static int TYPE_NORMAL = 1;
    private final static int TYPE_HEADER = 2;

    public ProductsAdapter(Context context, List<MFProduct> products) {
        super();
        this.context   = context;
        this.products  = products;
        // The context must implement ListMenuListener, otherwise this cast throws
        // ClassCastException.
        this.mListener = (ListMenuListener)context;
    }

    @Override
    public int getItemViewType(int position) {

        // Only positions the base class marks as TYPE_NORMAL are split into normal and header
        // rows; any other base type is returned unchanged.
        int defaultType = super.getItemViewType(position);

        if (defaultType == TYPE_NORMAL) {

            // The first row always starts a section.
            if (position == 0) {
                return TYPE_HEADER;

            } else {

                // Header has the first letter of the product description
                String currentLetter = products.get(position).getDescription().substring(0, 1);
                String previousLetter = products.get(position - 1).getDescription().substring(0, 1);

                // Case is ignored, so descriptions apple, Avocado, banana give header, normal,
                // header, and the last header's title reads B.
                if (currentLetter.compareToIgnoreCase(previousLetter) != 0) {
                    return TYPE_HEADER;
                } else {
                    return TYPE_NORMAL;
                }

            }

        } else {
            return defaultType;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, including the two row types defined
        // here, so recycled views match their layout.
        return 3;
    }

    /**
     * Adds to the backing list without a redraw; the row appears after the next
     * notifyDataSetChanged.
     */
    public void add(MFProduct product) {
        products.add(product);
    }

    public void remove(MFProduct product) {
        products.remove(product);
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {

        View mConvertView = convertView;

        // When the base adapter supplies a view for this position, that view is returned as is and
        // none of the product binding below runs.
        View superView = super.getView(mPosition, convertView, parent);
        if (superView != null)
            return superView;

        final int type = getItemViewType(mPosition);

        // check if the view already exists; if so, no need to inflate it.
        if (mConvertView == null) {
            LayoutInflater layoutInflater;
            ViewHolderNormal holder;

            // TYPE_NORMAL gets the plain row; any other type, the header included, gets the layout
            // with a section title.
            switch(type){
                case TYPE_NORMAL:

                    layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mConvertView = layoutInflater.inflate(R.layout.list_products_row, parent, false);
                    holder = new ViewHolderNormal();

                    holder.rowContainer = (RelativeLayout) mConvertView.findViewById(R.id.rowContainer);
                    holder.tv11         = (TextView)mConvertView.findViewById(R.id.textViewFirstColumnFirstRow);
                    holder.tv12         = (TextView)mConvertView.findViewById(R.id.textViewFirstColumnSecondRow);
                    holder.tv22         = (TextView)mConvertView.findViewById(R.id.textViewSecondColumnSecondRow);
                    holder.button       = (ImageView)mConvertView.findViewById(R.id.imageViewMenu);

                    mConvertView.setTag(holder);

                    break;

                default:

                    layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mConvertView = layoutInflater.inflate(R.layout.list_products_row_with_header, parent, false);
                    ViewHolderHeader headerHolder = new ViewHolderHeader();

                    headerHolder.rowContainer = (RelativeLayout) mConvertView.findViewById(R.id.rowContainer);
                    headerHolder.sectionTitle = (TextView)mConvertView.findViewById(R.id.sectionTitle);
                    headerHolder.tv11         = (TextView)mConvertView.findViewById(R.id.textViewFirstColumnFirstRow);
                    headerHolder.tv12         = (TextView)mConvertView.findViewById(R.id.textViewFirstColumnSecondRow);
                    headerHolder.tv22         = (TextView)mConvertView.findViewById(R.id.textViewSecondColumnSecondRow);
                    headerHolder.button       = (ImageView)mConvertView.findViewById(R.id.imageViewMenu);

                    mConvertView.setTag(headerHolder);

                    break;
            }
        }

        // The header holder extends the normal holder, so this cast works for both layouts and the
        // shared fields are bound once below.
        final ViewHolderNormal holder = (ViewHolderNormal)mConvertView.getTag();

        // Listeners are replaced on each bind so a recycled view reports the product at its
        // current position.
        holder.rowContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (mListener != null) {
                    mListener.onItemClick(products.get(mPosition));
                }
            }
        });

        if (context.getResources().getBoolean(R.bool.is_tablet)) {

            // Only the row equal to selectedIndex shows the gray backward arrow; every other row
            // shows the pink forward arrow.
            if (mPosition != selectedIndex) {

                holder.button.setBackgroundColor(context.getResources().getColor(R.color.pink));
                holder.button.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));

            } else {

                holder.button.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
                holder.button.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
            }

            holder.button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    ImageView imageView = (ImageView)view;

                    // Tapping the open row closes it: the selection is cleared and only this view
                    // is restyled before the listener is told. Tapping any other row opens it and
                    // redraws the list, so the row that was open before goes back to the forward
                    // arrow.
                    if (mPosition == selectedIndex) {

                        selectedIndex = SELECTED_NONE;
                        imageView.setBackgroundColor(context.getResources().getColor(R.color.pink));
                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));

                        mListener.onMenuClickCloseModel(products.get(mPosition));

                    } else {
                        selectedIndex = mPosition;
                        imageView.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));

                        mListener.onMenuClickOpenModel(products.get(mPosition));
                        ProductsAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }

        holder.tv11.setText(products.get(mPosition).getDescription());

        // 1st column - 2nd row: CODE text
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Label part: the code label in upper case plus a space, colored black over its whole
        // length.
        String codeText = context.getText(R.string.lbl_code).toString().toUpperCase() + " ";
        sb.append(codeText);
        sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 1st column - 2nd row: CODE data (hopefully populated!)
        int len = sb.length();
        // len marks where the code starts, so only the appended code is blue; if the label were
        // "Code", the prefix is "CODE " and blue starts at 5. The code is appended only when the
        // description is non-null, and a null code becomes empty text.
        if (products.get(mPosition).getDescription() != null) {
            String codeData = (products.get(mPosition).getCode() != null ? products.get(mPosition).getCode() : "");
            sb.append(codeData);
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), len, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.tv12.setText(sb);
        // The price text comes from CommonHelper, built from the unit price and the product
        // currency.
        holder.tv22.setText(CommonHelper.getInstance().formatPrice(this.products.get(mPosition).getPricePerUnit(), this.products.get(mPosition).getCurrency()));


        // Only header rows carry a section title, set to the first character of the description in
        // upper case.
        if (mConvertView.getTag() instanceof ViewHolderHeader) {
            ViewHolderHeader headerHolder = (ViewHolderHeader)mConvertView.getTag();
            headerHolder.sectionTitle.setText(this.products.get(mPosition).getDescription().substring(0, 1).toUpperCase());
        }

        return mConvertView;
    }

    /**
     * Caches the child views of one product row so they are looked up once per inflated view.
     */
    static class ViewHolderNormal {
        TextView tv11;
        TextView tv21;
        TextView tv12;
        TextView tv22;
        TextView tv31;
        TextView tv32;

        ImageView button;

        RelativeLayout rowContainer;
    }

    /**
     * Header rows reuse every normal field and add the section letter.
     */
    static class ViewHolderHeader extends ViewHolderNormal {
        TextView sectionTitle;
    }

    /**
     * Clears any search result first, so the adapter shows the full product list again after
     * loading.
     */
    @Override
    public void addAll(List list) {
        eraseSearchResult();
        products.addAll(list);
    }

    @Override
    public void removeAll() {
        products.clear();
    }

    /**
     * During a search the id comes from the search result's object id, otherwise from the product
     * id.
     */
    @Override
    public long getItemId(int position) {
        if (searchResults != null) {
            return this.searchResults.get(position).getObjectID();
        } else {
            return this.products.get(position).getId();
        }
    }

    @Override
    public Object getItem(int position) {
        if (searchResults != null) {
            return this.searchResults.get(position);
        } else {
            return this.products.get(position);
        }
    }

    /**
     * Count follows whichever list is in use: search results when set, else products.
     */
    @Override
    public int getCount() {
        if (searchResults != null) {
            return this.searchResults.size();
        } else {
            return this.products.size();
        }
    }

    /**
     * Clears the base selection and the open row, then redraws so every row shows the forward
     * arrow.
     */
    @Override
    public void resetSelection() {
        super.resetSelection();
        selectedIndex = SELECTED_NONE;
        this.notifyDataSetChanged();
    }
}
