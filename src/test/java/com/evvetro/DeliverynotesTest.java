package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.evvetro.activities.MainActivity;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.fragments.pages.dialogs.DocumentDestinationFragment;
import com.evvetro.fragments.phone.DeliverynotePhoneFragment;
import com.evvetro.models.app.MenuElement.MFMenuType;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Delivery notes: list, phone detail, and the tablet editor with its transport details page. */
public class DeliverynotesTest extends IssuedDocsTest {
    String kind() {
        return "deliverynote";
    }

    MFMenuType section() {
        return MFMenuType.MFMenuTypeDocumentiEmessiDTT;
    }

    Class<? extends Fragment> phoneDetail() {
        return DeliverynotePhoneFragment.class;
    }

    boolean listHasPaidFilter() {
        return false;
    }

    /** A note of last year gives the carrier and delivery method the autocompletes offer. */
    MainActivity startWithNotes() throws Exception {
        MainActivity main = startWithData();
        seed(kind(), "{Buyer:{CompanyName:'Verdi Snc'},Carrier:'BRT Corriere',DeliveryMethod:'Vettore',NumberOfParcels:1,"
                + "AccountingDate:'" + LocalDate.now().minusYears(1) + "T10:00:00'}");
        return main;
    }

    /** The editor with the customer and two rows, one from the product autocomplete. */
    static void fill(MainActivity main, Fragment editor) throws Exception {
        customer(main, editor.getView(), "ross");
        View h = child(editor, DocumentListV2Fragment.class).getHeaderContainer();
        pick((AutoCompleteTextView) h.findViewById(R.id.editTextDesc), "consu");
        addRow(editor, "Consulenza", null, "2", "10", 0);
        addRow(editor, "Trasporto", "50", "1", "", 1);
    }

    /**
     * Tablet: a new note gets the next number; two rows show the totals the API computes; the
     * transport details take the carrier and the delivery method from their autocompletes, the
     * destination comes from its dialog; saved, the list shows it; reopened it shows what was saved,
     * edited with a third row the list shows the new total; deleted after the question, the list
     * drops it.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletCreateEditDelete() throws Exception {
        MainActivity main = startWithNotes();
        openSection(main, section());
        MFBaseListFragment list = top(main);
        assertEquals(0, count(list));
        Fragment editor = openNew(main);
        View e = editor.getView();
        assertEquals("1", txt(e, R.id.textViewCode));
        fill(main, editor);
        assertEquals(eur(180 * 1.22 + 55), txt(e, R.id.textViewTotals));
        type(e, R.id.editTextNumItems, "2");
        pick((AutoCompleteTextView) e.findViewById(R.id.editTextTransporter), "brt");
        pick((AutoCompleteTextView) e.findViewById(R.id.editTextMode), "vett");
        click(e, R.id.buttonChangeDestination);
        View d = dialog(main, DocumentDestinationFragment.class);
        type(d, R.id.editTextIndDestNome, "Magazzino Rossi");
        type(d, R.id.editTextIndDestAddress, "Via Po 3");
        confirm();
        assertEquals("Magazzino Rossi", txt(e, R.id.textViewDestination));
        click(e, R.id.textViewSave);
        assertSame(list, top(main));
        assertEquals(1, count(list));
        String shown = row(list, 0);
        assertTrue(shown, shown.contains("Rossi Srl") && shown.contains(" 1") && shown.contains(eur(274.6)));

        tapRow(list, 0);
        editor = top(main);
        e = editor.getView();
        assertEquals("Magazzino Rossi", txt(e, R.id.textViewDestination));
        assertEquals("BRT Corriere", txt(e, R.id.editTextTransporter));
        assertEquals("Vettore", txt(e, R.id.editTextMode));
        assertEquals("2", txt(e, R.id.editTextNumItems));
        addRow(editor, "Imballo", "10", "1", "", 0);
        assertEquals(eur(286.8), txt(e, R.id.textViewTotals));
        savedThenDeleted(main, list, e);
    }

    /**
     * Tablet: the editor's own check stops a save without the number of parcels; a number of
     * parcels the API can't read comes back as an error that is shown, the editor staying open.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletChecksAndApiError() throws Exception {
        MainActivity main = startWithData();
        openSection(main, section());
        MFBaseListFragment list = top(main);
        Fragment editor = openNew(main);
        View e = editor.getView();
        fill(main, editor);
        click(e, R.id.textViewSave);
        assertEquals("E' necessario inserire il numero di colli", ShadowToast.getTextOfLatestToast());
        assertSame(editor, top(main));
        type(e, R.id.editTextNumItems, "due");
        saveRefused(main, editor, R.string.create_error);
        assertEquals(0, count(list));
        // saved, and the screen turned before the answer
        type(e, R.id.editTextNumItems, "2");
        assertTrue(e.findViewById(R.id.textViewSave).performClick());
        main.recreate();
        idle();
    }
}
