/*
 * Seeds invoices and a contact through the app's own service singletons, then opens the wall from
 * MainActivity. It checks row counts, the type and status spinners, the info drawer and the
 * fragment each row opens. The second test also picks a fiscal year in the drawer header. It
 * checks that the header, UserHelper and the issued-invoices list follow that year, including when
 * the years request fails.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvetro.activities.MainActivity;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.services.ApiContactsServices;
import com.evvetro.services.ApiInvoicesServices;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The wall (activity feed, its filters and paging) and the fiscal year in the drawer header. */
public class WallTest extends AppTest {

    /**
     * The current calendar year. Seeded documents use it or the year before, and the year picker
     * in the second test must list both.
     */
    static final int YEAR = LocalDate.now().getYear();

    /** A document as the editors send it: parties, one row, one instalment of 122.00. */
    static JSONObject doc(String buyer, boolean paid, int year) throws Exception {
        // The issue date and the single instalment's due date share this value: 1 March of the
        // given year at midnight.
        String date = year + "-03-01T00:00:00";
        return new JSONObject()
                .put("Buyer", new JSONObject().put("CompanyName", buyer)).put("Seller", new JSONObject().put("CompanyName", "Io"))
                .put("Items", new JSONArray().put(new JSONObject().put("Description", "Lavoro").put("Quantity", 1).put("PricePerUnit", 100).put("VatRateCode", "IVA22")))
                .put("PaymentsData", new JSONObject().put("Instalments", new JSONArray().put(new JSONObject().put("Amount", 122).put("DueDate", date).put("WasPaid", paid))))
                .put("Currency", "EUR").put("DocumentFormat", "IT").put("IssueDate", date);
    }

    static void invoice(String buyer, boolean paid, int year) throws Exception {
        // Passes the app's createInvoice as a method reference to seed, so the document is sent
        // the way the app itself sends it.
        seed(ApiInvoicesServices.getInstance()::createInvoice, doc(buyer, paid, year).toString());
    }

    /**
     * Selects a spinner position on the wall and returns how many rows the list then holds, so
     * each filter is checked by its count.
     */
    private static int pick(MainActivity main, int spinner, int position) {
        select(main.getWindow().getDecorView(), spinner, position);
        return list(main).getCount();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletWallPagesFiltersShowsInfoAndOpensTheEntry() throws Exception {
        MainActivity main = start();
        // Creates eleven invoices, Rossi 0 to Rossi 10, and only Rossi 0 is paid. The paid filter
        // and the info drawer below depend on that.
        for (int i = 0; i < 11; i++) invoice("Rossi " + i, i == 0, YEAR);
        click(main.getWindow().getDecorView(), R.id.rlWall);
        ListView list = list(main);
        // 11 invoices and their 11 PDFs: a page of 20, the rest when the end is reached.
        assertEquals(20, list.getCount());
        // The first row must be the invoice created last: Rossi 10, numbered Fattura 11.
        String first = text(list.getChildAt(0));
        assertTrue(first, first.contains("Rossi 10") && first.contains("Fattura 11") && first.contains("122.00"));
        // A PDF's row opens the file: downloaded, then handed to a viewer.
        assertTrue(list.getChildAt(1).findViewById(R.id.rowContainer).performClick());
        // The download and the viewer intent only show up after the pending work has run.
        idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // Scrolling to row 19, the last one loaded, fetches the rest: 22 rows, that is 11 invoices
        // and 11 PDFs.
        list.setSelection(19);
        idle();
        assertEquals(22, list.getCount());
        assertEquals(11, pick(main, R.id.spinnerType, 1));      // invoices
        assertEquals(1, pick(main, R.id.spinnerStatus, 1));     // paid
        assertEquals(0, pick(main, R.id.spinnerType, 12));      // banks: none
        // The status spinner is still on paid, so back on invoices only Rossi 0 remains, and it is
        // row 0.
        assertEquals(1, pick(main, R.id.spinnerType, 1));
        View row = list.getChildAt(0);
        assertTrue(text(row), text(row).contains("Rossi 0"));
        // The row's menu icon opens the info drawer. For the paid invoice it holds exactly one
        // entry, the paid label.
        assertTrue(row.findViewById(R.id.imageViewMenu).performClick());
        ListView info = (ListView) top(main).getView().findViewById(R.id.drawer_info_list);
        assertEquals(1, info.getCount());
        assertEquals(main.getString(R.string.lbl_paid), ((java.util.Map<?, ?>) info.getItemAtPosition(0)).get("text"));
        // Tapping the row itself must open the invoice editor showing this buyer.
        assertTrue(row.findViewById(R.id.rowContainer).performClick());
        idle();
        assertEquals("InvoiceV2Fragment", top(main).getClass().getSimpleName());
        assertTrue(text(top(main).getView()).contains("Rossi 0"));
    }

    @Test
    public void phoneWallOpensTheEntryAndTheYearPickedNarrowsTheLists() throws Exception {
        MainActivity main = start();
        seed(ApiContactsServices.getInstance()::createContact, "{CompanyName:'Verdi Srl'}");
        invoice("Anno scorso", false, YEAR - 1);
        invoice("Anno corrente", false, YEAR);
        View screen = main.getWindow().getDecorView();
        click(screen, R.id.rlWall);
        ListView list = list(main);
        // Two invoices with their two PDFs plus the contact make 5 rows. The contact was created
        // first, so it is the last row, at index 4.
        assertEquals(5, list.getCount());
        View contact = list.getChildAt(4);
        assertTrue(text(contact), text(contact).contains("Verdi Srl"));
        assertTrue(contact.findViewById(R.id.rowContainer).performClick());
        idle();
        assertEquals("ContactPhoneFragment", top(main).getClass().getSimpleName());
        String detail = groupRows(top(main).getView());
        assertTrue(detail, detail.contains("Verdi Srl"));

        // The year dialog lists two entries, and position 1 is last year.
        click(screen, R.id.rlYear);
        AlertDialog years = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, years.getListView().getCount());
        assertEquals(String.valueOf(YEAR - 1), years.getListView().getItemAtPosition(1));
        // Choosing last year updates both the fiscal year in UserHelper and the header text.
        shadowOf(years).clickOnItem(1);
        assertEquals(String.valueOf(YEAR - 1), UserHelper.getInstance().currentFiscalYear());
        assertEquals(String.valueOf(YEAR - 1), ((TextView) main.findViewById(R.id.textViewYear)).getText().toString());
        // With last year picked, the issued-invoices section holds only the invoice dated last
        // year.
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        assertEquals(1, list(main).getCount());
        assertTrue(text(list(main)).contains("Anno scorso"));

        // The call fails (the token is no longer valid): the years stored by the last call are offered.
        UserHelper.getInstance().setCurrentToken("expired");
        // In the stored list, position 1 is the current year, unlike the live answer above where
        // it was last year. Choosing it switches back.
        click(screen, R.id.rlYear);
        years = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(String.valueOf(YEAR), years.getListView().getItemAtPosition(1));
        shadowOf(years).clickOnItem(1);
        assertEquals(String.valueOf(YEAR), UserHelper.getInstance().currentFiscalYear());
    }
}
