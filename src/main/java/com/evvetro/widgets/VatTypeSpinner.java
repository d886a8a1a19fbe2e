/*
 * Offers three fixed VAT settlement choices in a dropdown. The labels shown come from one array,
 * and the key reported comes from a second array at the same index. setup installs an adapter over
 * the labels and selects the first row. setCurrencyCode selects a row by its label, and getVatCode
 * returns the key for the current row, so the two arrays must keep the same length and order.
 */
package com.evvetro.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evvetro.R;

import java.util.Arrays;
import java.util.Collections;

public class VatTypeSpinner extends Spinner {

    /**
     * Display labels; adapter row i shows entry i.
     */
    private String[] currencies = new String[] {
            "Immediata",
            "Differita",
            "Scissa"
    };

    /**
     * Keys returned by getVatCode, paired by index with the labels above: row 1 returns
     * "Deferred".
     */
    private String[] currenciesKeys = new String[] {
            "Direct",
            "Deferred",
            "SplitPayment"
    };

    public VatTypeSpinner(Context context) {
        super(context);

        if (!isInEditMode()) {
            setup();
        }
    }

    public VatTypeSpinner(Context context, int mode) {
        super(context, mode);
        if (!isInEditMode()) {
            setup();
        }
    }

    public VatTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setup();
        }
    }

    public VatTypeSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            setup();
        }
    }

    public VatTypeSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        if (!isInEditMode()) {
            setup();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VatTypeSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
        this.setup();
    }

    private void setup() {

        // The adapter reads the labels array directly, so the row order here is the order
        // getVatCode relies on.
        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_spinner_sectional_item, currencies);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.setAdapter(currencyAdapter);
        this.setSelection(0);
    }

    public void setCurrencyCode(String currencyCode) {
        // Matches the exact label text, case-sensitive, and selects the first matching row. The
        // argument is a label, not one of the keys.
        int index = Collections.indexOfSubList(Arrays.asList(currencies), Arrays.asList(currencyCode));
        this.setSelection(index);
    }

    public String getVatCode() {
        // The selected row indexes the key array directly; with the first row selected this
        // returns "Direct".
        return currenciesKeys[this.getSelectedItemPosition()];
    }

    /**
     * Rebuilds the same adapter over the labels as setup does and returns the selection to the
     * first row, discarding any earlier choice.
     */
    public void setup(boolean split) {
        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_spinner_sectional_item, currencies);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.setAdapter(currencyAdapter);
        this.setSelection(0);
    }
}
