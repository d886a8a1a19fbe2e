/*
 * Exercises the invoice section of the shared issued-document tests, supplying the invoice
 * collection path, drawer row and phone detail class through which the inherited helpers seed
 * data, open the editor and read the detail. Its own tablet tests drive the editor's destination
 * dialog, bank, instalments, exchange and notes pages, then read the saved invoice back from the
 * list's first row. They also check the order in which the editor's save checks fire and that
 * numbering moves on after a save.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.evvetro.activities.MainActivity;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.fragments.pages.DocumentApebV2Fragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.fragments.pages.dialogs.DocumentDestinationFragment;
import com.evvetro.fragments.phone.InvoicePhoneFragment;
import com.evvetro.helpers.UserHelper;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.models.platform.MFInvoice;
import com.evvetro.services.ApiInvoicesServices;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Invoices: list, phone detail, and the tablet editor (B2B e-invoice by default). */
public class InvoicesTest extends IssuedDocsTest {
    String kind() {
        return "invoice";
    }

    MFMenuType section() {
        return MFMenuType.MFMenuTypeDocumentiEmessiFatture;
    }

    Class<? extends Fragment> phoneDetail() {
        return InvoicePhoneFragment.class;
    }

    /** Destination, bank, instalments and exchange are saved with the invoice; the next one gets number 2. */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletPagesAreSavedAndNumbersFollow() throws Exception {
        MainActivity main = startWithData();
        bankSeeds();
        Fragment editor = newDocument(main);
        View e = editor.getView();
        // The recipient code is the one seeded on the customer contact, copied into the editor
        // when newDocument picks that customer.
        assertEquals("ABC1234", txt(e, R.id.editTextCodUniv));
        click(e, R.id.buttonChangeDestination);
        View d = dialog(main, DocumentDestinationFragment.class);
        type(d, R.id.editTextIndDestNome, "Magazzino Rossi");
        type(d, R.id.editTextIndDestMun, "Lodi");
        // The destination typed in the dialog must appear in the editor before it is saved with
        // the buyer's work name and city.
        confirm();
        assertEquals("Magazzino Rossi", txt(e, R.id.textViewDestination));
        click(e, R.id.nextButton);
        // The helper's instalment dialog refuses amounts 6000 and 6000 (12000) and accepts 6200
        // and 6000 (12200) against the 122.00 total, with both rates paid.
        bankAndInstalments(main, editor);
        View a = child(editor, DocumentApebV2Fragment.class).getView();
        select(a, R.id.spinnerExchangeCurrency, 1);
        assertEquals("1.085", txt(a, R.id.editTextExchangeRate));
        // The one row is 2 x 50 at 22%, 122.00, so 122 x 1.085 gives the shown 132.37.
        assertEquals("$132.37", txt(a, R.id.editTextExchangeAmount));
        type(a, R.id.editTextNote, "Grazie");
        // The list holds only this invoice, so its first row is the one just saved, numbered 1.
        MFInvoice i = saved(main, editor);
        assertEquals("1", i.getCode());
        assertEquals("IT_FPR", i.getDocumentFormat());
        assertEquals("ABC1234", i.getFatturaPA().getDatiTrasmissione().getCodiceDestinatario());
        assertEquals("Magazzino Rossi", i.getBuyer().getWorkCompanyName());
        assertEquals("Lodi", i.getBuyer().getWorkAddress().getCity());
        assertEquals("Banca Due", i.getSeller().getBank().getName());
        assertEquals(2, i.getPaymentsData().getInstalments().size());
        assertTrue(i.getPaymentsData().getPaid());
        assertEquals("USD", i.getExchangeCurrency().getCode());
        assertEquals("Grazie", i.getDocumentNotes());
        // reopened, the paid invoice shows as paid
        tapRow(top(main), 0);
        assertTrue(((android.widget.Switch) top(main).getView().findViewById(R.id.switchPaid)).isChecked());
        main.onBackPressed();
        idle();
        // After one saved invoice a fresh editor proposes the next number, 2.
        assertEquals("2", txt(openNew(main).getView(), R.id.textViewCode));
    }

    /**
     * The editor stops a save without totals, without the B2B recipient code or PEC, without a
     * customer; an error from the API on an update is shown.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletChecksAndApiError() throws Exception {
        MainActivity main = startWithData();
        openSection(main, section());
        MFBaseListFragment list = top(main);
        Fragment editor = openNew(main);
        View e = editor.getView();
        // With no rows there are no totals, so the totals message fires before any other check.
        click(e, R.id.textViewSave);
        assertEquals("Non sono disponibili totali per il documento, riprovare più tardi", ShadowToast.getTextOfLatestToast());
        addRow(editor, "Trasporto", "50", "1", "", 0);
        click(e, R.id.textViewSave);
        assertEquals("E' necessario impostare la PEC o il codice univoco del cliente", ShadowToast.getTextOfLatestToast());
        // Moving the format spinner to position 0 lifts the recipient-code check, so the next save
        // stops at the missing customer.
        select(e, R.id.spinnerDocumentFormat, 0);
        click(e, R.id.textViewSave);
        assertEquals("E' necessario impostare il nome di un cliente", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the editor on top rather than returning to the list.
        assertSame(editor, top(main));
        customer(main, e, "ross");
        click(e, R.id.textViewSave);
        assertEquals(1, count(list));

        tapRow(list, 0);
        editor = top(main);
        MFInvoice shown = (MFInvoice) list.getListView().getAdapter().getItem(0);
        // The invoice is removed through the API behind the open editor, so its update fails and
        // the progress dialog shows the update error.
        ApiInvoicesServices.getInstance().deleteInvoice(shown.getId(), OK);
        idle();
        saveRefused(main, editor, R.string.update_error);

        // a user without fiscal regimes gets no totals, and the save is refused
        main.onBackPressed();
        // An empty regime list leaves the editor without totals, so even a row with a price cannot
        // be saved.
        UserHelper.getInstance().getCurrentUser().setUserFiscalRegimes(new java.util.ArrayList<>());
        editor = openNew(main);
        addRow(editor, "Trasporto", "50", "1", "", 0);
        click(editor.getView(), R.id.textViewSave);
        assertEquals("Non sono disponibili totali per il documento, riprovare più tardi", ShadowToast.getTextOfLatestToast());
    }

    /** Tablet rows: a quantity of 1.5 is kept, and a product picked at 4% is saved at 4%. */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletRowQuantityAndProductVat() throws Exception {
        MainActivity main = startWithData();
        seed("product", "{Code:'P4',Description:'Olio extravergine 1L',PricePerUnit:10.4,DefaultQuantity:1,VatRateCode:'IVA4'}");
        openSection(main, section());
        Fragment editor = openNew(main);
        View e = editor.getView();
        customer(main, e, "ross");
        View h = child(editor, DocumentListV2Fragment.class).getHeaderContainer();
        // a gross amount for 2 units at 22%, with no price, gives the unit price and the net amount
        ((Spinner) h.findViewById(R.id.spinnerVat)).setSelection(0);
        type(h, R.id.editTextDatiProdQta, "2");
        type(h, R.id.editTextDatiProdTotIvato, "244");
        ((android.widget.EditText) h.findViewById(R.id.editTextDatiProdTotIvato)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // Advances the main looper 300 ms so work posted with a delay after the editor action has
        // run before the price and net fields are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(eur(100), txt(h, R.id.editTextDatiProdPrezzo));
        assertEquals(eur(200), txt(h, R.id.editTextDatiProdTotale));
        // Cancel drops the header entry without adding a row, so only the next two rows count
        // toward the totals.
        click(h, R.id.buttonCancel);
        addRow(editor, "Servizio posa", "80", "1.5", "5", 1);
        pick((AutoCompleteTextView) h.findViewById(R.id.editTextDesc), "olio");
        // Picking the product moves the VAT spinner to position 2, its 4% rate, replacing the 10%
        // chosen for the row before.
        assertEquals(2, ((Spinner) h.findViewById(R.id.spinnerVat)).getSelectedItemPosition());
        click(h, R.id.buttonConfirm);
        // 80 x 1.5 less 5% = 114 at 10%, 10.40 at 4%
        assertEquals(eur(125.4 + 10.82), txt(e, R.id.textViewTotals));
        MFInvoice i = saved(main, editor);
        // The fractional quantity survives the save unrounded.
        assertEquals(1.5f, i.getItems().get(0).getQuantity(), 0);
        assertEquals("IVA4", i.getItems().get(1).getVatRateCode());
        assertTrue(row(top(main), 0).contains(eur(136.22)));
    }
}
