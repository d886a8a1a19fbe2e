/*
 * A spinner of currency codes read from the currencies array resource, with the current user's
 * home currency left out by default. setup reads the home currency from UserHelper's current user
 * and fills an ArrayAdapter. setup(boolean) rebuilds the list and can keep the home currency in
 * it. The currencies field mirrors the adapter's contents, so setCurrencyCode can find a code's
 * position in it, and getCurrencyCode returns the selected string.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CurrencySpinner extends Spinner {

    /**
     * Kept in the same order as the adapter, so an index here is also a spinner position.
     */
    private String[] currencies = null;

    public CurrencySpinner(Context context) {
        super(context);
        if (!isInEditMode()) setup();
    }

    public CurrencySpinner(Context context, int mode) {
        super(context, mode);
        if (!isInEditMode()) setup();
    }

    public CurrencySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) setup();
    }

    public CurrencySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) setup();
    }

    public CurrencySpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CurrencySpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
        setup();
    }

    private void setup() {
        // Remove from the present currencies the user's home currency
        String userCurrencyCode = UserHelper.getInstance().getCurrentUser().getUserHomeCurrency();
        // currencies drops the home currency when the user has one. Otherwise it holds the full
        // resource array.
        if(userCurrencyCode != null) {
            List<String> listCurrencies = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.currencies)));
            // removeAll drops every copy of the home code. With an array of A, B, C and home
            // currency B, the list becomes A, C.
            listCurrencies.removeAll(Arrays.asList(userCurrencyCode));

            currencies = new String[listCurrencies.size()];
            // toArray fills the pre-sized array, because its length equals the list size.
            currencies = listCurrencies.toArray(currencies);
        } else {
            currencies = getResources().getStringArray(R.array.currencies);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, currencies);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setPrompt(getResources().getString(R.string.lbl_select_currency));
    }

    public void setCurrencyCode(String code) {

        List<String> ccs = Arrays.asList(currencies);
        List<String> cx = Arrays.asList(code);
        // indexOfSubList on a one-element list gives the code's first position. When the code is
        // not in currencies it gives -1, and that value goes to setSelection unchanged.
        int index = Collections.indexOfSubList(ccs, cx);
        setSelection(index);
    }

    public String getCurrencyCode() {
        // Returns the selected code as a String, or null when nothing is selected.
        return (String) getSelectedItem();
    }

    public void setup(boolean includeHomeCurrency){
        // Remove from the present currencies the user's home currency unless it has to be included
        String userCurrencyCode = UserHelper.getInstance().getCurrentUser().getUserHomeCurrency();
        // When the user has no home currency, currencies keeps its earlier contents and the
        // adapter is rebuilt from them.
        if(userCurrencyCode != null) {
            List<String> listCurrencies = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.currencies)));
            if(!includeHomeCurrency)
                listCurrencies.removeAll(Arrays.asList(userCurrencyCode));
            currencies = new String[listCurrencies.size()];
            currencies = listCurrencies.toArray(currencies);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, currencies);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setPrompt(getResources().getString(R.string.lbl_select_currency));
    }
}
