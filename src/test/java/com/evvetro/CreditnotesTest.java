/*
 * Runs the issued-document tests for credit notes, supplying the document kind, the menu section,
 * the phone detail fragment and two flags set to false for the list's add action and paid filter.
 * It adds one tablet test. That test fills the customer and destination dialogs, adds a row,
 * saves, and checks where each entered value lands in the saved MFCreditnote.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.evvetro.activities.MainActivity;
import com.evvetro.fragments.pages.dialogs.DocumentCustomerFragment;
import com.evvetro.fragments.pages.dialogs.DocumentDestinationFragment;
import com.evvetro.fragments.phone.CreditnotePhoneFragment;
import com.evvetro.models.platform.MFCreditnote;
import com.evvetro.models.app.MenuElement.MFMenuType;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Credit notes: list, phone detail, and the tablet editor. */
public class CreditnotesTest extends IssuedDocsTest {
    String kind() {
        return "creditnote";
    }

    MFMenuType section() {
        return MFMenuType.MFMenuTypeDocumentiEmessiNoteDiCredito;
    }

    Class<? extends Fragment> phoneDetail() {
        return CreditnotePhoneFragment.class;
    }

    boolean listHasAdd() {
        // The credit-note list is expected to have no add action.
        return false;
    }

    boolean listHasPaidFilter() {
        return false;
    }

    /** Tablet: Save is shown; a customer typed in its dialog and a destination in the other reach the saved document. */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletCustomerAndDestinationDialogs() throws Exception {
        MainActivity main = startWithData();
        openSection(main, section());
        Fragment editor = openNew(main);
        View e = editor.getView();
        // The customer dialog is opened from the editor's customer area, and confirming copies its
        // name into the editor.
        click(e, R.id.llCustomer);
        View c = dialog(main, DocumentCustomerFragment.class);
        type(c, R.id.editTextIndAmmNome, "Bianchi Snc");
        type(c, R.id.editTextIndAmmAddress, "Corso Italia 5");
        type(c, R.id.editTextIndAmmMun, "Torino");
        confirm();
        assertEquals("Bianchi Snc", txt(e, R.id.textViewCliente));
        click(e, R.id.llDestination);
        View d = dialog(main, DocumentDestinationFragment.class);
        type(d, R.id.editTextIndDestNome, "Magazzino Bianchi");
        type(d, R.id.editTextIndDestAddress, "Via Po 9");
        confirm();
        assertEquals("Magazzino Bianchi", txt(e, R.id.textViewDestination));
        // One row is added so the document has an item before saving.
        addRow(editor, "Reso", "40", "1", "", 0);
        assertTrue(e.findViewById(R.id.textViewSave).isShown());
        // Reads back the document the editor saved, so the checks below see the stored buyer.
        MFCreditnote n = saved(main, editor);
        assertEquals("Bianchi Snc", n.getBuyer().getCompanyName());
        // The customer's town is stored as the buyer's legal-address city.
        assertEquals("Torino", n.getBuyer().getLegalAddress().getCity());
        assertEquals("Magazzino Bianchi", n.getBuyer().getWorkCompanyName());
        // The destination is stored on the buyer as well: its name as work company name and its
        // address as work-address street.
        assertEquals("Via Po 9", n.getBuyer().getWorkAddress().getStreet());
    }
}
