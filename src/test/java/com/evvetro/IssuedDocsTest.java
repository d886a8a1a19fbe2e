package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.evvetro.activities.MainActivity;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.helpers.CommonHelper;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.requests.AuthJsonObjectRequest;

import java.time.LocalDate;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the issued documents with a V2 editor share: seeding the account through the API, the
 * list with its paging and filters, the editor driven through its views, the phone detail.
 */
public abstract class IssuedDocsTest extends AppTest {
    static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    /** The collection path of the type ("receipt"), its drawer row, and whether the list offers "+". */
    abstract String kind();

    abstract MFMenuType section();

    boolean listHasAdd() {
        return true;
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject seed(String path, String json) throws Exception {
        final JSONObject[] out = new JSONObject[1];
        EvvetroApplication.getInstance().addToRequestQueue(new AuthJsonObjectRequest(Request.Method.POST,
                "https://api.billing.example/" + path, new JSONObject(json), new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject o) {
                        out[0] = o.optJSONObject("ResultData");
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError e) {
                        throw new AssertionError(e);
                    }
                }), "seed");
        idle();
        return out[0];
    }

    /** A document of this type for Rossi Srl on the given day, one row of 100 + VAT, due and paid as given. */
    JSONObject doc(LocalDate day, LocalDate due, boolean paid) throws Exception {
        return seed(kind(), "{Seller:{CompanyName:'Io Spa'},Buyer:{CompanyName:'Rossi Srl',LegalAddress:{Street:'Via Roma 1',City:'Milano',Country:'IT'}},"
                + "AccountingDate:'" + day + "T10:00:00',DocumentNotes:'Grazie mille',Items:[{Description:'Consulenza',Quantity:1,"
                + "PricePerUnit:100,VatRateCode:'IVA22'}],PaymentsData:{Instalments:[{Amount:122,DueDate:'" + due
                + "T00:00:00',WasPaid:" + paid + "}]}}");
    }

    static String eur(double v) {
        return CommonHelper.getInstance().formatPrice((float) v, "EUR");
    }

    static String txt(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int count(MFBaseListFragment list) {
        return list.getListView().getAdapter().getCount();
    }

    /** The texts of a list row as the adapter binds it. */
    static String row(MFBaseListFragment list, int i) {
        return text(list.getListView().getAdapter().getView(i, null, list.getListView()));
    }

    static void tapRow(MFBaseListFragment list, int i) {
        list.getListView().getAdapter().getView(i, null, list.getListView()).findViewById(R.id.rowContainer).performClick();
        idle();
    }

    /** Taps an item of the action bar's real menu. */
    static void menu(MainActivity main, int id) {
        Toolbar bar = find(main.getWindow().getDecorView(), Toolbar.class);
        main.supportInvalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getMenu().findItem(id).isVisible());
        assertTrue(bar.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The window of the dialog fragment of that type that is showing. */
    static View dialog(MainActivity main, Class<? extends DialogFragment> type) {
        return shown(main.getSupportFragmentManager().getFragments(), type).getDialog().getWindow().getDecorView();
    }

    /** The dialog fragment of that type that is showing, in the activity or in a fragment. */
    static DialogFragment shown(java.util.List<Fragment> fragments, Class<? extends DialogFragment> type) {
        for (Fragment f : fragments == null ? new java.util.ArrayList<Fragment>() : fragments) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog().isShowing()) return (DialogFragment) f;
            DialogFragment d = f != null && f.isAdded() ? shown(f.getChildFragmentManager().getFragments(), type) : null;
            if (d != null) return d;
        }
        return null;
    }

    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into an autocomplete field and taps its first suggestion in the drop-down. */
    static void pick(AutoCompleteTextView field, String typed) throws Exception {
        field.requestFocus();
        field.setText(typed);
        long end = System.currentTimeMillis() + 10000;
        while (field.getAdapter().getCount() == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no suggestion for " + typed, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        field.showDropDown();
        idle();
        java.lang.reflect.Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        assertTrue(((ListPopupWindow) popup.get(field)).performItemClick(0));
        idle();
    }

    /** Opens an empty editor as the type offers it: the list's "+" or the drawer row's "+". */
    Fragment openNew(MainActivity main) {
        if (listHasAdd()) {
            menu(main, R.id.action_add);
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

    /** Picks the customer through its dialog's autocomplete. */
    static void customer(MainActivity main, View editor, String typed) throws Exception {
        click(editor, R.id.buttonChangeClient);
        View d = dialog(main, com.evvetro.fragments.pages.dialogs.DocumentCustomerFragment.class);
        pick((AutoCompleteTextView) d.findViewById(R.id.editTextIndAmmNome), typed);
        ok();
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
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = start();
        seed("contact", "{CompanyName:'Rossi Srl',VatNumber:'01234567890',FatturaPABureauCode:'ABC1234',LegalAddress:{Street:'Via Roma 1',City:'Milano',Country:'IT'}}");
        seed("product", "{Code:'P1',Description:'Consulenza',PricePerUnit:100,VatRateCode:'IVA22'}");
        return main;
    }

    // ------------------------------------------------------------------ flows

    /**
     * Tablet: a new document with two rows (one from the product autocomplete) shows the totals the
     * API computes and the next number; saved, the list shows it; edited with a third row, the list
     * shows the new total; deleted after the question, the list drops it.
     */
    void createEditDelete() throws Exception {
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
        click(e, R.id.textViewSave);
        assertTrue(row(list, 0).contains(eur(286.8)));
        assertEquals(1, count(list));

        click(e, R.id.textViewDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertSame(list, top(main));
        assertEquals(0, count(list));
    }

    /**
     * Tablet: the editor's own check stops a save without a customer, and an error from the API on
     * save is shown to the user, the editor staying open.
     */
    void checksAndApiError() throws Exception {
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
        click(e, R.id.textViewSave);
        assertSame(editor, top(main));
        assertEquals(main.getString(R.string.create_error), shadowOf((android.app.ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(0, count(list));
    }

    /**
     * Tablet list: the current fiscal year only, 20 a page and the next page at the end, the
     * month, period and status filters (as far as the list offers them), an empty result.
     */
    void listPagesAndFilters(boolean status) throws Exception {
        MainActivity main = startWithData();
        LocalDate today = LocalDate.now();
        LocalDate bulk = LocalDate.of(today.getYear(), today.getMonthValue() == 1 ? 2 : 1, 15);
        for (int i = 0; i < 21; i++) doc(bulk, bulk.plusDays(30), true);
        doc(today, today.plusDays(30), false);
        doc(today, today.minusDays(1), false);
        doc(today.minusYears(1), today.minusYears(1), true);
        openSection(main, section());
        MFBaseListFragment list = top(main);
        assertEquals(20, count(list));
        list.getListView().setSelection(19);
        idle();
        assertEquals(23, count(list));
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
        if (!status) return;
        select(v, R.id.spinnerStatus, 2);
        assertEquals(2, count(list));
        select(v, R.id.spinnerStatus, 3);
        assertEquals(1, count(list));
    }

    static void select(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        idle();
    }

    /** Phone: a tap opens the detail with heading, counterpart, rows, amounts and notes; its PDF opens. */
    void phoneDetailAndPdf(Class<? extends Fragment> detail) throws Exception {
        MainActivity main = startWithData();
        JSONObject d = doc(LocalDate.now(), LocalDate.now().plusDays(30), false);
        openSection(main, section());
        tapRow((MFBaseListFragment) top(main), 0);
        Fragment f = top(main);
        assertEquals(detail, f.getClass());
        android.widget.ExpandableListView groups = find(f.getView(), android.widget.ExpandableListView.class);
        android.widget.ExpandableListAdapter a = groups.getExpandableListAdapter();
        String shown = text(f.getView());
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) shown += text(a.getChildView(g, c, false, null, groups));
        }
        for (String s : new String[] {d.getString("Code"), "Rossi Srl", "Via Roma 1", "Consulenza", eur(122), "Grazie mille"}) {
            assertTrue(s + " in\n" + shown, shown.contains(s));
        }
        assertTrue(shadowOf(main).clickMenuItem(android.view.Menu.FIRST + 100));
        idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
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
        ok();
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
}
