package com.evvetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.evvetro.activities.MainActivity;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.models.app.MenuElement.MFMenuType;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Invoices: list, phone detail, tablet editor. */
public class InvoicesTest extends AppTest {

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
