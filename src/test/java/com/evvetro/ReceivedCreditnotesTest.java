package com.evvetro;

import static com.evvetro.ReceivedInvoicesTest.OK;
import static com.evvetro.ReceivedInvoicesTest.TABLET;
import static com.evvetro.ReceivedInvoicesTest.doc;
import static com.evvetro.ReceivedInvoicesTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.evvetro.activities.MainActivity;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.fragments.list.ReceivedCreditnotesFragment;
import com.evvetro.fragments.phone.ReceivedCreditnotePhoneFragment;
import com.evvetro.fragments.tablet.ReceivedCreditNoteV2Fragment;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.models.platform.MFReceivedCreditnote;
import com.evvetro.services.ApiReceivedCreditnotesServices;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Received credit notes: list, phone detail, tablet editor (helpers from ReceivedInvoicesTest). */
public class ReceivedCreditnotesTest extends AppTest {

    @Test
    @Config(qualifiers = TABLET)
    public void tabletCreatesWithTwoRowsThenEditsAndDeletes() throws Exception {
        MainActivity main = ReceivedInvoicesTest.startTablet(this);
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito);
        ReceivedCreditnotesFragment list = top(main);
        shadowOf(main).clickMenuItem(R.id.create_receivedcreditnote);
        ReceivedCreditNoteV2Fragment editor = top(main);
        View v = editor.getView();
        assertEquals("1", shown(v, R.id.textViewCode));
        ReceivedInvoicesTest.fill(main, editor, "NC-5");
        assertTrue(shown(v, R.id.textViewTotals), shown(v, R.id.textViewTotals).contains("135.60"));
        click(v, R.id.textViewSave);

        assertEquals(list, top(main));
        ListView rows = list.getListView();
        String row = text(rows.getChildAt(0));
        assertTrue(row, row.contains("Fornitore Alfa Srl") && row.contains("num 1") && row.contains("135.60"));

        rows.getChildAt(0).findViewById(R.id.rowContainer).performClick();
        idle();
        v = top(main).getView();
        assertEquals("NC-5", shown(v, R.id.editTextCodeProtocol));
        type(v, R.id.editTextCodeProtocol, "NC-6");
        click(v, R.id.textViewSave);
        MFReceivedCreditnote saved = (MFReceivedCreditnote) rows.getItemAtPosition(0);
        assertEquals("NC-6", saved.getCodeDocument());
        assertEquals("Fornitore Alfa Srl", saved.getSeller().getCompanyName());

        ReceivedInvoicesTest.confirmDelete(v);
        assertEquals(list, top(main));
        assertEquals(0, rows.getCount());
    }

    @Test
    public void phoneTapOpensTheDetailWithSupplierRowsAmountsAndNotes() throws Exception {
        MainActivity main = start();
        ApiReceivedCreditnotesServices.getInstance().create(doc("4", false, 30), OK);
        idle();
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito);
        MFBaseListFragment list = top(main);
        list.getListView().getChildAt(0).findViewById(R.id.rowContainer).performClick();
        idle();
        ReceivedCreditnotePhoneFragment detail = top(main);
        String heading = text(detail.getView());
        assertTrue(heading, heading.contains("n° 4\n") && heading.contains("122.00"));
        ExpandableListView groups = (ExpandableListView) detail.getView().findViewById(R.id.lvExpCreditnote);
        ExpandableListAdapter all = groups.getExpandableListAdapter();
        StringBuilder shown = new StringBuilder();
        for (int g = 0; g < all.getGroupCount(); g++) {
            for (int c = 0; c < all.getChildrenCount(g); c++) shown.append(text(all.getChildView(g, c, false, null, groups)));
        }
        for (String expected : new String[] {"Beta Spa", "Via Roma 1", "Servizio", "100.00", "22.00", "Consegna al magazzino"}) {
            assertTrue(expected + " in " + shown, shown.toString().contains(expected));
        }
    }

    @Test
    @Config(qualifiers = TABLET)
    public void listIsEmptyThenPagesWithoutRepeatsAndMonthAndPeriodNarrowIt() throws Exception {
        MainActivity main = ReceivedInvoicesTest.startTablet(this);
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito);
        MFBaseListFragment list = top(main);
        assertEquals(0, list.getListView().getCount());

        for (int i = 1; i <= 21; i++) ApiReceivedCreditnotesServices.getInstance().create(doc("" + i, false, 30), OK);
        idle();
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito);
        list = top(main);
        ListView rows = list.getListView();
        assertEquals(20, rows.getAdapter().getCount());
        rows.setSelection(19);
        idle();
        assertEquals(21, rows.getAdapter().getCount());
        java.util.Set<String> codes = new java.util.HashSet<>();
        for (int i = 0; i < 21; i++) codes.add(((MFReceivedCreditnote) rows.getAdapter().getItem(i)).getCode());
        assertEquals(21, codes.size());

        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        Spinner months = (Spinner) list.getView().findViewById(R.id.spinnerMonth);
        months.setSelection(month == 1 ? 12 : 1);
        idle();
        assertEquals(0, rows.getAdapter().getCount());
        months.setSelection(month);
        idle();
        assertEquals(20, rows.getAdapter().getCount());
        ((Spinner) list.getView().findViewById(R.id.spinnerPeriod)).setSelection(1);
        idle();
        assertEquals(0, months.getSelectedItemPosition());
        assertEquals(20, rows.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void newNoteNeedsTheProtocolAndShowsTheApiRefusal() throws Exception {
        MainActivity main = ReceivedInvoicesTest.startTablet(this);
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito);
        MFBaseListFragment list = top(main);
        shadowOf(main).clickMenuItem(R.id.create_receivedcreditnote);
        ReceivedCreditNoteV2Fragment editor = top(main);
        View v = editor.getView();
        ReceivedInvoicesTest.fill(main, editor, "");
        click(v, R.id.textViewSave);
        assertEquals("E' necessario impostare il codice protocollo", ShadowToast.getTextOfLatestToast());

        // The session ran out meanwhile: the API refuses the note and the editor says so.
        UserHelper.getInstance().setCurrentToken("expired");
        type(v, R.id.editTextCodeProtocol, "NC-9");
        click(v, R.id.textViewSave);
        String dialog = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains(main.getString(R.string.create_error)));
        assertEquals(editor, top(main));
        assertEquals(0, list.getListView().getCount());
    }
}
