/*
 * Runs the shared issued-document tests against receipts and adds a tablet test for the bank,
 * instalment and exchange pages. After the save the receipt read back from the list must keep the
 * second seeded bank, two paid instalments, and the currency and rate chosen on the exchange page.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.evvetro.activities.MainActivity;
import com.evvetro.fragments.pages.DocumentApebV2Fragment;
import com.evvetro.fragments.phone.ReceiptPhoneFragment;
import com.evvetro.models.platform.MFReceipt;
import com.evvetro.models.app.MenuElement.MFMenuType;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Receipts: list, phone detail, and the tablet editor. */
public class ReceiptsTest extends IssuedDocsTest {
    String kind() {
        return "receipt";
    }

    MFMenuType section() {
        return MFMenuType.MFMenuTypeDocumentiEmessiRicevute;
    }

    Class<? extends Fragment> phoneDetail() {
        return ReceiptPhoneFragment.class;
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletBankInstalmentsAndExchange() throws Exception {
        MainActivity main = startWithData();
        bankSeeds();
        Fragment editor = newDocument(main);
        bankAndInstalments(main, editor);
        View a = child(editor, DocumentApebV2Fragment.class).getView();
        // Position 1 of the exchange spinner is USD, which fills in the rate on its own.
        select(a, R.id.spinnerExchangeCurrency, 1);
        // The spinner's item is the currency code as a string.
        assertEquals("USD", ((android.widget.Spinner) a.findViewById(R.id.spinnerExchangeCurrency)).getSelectedItem());
        assertEquals("1.085", txt(a, R.id.editTextExchangeRate));
        MFReceipt r = saved(main, editor);
        assertTrue(r.getPaymentsData().getPaid());
        assertEquals(2, r.getPaymentsData().getInstalments().size());
        assertEquals("Banca Due", r.getSeller().getBank().getName());
        assertEquals("USD", r.getExchangeCurrency().getCode());
        // The rate is compared as a double with a tiny tolerance, so it must be stored exactly as
        // shown.
        assertEquals(1.085, r.getExchangeRate(), 1e-9);
    }
}
