/*
 * Shows delivery notes as list rows with buyer company, delivery note code, accounting date and
 * amount to pay, plus a tablet-only menu button per row. getView binds each row from the
 * deliverynotes list and reports row clicks and menu open and close to the hosting context through
 * ListMenuListener. selectedIndex records which row's menu is open until a second click or
 * resetSelection clears it. While the base adapter holds search results, count, item and id come
 * from them instead.
 */
package com.evvetro.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvetro.R;
import com.evvetro.basecomponents.MFBaseAdapter;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.listeners.ListMenuListener;
import com.evvetro.models.platform.MFDeliverynote;

import java.util.List;

/**
 * List Adapter to display delivery notes
 */
public class DeliverynotesAdapter extends MFBaseAdapter {

    /**
     * -1 never matches a list position, so it means no menu is open.
     */
    private static final int SELECTED_NONE = -1;

    /**
     * Stored by reference, so add, remove, addAll and removeAll change the caller's list.
     */
    private List<MFDeliverynote> deliverynotes;

    /**
     * Position whose tablet menu is open, or SELECTED_NONE.
     */
    private int selectedIndex = SELECTED_NONE;

    public DeliverynotesAdapter(Context context, List<MFDeliverynote> input) {
        this.context = context;
        this.deliverynotes = input;
        // The context must implement ListMenuListener or this cast throws ClassCastException.
        this.mListener = (ListMenuListener) context;
    }

    public void add(MFDeliverynote input) {
        this.deliverynotes.add(input);
    }

    public void remove(MFDeliverynote input) {
        this.deliverynotes.remove(input);
    }

    /**
     * Each row is populated reusing the already allocated view when available
     */
    @Override
    public View getView(final int mPosition, View view, ViewGroup parentGroup) {

        // The base adapter may supply the row itself
        View superView = super.getView(mPosition, view, parentGroup);
        // A row supplied by the base adapter is returned without binding any delivery note data.
        if (superView != null) {
            return superView;
        }

        // No holder is kept in the tag, so child views are found by id on every bind.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.list_deliverynotes_row, parentGroup, false);
        }

        // Set on each bind because recycled rows move to new positions and the listener captures
        // mPosition.
        view.findViewById(R.id.rowContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(deliverynotes.get(mPosition));
                }
            }
        });

        TextView firstColumnFirstRowText = (TextView) view.findViewById(R.id.textViewFirstColumnFirstRow);
        TextView firstColumnSecondRowText = (TextView) view.findViewById(R.id.textViewFirstColumnSecondRow);
        TextView secondColumnSecondRowText = (TextView) view.findViewById(R.id.textViewSecondColumnSecondRow);
        TextView fourthColumnFirstRowText = (TextView) view.findViewById(R.id.textViewFourthColumnFirstRow);

        // Status is lowered case
        TextView statusText = (TextView) view.findViewById(R.id.textViewSecondColumnFirstRow);
        if (statusText != null) {
            // Lower-cases whatever text the status view already holds from the layout or an
            // earlier bind; it is not set from the delivery note.
            statusText.setText((statusText.getText().toString()).toLowerCase());
        }

        View verticalDefault = view.findViewById(R.id.verticalViewDefault);


        Resources resources = context.getResources();
        // Menu button handling applies only to tablet configurations.
        if (resources.getBoolean(R.bool.is_tablet)) {
            // Menu button assignment
            ImageView menuButton = (ImageView) view.findViewById(R.id.imageViewMenu);
            // Repainted from selectedIndex on every bind so a recycled row never shows a stale
            // open state.
            if (mPosition != selectedIndex) {
                menuButton.setBackgroundColor(context.getResources().getColor(R.color.pink));
                menuButton.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
            } else {
                menuButton.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
                menuButton.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
            }
            ;
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView button = (ImageView) view;
                    // This button is repainted here. Opening a menu also rebinds the visible rows,
                    // so a previously open row follows selectedIndex.
                    if (mPosition == selectedIndex) {
                        // Closing changes only this button, so no rebind is needed.
                        selectedIndex = SELECTED_NONE;
                        button.setBackgroundColor(context.getResources().getColor(R.color.pink));
                        button.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_forward));
                        mListener.onMenuClickCloseModel(deliverynotes.get(mPosition));
                    } else {
                        // selectedIndex is updated before notifyDataSetChanged so the rebind
                        // paints every other row as closed.
                        selectedIndex = mPosition;
                        button.setBackgroundColor(context.getResources().getColor(R.color.gray_menu));
                        button.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_backward));
                        mListener.onMenuClickOpenModel(deliverynotes.get(mPosition));
                        notifyDataSetChanged();
                    }
                }
            });
        }

        // The code follows the delivery note label and " num", combined by the base adapter's
        // getColoredString.
        firstColumnSecondRowText.setText(getColoredString(context.getString(R.string.lbl_deliverynote) + " num", deliverynotes.get(mPosition).getCode()));

        // Each delivery note needs a non-null buyer here.
        firstColumnFirstRowText.setText(deliverynotes.get(mPosition).getBuyer().getCompanyName());

        // The accounting date is shown only on tablets, formatted with the base adapter's
        // dateFormat, or the lbl_nd text when missing.
        if (resources.getBoolean(R.bool.is_tablet)) {
            if (deliverynotes.get(mPosition).getAccountingDate() != null) {
                secondColumnSecondRowText.setText(dateFormat.format(deliverynotes.get(mPosition).getAccountingDate()));
            } else {
                secondColumnSecondRowText.setText(context.getString(R.string.lbl_nd));
            }
        }


        // With totals present the amount to pay is formatted with the currency code, so the
        // currency must then be non-null; without totals the lbl_nd text is shown.
        if (deliverynotes.get(mPosition).getTotals() != null) {
            fourthColumnFirstRowText.setText(CommonHelper.getInstance().formatPrice(deliverynotes.get(mPosition).getTotals().getAmountToPay(), deliverynotes.get(mPosition).getCurrency().getCode()));
        } else {
            fourthColumnFirstRowText.setText(context.getString(R.string.lbl_nd));
        }
        return view;
    }

    @Override
    public void addAll(List input) {
        // Search results are cleared first so the added items are what count and getItem return.
        this.eraseSearchResult();
        this.deliverynotes.addAll(input);
    }

    @Override
    public void removeAll() {
        // Leaves search results untouched.
        this.deliverynotes.clear();
    }


    @Override
    public long getItemId(int i) {

        // Search results take precedence while present, giving their object IDs instead of
        // delivery note ids.
        if (searchResults != null) {
            return searchResults.get(i).getObjectID();
        } else {
            return deliverynotes.get(i).getId();
        }
    }

    @Override
    public Object getItem(int i) {
        if (searchResults != null) {
            return searchResults.get(i);
        } else {
            return deliverynotes.get(i);
        }
    }

    @Override
    public int getCount() {
        // Count follows the same list that getItem reads from.
        if (searchResults != null) {
            return searchResults.size();
        } else {
            return deliverynotes.size();
        }
    }

    @Override
    public void resetSelection() {
        // The base selection is reset, the open menu cleared, and all visible rows rebound to
        // repaint their buttons.
        super.resetSelection();
        selectedIndex = SELECTED_NONE;
        this.notifyDataSetChanged();
    }
}
