/*
 * Runs the shared issued-document tests against proformas and adds a tablet test for the bank and
 * instalment pages. The proforma is saved and read back from the list, and the test checks that
 * the seller's bank and two paid instalments are kept.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.evvetro.activities.MainActivity;
import com.evvetro.fragments.phone.ProformaPhoneFragment;
import com.evvetro.models.platform.MFProforma;
import com.evvetro.models.app.MenuElement.MFMenuType;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Proformas: list, phone detail, and the tablet editor. */
public class ProformasTest extends IssuedDocsTest {
    String kind() {
        return "proforma";
    }

    MFMenuType section() {
        return MFMenuType.MFMenuTypeDocumentiEmessiProforma;
    }

    Class<? extends Fragment> phoneDetail() {
        return ProformaPhoneFragment.class;
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletBankAndInstalments() throws Exception {
        MainActivity main = startWithData();
        bankSeeds();
        Fragment editor = newDocument(main);
        // Two rates both marked paid make the whole payment data paid.
        bankAndInstalments(main, editor);
        // The list shows only this proforma, so the first row is the one saved.
        MFProforma p = saved(main, editor);
        assertTrue(p.getPaymentsData().getPaid());
        assertEquals(2, p.getPaymentsData().getInstalments().size());
        assertEquals("Banca Due", p.getSeller().getBank().getName());
    }
}
