/*
 * Tests the banks section end to end through the running MainActivity: creating banks in the
 * tablet editor, moving the default flag between them, deleting, and reading a bank's detail on a
 * phone. The helper invoiceBank links the two areas. It opens a new invoice and reads the bank
 * name its bank dialog starts with, so the tests can check which bank the document editors start
 * from.
 */
package com.evvetro;

import static com.evvetro.ContactsTest.country;
import static com.evvetro.ContactsTest.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Switch;

import com.evvetro.activities.MainActivity;
import com.evvetro.fragments.pages.DocumentApebV2Fragment;
import com.evvetro.fragments.pages.dialogs.DocumentBankDialogFragment;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.services.ApiBanksServices;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Banks: list, phone detail, tablet editor, the default bank that the document editors start from. */
public class BanksTest extends AppTest {

    /**
     * Both banks get the same referent name and email, so the later check of the referent email
     * holds for either bank; only the name, IBAN and default switch differ.
     */
    static void fill(View ed, String name, String iban, boolean isDefault) {
        type(ed, R.id.editTextBankName, name);
        type(ed, R.id.editTextBankIban, iban);
        type(ed, R.id.editTextRefName, "Mario");
        type(ed, R.id.editTextRefEmail, "mario@banca.it");
        ((Switch) ed.findViewById(R.id.switchDefaultBank)).setChecked(isDefault);
    }

    /**
     * A bank counts as default when its list row's text contains the localized default-bank label.
     */
    static boolean isDefault(MainActivity main, String bank) {
        return text(row(main, bank)).contains(main.getString(R.string.lbl_default_bank));
    }

    /** The bank name the bank dialog of a new invoice starts with. */
    static String invoiceBank(MainActivity main) {
        // Leaves the app in a new invoice editor, so a caller that goes on with the banks must
        // reopen their section first.
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        action(main, R.id.action_add);
        Fragment editor = top(main);
        click(child(editor, DocumentApebV2Fragment.class).getView(), R.id.buttonChangeBank1);
        // The name is read from the dialog window's decor view. With no default bank it is "",
        // which the first assertion of the tablet test expects.
        return txt(child(editor, DocumentBankDialogFragment.class).getDialog().getWindow().getDecorView(), R.id.editTextBankName);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletCreatesTwoBanksAndTheDefaultOneStartsTheDocumentBankDialog() {
        MainActivity main = start();
        // Before any bank exists, the invoice bank dialog starts with an empty name.
        assertEquals("", invoiceBank(main));
        openSection(main, MFMenuType.MFMenuTypeAnagraficheBanche);
        action(main, R.id.action_add);
        View ed = top(main).getView();
        type(ed, R.id.editTextBankName, "Banca Uno");
        action(main, R.id.action_create);
        // A name alone is refused with the missing-IBAN toast; the editor stays open, so ed is
        // still the view that fill completes.
        assertEquals(main.getString(R.string.validate_missing_bank_iban), ShadowToast.getTextOfLatestToast());
        fill(ed, "Banca Uno", "IT60X0542811101000000123456", false);
        country(main, ed, R.id.editTextBankCou, "Ital");
        action(main, R.id.action_create);
        action(main, R.id.action_add);
        fill(top(main).getView(), "Banca Due", "IT02L1234512345123456789012", true);
        action(main, R.id.action_create);
        // The second bank is created with its switch on, so its row carries the default label.
        assertTrue(isDefault(main, "Banca Due"));
        assertTrue(text(row(main, "Banca Uno")).contains(name("IT")));

        click(row(main, "Banca Uno"), R.id.rowContainer);
        ed = top(main).getView();
        assertEquals("mario@banca.it", txt(ed, R.id.editTextRefEmail));
        ((Switch) ed.findViewById(R.id.switchDefaultBank)).setChecked(true);
        // The default switch of the first bank is turned on and saved; leaving and returning shows
        // the flag was kept.
        action(main, R.id.action_update);
        leaveAndReturn(main);
        assertTrue(((Switch) ed.findViewById(R.id.switchDefaultBank)).isChecked());
        main.onBackPressed();
        assertTrue(isDefault(main, "Banca Uno"));
        // Making Banca Uno default removes the flag from Banca Due, so after these steps only one
        // row is marked default.
        assertFalse(isDefault(main, "Banca Due"));
        assertEquals("Banca Uno", invoiceBank(main));

        openSection(main, MFMenuType.MFMenuTypeAnagraficheBanche);
        // Row-menu item 0 deletes the bank once the question is confirmed.
        rowMenu(main, "Banca Due", 0);
        confirm();
        assertEquals(1, list(main).getAdapter().getCount());
        click(row(main, "Banca Uno"), R.id.rowContainer);
        actionThenRotate(main, R.id.action_update);
    }

    @Test
    public void phoneShowsTheBankWithItsReferent() {
        MainActivity main = start();
        seed(ApiBanksServices.getInstance()::create, "{Name:'Banca Uno',IBAN:'IT60X0542811101000000123456',"
                + "Address:{Country:'IT'},Contact:{Name:'Mario',TelephoneAndEmail:{Email:'mario@banca.it'}}}");
        openSection(main, MFMenuType.MFMenuTypeAnagraficheBanche);
        String s = ContactsTest.details(main, "Banca Uno");
        // Each checked value ends with a newline, so the IBAN and email must each end a detail row
        // rather than appear inside a longer one.
        assertTrue(s, s.contains("IT60X0542811101000000123456\n") && s.contains(name("IT")) && s.contains("mario@banca.it\n"));
    }
}
