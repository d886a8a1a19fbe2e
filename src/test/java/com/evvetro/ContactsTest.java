/*
 * Tests the contacts (customers) section: creating, editing and deleting in the tablet editor with
 * its VAT number, fiscal code and name checks, the actions of a row's menu, and the phone detail.
 * Its static helpers also serve other tests. country picks a country through the picker dialog,
 * name gives the country name a row should show, and details returns the text of a phone detail.
 * create drives the tablet editor through add, company, optional country and VAT number, then
 * create. It returns the editor view so a refused save can be corrected in place.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.countrypicker.CountryPicker;
import com.evvetro.activities.MainActivity;
import com.evvetro.fragments.tablet.ContactFragment;
import com.evvetro.fragments.tablet.DeliveryNoteV2Fragment;
import com.evvetro.fragments.tablet.EstimateFragment;
import com.evvetro.fragments.tablet.InvoiceV2Fragment;
import com.evvetro.fragments.tablet.ReceiptV2Fragment;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.services.ApiContactsServices;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Contacts: list, phone detail, tablet editor with the VAT number and fiscal code checks, row menu. */
public class ContactsTest extends AppTest {

    /** Picks a country through the field's picker dialog. */
    static void country(MainActivity main, View root, int id, String search) {
        // The picker is found by its fragment tag, the class name, after the click shows it. Child
        // 0 is the search field and child 1 the filtered list. Position 0 is taken, so the search
        // text must leave the wanted country first, as "Ital" does for Italy.
        click(root, id);
        ViewGroup picker = (ViewGroup) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(CountryPicker.class.getName())).getView();
        ((EditText) picker.getChildAt(0)).setText(search);
        ((ListView) picker.getChildAt(1)).performItemClick(null, 0, 0);
        // Runs pending work before returning, so the picked country is in the field when the
        // caller reads or saves it.
        idle();
    }

    static String name(String code) {
        // Builds a Locale with no language and the given country code, giving the country name in
        // the default locale, e.g. "IT" gives "Italy" in an English locale. The tests compare
        // against this instead of fixed names.
        return new Locale("", code).getDisplayCountry();
    }

    /** Creates a contact through the tablet editor. */
    static View create(MainActivity main, String company, String country, String vat) {
        // A null country skips the picker and leaves the field empty. The view is returned even
        // when create is refused, so the caller can fix a field and press create again.
        action(main, R.id.action_add);
        View ed = top(main).getView();
        type(ed, R.id.editTextIndAmmNome, company);
        if (country != null) country(main, ed, R.id.editTextIndAmmCou, country);
        type(ed, R.id.editTextPiva, vat);
        action(main, R.id.action_create);
        return ed;
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletCreatesEditsAndDeletesContactsOfTwoCountries() {
        MainActivity main = start();
        openSection(main, MFMenuType.MFMenuTypeAnagraficheClienti);
        View ed = create(main, "Alfa Srl", "Ital", "01234567890");
        // The first VAT number is refused with a toast, and the editor stays on top so the same
        // view can be corrected.
        assertEquals("VAT Code not valid", ShadowToast.getTextOfLatestToast());
        assertTrue(top(main) instanceof ContactFragment);
        type(ed, R.id.editTextPiva, "01234567897");
        action(main, R.id.action_create);
        create(main, "Beta GmbH", "Germ", "DE123456789");
        // Each row shows the name of the country picked for it.
        assertTrue(text(row(main, "Alfa Srl")).contains(name("IT")));
        assertTrue(text(row(main, "Beta GmbH")).contains(name("DE")));

        click(row(main, "Alfa Srl"), R.id.rowContainer);
        ed = top(main).getView();
        assertEquals("01234567897", txt(ed, R.id.editTextPiva));
        assertEquals(name("IT"), txt(ed, R.id.editTextIndAmmCou));
        type(ed, R.id.editTextIndAmmNome, "Alfa Due Srl");
        action(main, R.id.action_update);
        leaveAndReturn(main);
        // The renamed company survives leaving and returning, so the update was stored, not just
        // kept in the field.
        assertEquals("Alfa Due Srl", txt(ed, R.id.editTextIndAmmNome));
        main.onBackPressed();
        click(row(main, "Alfa Due Srl"), R.id.rowContainer);
        action(main, R.id.action_delete);
        confirm();
        // After the confirmed delete only Beta GmbH is left.
        assertEquals(1, list(main).getAdapter().getCount());
        assertTrue(text(row(main, "Beta GmbH")).contains("Beta"));
        click(row(main, "Beta GmbH"), R.id.rowContainer);
        actionThenRotate(main, R.id.action_update);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void emptyNameIsStoppedAndTheFiscalCodeIsChecked() {
        MainActivity main = start();
        openSection(main, MFMenuType.MFMenuTypeAnagraficheClienti);
        // Empty name, no country and empty VAT: the missing-name check fires first.
        View ed = create(main, "", null, "");
        assertEquals(main.getString(R.string.validate_missing_customer_name), ShadowToast.getTextOfLatestToast());
        type(ed, R.id.editTextIndAmmNome, "Gamma Spa");
        country(main, ed, R.id.editTextIndAmmCou, "Ital");
        type(ed, R.id.editTextCf, "RSSMRA80A01H501A");
        action(main, R.id.action_create);
        // The fiscal code is checked only on create. The first code is refused with a toast, and
        // after correcting it in the same editor the contact is saved as the only row.
        assertEquals("Fiscal Code not valid", ShadowToast.getTextOfLatestToast());
        type(ed, R.id.editTextCf, "RSSMRA80A01H501U");
        action(main, R.id.action_create);
        assertEquals(1, list(main).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void rowMenuOpensTheEditorsForTheContactSendsMailAndDeletes() {
        MainActivity main = start();
        openSection(main, MFMenuType.MFMenuTypeAnagraficheClienti);
        action(main, R.id.action_add);
        View ed = top(main).getView();
        type(ed, R.id.editTextIndAmmNome, "Delta Spa");
        type(ed, R.id.editTextRefEmail, "delta@example.com");
        action(main, R.id.action_create);

        // The array order matches row-menu items 0 to 3. Each must open that editor with the
        // contact as customer, and back returns to the list before the next item.
        Class<?>[] editors = {InvoiceV2Fragment.class, ReceiptV2Fragment.class, DeliveryNoteV2Fragment.class, EstimateFragment.class};
        for (int i = 0; i < editors.length; i++) {
            rowMenu(main, "Delta Spa", i);
            assertEquals(editors[i], top(main).getClass());
            assertEquals("Delta Spa", txt(top(main).getView(), R.id.textViewCliente));
            main.onBackPressed();
        }
        // Item 4 starts a send-to intent whose data's scheme-specific part is the contact's email.
        rowMenu(main, "Delta Spa", 4);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("delta@example.com", mail.getData().getSchemeSpecificPart());
        // Item 5 deletes after the question, leaving the list empty.
        rowMenu(main, "Delta Spa", 5);
        confirm();
        assertEquals(0, list(main).getAdapter().getCount());
    }

    @Test
    public void phoneShowsContactsWithCountryNamesWithAndWithoutBank() {
        MainActivity main = start();
        // Seeded through the app's service: one contact has a city but no bank, the other has a
        // bank with an IBAN.
        seed(ApiContactsServices.getInstance()::createContact, "{CompanyName:'Epsilon Sarl',LegalAddress:{City:'Lyon',Country:'FR'}}");
        seed(ApiContactsServices.getInstance()::createContact, "{CompanyName:'Zeta AG',LegalAddress:{Country:'CH'},"
                + "Bank:{Name:'Banca Zeta',IBAN:'CH9300762011623852957',Address:{Country:'CH'}}}");
        openSection(main, MFMenuType.MFMenuTypeAnagraficheClienti);
        // The expected text runs from the city straight to the province and country labels and
        // then the country name, rows joined by newlines.
        assertTrue(details(main, "Epsilon Sarl").contains("Lyon\n" + main.getString(R.string.lbl_prov) + "\n" + main.getString(R.string.lbl_country) + "\n" + name("FR")));
        main.onBackPressed();
        assertTrue(details(main, "Zeta AG").contains("CH9300762011623852957"));
    }

    /** Taps the row on a phone and gives the texts of the rows of every group of the detail. */
    static String details(MainActivity main, String row) {
        // Opens the row's detail and returns the row texts of all its groups; the detail stays on
        // top, so callers press back before the next row.
        click(row(main, row), R.id.rowContainer);
        return groupRows(top(main).getView());
    }
}
