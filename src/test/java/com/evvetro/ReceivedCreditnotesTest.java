package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.evvetro.activities.MainActivity;
import com.evvetro.fragments.list.ReceivedCreditnotesFragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.fragments.pages.dialogs.DocumentCustomerFragment;
import com.evvetro.fragments.tablet.ReceivedCreditNoteV2Fragment;
import com.evvetro.models.app.MenuElement;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ReceivedCreditnotesTest extends AppTest {

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tablet() throws Exception {
        MainActivity main = start();
        ReceivedInvoicesTest.seed();
        openSection(main, MenuElement.MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito);
        ReceivedCreditnotesFragment list = top(main);
        shadowOf(main).clickMenuItem(R.id.create_receivedcreditnote);
        ReceivedCreditNoteV2Fragment ed = top(main);
        View v = ed.getView();
        System.out.println("NEW " + text(v));
        type(v, R.id.editTextCodeProtocol, "NC-5");
        click(v, R.id.buttonChangeClient);
        DocumentCustomerFragment customer = ReceivedInvoicesTest.find(main, DocumentCustomerFragment.class);
        ReceivedInvoicesTest.pick((AutoCompleteTextView) customer.getDialog().findViewById(R.id.editTextIndAmmNome), "Alfa");
        ((AlertDialog) customer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DocumentListV2Fragment rows = null;
        for (Fragment f : ed.getChildFragmentManager().getFragments()) if (f instanceof DocumentListV2Fragment) rows = (DocumentListV2Fragment) f;
        View r = rows.getView();
        ReceivedInvoicesTest.pick((AutoCompleteTextView) r.findViewById(R.id.editTextDesc), "Carta");
        type(r, R.id.editTextDatiProdQta, "3");
        click(r, R.id.buttonConfirm);
        Thread.sleep(5);
        ReceivedInvoicesTest.pick((AutoCompleteTextView) r.findViewById(R.id.editTextDesc), "toner");
        type(r, R.id.editTextDatiProdQta, "1");
        click(r, R.id.buttonConfirm);
        System.out.println("FILLED " + text(v));
        click(v, R.id.textViewSave);
        System.out.println("LIST " + text(list.getView()));
        ListView lv = list.getListView();
        lv.getChildAt(0).findViewById(R.id.rowContainer).performClick();
        idle();
        ed = top(main);
        v = ed.getView();
        type(v, R.id.editTextCodeProtocol, "NC-6");
        click(v, R.id.textViewSave);
        System.out.println("LIST " + text(list.getView()));
        click(v, R.id.textViewDelete);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("LIST " + lv.getAdapter().getCount() + text(list.getView()));
        System.out.println("TOP " + top(main));
    }
}
