/*
 * Lists proformas with buyer name, number, accounting date, amount to pay and a colored payment
 * status strip. On tablets each row also gets a toggle that opens or closes one proforma's detail
 * panel at a time. No holder is kept, so child views are found with findViewById on every bind.
 * The base class may supply the view, and its search results, when set, replace the proforma list
 * for count, item and id. Taps on a row and on the toggle go to the listener taken from the
 * context, and selectedIndex records which row is open.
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
import com.evvetro.models.platform.MFProforma;

import java.util.Date;
import java.util.List;

public class ProformasAdapter extends MFBaseAdapter {

    /**
     * The caller's list is kept by reference, so add, remove, addAll and removeAll change it too.
     */
    private List<MFProforma> proformas;
    private int selectedIndex = SELECTED_NONE;

    private static final int SELECTED_NONE = -1;

    public ProformasAdapter(Context context, List<MFProforma> proformas) {
        super();
        this.context   = context;
        this.proformas = proformas;
        // The context must implement ListMenuListener or this cast throws ClassCastException.
        this.mListener = (ListMenuListener)context;
    }

    /**
     * Changes the list without a redraw; the row shows up after the next notifyDataSetChanged.
     */
    public void add(MFProforma proforma) {
        proformas.add(proforma);
    }

    public void remove(MFProforma proforma) {
        proformas.remove(proforma);
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {

        // A view supplied by the base adapter is returned unchanged, skipping all the proforma
        // binding below.
        View superView = super.getView(mPosition, convertView, parent);
        if (superView != null)
            return superView;

        View mConvertView = convertView;

        // check if the view already exists; if so, no need to inflate it.
        if (mConvertView == null) {
            LayoutInflater layoutInflater;

            // There is only one row layout, so a recycled view can be rebound directly without any
            // type check.
            layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mConvertView = layoutInflater.inflate(R.layout.list_proformas_row, parent, false);
        }

        // Replaced on each bind so the tap reports the proforma at this view's current position.
        mConvertView.findViewById(R.id.rowContainer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(proformas.get(mPosition));
                }
            }
        });

        TextView tv11 = (TextView)mConvertView.findViewById(R.id.textViewFirstColumnFirstRow);
        TextView tv12 = (TextView)mConvertView.findViewById(R.id.textViewFirstColumnSecondRow);
        TextView tv22 = (TextView)mConvertView.findViewById(R.id.textViewSecondColumnSecondRow);
        TextView tv41 = (TextView)mConvertView.findViewById(R.id.textViewFourthColumnFirstRow);

        TextView lbl = (TextView)mConvertView.findViewById(R.id.textViewSecondColumnFirstRow);
        // Lowercasing text that is already lowercase leaves it the same, so rebinding a recycled
        // view keeps the label as it was.
        if (lbl != null) {
            lbl.setText(lbl.getText().toString().toLowerCase());
        }

        View vv = mConvertView.findViewById(R.id.verticalViewDefault);

        // Tablet only: the open row shows the gray backward arrow, and all other rows show the
        // pink forward arrow.
        if (this.context.getResources().getBoolean(R.bool.is_tablet)) {
            ImageView button = (ImageView)mConvertView.findViewById(R.id.imageViewMenu);

            if (mPosition != selectedIndex) {

                button.setBackgroundColor(this.context.getResources().getColor(R.color.pink));
                button.setImageDrawable(this.context.getResources().getDrawable(R.drawable.arrow_forward));

            } else {

                button.setBackgroundColor(this.context.getResources().getColor(R.color.gray_menu));
                button.setImageDrawable(this.context.getResources().getDrawable(R.drawable.arrow_backward));
            }

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    ImageView imageView = (ImageView)view;

                    // Tapping the open row clears the selection and restyles only this view.
                    // Opening another row redraws the list first, so the row that was open before
                    // resets its arrow.
                    if (mPosition == selectedIndex) {

                        selectedIndex = SELECTED_NONE;
                        imageView.setBackgroundColor(context.getResources().getColor(R.color.pink));
                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));

                        mListener.onMenuClickCloseModel(proformas.get(mPosition));

                    } else {
                        selectedIndex = mPosition;
                        notifyDataSetChanged();
                        imageView.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));

                        mListener.onMenuClickOpenModel(proformas.get(mPosition));
                    }
                }
            });
        }


        // Number line: the proforma label followed by "num", combined with the proforma code
        // through the inherited getColoredString.
        tv12.setText(getColoredString(this.context.getString(R.string.lbl_proforma) + " num", proformas.get(mPosition).getCode()));
        tv11.setText(proformas.get(mPosition).getBuyer().getCompanyName());

        // The accounting date is shown only on tablets, formatted with the inherited dateFormat,
        // with the lbl_nd text when it is missing.
        if (this.context.getResources().getBoolean(R.bool.is_tablet)) {
            if (proformas.get(mPosition).getAccountingDate() != null) {
                tv22.setText(this.dateFormat.format(proformas.get(mPosition).getAccountingDate()));
            } else {
                tv22.setText(this.context.getString(R.string.lbl_nd));
            }
        }

        // Status strip: hidden without payment data; green when paid; yellow when unpaid and the
        // due date is missing or still ahead; red when unpaid and the due date has passed. So an
        // unpaid proforma due yesterday is red, and one due tomorrow is yellow.
        if (proformas.get(mPosition).getPaymentsData() != null) {

            vv.setVisibility(View.VISIBLE);

            if (proformas.get(mPosition).getPaymentsData().getPaid()) {
                vv.setBackgroundColor(this.context.getResources().getColor(R.color.green));

            } else {

                if ((proformas.get(mPosition).getPaymentsData().getDueDate() == null ||
                        proformas.get(mPosition).getPaymentsData().getDueDate().after(new Date()))) {
                    vv.setBackgroundColor(this.context.getResources().getColor(R.color.yellow));

                } else if (proformas.get(mPosition).getPaymentsData().getDueDate() != null) {
                    vv.setBackgroundColor(this.context.getResources().getColor(R.color.red));
                }
            }

        } else {
            vv.setVisibility(View.GONE);
        }

        if (proformas.get(mPosition).getTotals() != null) {
            // The amount to pay is formatted with the proforma currency's code; without totals the
            // lbl_nd text is shown instead.
            tv41.setText(CommonHelper.getInstance().formatPrice(this.proformas.get(mPosition).getTotals().getAmountToPay(), this.proformas.get(mPosition).getCurrency().getCode()));

        } else {
            tv41.setText(this.context.getString(R.string.lbl_nd));
        }

        return mConvertView;
    }

    /**
     * Clears any search result first so the full proforma list shows again.
     */
    @Override
    public void addAll(List list) {
        eraseSearchResult();
        proformas.addAll(list);
    }

    @Override
    public void removeAll() {
        proformas.clear();
    }

    /**
     * During a search the id comes from the search result's object id, otherwise from the proforma
     * id.
     */
    @Override
    public long getItemId(int position) {
        if (searchResults != null) {
            return this.searchResults.get(position).getObjectID();
        } else {
            return this.proformas.get(position).getId();
        }
    }

    @Override
    public Object getItem(int position) {
        if (searchResults != null) {
            return this.searchResults.get(position);
        } else {
            return this.proformas.get(position);
        }
    }

    /**
     * Count follows the search results when set, else the proformas.
     */
    @Override
    public int getCount() {
        if (searchResults != null) {
            return this.searchResults.size();
        } else {
            return this.proformas.size();
        }
    }

    /**
     * Clears the base and local selection, then redraws so no row shows the open arrow.
     */
    @Override
    public void resetSelection() {
        super.resetSelection();
        selectedIndex = SELECTED_NONE;
        this.notifyDataSetChanged();
    }
}
