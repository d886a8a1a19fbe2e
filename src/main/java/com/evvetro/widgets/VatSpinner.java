/*
 * Lets the user pick one of the current user's VAT rates, each labelled with its rate followed by
 * its code, and preselects the user's default rate. setup reads the rate collection from the
 * current user through UserHelper and copies it into an array whose order fixes the adapter rows.
 * It then fills a parallel array of labels. setVatRate and getVatRate translate between codes,
 * rows and MFVatRate objects through that array, so they rely on setup having run. Most
 * constructors call setup only outside the layout editor's edit mode.
 */
package com.evvetro.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evvetro.R;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.platform.MFVatRate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VatSpinner extends Spinner {

    /**
     * Snapshot of the user's rates taken in setup; entry i is adapter row i.
     */
    private MFVatRate[] vatRates;
    private String[] vatRatesStrings;

    public VatSpinner(Context context) {
        super(context);

        if (!isInEditMode()) {
            setup();
        }
    }

    public VatSpinner(Context context, int mode) {
        super(context, mode);
        if (!isInEditMode()) {
            setup();
        }
    }

    public VatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setup();
        }
    }

    public VatSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setup();
        }
    }

    public VatSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        if (!isInEditMode()) {
            setup();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VatSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
        setup();
    }

    public void setup() {
        // Sizing the array exactly lets toArray fill it in place, in the collection's iteration
        // order, which becomes the row order.
        this.vatRates = new MFVatRate[UserHelper.getInstance().getCurrentUser().getUserVatRates().size()];
        UserHelper.getInstance().getCurrentUser().getUserVatRates().toArray(this.vatRates);
        vatRatesStrings = new String[UserHelper.getInstance().getCurrentUser().getUserVatRates().size()];
        for (int i = 0; i < this.vatRates.length; i++) {
            // Rate r with code C gives the label "r % - C".
            vatRatesStrings[i] = this.vatRates[i].getRate() + " % - " + this.vatRates[i].getCode();
        }

        ArrayAdapter<String> vatRateAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_spinner_item,vatRatesStrings);
        vatRateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.setAdapter(vatRateAdapter);
        // Preselection compares codes exactly and case-sensitively, and takes the first match.
        // With no default rate, or no matching code, the spinner keeps the adapter's initial row.
        MFVatRate defaultVatRate = UserHelper.getInstance().getCurrentUser().getDefaultVatRate();
        if(defaultVatRate != null) {
            for (int i = 0; i < this.vatRates.length; i++) {
                if (this.vatRates[i].getCode().compareTo(defaultVatRate.getCode()) == 0) {
                    this.setSelection(i);
                    break;
                }
            }
        }
    }


    /**
     * Finds the first rate whose code equals vatCode ignoring case, then selects its row. A code
     * that matches nothing leaves the current selection unchanged.
     */
    public void setVatRate(String vatCode) {

        MFVatRate vatRateToSelect = null;
        for(MFVatRate currentVatRate: vatRates) {
            if(currentVatRate.getCode().compareToIgnoreCase(vatCode) == 0) {
                vatRateToSelect = currentVatRate;
                break;
            }
        }

        if(vatRateToSelect != null) {
            // Searching with a one-element list finds the first position whose element equals the
            // found rate, which is the row to select.
            List<MFVatRate> list1 = Arrays.asList(this.vatRates);
            List<MFVatRate> list2 = Arrays.asList(vatRateToSelect);
            int index = Collections.indexOfSubList(list1, list2);

            this.setSelection(index);
        }
    }

    /**
     * Maps the selected row back to the stored rate. INVALID_POSITION (nothing selected) or a row
     * beyond the array yields null.
     */
    public MFVatRate getVatRate() {
        int position = this.getSelectedItemPosition();
        if (position == INVALID_POSITION || position >= vatRates.length) {
            return null;
        }
        return vatRates[position];
    }
}
