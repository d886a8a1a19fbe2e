/*
 * A spinner of fixed payment method labels, each paired by index with a code string. setup loads
 * the labels into an ArrayAdapter and selects position 1, and getPaymentCode returns the code at
 * the selected position. setup(boolean) rebuilds the same adapter and resets the selection to
 * position 1 in the same way.
 */
package com.evvetro.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evvetro.R;

public class PaymentTypeSpinner extends Spinner {

    /**
     * Labels shown in the spinner. Each index pairs with the entry at the same index in
     * currenciesKeys, so the two arrays must keep the same length and order.
     */
    private String[] currencies = {
            "contanti",
            "assegno",
            "assegno circolare",
            "contanti presso Tesoreria",
            "bonifico",
            "vaglia cambiario",
            "bollettino bancario",
            "carta di pagamento",
            "RID",
            "RID utenze",
            "RID veloce",
            "RIBA",
            "MAV",
            "quietanza erario",
            "giroconto su conti di contabilità speciale",
            "domiciliazione bancaria",
            "domiciliazione postale",
            "bollettino di c/c postale",
            "SEPA Direct Debit",
            "SEPA Direct Debit CORE",
            "SEPA Direct Debit B2B",
            "Trattenuta su somme già riscosse"
    };
    /**
     * Codes returned by getPaymentCode. There are 22, one per label, so MP01 goes with the first
     * label and MP22 with the last.
     */
    private String[] currenciesKeys = {
            "MP01",
            "MP02",
            "MP03",
            "MP04",
            "MP05",
            "MP06",
            "MP07",
            "MP08",
            "MP09",
            "MP10",
            "MP11",
            "MP12",
            "MP13",
            "MP14",
            "MP15",
            "MP16",
            "MP17",
            "MP18",
            "MP19",
            "MP20",
            "MP21",
            "MP22"
    };

    public PaymentTypeSpinner(Context context) {
        super(context);
        if (!isInEditMode()) setup();
    }

    public PaymentTypeSpinner(Context context, int mode) {
        super(context, mode);
        if (!isInEditMode()) setup();
    }

    public PaymentTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) setup();
    }

    public PaymentTypeSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) setup();
    }

    public PaymentTypeSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PaymentTypeSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
        setup();
    }

    private void setup() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_sectional_item, currencies);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        // Position 1 makes the second label, code MP02, the starting choice.
        this.setSelection(1);
    }

    public String getPaymentCode() {
        // A selection must exist, because the position indexes currenciesKeys directly. setup
        // always makes one.
        return currenciesKeys[getSelectedItemPosition()];
    }

    public void setup(boolean includeMOK) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_sectional_item, currencies);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        this.setSelection(1);
    }
}
