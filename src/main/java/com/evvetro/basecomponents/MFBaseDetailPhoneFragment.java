package com.evvetro.basecomponents;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evvetro.R;

/**
 * Base of the phone detail screens: offers the document's PDF as an options-menu item.
 */
public abstract class MFBaseDetailPhoneFragment extends Fragment {

    private static final int MENU_PDF = Menu.FIRST + 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_PDF, Menu.NONE, R.string.lbl_pdf).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_PDF) {
            showPdf();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the document's PDF; subclasses that have one override this. */
    protected void showPdf() {
    }
}
