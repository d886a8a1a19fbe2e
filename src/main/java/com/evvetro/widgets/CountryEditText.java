/*
 * A read-only text field that opens a country picker dialog when tapped and shows the chosen
 * country's name. setup builds the picker once, and it is skipped in the layout editor. Each click
 * shows the picker and attaches a listener that stores the code and name, fills the text and
 * dismisses the dialog. setCountryCodeAndFill fills the field from a code alone by asking the
 * picker for the name.
 */
package com.evvetro.widgets;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.evvetro.R;

public class CountryEditText extends EditText {

    private CountryPicker picker;
    private String mCountryCode;
    private String mCountryName;

    public CountryEditText(Context context) {
        super(context);
        if (!isInEditMode())
            setup();
    }

    public CountryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            setup();
    }

    public CountryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            setup();
    }

    private void setup() {
        picker = CountryPicker.newInstance(getContext(), getContext().getString(R.string.lbl_select_country));

        // Not focusable in touch mode, so a tap goes to the click listener instead of raising the
        // keyboard.
        setFocusableInTouchMode(false);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting context must be a FragmentActivity, or this cast fails.
                picker.show(((FragmentActivity) getContext()).getSupportFragmentManager(), CountryPicker.class.getName());
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code) {
                        setCountryCode(code);
                        setCountryName(name);
                        setText(name);
                        picker.dismiss();
                    }
                });
            }
        });
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String mCountryName) {
        this.mCountryName = mCountryName;
    }

    /**
     * Needs the picker created in setup, so it works only outside edit mode.
     */
    public void setCountryCodeAndFill(String code){
        this.mCountryCode = code;
        this.mCountryName = picker.getContryName(mCountryCode);
        setText(mCountryName);
    }
}
