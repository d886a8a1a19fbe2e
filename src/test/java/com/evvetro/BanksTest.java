package com.evvetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Switch;

import com.evvetro.activities.MainActivity;
import com.evvetro.models.app.MenuElement.MFMenuType;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class BanksTest extends AppTest {

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tablet() {
        MainActivity main = start();
        openSection(main, MFMenuType.MFMenuTypeAnagraficheBanche);
        click(main.getWindow().getDecorView(), R.id.action_add);
        View ed = top(main).getView();
        type(ed, R.id.editTextBankName, "Banca Uno");
        type(ed, R.id.editTextBankIban, "IT60X0542811101000000123456");
        type(ed, R.id.editTextRefName, "Mario");
        type(ed, R.id.editTextRefEmail, "mario@uno.it");
        ContactsTest.country(main, ed, R.id.editTextBankCou, "Ital");
        click(main.getWindow().getDecorView(), R.id.action_create);
        click(main.getWindow().getDecorView(), R.id.action_add);
        ed = top(main).getView();
        type(ed, R.id.editTextBankName, "Banca Due");
        type(ed, R.id.editTextBankIban, "IT02L1234512345123456789012");
        ((Switch) ed.findViewById(R.id.switchDefaultBank)).setChecked(true);
        click(main.getWindow().getDecorView(), R.id.action_create);
        System.out.println("ROW " + text(ContactsTest.row(main, "Uno")).replace("\n", " / "));
        System.out.println("ROW " + text(ContactsTest.row(main, "Due")).replace("\n", " / "));
        click(ContactsTest.row(main, "Uno"), R.id.rowContainer);
        ed = top(main).getView();
        System.out.println("ED " + text(ed).replace("\n", " / "));
        main.onBackPressed();
        idle();
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        click(main.getWindow().getDecorView(), R.id.action_add);
        System.out.println("TOP " + top(main));
        System.out.println("SCREEN " + text(top(main).getView()).replace("\n", " / "));
    }

    @Test
    public void phone() {
        MainActivity main = start();
        openSection(main, MFMenuType.MFMenuTypeAnagraficheBanche);
        main.openNew(MFMenuType.MFMenuTypeAnagraficheBanche);
        idle();
        View ed = top(main).getView();
        type(ed, R.id.editTextBankName, "Banca Uno");
        type(ed, R.id.editTextBankIban, "IT60X0542811101000000123456");
        type(ed, R.id.editTextRefName, "Mario");
        type(ed, R.id.editTextRefEmail, "mario@uno.it");
        ((com.evvetro.fragments.tablet.BankFragment) top(main)).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_create));
        idle();
        click(ContactsTest.row(main, "Uno"), R.id.rowContainer);
        System.out.println("TOP " + top(main));
        ExpandableListView l = (ExpandableListView) top(main).getView().findViewById(R.id.lvExpBank);
        for (int g = 0; g < l.getExpandableListAdapter().getGroupCount(); g++) l.expandGroup(g);
        for (int i = 0; i < l.getAdapter().getCount(); i++) System.out.println("PH " + text(l.getAdapter().getView(i, null, l)).replace("\n", " / "));
    }
}
