/*
 * Backs a navigation menu list with two kinds of rows: selectable items and section headers that
 * cannot be clicked. Items and headers share one list in the order they were added. The positions
 * of headers are kept in a sorted set, so each position's view type and enabled state can be
 * looked up. getView inflates an item or header layout as needed and binds the title and icon. On
 * tablets it also shows an add button for items flagged as new, and a tap on it goes to the
 * registered callback with the row position and menu type. Every add method appends a row and then
 * triggers a redraw.
 */
package com.evvetro.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.models.app.MenuElement;

import java.util.ArrayList;
import java.util.TreeSet;

public class MenuAdapter extends BaseAdapter {

    /**
     * Receives taps on the add button of an item row; position is the row index and type is the
     * menu type stored with that element.
     */
    public static interface MenuAdapterCallbacks
    {
        void onNewItemSelected(int position, MenuElement.MFMenuType type);
    }

    public static class ViewHolder {
        public TextView textView;
    }

    public static class ViewHolderRow {
        public TextView textView;
        public ImageView imageView;
        public ImageView imageViewAdd;
    }

    /**
     * Holds every row, items and headers alike, in display order, so a row's index here is its
     * list position.
     */
    private ArrayList<MenuElement> mData = new ArrayList<MenuElement>();
    /**
     * Positions in mData that are section headers, filled only by addSectionHeaderItem; a header
     * added as the third row stores 2.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    private LayoutInflater mInflater;

    private Context mContext;

    private MenuAdapterCallbacks mListener;

    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SEPARATOR = 1;

    public MenuAdapter(Context context) {
        super();

        this.mContext = context;
        this.mInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MenuElement getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts exist, so the list recycles item rows and header rows separately and getView
        // only gets a convertView of the same type.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View mConvertView = convertView;

        final int type = getItemViewType(position);

        // Inflate and build a holder only when no recycled view is given; the holder stored as the
        // tag tells the binding code below which layout it has.
        if (mConvertView == null) {

            switch(type) {
                case TYPE_ITEM:
                    ViewHolderRow holderRow = new ViewHolderRow();
                    mConvertView = mInflater.inflate(R.layout.list_menu_row, null);
                    holderRow.textView = (TextView)mConvertView.findViewById(R.id.textViewItem);
                    holderRow.imageView = (ImageView)mConvertView.findViewById(R.id.imageView);
                    holderRow.imageViewAdd = (ImageView)mConvertView.findViewById(R.id.buttonAdd);
                    // Hidden at creation; the binding step below sets visibility again on every
                    // bind.
                    holderRow.imageViewAdd.setVisibility(View.GONE);
                    mConvertView.setTag(holderRow);
                    break;
                case TYPE_SEPARATOR:
                    ViewHolder holder = new ViewHolder();
                    mConvertView = mInflater.inflate(R.layout.list_menu_section, null);
                    holder.textView = (TextView)mConvertView.findViewById(R.id.textViewSection);
                    mConvertView.setTag(holder);
                    break;
            }
        }

        if (mConvertView.getTag() instanceof ViewHolderRow) {
            final ViewHolderRow holderRow = (ViewHolderRow)mConvertView.getTag();
            holderRow.textView.setText(mData.get(position).getTitle());
            holderRow.imageView.setImageDrawable(mData.get(position).getIcon());

            // The add button appears only on tablet layouts and only for elements flagged as new;
            // in every other case it is hidden again, so a recycled row does not keep the button
            // of an earlier element.
            if (mContext.getResources().getBoolean(R.bool.is_tablet)) {
                if (mData.get(position).hasNew()) {
                    holderRow.imageViewAdd.setVisibility(View.VISIBLE);
                    // A new listener is set on each bind so the tap reports the position this view
                    // currently shows.
                    holderRow.imageViewAdd.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.onNewItemSelected(
                                        position,
                                        mData.get(position).getId());
                            }
                        }
                    });
                } else {
                    holderRow.imageViewAdd.setVisibility(View.GONE);
                }
            } else {
                holderRow.imageViewAdd.setVisibility(View.GONE);
            }

        } else if (mConvertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder)mConvertView.getTag();
            holder.textView.setText(mData.get(position).getTitle());
        }

        return mConvertView;
    }

    /**
     * Header rows return false so the list does not treat them as selectable.
     */
    public boolean isEnabled(int position) {
        return !sectionHeader.contains(position);
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    /**
     * Appends an item with a null icon, so its row shows no drawable.
     */
    public void addItem(final MenuElement.MFMenuType id, final String item, final boolean hasNew) {
        mData.add(new MenuElement(id, item, null, hasNew));
        notifyDataSetChanged();
    }

    public void addItem(final MenuElement.MFMenuType id, final String item, final Drawable icon, final boolean hasNew) {
        mData.add(new MenuElement(id, item, icon, hasNew));
        notifyDataSetChanged();
    }

    /**
     * Appends a header with type MFMenuTypeNone and no icon, records its index as a header
     * position and redraws.
     */
    public void addSectionHeaderItem(final String item) {
        mData.add(new MenuElement(MenuElement.MFMenuType.MFMenuTypeNone, item, null, false));
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    public MenuAdapterCallbacks getListener() {
        return mListener;
    }

    public void setListener(MenuAdapterCallbacks mListener) {
        this.mListener = mListener;
    }
}
