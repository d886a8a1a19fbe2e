/*
 * Tests the received-invoice section and holds helpers that the credit-note tests reuse.
 * startTablet seeds a supplier and two products. doc() builds the JSON of a document saved
 * elsewhere, and fill() enters a supplier and two rows into a new document's editor. phoneDetail()
 * opens the first row of a section on a phone and checks its detail. The tablet tests create, edit
 * and delete through the editor, page and filter the list, and check the protocol rule, the
 * withholding in the totals and a failed update. The amounts asserted in both classes follow from
 * the figures in these helpers.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.evvetro.activities.MainActivity;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.fragments.list.ReceivedInvoicesFragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.fragments.phone.ReceivedInvoicePhoneFragment;
import com.evvetro.fragments.tablet.ReceivedInvoiceV2Fragment;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.models.platform.MFReceivedInvoice;
import com.evvetro.services.ApiContactsServices;
import com.evvetro.services.ApiProductsServices;
import com.evvetro.services.ApiReceivedInvoicesServices;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Received invoices: list, phone detail, tablet editor. Its helpers serve the credit notes too. */
public class ReceivedInvoicesTest extends AppTest {

    /** Signs up on a tablet in touch mode, with a supplier and two products to pick. */
    static MainActivity startTablet(AppTest test) throws Exception {
        // The supplier's company name is what the list rows and saved models are later checked
        // against. The product descriptions contain the fragments that fill() types to pick them.
        MainActivity main = test.startInTouchMode();
        seed(ApiContactsServices.getInstance()::createContact, "{CompanyName:'Fornitore Alfa Srl',VatNumber:'01234567890'}");
        seed(ApiProductsServices.getInstance()::create, "{Description:'Carta A4',PricePerUnit:10,VatRateCode:'IVA22'}");
        seed(ApiProductsServices.getInstance()::create, "{Description:'Cartucce toner',PricePerUnit:50,VatRateCode:'IVA10'}");
        return main;
    }

    /** A document as another device saved it: dated today, one row of 100 + 22% VAT. */
    static String doc(String number, boolean paid, int dueInDays) {
        // The pattern has no time zone, so both AccountingDate and DueDate are in local time.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar due = Calendar.getInstance();
        // A negative dueInDays gives a due date already past, as used for invoice 5 in the filter
        // test.
        due.add(Calendar.DATE, dueInDays);
        // Code is the number itself and DocumentCode is "P-" plus the number, so doc("3") has
        // protocol "P-3". The single instalment is fixed at 122, the 100 row plus 22%, and only
        // its WasPaid follows the paid flag.
        return "{Code:'" + number + "',DocumentCode:'P-" + number + "',AccountingDate:'" + iso.format(new Date())
                + "',Seller:{CompanyName:'Beta Spa',LegalAddress:{Street:'Via Roma 1',City:'Milano'}},Buyer:{CompanyName:'Io'},Notes:'Consegna al magazzino',"
                + "Items:[{Description:'Servizio',Quantity:1,PricePerUnit:100,VatRateCode:'IVA22'}],"
                + "PaymentsData:{Instalments:[{Amount:122,WasPaid:" + paid + ",DueDate:'" + iso.format(due.getTime()) + "'}]}}";
    }

    /** On a new document: supplier from its dialog, then two rows (3 x 10 at 22%; 2 x 50 at 10% less 10%). */
    static void fill(MainActivity main, Fragment editor, String protocol) throws Exception {
        View v = editor.getView();
        // An empty protocol is passed through as typed, which the protocol-rule tests rely on.
        type(v, R.id.editTextCodeProtocol, protocol);
        // Picks the supplier through its dialog by typing "alfa", which matches the Fornitore Alfa
        // Srl seeded by startTablet.
        customer(main, v, "alfa");
        // Rows are entered in the nested DocumentListV2Fragment, not in the editor's own view.
        View rows = child(editor, DocumentListV2Fragment.class).getView();
        pick((AutoCompleteTextView) rows.findViewById(R.id.editTextDesc), "carta");
        type(rows, R.id.editTextDatiProdQta, "3");
        // Confirming adds the first row and frees the same fields for the second one.
        click(rows, R.id.buttonConfirm);
        pick((AutoCompleteTextView) rows.findViewById(R.id.editTextDesc), "toner");
        type(rows, R.id.editTextDatiProdQta, "2");
        ((Spinner) rows.findViewById(R.id.spinnerVat)).setSelection(1);
        // A 10% discount turns 2 x 50 = 100 into 90 before VAT.
        type(rows, R.id.editTextDatiRebPerc, "10");
        click(rows, R.id.buttonConfirm);
    }

    /** Phone: the detail of the section's first row shows the supplier, rows, amounts and notes; gives its texts. */
    static String phoneDetail(MainActivity main, MFMenuType section, Class<? extends Fragment> type) {
        // Opens the first row of the given section as a detail fragment of the given class.
        View detail = openDetail(main, section, type).getView();
        // Each expected text comes from doc(): the supplier, its street, the row description, the
        // 100.00 price, the 22.00 VAT and the notes.
        String shown = groupRows(detail);
        for (String expected : new String[] {"Beta Spa", "Via Roma 1", "Servizio", "100.00", "22.00", "Consegna al magazzino"}) {
            assertTrue(expected + " in " + shown, shown.contains(expected));
        }
        // Returns the whole detail text so each caller can check its own heading format.
        return text(detail);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletCreatesWithTwoRowsPaidThenEditsAndDeletes() throws Exception {
        MainActivity main = startTablet(this);
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiFatture);
        ReceivedInvoicesFragment list = top(main);
        shadowOf(main).clickMenuItem(R.id.create_receivedinvoice);
        ReceivedInvoiceV2Fragment editor = top(main);
        View v = editor.getView();
        // The first invoice in an empty section gets code "1".
        assertEquals("1", txt(v, R.id.textViewCode));
        fill(main, editor, "FA-77");
        assertEquals("Fornitore Alfa Srl", txt(v, R.id.textViewCliente));
        assertTrue(txt(v, R.id.textViewTotals), txt(v, R.id.textViewTotals).contains("135.60"));
        // Marks the invoice paid before saving. This is checked on the saved model through
        // getPaymentsData().getPaid().
        v.findViewById(R.id.switchPaid).performClick();
        click(v, R.id.textViewSave);

        assertEquals(list, top(main));
        assertEquals(1, count(list));
        String row = row(list, 0);
        assertTrue(row, row.contains("Fornitore Alfa Srl") && row.contains("FA-77") && row.contains("135.60"));
        // The model behind row 0 keeps code "1", both rows from fill() and the paid flag.
        MFReceivedInvoice saved = (MFReceivedInvoice) list.getListView().getItemAtPosition(0);
        assertEquals("1", saved.getCode());
        assertEquals(2, saved.getItems().size());
        assertTrue(saved.getPaymentsData().getPaid());

        tapRow(list, 0);
        editor = top(main);
        v = editor.getView();
        assertEquals("FA-77", txt(v, R.id.editTextCodeProtocol));
        type(v, R.id.editTextCodeProtocol, "FA-78");
        click(v, R.id.textViewSave);
        // After the edit, row 0 of the same list instance shows the new protocol.
        row = row(list, 0);
        assertTrue(row, row.contains("Fornitore Alfa Srl") && row.contains("FA-78"));

        confirmDelete(v);
        assertEquals(list, top(main));
        assertEquals(0, count(list));
    }

    @Test
    public void phoneTapOpensTheDetailWithSupplierRowsAmountsAndNotes() throws Exception {
        MainActivity main = start();
        // doc("7", false, 30): one unpaid row of 100 plus 22%, so the heading must contain 122.00.
        seed(ApiReceivedInvoicesServices.getInstance()::createInvoice, doc("7", false, 30));
        String heading = phoneDetail(main, MFMenuType.MFMenuTypeDocumentiRicevutiFatture, ReceivedInvoicePhoneFragment.class);
        // The received-invoice heading starts with the bare number on its own line.
        assertTrue(heading, heading.startsWith("7\n") && heading.contains("122.00"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void listIsEmptyThenPagesWithoutRepeatsAndItsFiltersNarrowIt() throws Exception {
        MainActivity main = startTablet(this);
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiFatture);
        MFBaseListFragment list = top(main);
        // Right after opening, the list is on top and empty.
        assertEquals(list, top(main));
        assertEquals(0, count(list));

        // 25 of today: 12 paid, one unpaid and past its due date.
        for (int i = 1; i <= 25; i++) seed(ApiReceivedInvoicesServices.getInstance()::createInvoice, doc("" + i, i % 2 == 0, i == 5 ? -1 : 30));
        // Loads every page until all 25 are shown, then collects codes to prove none is repeated.
        list = pages(main, MFMenuType.MFMenuTypeDocumentiRicevutiFatture, 25);
        java.util.Set<String> codes = new java.util.HashSet<>();
        for (int i = 0; i < 25; i++) codes.add(((MFReceivedInvoice) list.getListView().getAdapter().getItem(i)).getCode());
        assertEquals(25, codes.size());

        View header = list.getView();
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // Picks a month other than the current one, so none of today's invoices match.
        select(header, R.id.spinnerMonth, month == 1 ? 12 : 1);
        assertEquals(0, count(list));
        // Choosing period 1 overrides the month filter and brings the list back to 20 rows.
        select(header, R.id.spinnerPeriod, 1);
        assertEquals(20, count(list));
        // Status position 1 keeps only the 12 paid invoices.
        select(header, R.id.spinnerStatus, 1);
        assertEquals(12, count(list));
        // Status position 3 keeps the one unpaid invoice past its due date, which must be number
        // 5.
        select(header, R.id.spinnerStatus, 3);
        assertEquals(1, count(list));
        assertEquals("5", ((MFReceivedInvoice) list.getListView().getAdapter().getItem(0)).getCode());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void editorNeedsTheProtocolTakesTheSuppliersWithholdingAndShowsApiErrors() throws Exception {
        MainActivity main = startTablet(this);
        // Seeded before the section opens, so it is row 0. saved keeps its id for the deletion
        // further down.
        seed(ApiReceivedInvoicesServices.getInstance()::createInvoice, doc("3", false, 30));
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiFatture);
        MFBaseListFragment list = top(main);
        MFReceivedInvoice saved = (MFReceivedInvoice) list.getListView().getItemAtPosition(0);
        tapRow(list, 0);
        ReceivedInvoiceV2Fragment editor = top(main);
        View v = editor.getView();

        // A single space counts as a missing protocol: the toast appears and no dialog is showing,
        // so no request went out.
        type(v, R.id.editTextCodeProtocol, " ");
        click(v, R.id.textViewSave);
        assertEquals("E' necessario impostare il codice protocollo", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // nextButton moves the editor on to the part that holds the withholding field.
        click(v, R.id.nextButton);
        EditText withholding = (EditText) v.findViewById(R.id.editTextRitAcc);
        withholding.requestFocus();
        withholding.setText("20");
        v.findViewById(R.id.editTextNoteInt).requestFocus();
        idle();
        // 102.00 is doc("3")'s 122 less 20, which is a 20% withholding on its 100 taxable amount.
        assertTrue(txt(v, R.id.textViewTotals), txt(v, R.id.textViewTotals).contains("102.00"));

        // Deleted meanwhile on another device: the save fails and says so.
        ApiReceivedInvoicesServices.getInstance().deleteInvoice(saved.getId(), OK);
        // Lets the deletion on the API finish before the editor tries to save.
        idle();
        // Restores a valid protocol so that this save actually reaches the API.
        type(v, R.id.editTextCodeProtocol, "P-3");
        click(v, R.id.textViewSave);
        String dialog = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Updating a document that no longer exists shows update_error. The editor stays on top
        // and no success message is shown.
        assertTrue(dialog, dialog.contains(main.getString(R.string.update_error)));
        assertEquals(editor, top(main));
        assertFalse(dialog.contains(main.getString(R.string.update_success)));
    }
}
