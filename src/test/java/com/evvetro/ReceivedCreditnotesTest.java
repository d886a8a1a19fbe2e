/*
 * Drives the received-credit-note section under Robolectric. Tablet tests create a note through
 * the shared editor filler, then edit and delete it; others page and filter the list and check how
 * a save is refused. One phone test opens the detail of a seeded note. Setup, fill-in, document
 * JSON and phone checks all come from ReceivedInvoicesTest, so changing its supplier, products or
 * doc() payload changes the amounts and names expected here.
 */
package com.evvetro;

import static com.evvetro.ReceivedInvoicesTest.doc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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
        // startTablet seeds the supplier and the two products that fill() picks by the typed
        // fragments "alfa", "carta" and "toner".
        MainActivity main = ReceivedInvoicesTest.startTablet(this);
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito);
        ReceivedCreditnotesFragment list = top(main);
        shadowOf(main).clickMenuItem(R.id.create_receivedcreditnote);
        ReceivedCreditNoteV2Fragment editor = top(main);
        View v = editor.getView();
        // In an empty section the first new note gets code "1".
        assertEquals("1", txt(v, R.id.textViewCode));
        ReceivedInvoicesTest.fill(main, editor, "NC-5");
        // 135.60 comes from the two rows entered by fill(). The first is 3 x 10 = 30, plus 22% =
        // 36.60. The second is 2 x 50 = 100, less 10% = 90, plus 10% = 99. Together they give
        // 135.60.
        assertTrue(txt(v, R.id.textViewTotals), txt(v, R.id.textViewTotals).contains("135.60"));
        click(v, R.id.textViewSave);

        // Saving leaves the editor, and the same list instance is back on top.
        assertEquals(list, top(main));
        String row = row(list, 0);
        // Unlike the received invoice row, which shows the protocol, this row is checked for the
        // note's number "num 1".
        assertTrue(row, row.contains("Fornitore Alfa Srl") && row.contains("num 1") && row.contains("135.60"));

        tapRow(list, 0);
        v = top(main).getView();
        assertEquals("NC-5", txt(v, R.id.editTextCodeProtocol));
        type(v, R.id.editTextCodeProtocol, "NC-6");
        click(v, R.id.textViewSave);
        // Reads the model behind row 0 to prove the edited protocol reached the saved note and
        // that the supplier survived the edit.
        MFReceivedCreditnote saved = (MFReceivedCreditnote) list.getListView().getItemAtPosition(0);
        assertEquals("NC-6", saved.getCodeDocument());
        assertEquals("Fornitore Alfa Srl", saved.getSeller().getCompanyName());

        // Deleting from the still-open editor returns to the list and leaves it empty.
        confirmDelete(v);
        assertEquals(list, top(main));
        assertEquals(0, count(list));
    }

    @Test
    public void phoneTapOpensTheDetailWithSupplierRowsAmountsAndNotes() throws Exception {
        MainActivity main = start();
        // doc("4", false, 30) is one unpaid row of 100 plus 22% VAT, due in 30 days, so 122.00
        // appears in the heading.
        seed(ApiReceivedCreditnotesServices.getInstance()::create, doc("4", false, 30));
        String heading = ReceivedInvoicesTest.phoneDetail(main, MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito, ReceivedCreditnotePhoneFragment.class);
        // The credit-note heading puts the number as "n° 4" on its own line. The received-invoice
        // heading starts with the bare number instead.
        assertTrue(heading, heading.contains("n° 4\n") && heading.contains("122.00"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void listIsEmptyThenPagesWithoutRepeatsAndMonthAndPeriodNarrowIt() throws Exception {
        MainActivity main = ReceivedInvoicesTest.startTablet(this);
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito);
        MFBaseListFragment list = top(main);
        assertEquals(0, count(list));

        // Adds 21 notes, all dated today, which is one more than the 20 the list holds after a
        // filter change below.
        for (int i = 1; i <= 21; i++) seed(ApiReceivedCreditnotesServices.getInstance()::create, doc("" + i, false, 30));
        // pages() is asked for all 21 rows, so the second page must load. The set of codes then
        // proves that no note is repeated across pages.
        list = pages(main, MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito, 21);
        java.util.Set<String> codes = new java.util.HashSet<>();
        for (int i = 0; i < 21; i++) codes.add(((MFReceivedCreditnote) list.getListView().getAdapter().getItem(i)).getCode());
        assertEquals(21, codes.size());

        View header = list.getView();
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // The spinner position is used as the month number. This picks a month other than the
        // current one (12 in January, 1 otherwise), so none of today's notes match.
        select(header, R.id.spinnerMonth, month == 1 ? 12 : 1);
        assertEquals(0, count(list));
        select(header, R.id.spinnerMonth, month);
        // Back on the current month, the refiltered list holds 20 notes, not all 21.
        assertEquals(20, count(list));
        // Choosing a period resets the month spinner to position 0 and still leaves 20 rows.
        select(header, R.id.spinnerPeriod, 1);
        assertEquals(0, ((Spinner) header.findViewById(R.id.spinnerMonth)).getSelectedItemPosition());
        assertEquals(20, count(list));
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
        // Everything is filled except the protocol, so the save is refused with a toast before
        // anything is sent.
        ReceivedInvoicesTest.fill(main, editor, "");
        click(v, R.id.textViewSave);
        assertEquals("E' necessario impostare il codice protocollo", ShadowToast.getTextOfLatestToast());

        // The session ran out meanwhile: the API refuses the note and the editor says so.
        UserHelper.getInstance().setCurrentToken("expired");
        // With the token replaced, a valid protocol lets the save reach the API, which refuses it.
        // The dialog shows create_error, the editor stays on top and the list gains nothing.
        type(v, R.id.editTextCodeProtocol, "NC-9");
        click(v, R.id.textViewSave);
        String dialog = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains(main.getString(R.string.create_error)));
        assertEquals(editor, top(main));
        assertEquals(0, count(list));
    }
}
