/*
 * Exercises the row menu of the document and product lists on a tablet. Each test seeds records
 * with seed(kind, json), opens a section and picks a menu entry by position with rowMenu. rowMenu
 * returns the entry's label, which some tests check. Copy and convert must open the expected
 * editor class holding both seeded rows. The PDF entries must start a viewer on a file that is a
 * real PDF. Transmit must mark the invoice Sent and then fail on a second try. Delete must ask
 * first and empty the list for each kind. Menu positions differ between lists, so the indices in
 * the tables depend on each list's menu order.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evvetro.activities.MainActivity;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.fragments.tablet.*;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.models.platform.MFInvoice;

import java.nio.file.Files;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The row menu of the document lists: copy, convert, PDF and download, transmit, delete. */
@Config(qualifiers = AppTest.TABLET)
public class RowActionsTest extends AppTest {

    /** A document for the buyer with two rows, 80 + 100 at 22% (219.60), as a B2B e-invoice where it is an invoice. */
    static JSONObject doc(String kind, String buyer) throws Exception {
        // A contact id of 0 means the buyer references no contact.
        return doc(kind, buyer, 0);
    }

    /** The same, the buyer taken from the contact with that id, as the customer dialog sends it. */
    static JSONObject doc(String kind, String buyer, long contact) throws Exception {
        // Today at 10:00 serves as both the accounting date and the instalment due date.
        String day = LocalDate.now() + "T10:00:00";
        // The rows come to 2 x 40 + 100 = 180, plus 22% = 39.60, which gives the 219.60 instalment
        // and the totals checked through eur(219.6). Only the "invoice" kind gets the IT_FPR
        // format and recipient code ABC1234. seed returns the created record as JSON, whose "ID"
        // the tests read.
        return seed(kind, "{Seller:{CompanyName:'Io Spa'},Buyer:{CompanyName:'" + buyer + "',ReferencedContactID:" + contact + "},AccountingDate:'" + day + "',"
                + (kind.equals("invoice") ? "DocumentFormat:'IT_FPR',FatturaPA:{DatiTrasmissione:{CodiceDestinatario:'ABC1234'}}," : "")
                + "PaymentsData:{Instalments:[{Amount:219.6,DueDate:'" + day + "'}]},Items:[{Description:'Sedia',Quantity:2,"
                + "PricePerUnit:40,VatRateCode:'IVA22'},{Description:'Tavolo',Quantity:1,PricePerUnit:100,VatRateCode:'IVA22'}]}");
    }

    /** The rows the editor on top was filled with. */
    static int editorRows(MainActivity main) {
        // Counts the rows in the editor's nested row list, so 2 means both seeded items were
        // carried over.
        return child(top(main), DocumentListV2Fragment.class).getAdapter().getCount();
    }

    @Test
    public void copyOpensTheTypesEditorFilledFromTheRow() throws Exception {
        MainActivity main = start();
        doc("invoice", "Verdi Spa");
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        MFBaseListFragment list = top(main);
        assertEquals(main.getString(R.string.copy_invoice), rowMenu(main, 0, 0));
        Fragment editor = top(main);
        assertEquals(InvoiceV2Fragment.class, editor.getClass());
        // The copy gets the next free code, "2", not the source's code.
        assertEquals("2", txt(editor.getView(), R.id.textViewCode));
        assertEquals(2, editorRows(main));
        assertEquals(eur(219.6), txt(editor.getView(), R.id.textViewTotals));
        click(editor.getView(), R.id.textViewSave);
        // Saving the copy returns to the same list, which now holds both invoices.
        assertSame(list, top(main));
        assertEquals(2, count(list));
        assertTrue(row(list, 0).contains("Verdi Spa") && row(list, 0).contains(eur(219.6)));

        // Each entry gives the kind, its section, the position of copy in that list's menu and the
        // editor class expected.
        Object[][] others = {
            {"receipt", MFMenuType.MFMenuTypeDocumentiEmessiRicevute, 0, ReceiptV2Fragment.class},
            {"proforma", MFMenuType.MFMenuTypeDocumentiEmessiProforma, 1, ProformaV2Fragment.class},
            {"deliverynote", MFMenuType.MFMenuTypeDocumentiEmessiDTT, 0, DeliveryNoteV2Fragment.class},
            {"estimate", MFMenuType.MFMenuTypeDocumentiEmessiPreventivi, 4, EstimateFragment.class},
            {"receivedinvoice", MFMenuType.MFMenuTypeDocumentiRicevutiFatture, 0, ReceivedInvoiceV2Fragment.class}};
        for (Object[] o : others) {
            doc((String) o[0], "Verdi Spa");
            openSection(main, (MFMenuType) o[1]);
            rowMenu(main, 0, (Integer) o[2]);
            assertEquals(o[3], top(main).getClass());
            // The kind is the assertion message, so a failure names the list it came from.
            assertEquals((String) o[0], 2, editorRows(main));
        }
    }

    @Test
    public void convertOpensTheTargetEditorFilledFromTheSource() throws Exception {
        MainActivity main = start();
        // The estimate's buyer references a contact with a recipient code and PEC. The contact's
        // id is read from the record that seed returns.
        doc("estimate", "Neri Spa", seed("contact", "{CompanyName:'Neri Spa',FatturaPABureauCode:'M5UXCR1',PEC:'neri@pec.it'}").getLong("ID"));
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiPreventivi);
        // The targets are listed in the order of their positions 0 to 3 in the estimate's row
        // menu.
        Class<?>[] targets = {InvoiceV2Fragment.class, ReceiptV2Fragment.class, ProformaV2Fragment.class, DeliveryNoteV2Fragment.class};
        // The loop runs backwards so the invoice editor, opened last, stays on top for the checks
        // after it. Every other editor is closed with back.
        for (int i = targets.length - 1; i >= 0; i--) {
            rowMenu(main, 0, i);
            assertEquals(targets[i], top(main).getClass());
            assertEquals(2, editorRows(main));
            assertEquals("Neri Spa", txt(top(main).getView(), R.id.textViewCliente));
            if (i > 0) main.onBackPressed();
        }
        // the invoice takes the customer's recipient code and PEC from the estimate's contact
        assertEquals("M5UXCR1", txt(top(main).getView(), R.id.editTextCodUniv));
        assertEquals("neri@pec.it", txt(top(main).getView(), R.id.editTextPEC));
        // Saving this converted invoice is why the invoice list below holds 2.
        click(top(main).getView(), R.id.textViewSave);

        // This contact has only a recipient code and no PEC.
        JSONObject proforma = doc("proforma", "Bruni Srl", seed("contact", "{CompanyName:'Bruni Srl',FatturaPABureauCode:'XYZ9876'}").getLong("ID"));
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiProforma);
        assertEquals(main.getString(R.string.emit_invoice), rowMenu(main, 0, 0));
        Fragment editor = top(main);
        assertEquals(InvoiceV2Fragment.class, editor.getClass());
        assertEquals(2, editorRows(main));
        assertEquals("XYZ9876", txt(editor.getView(), R.id.editTextCodUniv));
        click(editor.getView(), R.id.textViewSave);
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        MFBaseListFragment invoices = top(main);
        // Two invoices: the one converted from the estimate and the one emitted from the proforma.
        assertEquals(2, count(invoices));
        MFInvoice made = (MFInvoice) invoices.getListView().getAdapter().getItem(0);
        // The emitted invoice refers back to the proforma's id and keeps its 219.60 to pay.
        assertEquals(proforma.getInt("ID"), made.getReferenceDocumentID());
        assertEquals(219.6, made.getTotals().getAmountToPay(), 0.001);

        doc("deliverynote", "Gialli Srl");
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiDTT);
        // On the delivery-note menu, emit_invoice sits at position 1 rather than 0.
        assertEquals(main.getString(R.string.emit_invoice), rowMenu(main, 0, 1));
        assertEquals(InvoiceV2Fragment.class, top(main).getClass());
        assertEquals(2, editorRows(main));
    }

    @Test
    public void printPdfAndDownloadOpenTheDocumentsPdf() throws Exception {
        MainActivity main = start();
        doc("invoice", "Verdi Spa");
        doc("estimate", "Neri Spa");
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        // Positions 3 and 1 are the two PDF entries of the invoice menu. Each must start an
        // ACTION_VIEW for application/pdf.
        for (int action : new int[] {3, 1}) {
            rowMenu(main, 0, action);
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            // The file is looked up by the name Invoice_1.pdf in the helper's files folder.
            java.io.File file = new java.io.File(com.evvetro.helpers.FileSystemHelper.getInstance().getFilesFolder(), "Invoice_1.pdf");
            // ISO-8859-1 maps every byte to one char, so binary content decodes without errors and
            // the "%PDF" header can be compared as text.
            assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        }
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiPreventivi);
        // On the estimate menu, download_pdf is at position 5.
        assertEquals(main.getString(R.string.download_pdf), rowMenu(main, 0, 5));
        assertEquals("application/pdf", shadowOf(main).getNextStartedActivity().getType());
    }

    @Test
    public void transmitSendsTheInvoiceAndTheListShowsItsNewState() throws Exception {
        MainActivity main = start();
        doc("invoice", "Verdi Spa");
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        MFBaseListFragment list = top(main);
        // The list's info drawer is read after the second transmission to show the status.
        View info = list.getView().findViewById(R.id.drawer_info_list);
        assertEquals(main.getString(R.string.transmit), rowMenu(main, 0, 4));
        assertEquals(main.getString(R.string.transmit_success), ShadowToast.getTextOfLatestToast());
        // The first transmission sets the model's FatturaPA status to "Sent".
        assertEquals("Sent", ((MFInvoice) list.getListView().getAdapter().getItem(0)).getFatturaPA().getTransmissionStatus());
        // Transmitting the same invoice again ends with operation_error, while the info drawer
        // shows it as Sent.
        rowMenu(main, 0, 4);
        assertTrue(text(info), text(info).contains("Sent"));
        assertEquals(main.getString(R.string.operation_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksDeletesAndTheListDropsTheRow() throws Exception {
        MainActivity main = start();
        doc("invoice", "Verdi Spa");
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        MFBaseListFragment list = top(main);
        assertEquals(main.getString(R.string.delete), rowMenu(main, 0, 2));
        Dialog ask = ShadowAlertDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) ask).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, count(list));
        rowMenu(main, 0, 2);
        // confirm() accepts the question. The list empties and delete_success is shown.
        confirm();
        assertEquals(0, count(list));
        assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());

        // Each entry gives the kind, its section and the position of delete in that list's menu.
        Object[][] others = {
            {"receipt", MFMenuType.MFMenuTypeDocumentiEmessiRicevute, 2},
            {"creditnote", MFMenuType.MFMenuTypeDocumentiEmessiNoteDiCredito, 1},
            {"proforma", MFMenuType.MFMenuTypeDocumentiEmessiProforma, 3},
            {"deliverynote", MFMenuType.MFMenuTypeDocumentiEmessiDTT, 3},
            {"estimate", MFMenuType.MFMenuTypeDocumentiEmessiPreventivi, 6},
            {"receivedinvoice", MFMenuType.MFMenuTypeDocumentiRicevutiFatture, 1},
            {"receivedcreditnote", MFMenuType.MFMenuTypeDocumentiRicevutiNoteDiCredito, 0},
            {"product", MFMenuType.MFMenuTypeAnagraficheProdotti, 0}};
        for (Object[] o : others) {
            // Products have no buyer or rows, so one is seeded directly instead of through doc().
            if (o[0].equals("product")) seed("product", "{Description:'Sedia',PricePerUnit:40}");
            else doc((String) o[0], "Verdi Spa");
            openSection(main, (MFMenuType) o[1]);
            list = top(main);
            assertEquals(main.getString(R.string.delete), rowMenu(main, 0, (Integer) o[2]));
            confirm();
            assertEquals((String) o[0], 0, count(list));
        }
    }
}
