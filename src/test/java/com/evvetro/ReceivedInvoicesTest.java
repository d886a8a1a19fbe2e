package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.error.VolleyError;
import com.evvetro.activities.MainActivity;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.fragments.list.ReceivedInvoicesFragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.fragments.pages.dialogs.DocumentCustomerFragment;
import com.evvetro.fragments.phone.ReceivedInvoicePhoneFragment;
import com.evvetro.fragments.tablet.ReceivedInvoiceV2Fragment;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.models.platform.MFReceivedInvoice;
import com.evvetro.services.ApiContactsServices;
import com.evvetro.services.ApiProductsServices;
import com.evvetro.services.ApiReceivedInvoicesServices;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Received invoices: list, phone detail, tablet editor. Its helpers serve the credit notes too. */
public class ReceivedInvoicesTest extends AppTest {
    static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    static final VolleyJSONObjectResponseListener OK = new VolleyJSONObjectResponseListener() {
        @Override public void onSuccess(JSONObject o) { }
        @Override public void onError(VolleyError e) { throw new AssertionError(e); }
    };

    /** Signs up on a tablet that, like a tapped screen, is in touch mode (no list row selected). */
    static MainActivity startTablet(AppTest test) throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = test.start();
        ApiContactsServices.getInstance().createContact(new JSONObject("{CompanyName:'Fornitore Alfa Srl',VatNumber:'01234567890'}"), OK);
        ApiProductsServices.getInstance().create(new JSONObject("{Description:'Carta A4',PricePerUnit:10,VatRateCode:'IVA22'}"), OK);
        ApiProductsServices.getInstance().create(new JSONObject("{Description:'Cartucce toner',PricePerUnit:50,VatRateCode:'IVA10'}"), OK);
        idle();
        return main;
    }

    /** A document as another device saved it: dated today, one row of 100 + 22% VAT. */
    static JSONObject doc(String number, boolean paid, int dueInDays) throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, dueInDays);
        return new JSONObject("{Code:'" + number + "',DocumentCode:'P-" + number + "',AccountingDate:'" + iso.format(new Date())
                + "',Seller:{CompanyName:'Beta Spa',LegalAddress:{Street:'Via Roma 1',City:'Milano'}},Buyer:{CompanyName:'Io'},Notes:'Consegna al magazzino',"
                + "Items:[{Description:'Servizio',Quantity:1,PricePerUnit:100,VatRateCode:'IVA22'}],"
                + "PaymentsData:{Instalments:[{Amount:122,WasPaid:" + paid + ",DueDate:'" + iso.format(due.getTime()) + "'}]}}");
    }

    /** Types into an autocomplete field, waits for the suggestions and taps the first. */
    static void pick(AutoCompleteTextView field, String text) throws Exception {
        field.requestFocus();
        field.setText(text);
        for (long end = System.currentTimeMillis() + 10000; field.getAdapter().getCount() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        ListView shown = new ListView(field.getContext());
        shown.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(shown, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        idle();
    }

    /** On a new document: supplier from its dialog, then two rows (3 x 10 at 22%; 2 x 50 at 10% less 10%). */
    static void fill(MainActivity main, Fragment editor, String protocol) throws Exception {
        View v = editor.getView();
        type(v, R.id.editTextCodeProtocol, protocol);
        click(v, R.id.buttonChangeClient);
        DocumentCustomerFragment supplier = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DocumentCustomerFragment) supplier = (DocumentCustomerFragment) f;
        pick((AutoCompleteTextView) supplier.getDialog().findViewById(R.id.editTextIndAmmNome), "alfa");
        ((AlertDialog) supplier.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        View rows = null;
        for (Fragment f : editor.getChildFragmentManager().getFragments()) if (f instanceof DocumentListV2Fragment) rows = f.getView();
        pick((AutoCompleteTextView) rows.findViewById(R.id.editTextDesc), "carta");
        type(rows, R.id.editTextDatiProdQta, "3");
        click(rows, R.id.buttonConfirm);
        pick((AutoCompleteTextView) rows.findViewById(R.id.editTextDesc), "toner");
        type(rows, R.id.editTextDatiProdQta, "2");
        ((Spinner) rows.findViewById(R.id.spinnerVat)).setSelection(1);
        type(rows, R.id.editTextDatiRebPerc, "10");
        click(rows, R.id.buttonConfirm);
    }

    static String shown(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void confirmDelete(View editor) {
        click(editor, R.id.textViewDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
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
        assertEquals("1", shown(v, R.id.textViewCode));
        fill(main, editor, "FA-77");
        assertEquals("Fornitore Alfa Srl", shown(v, R.id.textViewCliente));
        assertTrue(shown(v, R.id.textViewTotals), shown(v, R.id.textViewTotals).contains("135.60"));
        v.findViewById(R.id.switchPaid).performClick();
        click(v, R.id.textViewSave);

        assertEquals(list, top(main));
        ListView rows = list.getListView();
        assertEquals(1, rows.getCount());
        String row = text(rows.getChildAt(0));
        assertTrue(row, row.contains("Fornitore Alfa Srl") && row.contains("FA-77") && row.contains("135.60"));
        MFReceivedInvoice saved = (MFReceivedInvoice) rows.getItemAtPosition(0);
        assertEquals("1", saved.getCode());
        assertEquals(2, saved.getItems().size());
        assertTrue(saved.getPaymentsData().getPaid());

        rows.getChildAt(0).findViewById(R.id.rowContainer).performClick();
        idle();
        editor = top(main);
        v = editor.getView();
        assertEquals("FA-77", shown(v, R.id.editTextCodeProtocol));
        type(v, R.id.editTextCodeProtocol, "FA-78");
        click(v, R.id.textViewSave);
        row = text(rows.getChildAt(0));
        assertTrue(row, row.contains("Fornitore Alfa Srl") && row.contains("FA-78"));

        confirmDelete(v);
        assertEquals(list, top(main));
        assertEquals(0, rows.getCount());
    }

    @Test
    public void phoneTapOpensTheDetailWithSupplierRowsAmountsAndNotes() throws Exception {
        MainActivity main = start();
        ApiReceivedInvoicesServices.getInstance().createInvoice(doc("7", false, 30), OK);
        idle();
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiFatture);
        MFBaseListFragment list = top(main);
        list.getListView().getChildAt(0).findViewById(R.id.rowContainer).performClick();
        idle();
        ReceivedInvoicePhoneFragment detail = top(main);
        String heading = text(detail.getView());
        assertTrue(heading, heading.startsWith("7\n") && heading.contains("122.00"));
        ExpandableListView groups = (ExpandableListView) detail.getView().findViewById(R.id.lvExpInvoice);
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
    public void listIsEmptyThenPagesWithoutRepeatsAndItsFiltersNarrowIt() throws Exception {
        MainActivity main = startTablet(this);
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiFatture);
        MFBaseListFragment list = top(main);
        assertEquals(list, top(main));
        assertEquals(0, list.getListView().getCount());

        // 25 of today: 12 paid, one unpaid and past its due date.
        for (int i = 1; i <= 25; i++) ApiReceivedInvoicesServices.getInstance().createInvoice(doc("" + i, i % 2 == 0, i == 5 ? -1 : 30), OK);
        idle();
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiFatture);
        list = top(main);
        ListView rows = list.getListView();
        View header = list.getView();
        assertEquals(20, rows.getAdapter().getCount());
        rows.setSelection(19);
        idle();
        assertEquals(25, rows.getAdapter().getCount());
        java.util.Set<String> codes = new java.util.HashSet<>();
        for (int i = 0; i < 25; i++) codes.add(((MFReceivedInvoice) rows.getAdapter().getItem(i)).getCode());
        assertEquals(25, codes.size());

        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        ((Spinner) header.findViewById(R.id.spinnerMonth)).setSelection(month == 1 ? 12 : 1);
        idle();
        assertEquals(0, rows.getAdapter().getCount());
        ((Spinner) header.findViewById(R.id.spinnerPeriod)).setSelection(1);
        idle();
        assertEquals(20, rows.getAdapter().getCount());
        ((Spinner) header.findViewById(R.id.spinnerStatus)).setSelection(1);
        idle();
        assertEquals(12, rows.getAdapter().getCount());
        ((Spinner) header.findViewById(R.id.spinnerStatus)).setSelection(3);
        idle();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("5", ((MFReceivedInvoice) rows.getAdapter().getItem(0)).getCode());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void editorNeedsTheProtocolTakesTheSuppliersWithholdingAndShowsApiErrors() throws Exception {
        MainActivity main = startTablet(this);
        ApiReceivedInvoicesServices.getInstance().createInvoice(doc("3", false, 30), OK);
        idle();
        openSection(main, MFMenuType.MFMenuTypeDocumentiRicevutiFatture);
        MFBaseListFragment list = top(main);
        MFReceivedInvoice saved = (MFReceivedInvoice) list.getListView().getItemAtPosition(0);
        list.getListView().getChildAt(0).findViewById(R.id.rowContainer).performClick();
        idle();
        ReceivedInvoiceV2Fragment editor = top(main);
        View v = editor.getView();

        type(v, R.id.editTextCodeProtocol, " ");
        click(v, R.id.textViewSave);
        assertEquals("E' necessario impostare il codice protocollo", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        click(v, R.id.nextButton);
        EditText withholding = (EditText) v.findViewById(R.id.editTextRitAcc);
        withholding.requestFocus();
        withholding.setText("20");
        v.findViewById(R.id.editTextNoteInt).requestFocus();
        idle();
        assertTrue(shown(v, R.id.textViewTotals), shown(v, R.id.textViewTotals).contains("102.00"));

        // Deleted meanwhile on another device: the save fails and says so.
        ApiReceivedInvoicesServices.getInstance().deleteInvoice(saved.getId(), OK);
        idle();
        type(v, R.id.editTextCodeProtocol, "P-3");
        click(v, R.id.textViewSave);
        String dialog = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains(main.getString(R.string.update_error)));
        assertEquals(editor, top(main));
        assertFalse(dialog.contains(main.getString(R.string.update_success)));
    }
}
