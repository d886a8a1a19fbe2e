package com.evvetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.evvetro.activities.MainActivity;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.models.app.MenuElement.MFMenuType;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invoices: list, phone detail, tablet editor. */
public class InvoicesTest extends AppTest {

    /** Types into an autocomplete field, waits for the suggestions and taps the first. */
    static void suggest(android.widget.AutoCompleteTextView v, String typed) {
        v.setText(typed);
        long end = System.currentTimeMillis() + 10000;
        while (v.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        v.showDropDown();
        idle();
        android.widget.ListView popup = ((android.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers.getField(v, "mPopup")).getListView();
        popup.performItemClick(popup.getChildAt(0), 0, 0);
        idle();
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void pagesExplore() throws Exception {
        MainActivity main = start();
        RowActionsTest.seed(com.evvetro.services.ApiContactsServices.getInstance()::createContact, "{'CompanyName':'Rossi Srl','VatNumber':'01234567890','FatturaPABureauCode':'ABC1234','LegalAddress':{'Street':'Via Roma 1','City':'Milano','ZipCode':'20100','State':'MI','Country':'IT'}}");
        RowActionsTest.seed(com.evvetro.services.ApiProductsServices.getInstance()::create, "{'Code':'P1','Description':'Lampada','PricePerUnit':30,'VatRateCode':'IVA22','DefaultQuantity':3}");
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        assertTrue(shadowOf(main).clickMenuItem(R.id.create_invoice));
        Fragment ed = top(main);
        click(ed.getView(), R.id.buttonChangeClient);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        android.widget.AutoCompleteTextView ac = (android.widget.AutoCompleteTextView) d.findViewById(R.id.editTextIndAmmNome);
        suggest(ac, "Ros");
        System.out.println("CUST " + text(d.getWindow().getDecorView()));
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(ed.getView(), R.id.buttonChangeDestination);
        d = ShadowDialog.getLatestDialog();
        type(d.getWindow().getDecorView(), R.id.editTextIndDestNome, "Magazzino Rossi");
        type(d.getWindow().getDecorView(), R.id.editTextIndDestMun, "Lodi");
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DocumentListV2Fragment rows = null;
        for (Fragment f : ed.getChildFragmentManager().getFragments()) if (f instanceof DocumentListV2Fragment) rows = (DocumentListV2Fragment) f;
        View h = rows.getView();
        suggest((android.widget.AutoCompleteTextView) h.findViewById(R.id.editTextDesc), "Lam");
        System.out.println("ROWFORM " + text(h));
        click(h, R.id.buttonConfirm);
        type(h, R.id.editTextDesc, "Posa");
        type(h, R.id.editTextDatiProdQta, "1");
        type(h, R.id.editTextDatiProdPrezzo, "10");
        click(h, R.id.buttonConfirm);
        System.out.println("EDITOR " + text(ed.getView()));
        click(ed.getView(), R.id.nextButton);
        com.evvetro.fragments.pages.DocumentApebV2Fragment apeb = null;
        for (Fragment f : ed.getChildFragmentManager().getFragments()) if (f instanceof com.evvetro.fragments.pages.DocumentApebV2Fragment) apeb = (com.evvetro.fragments.pages.DocumentApebV2Fragment) f;
        View a = apeb.getView();
        click(a, R.id.buttonChangeBank1);
        d = ShadowDialog.getLatestDialog();
        type(d.getWindow().getDecorView(), R.id.editTextBankName, "Banca Uno");
        type(d.getWindow().getDecorView(), R.id.editTextBankIban, "IT60X0542811101000000123456");
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Spinner cur = (Spinner) a.findViewById(R.id.spinnerExchangeCurrency);
        for (int i = 0; i < cur.getCount(); i++) System.out.print(cur.getItemAtPosition(i) + "|");
        System.out.println();
        for (int i = 0; i < cur.getCount(); i++) if ("USD".equals(cur.getItemAtPosition(i))) cur.setSelection(i);
        idle();
        type(a, R.id.editTextNote, "Grazie");
        System.out.println("APEB " + text(a));
        click(ed.getView(), R.id.buttonChangeExpDate);
        Fragment inst = null;
        for (Fragment f : ed.getFragmentManager().getFragments()) if (f instanceof com.evvetro.fragments.pages.dialogs.DocumentInstalmentsFragment) inst = f;
        System.out.println("INST " + inst + " " + (inst == null ? "" : text(inst.getView())));
        click(inst.getView(), R.id.diagbuttonadd);
        System.out.println("INST2 " + text(inst.getView()));
        java.util.List<Fragment> pages = inst.getChildFragmentManager().getFragments();
        type(pages.get(0).getView(), R.id.editTextDiagAmount, "10000");
        type(pages.get(1).getView(), R.id.editTextDiagAmount, "2200");
        click(pages.get(1).getView(), R.id.editTextDiagDueDate);
        android.app.DatePickerDialog dp = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(2030, 0, 31);
        dp.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (Fragment f : pages) System.out.println("PAGE " + text(f.getView()));
        click(inst.getView(), R.id.topbarsave);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("EDITOR2 " + text(ed.getView()));
        click(ed.getView(), R.id.textViewSave);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("TOP " + top(main));
        JSONObject inv = RowActionsTest.fetch(com.evvetro.services.ApiInvoicesServices.getInstance()::getInvoice, 1);
        System.out.println("JSON " + inv.toString(1));
    }

    @Test
    public void phoneExplore() {
        MainActivity main = start();
        RowActionsTest.seed(com.evvetro.services.ApiInvoicesServices.getInstance()::createInvoice, RowActionsTest.INV.replace("'Items'", "'DocumentNotes':'Grazie','Items'"));
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        Fragment list = top(main);
        System.out.println("PLIST " + text(list.getView()));
        android.widget.ListView lv = ((com.evvetro.basecomponents.MFBaseListFragment) list).getListView();
        assertTrue(lv.getChildAt(0).findViewById(R.id.rowContainer).performClick());
        idle();
        Fragment d = top(main);
        android.widget.ExpandableListView ex = (android.widget.ExpandableListView) d.getView().findViewById(R.id.lvExpInvoice);
        for (int g = 0; g < ex.getExpandableListAdapter().getGroupCount(); g++) ex.expandGroup(g);
        idle();
        System.out.println("PDETAIL " + d + "\n" + text(d.getView()));
        assertTrue(shadowOf(main).clickMenuItem(android.view.Menu.FIRST + 100));
        idle();
        System.out.println("PPDF " + shadowOf(main).getNextStartedActivity() + " " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void pagingExplore() {
        MainActivity main = start();
        for (int i = 0; i < 23; i++) {
            String inv = RowActionsTest.INV.replace("Verdi", "Cliente" + i);
            if (i % 3 == 0) inv = inv.replace("'Instalments':[{", "'Instalments':[{'WasPaid':true,");
            if (i == 0) inv = inv.replace(RowActionsTest.TODAY.substring(0, 7), RowActionsTest.TODAY.substring(0, 5) + "01");
            RowActionsTest.seed(com.evvetro.services.ApiInvoicesServices.getInstance()::createInvoice, inv);
        }
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        com.evvetro.basecomponents.MFBaseListFragment list = top(main);
        android.widget.ListView lv = list.getListView();
        System.out.println("COUNT " + lv.getCount() + " children " + lv.getChildCount());
        lv.setSelection(lv.getCount() - 1);
        idle();
        System.out.println("COUNT2 " + lv.getCount());
        Spinner month = (Spinner) list.getView().findViewById(R.id.spinnerMonth);
        Spinner status = (Spinner) list.getView().findViewById(R.id.spinnerStatus);
        Spinner period = (Spinner) list.getView().findViewById(R.id.spinnerPeriod);
        for (int i = 0; i < month.getCount(); i++) System.out.print(month.getItemAtPosition(i) + "|");
        for (int i = 0; i < status.getCount(); i++) System.out.print(status.getItemAtPosition(i) + "|");
        for (int i = 0; i < period.getCount(); i++) System.out.print(period.getItemAtPosition(i) + "|");
        System.out.println();
        month.setSelection(1);
        idle();
        System.out.println("JAN " + lv.getCount() + " " + ShadowToast.getTextOfLatestToast());
        month.setSelection(0);
        idle();
        System.out.println("ALL " + lv.getCount());
        status.setSelection(1);
        idle();
        System.out.println("ST1 " + lv.getCount());
        status.setSelection(2);
        idle();
        System.out.println("ST2 " + lv.getCount());
        status.setSelection(3);
        idle();
        System.out.println("ST3 " + lv.getCount());
        status.setSelection(0);
        period.setSelection(1);
        idle();
        System.out.println("P1 " + lv.getCount());
        month.setSelection(2);
        idle();
        System.out.println("FEB " + lv.getCount() + " " + text(list.getView()));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletCreateEditDelete() {
        MainActivity main = start();
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        Fragment list = top(main);
        System.out.println("LIST " + list + "\n" + text(list.getView()));
        assertTrue(shadowOf(main).clickMenuItem(R.id.create_invoice));
        Fragment ed = top(main);
        idle();
        System.out.println("EDITOR " + ed + "\n" + text(ed.getView()));
        click(ed.getView(), R.id.buttonChangeClient);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + "\n" + text(d.getWindow().getDecorView()));
        type(d.getWindow().getDecorView(), R.id.editTextIndAmmNome, "Rossi Srl");
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("EDITOR2 \n" + text(ed.getView()));
        for (Fragment f : ed.getChildFragmentManager().getFragments()) System.out.println("CHILD " + f);
        DocumentListV2Fragment rows = null;
        for (Fragment f : ed.getChildFragmentManager().getFragments()) if (f instanceof DocumentListV2Fragment) rows = (DocumentListV2Fragment) f;
        View h = rows.getView();
        System.out.println("ROWS \n" + text(h));
        type(h, R.id.editTextDesc, "Consulenza");
        type(h, R.id.editTextDatiProdQta, "2");
        type(h, R.id.editTextDatiProdPrezzo, "100");
        click(h, R.id.buttonConfirm);
        type(h, R.id.editTextDesc, "Trasferta");
        type(h, R.id.editTextDatiProdQta, "1");
        type(h, R.id.editTextDatiProdPrezzo, "50");
        ((Spinner) h.findViewById(R.id.spinnerVat)).setSelection(1);
        type(h, R.id.editTextDatiRebPerc, "10");
        click(h, R.id.buttonConfirm);
        idle();
        System.out.println("EDITOR3 \n" + text(ed.getView()));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        click(ed.getView(), R.id.textViewSave);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        type(ed.getView(), R.id.editTextCodUniv, "ABC1234");
        click(ed.getView(), R.id.textViewSave);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("TOP " + top(main) + "\n" + text(top(main).getView()));
        android.widget.ListView lv = ((com.evvetro.basecomponents.MFBaseListFragment) list).getListView();
        System.out.println("LV children " + lv.getChildCount() + " count " + lv.getCount());
        View row = lv.getChildAt(0);
        System.out.println("ROW " + text(row));
        assertTrue(row.findViewById(R.id.rowContainer).performClick());
        idle();
        ed = top(main);
        System.out.println("EDITOR4 " + ed + "\n" + text(ed.getView()));
        type(ed.getView(), R.id.editTextPEC, "x@pec.it");
        click(ed.getView(), R.id.textViewSave);
        System.out.println("DLG " + text(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        System.out.println("LIST " + text(list.getView()));
        click(ed.getView(), R.id.textViewDelete);
        android.app.AlertDialog del = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DEL " + text(del.getWindow().getDecorView()));
        del.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("TOP " + top(main) + "\n" + text(top(main).getView()));
    }
}
