package com.evvetro.currencyedittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * An EditText for money: the digits typed are read as hundredths (for a two-decimal currency)
 * and shown formatted by CurrencyTextFormatter, e.g. "1050" shows as 10,50 € in Italy.
 */
public class CurrencyEditText extends AppCompatEditText {

    private String currencyCode;
    private long rawValue;
    private boolean formatting;

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    format(s.toString());
                }
            }
        });
    }

    /** The ISO 4217 code of the currency shown (e.g. "EUR"); with an unknown code the digits stay unformatted. */
    public void setCurrencySymbol(String currencyCode) {
        this.currencyCode = currencyCode;
        format(getText().toString());
    }

    /** The amount typed, in the currency's smallest unit (e.g. cents). */
    public long getRawValue() {
        return rawValue;
    }

    private void format(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() >= CurrencyTextFormatter.MAX_RAW_INPUT_LENGTH) {
            digits = digits.substring(0, CurrencyTextFormatter.MAX_RAW_INPUT_LENGTH - 1);
        }
        if (digits.isEmpty()) {
            rawValue = 0;
            return;
        }
        rawValue = Long.parseLong(digits);
        Locale locale = Locale.getDefault();
        String formatted = digits;
        try {
            if (currencyCode == null) {
                formatted = CurrencyTextFormatter.formatText(digits, locale);
            } else {
                // The formatter puts the locale's currency symbol; show the chosen currency's.
                String localeSymbol = ((DecimalFormat) NumberFormat.getCurrencyInstance(locale)).getDecimalFormatSymbols().getCurrencySymbol();
                formatted = CurrencyTextFormatter.formatText(digits, locale, currencyCode)
                        .replace(localeSymbol, Currency.getInstance(currencyCode).getSymbol(locale));
            }
        } catch (IllegalArgumentException e) {
            // an unknown currency or a locale without one: the digits stay as typed
        }
        formatting = true;
        setText(formatted);
        setSelection(formatted.length());
        formatting = false;
    }
}
