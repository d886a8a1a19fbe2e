package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvetro.activities.MainActivity;
import com.evvetro.fragments.list.ReceivedInvoicesFragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.fragments.pages.dialogs.DocumentCustomerFragment;
import com.evvetro.fragments.tablet.ReceivedInvoiceV2Fragment;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.app.MenuElement;
import com.evvetro.services.ApiContactsServices;
import com.evvetro.services.ApiProductsServices;
import com.android.volley.error.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class ReceivedInvoicesTest extends AppTest {

    private static final VolleyJSONObjectResponseListener NONE = new VolleyJSONObjectResponseListener() {
        @Override public void onSuccess(JSONObject o) { }
        @Override public void onError(VolleyError e) { throw new AssertionError(e); }
    };

    static void seed() throws Exception {
        ApiContactsServices.getInstance().createContact(new JSONObject("{CompanyName:'Fornitore Alfa Srl',VatNumber:'01234567890'}"), NONE);
        ApiProductsServices.getInstance().create(new JSONObject("{Description:'Carta A4',PricePerUnit:10,VatRateCode:'IVA22'}"), NONE);
        ApiProductsServices.getInstance().create(new JSONObject("{Description:'Cartucce toner',PricePerUnit:50,VatRateCode:'IVA10'}"), NONE);
        idle();
    }

    /** Types into an autocomplete field and picks its first suggestion. */
    static void pick(AutoCompleteTextView field, String text) throws Exception {
        field.requestFocus();
        field.setText(text);
        long end = System.currentTimeMillis() + 10000;
        while (field.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("no suggestion for " + text, field.getAdapter().getCount() > 0);
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        idle();
    }

    static <T> T find(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void xtabletCreateEditDelete() throws Exception {
        MainActivity main = start();
        seed();
        openSection(main, MenuElement.MFMenuType.MFMenuTypeDocumentiRicevutiFatture);
        ReceivedInvoicesFragment list = top(main);
        shadowOf(main).clickMenuItem(R.id.create_receivedinvoice);
        ReceivedInvoiceV2Fragment ed = top(main);
        View v = ed.getView();
        assertEquals("1", ((EditText) v.findViewById(R.id.textViewCode)).getText().toString());
        type(v, R.id.editTextCodeProtocol, "FA-77");
        click(v, R.id.buttonChangeClient);
        DocumentCustomerFragment customer = find(main, DocumentCustomerFragment.class);
        pick((AutoCompleteTextView) customer.getDialog().findViewById(R.id.editTextIndAmmNome), "Alfa");
        ((AlertDialog) customer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("SCREEN " + text(v));
        DocumentListV2Fragment rows = null;
        for (Fragment f : ed.getChildFragmentManager().getFragments()) if (f instanceof DocumentListV2Fragment) rows = (DocumentListV2Fragment) f;
        View r = rows.getView();
        pick((AutoCompleteTextView) r.findViewById(R.id.editTextDesc), "Carta");
        type(r, R.id.editTextDatiProdQta, "3");
        click(r, R.id.buttonConfirm);
        Thread.sleep(5);
        pick((AutoCompleteTextView) r.findViewById(R.id.editTextDesc), "toner");
        ((Spinner) r.findViewById(R.id.spinnerVat)).setSelection(1);
        type(r, R.id.editTextDatiProdQta, "2");
        type(r, R.id.editTextDatiRebPerc, "10");
        click(r, R.id.buttonConfirm);
        System.out.println("SCREEN " + text(v));
        click(v, R.id.textViewSave);
        System.out.println("LIST " + list.getListView().getAdapter().getCount() + " " + text(list.getView()));
        View row = list.getListView().getAdapter().getView(0, null, list.getListView());
        row.findViewById(R.id.rowContainer).performClick();
        idle();
        ed = top(main);
        v = ed.getView();
        System.out.println("OPEN " + text(v));
        type(v, R.id.editTextCodeProtocol, "FA-78");
        click(v, R.id.textViewSave);
        System.out.println("SAVED " + text(main.getWindow().getDecorView()));
        System.out.println("LIST " + list.getListView().getAdapter().getCount() + " " + text(list.getView()));
        click(v, R.id.textViewDelete);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("LIST " + list.getListView().getAdapter().getCount() + " " + text(list.getView()));
        System.out.println("TOP " + top(main));
    }

    static JSONObject doc(String number, String date, boolean paid) throws Exception {
        return new JSONObject("{DocumentCode:'" + number + "',AccountingDate:'" + date + "',Seller:{CompanyName:'Beta Spa'},Buyer:{CompanyName:'Io'},"
                + "Items:[{Description:'Servizio',Quantity:1,PricePerUnit:100,VatRateCode:'IVA22'}],PaymentsData:{Paid:" + paid + ",Instalments:[{Amount:122,WasPaid:" + paid + ",DueDate:'" + date + "'}]}}");
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void listPages() throws Exception {
        MainActivity main = start();
        int y = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        for (int i = 1; i <= 25; i++) com.evvetro.services.ApiReceivedInvoicesServices.getInstance().createInvoice(doc("N" + i, y + "-01-" + (10 + i % 10) + "T10:00:00", i % 2 == 0), NONE);
        idle();
        openSection(main, MenuElement.MFMenuType.MFMenuTypeDocumentiRicevutiFatture);
        ReceivedInvoicesFragment list = top(main);
        ListView lv = list.getListView();
        System.out.println("COUNT " + lv.getAdapter().getCount() + " children " + lv.getChildCount());
        lv.setSelection(lv.getAdapter().getCount() - 1);
        idle(); idle();
        System.out.println("COUNT " + lv.getAdapter().getCount() + " children " + lv.getChildCount());
        ((Spinner) list.getView().findViewById(R.id.spinnerStatus)).setSelection(1);
        idle();
        System.out.println("PAID COUNT " + lv.getAdapter().getCount());
        ((Spinner) list.getView().findViewById(R.id.spinnerMonth)).setSelection(2);
        idle();
        System.out.println("FEB COUNT " + lv.getAdapter().getCount());
    }

    @Test
    public void phone() throws Exception {
        MainActivity main = start();
        JSONObject d = doc("FX-9", java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + "-01-15T10:00:00", false);
        d.put("Notes", "Consegna al magazzino");
        d.getJSONObject("Seller").put("LegalAddress", new JSONObject("{Street:'Via Roma 1',City:'Milano',ZipCode:'20100',Country:'IT'}"));
        com.evvetro.services.ApiReceivedInvoicesServices.getInstance().createInvoice(d, NONE);
        idle();
        openSection(main, MenuElement.MFMenuType.MFMenuTypeDocumentiRicevutiFatture);
        ReceivedInvoicesFragment list = top(main);
        ListView lv = list.getListView();
        System.out.println("ROW " + text(lv.getChildAt(0)));
        lv.getChildAt(0).findViewById(R.id.rowContainer).performClick();
        idle();
        Fragment f = top(main);
        android.widget.ExpandableListView ex = (android.widget.ExpandableListView) f.getView().findViewById(R.id.lvExpInvoice);
        for (int g = 0; g < ex.getExpandableListAdapter().getGroupCount(); g++) ex.expandGroup(g);
        idle();
        System.out.println("PHONE " + f + "\n" + text(f.getView()));
        StringBuilder all = new StringBuilder();
        for (int g = 0; g < ex.getExpandableListAdapter().getGroupCount(); g++) for (int c = 0; c < ex.getExpandableListAdapter().getChildrenCount(g); c++) all.append(text(ex.getExpandableListAdapter().getChildView(g, c, false, null, ex)));
        System.out.println("CHILDREN " + all);
    }
}
