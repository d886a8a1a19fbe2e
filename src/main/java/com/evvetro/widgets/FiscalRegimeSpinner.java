/*
 * A spinner of the current user's fiscal regimes, shown by name and read back by numeric code.
 * setup copies the regimes from UserHelper into an array, builds a parallel name array for the
 * adapter and selects the user's default regime if there is one. Spinner positions index both
 * arrays, so getFiscalRegimeCode and setSelectedFiscalRegime translate between position and code.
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
import com.evvetro.models.platform.MFFiscalRegime;

public class FiscalRegimeSpinner extends Spinner {

    /**
     * Kept in the same order as the user's regime list and as fiscalRegimeNames.
     */
    private MFFiscalRegime[] fiscalRegimes;
    private String[] fiscalRegimeNames;

    public FiscalRegimeSpinner(Context context) {
        super(context);
        if (!isInEditMode()) setup();
    }

    public FiscalRegimeSpinner(Context context, int mode) {
        super(context, mode);
        if (!isInEditMode()) setup();
    }

    public FiscalRegimeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) setup();
    }

    public FiscalRegimeSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) setup();
    }

    public FiscalRegimeSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FiscalRegimeSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
        setup();
    }

    public void setup() {
        fiscalRegimes = new MFFiscalRegime[UserHelper.getInstance().getCurrentUser().getUserFiscalRegimes().size()];
        // toArray fills fiscalRegimes in place, because its length equals the list size.
        UserHelper.getInstance().getCurrentUser().getUserFiscalRegimes().toArray(fiscalRegimes);

        fiscalRegimeNames = new String[UserHelper.getInstance().getCurrentUser().getUserFiscalRegimes().size()];
        for (int i = 0; i < fiscalRegimes.length; i++) {
            // A regime with a null name gets an empty entry, which keeps names and regimes aligned
            // by index.
            if(fiscalRegimes[i].getName() != null)
                fiscalRegimeNames[i] = fiscalRegimes[i].getName();
            else
                fiscalRegimeNames[i] = "";
        }

        // The names go to the adapter, while the regime objects stay in fiscalRegimes for the code
        // lookups.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_fiscal_item, fiscalRegimeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);

        MFFiscalRegime dfr = UserHelper.getInstance().getCurrentUser().getDefaultFiscalRegime();
        if(dfr != null) {
            // The loop does not stop at a match, so with duplicate codes the last matching
            // position is selected.
            for (int i=0; i < fiscalRegimes.length; i++) {
                if (fiscalRegimes[i].getCode() == dfr.getCode())
                    setSelection(i);
            }
        }
    }

    public int getFiscalRegimeCode() {
        // The selected position indexes fiscalRegimes, which matches the adapter order. With no
        // regime there is no selection, and -1 tells the editors that no regime is known.
        if (getSelectedItemPosition() == INVALID_POSITION) {
            return -1;
        }
        return fiscalRegimes[getSelectedItemPosition()].getCode();
    }

    public int getDefaultFiscalRegimeCode(){
        // Requires the current user to have a default regime, because this call does not check for
        // null.
        return UserHelper.getInstance().getCurrentUser().getDefaultFiscalRegime().getCode();
    }

    /**
     * A code with no matching regime leaves the current selection as it is. With duplicate codes
     * the last match wins.
     */
    public void setSelectedFiscalRegime(int fiscalRegeime) {
        for (int i=0; i < fiscalRegimes.length; i++) {
            if (fiscalRegimes[i].getCode() == fiscalRegeime)
                setSelection(i);
        }
    }
}
