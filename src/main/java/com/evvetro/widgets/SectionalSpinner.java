/*
 * Shows a list of MFSectional entries in a dropdown by their names and maps the chosen row back to
 * its entry. setSectionals must run before getSectional: it stores the list, builds a names array
 * whose index matches the list index, and installs a new adapter over that array, so an adapter
 * position is also a list position.
 */
package com.evvetro.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evvetro.R;
import com.evvetro.models.platform.MFSectional;

import java.util.List;

public class SectionalSpinner extends Spinner {

    /**
     * Held by reference; the names are built once in setSectionals, so later changes to this list
     * are not reflected in the displayed rows.
     */
    private List<MFSectional> sectionals = null;
    private String[] sectionalStrings;

    public SectionalSpinner(Context context) {
        super(context);
        isInEditMode();
    }

    public SectionalSpinner(Context context, int mode) {
        super(context, mode);
        isInEditMode();
    }

    public SectionalSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        isInEditMode();
    }

    public  SectionalSpinner(Context context, AttributeSet attrs,  int defStyleAttr){
        super(context,attrs,defStyleAttr);
        isInEditMode();
    }

    public SectionalSpinner(Context context,  AttributeSet attrs,  int defStyleAttr, int mode){
        super(context,attrs,defStyleAttr,mode);
        isInEditMode();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SectionalSpinner(Context context,  AttributeSet attrs,  int defStyleAttr,  int defStyleRes, int mode){
        super(context,attrs,defStyleAttr,defStyleRes,mode);
    }

    /**
     * Resolves the current adapter position to its entry. A position of -1 (nothing selected) or
     * one at or past the list size gives null. Example: with three entries and row 1 selected,
     * this returns the second entry.
     */
    public MFSectional getSectional() {
        int position = this.getSelectedItemPosition();
        if(position < 0 || position >= sectionals.size()){
            return null;
        }
        return sectionals.get(position);
    }

    /**
     * A null list is treated as empty: the adapter gets a zero-length array and the dropdown shows
     * no rows.
     */
    public void setSectionals(List<MFSectional> sectionals) {
        this.sectionals = sectionals;

        if(this.sectionals != null){
            this.sectionalStrings = new String[sectionals.size()];
            for(int i=0; i< sectionals.size(); i++){
                this.sectionalStrings[i] = sectionals.get(i).getName();
            }
        } else {
            this.sectionalStrings = new String[0];
        }

        // Each call replaces the adapter, so any earlier selection is discarded.
        ArrayAdapter<String> vatRateAdapter = new ArrayAdapter<String>(getContext(), R.layout.layout_spinner_sectional_item, this.sectionalStrings);
        vatRateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.setAdapter(vatRateAdapter);
        // After every reload, the selection returns to the first row.
        this.setSelection(0);
    }
}
