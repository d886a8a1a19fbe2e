package com.evvetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.evvetro.activities.MainActivity;
import com.evvetro.models.app.MenuElement.MFMenuType;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ProductsTest extends AppTest {

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tablet() {
        MainActivity main = start();
        openSection(main, MFMenuType.MFMenuTypeAnagraficheProdotti);
        click(main.getWindow().getDecorView(), R.id.action_add);
        View ed = top(main).getView();
        System.out.println("ED " + text(ed).replace("\n", " / "));
        type(ed, R.id.editTextDatiProdCode, "W1");
        type(ed, R.id.editTextDatiProdTesto, "Widget");
        type(ed, R.id.editTextDatiProdPrezzo, "12.5");
        type(ed, R.id.editTextDatiProdQta, "1");
        type(ed, R.id.editTextDatiProdSconto, "5");
        type(ed, R.id.editTextDatiProdUnita, "pz");
        ((Spinner) ed.findViewById(R.id.spinnerVat)).setSelection(1);
        click(main.getWindow().getDecorView(), R.id.action_create);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " TOP " + top(main));
        click(main.getWindow().getDecorView(), R.id.action_add);
        ed = top(main).getView();
        type(ed, R.id.editTextDatiProdTesto, "Consulenza");
        type(ed, R.id.editTextDatiProdPrezzo, "100");
        type(ed, R.id.editTextDatiProdQta, "1");
        click(main.getWindow().getDecorView(), R.id.action_create);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " TOP " + top(main));
        System.out.println("ROW " + text(ContactsTest.row(main, "Widget")).replace("\n", " / "));
        System.out.println("ROW " + text(ContactsTest.row(main, "Consulenza")).replace("\n", " / "));
        click(ContactsTest.row(main, "Widget"), R.id.rowContainer);
        ed = top(main).getView();
        System.out.println("ED " + text(ed).replace("\n", " / "));
        type(ed, R.id.editTextDatiProdTesto, "Widget grande");
        click(main.getWindow().getDecorView(), R.id.action_update);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " TOP " + top(main));
        main.onBackPressed();
        System.out.println("ROW " + text(ContactsTest.row(main, "Widget")).replace("\n", " / "));
        click(ContactsTest.row(main, "Widget"), R.id.rowContainer);
        click(main.getWindow().getDecorView(), R.id.action_delete);
        System.out.println("TOP " + top(main) + " COUNT " + ((ListFragment) top(main)).getListView().getAdapter().getCount());
        com.evvetro.adapters.AutocompleteModelAdapter ad = new com.evvetro.adapters.AutocompleteModelAdapter(main, "products");
        ad.getFilter().filter("Consu");
        for (int i = 0; i < 50 && ad.getCount() == 0; i++) { idle(); try { Thread.sleep(50); } catch (Exception e) {} }
        System.out.println("AUTO " + ad.getCount());
    }

    @Test
    public void phone() {
        MainActivity main = start();
        openSection(main, MFMenuType.MFMenuTypeAnagraficheProdotti);
        main.openNew(MFMenuType.MFMenuTypeAnagraficheProdotti);
        idle();
        View ed = top(main).getView();
        type(ed, R.id.editTextDatiProdCode, "W1");
        type(ed, R.id.editTextDatiProdTesto, "Widget");
        type(ed, R.id.editTextDatiProdPrezzo, "12.5");
        type(ed, R.id.editTextDatiProdQta, "2");
        type(ed, R.id.editTextDatiProdUnita, "pz");
        ((com.evvetro.fragments.tablet.ProductFragment) top(main)).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_create));
        idle();
        click(ContactsTest.row(main, "Widget"), R.id.rowContainer);
        System.out.println("TOP " + top(main));
        ExpandableListView l = (ExpandableListView) top(main).getView().findViewById(R.id.lvExpProduct);
        for (int g = 0; g < l.getExpandableListAdapter().getGroupCount(); g++) l.expandGroup(g);
        for (int i = 0; i < l.getAdapter().getCount(); i++) System.out.println("PH " + text(l.getAdapter().getView(i, null, l)).replace("\n", " / "));
    }
}
