package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.evvetro.activities.MainActivity;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.models.app.MenuElement.MFMenuType;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the issued documents with a V2 editor share: seeding the account through the API, the
 * list with its paging and filters, the editor driven through its views, the phone detail; and
 * the tests every type runs.
 */
public abstract class IssuedDocsTest extends AppTest {

    /**
     * The collection path of the type ("receipt"), its drawer row, its phone detail, whether the
     * list offers "+" and the paid/expired filter.
     */
    abstract String kind();

    abstract MFMenuType section();

    abstract Class<? extends Fragment> phoneDetail();

    boolean listHasAdd() {
        return true;
    }

    boolean listHasPaidFilter() {
        return true;
    }

    // ------------------------------------------------------------------ helpers

    /** A document of this type for Rossi Srl on the given day, one row of 100 + VAT, due and paid as given. */
    JSONObject doc(LocalDate day, LocalDate due, boolean paid) throws Exception {
        return seed(kind(), "{Seller:{CompanyName:'Io Spa'},Buyer:{CompanyName:'Rossi Srl',LegalAddress:{Street:'Via Roma 1',City:'Milano',Country:'IT'}},"
                + "AccountingDate:'" + day + "T10:00:00',DocumentNotes:'Grazie mille',Items:[{Description:'Consulenza',Quantity:1,"
                + "PricePerUnit:100,VatRateCode:'IVA22'}],PaymentsData:{Instalments:[{Amount:122,DueDate:'" + due
                + "T00:00:00',WasPaid:" + paid + "}]}}");
    }

    /** Opens an empty editor as the type offers it: the list's "+" or the drawer row's "+". */
    Fragment openNew(MainActivity main) {
        if (listHasAdd()) {
            action(main, R.id.action_add);
        } else {
            ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
            for (int i = 0; i < drawer.getCount(); i++) {
                Object item = drawer.getItemAtPosition(i);
                if (item instanceof com.evvetro.models.app.MenuElement && ((com.evvetro.models.app.MenuElement) item).getId() == section()) {
                    View add = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.buttonAdd);
                    assertEquals(View.VISIBLE, add.getVisibility());
                    add.performClick();
                }
            }
            idle();
        }
        return top(main);
    }

    /** Adds a row on the editor's rows page: description, price, quantity, discount, VAT position. */
    static void addRow(Fragment editor, String desc, String price, String qty, String discount, int vat) {
        View h = child(editor, DocumentListV2Fragment.class).getHeaderContainer();
        type(h, R.id.editTextDesc, desc);
        if (price != null) type(h, R.id.editTextDatiProdPrezzo, price);
        type(h, R.id.editTextDatiProdQta, qty);
        type(h, R.id.editTextDatiRebPerc, discount);
        ((Spinner) h.findViewById(R.id.spinnerVat)).setSelection(vat);
        idle();
        click(h, R.id.buttonConfirm);
    }

    MainActivity startWithData() throws Exception {
        MainActivity main = startInTouchMode();
        seed("contact", "{CompanyName:'Rossi Srl',VatNumber:'01234567890',FatturaPABureauCode:'ABC1234',LegalAddress:{Street:'Via Roma 1',City:'Milano',Country:'IT'}}");
        seed("product", "{Code:'P1',Description:'Consulenza',PricePerUnit:100,VatRateCode:'IVA22'}");
        return main;
    }

    /** Saves the edited document, the list's one row showing 286.80; deletes it after the question, and the list drops it. */
    static void savedThenDeleted(MainActivity main, MFBaseListFragment list, View editor) {
        click(editor, R.id.textViewSave);
        assertEquals(1, count(list));
        assertTrue(row(list, 0).contains(eur(286.8)));
        confirmDelete(editor);
        assertSame(list, top(main));
        assertEquals(0, count(list));
    }

    /** Saves: the editor stays open and its progress dialog shows the API's error. */
    static void saveRefused(MainActivity main, Fragment editor, int error) {
        click(editor.getView(), R.id.textViewSave);
        assertSame(editor, top(main));
        assertEquals(main.getString(error), shadowOf((android.app.ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Opens a new editor for Rossi Srl with one row of 2 x 50 at 22% (122.00). */
    Fragment newDocument(MainActivity main) throws Exception {
        openSection(main, section());
        Fragment editor = openNew(main);
        customer(main, editor.getView(), "ross");
        addRow(editor, "Trasporto", "50", "2", "", 0);
        return editor;
    }

    /** Saves a new document and gives it as the list shows it. */
    static <T> T saved(MainActivity main, Fragment editor) {
        click(editor.getView(), R.id.textViewSave);
        MFBaseListFragment list = top(main);
        assertEquals(1, count(list));
        @SuppressWarnings("unchecked") T t = (T) list.getListView().getAdapter().getItem(0);
        return t;
    }

    /**
     * Tablet: the default bank fills in and another is picked in the bank dialog; the instalments
     * dialog refuses rates that don't add up to the total, then takes two paid rates.
     */
    static void bankAndInstalments(MainActivity main, Fragment editor) throws Exception {
        View a = child(editor, com.evvetro.fragments.pages.DocumentApebV2Fragment.class).getView();
        assertEquals("Banca Uno", txt(a, R.id.viewTextBankName));
        click(a, R.id.viewTextBankName);
        View b = dialog(main, com.evvetro.fragments.pages.dialogs.DocumentBankDialogFragment.class);
        pick((AutoCompleteTextView) b.findViewById(R.id.editTextBankName), "due");
        assertEquals("IT02L1234512345123456789012", txt(b, R.id.editTextBankIban));
        confirm();
        assertEquals("Banca Due", txt(a, R.id.viewTextBankName));

        View e = editor.getView();
        click(e, R.id.llExpiring);
        DialogFragment d = shown(main.getSupportFragmentManager().getFragments(), com.evvetro.fragments.pages.dialogs.DocumentInstalmentsFragment.class);
        View w = d.getDialog().getWindow().getDecorView();
        assertTrue(text(w).contains(eur(122)));
        click(w, R.id.diagbuttonadd);
        java.util.List<Fragment> rates = d.getChildFragmentManager().getFragments();
        assertEquals(2, rates.size());
        for (Fragment r : rates) {
            type(r.getView(), R.id.editTextDiagAmount, "6000");
            ((android.widget.Switch) r.getView().findViewById(R.id.switchWasPaid)).setChecked(true);
        }
        click(w, R.id.topbarsave);
        assertEquals(main.getString(R.string.instalments_not_equal_total), ShadowToast.getTextOfLatestToast());
        type(rates.get(1).getView(), R.id.editTextDiagAmount, "6200");
        click(w, R.id.topbarsave);
        assertFalse(d.isAdded());
        assertEquals(main.getString(R.string.lbl_multiple_payments), txt(e, R.id.editTextExpirationDate));
        assertTrue(((android.widget.Switch) e.findViewById(R.id.switchPaid)).isChecked());
    }

    static void bankSeeds() throws Exception {
        seed("bank", "{Name:'Banca Uno',IBAN:'IT60X0542811101000000123456',IsDefault:true}");
        seed("bank", "{Name:'Banca Due',IBAN:'IT02L1234512345123456789012'}");
    }

    // ------------------------------------------------------------------ tests every type runs

    /**
     * Tablet: a new document with two rows (one from the product autocomplete) shows the totals the
     * API computes and the next number; saved, the list shows it; edited with a third row, the list
     * shows the new total; deleted after the question, the list drops it.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletCreateEditDelete() throws Exception {
        MainActivity main = startWithData();
        openSection(main, section());
        MFBaseListFragment list = top(main);
        assertEquals(0, count(list));
        Fragment editor = openNew(main);
        View e = editor.getView();
        assertEquals("1", txt(e, R.id.textViewCode));
        customer(main, e, "ross");
        assertEquals("Rossi Srl", txt(e, R.id.textViewCliente));
        View h = child(editor, DocumentListV2Fragment.class).getHeaderContainer();
        pick((AutoCompleteTextView) h.findViewById(R.id.editTextDesc), "consu");
        assertEquals("P1", txt(h, R.id.editTextDatiProdCode));
        addRow(editor, "Consulenza", null, "2", "10", 0);
        addRow(editor, "Trasporto", "50", "1", "", 1);
        // 2 x 100 less 10% at 22%, 50 at 10%
        assertEquals(eur(180 * 1.22 + 55), txt(e, R.id.textViewTotals));
        click(e, R.id.textViewSave);
        assertSame(list, top(main));
        assertEquals(1, count(list));
        String shown = row(list, 0);
        assertTrue(shown, shown.contains("Rossi Srl") && shown.contains(" 1\n") && shown.contains(eur(274.6)));

        tapRow(list, 0);
        editor = top(main);
        e = editor.getView();
        assertEquals("1", txt(e, R.id.textViewCode));
        addRow(editor, "Imballo", "10", "1", "", 0);
        assertEquals(eur(286.8), txt(e, R.id.textViewTotals));
        savedThenDeleted(main, list, e);
    }

    /**
     * Tablet: the editor's own check stops a save without a customer, and a row the API refuses to
     * total leaves the totals unknown, so the save is refused, the editor staying open.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletChecksAndApiError() throws Exception {
        MainActivity main = startWithData();
        openSection(main, section());
        MFBaseListFragment list = top(main);
        Fragment editor = openNew(main);
        View e = editor.getView();
        addRow(editor, "Trasporto", "50", "1", "", 0);
        click(e, R.id.textViewSave);
        assertEquals("E' necessario impostare il nome di un cliente", ShadowToast.getTextOfLatestToast());
        assertSame(editor, top(main));
        customer(main, e, "ross");
        addRow(editor, "Sconto errato", "10", "1", "150", 0);
        assertEquals(main.getString(R.string.lbl_nd), txt(e, R.id.textViewTotals));
        click(e, R.id.textViewSave);
        assertEquals("Non sono disponibili totali per il documento, riprovare più tardi", ShadowToast.getTextOfLatestToast());
        assertSame(editor, top(main));
        assertEquals(0, count(list));
    }

    /**
     * Tablet list: the current fiscal year only, 20 a page and the next page at the end, the
     * month, period and status filters (as far as the list offers them), an empty result.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void listPagesAndFilters() throws Exception {
        MainActivity main = startWithData();
        LocalDate today = LocalDate.now();
        LocalDate bulk = LocalDate.of(today.getYear(), today.getMonthValue() == 1 ? 2 : 1, 15);
        for (int i = 0; i < 21; i++) doc(bulk, bulk.plusDays(30), true);
        doc(today, today.plusDays(30), false);
        doc(today, today.minusDays(1), false);
        doc(today.minusYears(1), today.minusYears(1), true);
        MFBaseListFragment list = pages(main, section(), 23);
        View v = list.getView();
        select(v, R.id.spinnerMonth, today.getMonthValue());
        assertEquals(2, count(list));
        select(v, R.id.spinnerMonth, bulk.getMonthValue() == 1 && today.getMonthValue() != 6 ? 6 : 7);
        assertEquals(0, count(list));
        assertSame(list, top(main));
        // each of month and period puts the other back to "all" without losing its own range
        select(v, R.id.spinnerPeriod, 1);
        assertEquals(2, count(list));
        select(v, R.id.spinnerMonth, today.getMonthValue());
        assertEquals(0, ((Spinner) v.findViewById(R.id.spinnerPeriod)).getSelectedItemPosition());
        select(v, R.id.spinnerPeriod, 1);
        assertEquals(0, ((Spinner) v.findViewById(R.id.spinnerMonth)).getSelectedItemPosition());
        assertEquals(2, count(list));
        select(v, R.id.spinnerPeriod, 0);
        assertEquals(20, count(list));
        if (!listHasPaidFilter()) return;
        select(v, R.id.spinnerStatus, 2);
        assertEquals(2, count(list));
        select(v, R.id.spinnerStatus, 3);
        assertEquals(1, count(list));
    }

    /** Phone: a tap opens the detail with heading, counterpart, rows, amounts and notes; its PDF opens. */
    @Test
    public void phoneDetailAndPdf() throws Exception {
        MainActivity main = startWithData();
        JSONObject d = doc(LocalDate.now(), LocalDate.now().plusDays(30), false);
        View f = openDetail(main, section(), phoneDetail()).getView();
        String shown = text(f) + groupRows(f);
        for (String s : new String[] {d.getString("Code"), "Rossi Srl", "Via Roma 1", "Consulenza", eur(122), "Grazie mille"}) {
            assertTrue(s + " in\n" + shown, shown.contains(s));
        }
        assertTrue(shadowOf(main).clickMenuItem(android.view.Menu.FIRST + 100));
        idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }
}
