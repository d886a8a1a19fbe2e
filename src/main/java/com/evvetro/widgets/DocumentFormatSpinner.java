/*
 * A spinner that shows fixed document format labels and maps the selected label to a key string.
 * labels and keys are parallel arrays, so a spinner position indexes both. setup selects position
 * 1 by default, and setDocumentFormatCode falls back to position 0 when a key is unknown.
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

public class DocumentFormatSpinner extends Spinner {

    private String[] labels = {"Normale","B2B","PA"};
    /**
     * Must keep the same length and order as labels, because getDocumentFormatCode reads this
     * array by spinner position.
     */
    private String[] keys = {"None","IT_FPR","IT_FPA"};

    public DocumentFormatSpinner(Context context) {
        super(context);
        if (!isInEditMode())
            setup();
    }

    public DocumentFormatSpinner(Context context, int mode) {
        super(context, mode);
        if (!isInEditMode())
            setup();
    }

    public DocumentFormatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            setup();
    }

    public DocumentFormatSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            setup();
    }

    public DocumentFormatSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode())
            setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DocumentFormatSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
        setup();
    }

    private void setup(){

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.layout_spinner_sectional_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        // Position 1 pairs the label B2B with the key IT_FPR.
        this.setSelection(1);
    }

    public String getDocumentFormatCode() {
        return keys[getSelectedItemPosition()];
    }

    public void setDocumentFormatCode(String code) {
        int pos = Arrays.asList(keys).indexOf(code);
        // indexOf gives -1 for any key not in keys, null included, and that case falls back to the
        // first entry, key None.
        if(pos == -1)
            setSelection(0);
        else
            setSelection(pos);
    }
}
