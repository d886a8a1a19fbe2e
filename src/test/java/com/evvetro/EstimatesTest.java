/*
 * Tests estimates: list, phone detail and a tablet editor where the total is split into
 * instalments. The flow goes from the editor's expiry button to the DocumentInstalmentsFragment,
 * whose child pages each hold one amount and due date. instalments finds that fragment, instalment
 * fills one page, and amounts reads all pages back. These let the tests check how amounts are
 * split and rebalanced when the total changes. A second test checks the list's
 * confirmed/unconfirmed status filter and the green marker of a confirmed row.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Switch;

import com.evvetro.activities.MainActivity;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.fragments.pages.dialogs.DocumentDestinationFragment;
import com.evvetro.fragments.pages.dialogs.DocumentInstalmentsFragment;
import com.evvetro.fragments.phone.EstimatePhoneFragment;
import com.evvetro.models.app.MenuElement.MFMenuType;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Estimates: list, phone detail, and the tablet editor with payments and instalments. */
public class EstimatesTest extends IssuedDocsTest {
    String kind() {
        return "estimate";
    }

    MFMenuType section() {
        return MFMenuType.MFMenuTypeDocumentiEmessiPreventivi;
    }

    Class<? extends Fragment> phoneDetail() {
        return EstimatePhoneFragment.class;
    }

    boolean listHasPaidFilter() {
        return false;
    }

    static DocumentInstalmentsFragment instalments(MainActivity main) {
        // Searches the activity's fragments, not the editor's, for the instalments screen. It
        // fails the test with an AssertionError if none is shown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DocumentInstalmentsFragment) return (DocumentInstalmentsFragment) f;
        }
        throw new AssertionError("no instalments");
    }

    /** Sets an instalment page's amount (typed as cents) and its due date through the date picker. */
    static void instalment(Fragment page, String cents, LocalDate due) {
        View v = page.getView();
        // The amount is typed as cents, so "20000" means 200.00. A null amount keeps whatever the
        // page already holds.
        if (cents != null) type(v, R.id.editTextDiagAmount, cents);
        click(v, R.id.editTextDiagDueDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so a LocalDate month of 3 is passed as 2.
        picker.updateDate(due.getYear(), due.getMonthValue() - 1, due.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK and running pending work puts the chosen date into the page before the next
        // step.
        idle();
    }

    static String amounts(DocumentInstalmentsFragment d) {
        String out = "";
        // Joins each page's amount followed by ";" in the child manager's order, so one page
        // holding 274.60 gives that amount plus ";".
        for (Fragment page : d.getChildFragmentManager().getFragments()) out += txt(page.getView(), R.id.editTextDiagAmount) + ";";
        return out;
    }

    /**
     * Tablet: a new estimate gets the next number; two rows show the totals the API computes; the
     * amount is split into two instalments with their due dates, the destination comes from its
     * dialog and the estimate is confirmed; saved, the list shows it; reopened it shows what was
     * saved, and with a third row the last instalment takes the difference; deleted after the
     * question, the list drops it.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void tabletCreateEditDelete() throws Exception {
        MainActivity main = startWithData();
        openSection(main, section());
        MFBaseListFragment list = top(main);
        assertEquals(0, count(list));
        Fragment editor = openNew(main);
        View e = editor.getView();
        assertEquals("1", txt(e, R.id.textViewCode));
        DeliverynotesTest.fill(main, editor);
        // Same two rows as the delivery-note test: 180 at 1.22 is 219.6, plus 55 gives 274.6.
        assertEquals(eur(274.6), txt(e, R.id.textViewTotals));
        click(e, R.id.buttonChangeExpDate);
        DocumentInstalmentsFragment inst = instalments(main);
        // Before any split there is one instalment holding the whole total.
        assertEquals(eur(274.6) + ";", amounts(inst));
        click(inst.getView(), R.id.diagbuttonadd);
        LocalDate day = LocalDate.now();
        instalment(inst.getChildFragmentManager().getFragments().get(0), "20000", day.plusDays(30));
        // 200.00 plus 74.60 equals the total 274.60, so saving the split is accepted and the
        // editor shows the multiple-payments label.
        instalment(inst.getChildFragmentManager().getFragments().get(1), "7460", day.plusDays(60));
        click(inst.getView(), R.id.topbarsave);
        assertEquals(main.getString(R.string.lbl_multiple_payments), txt(e, R.id.editTextExpirationDate));
        click(e, R.id.buttonChangeDestination);
        View d = dialog(main, DocumentDestinationFragment.class);
        type(d, R.id.editTextIndDestNome, "Magazzino Rossi");
        confirm();
        ((Switch) e.findViewById(R.id.switchConfirmed)).setChecked(true);
        click(e, R.id.textViewSave);
        assertSame(list, top(main));
        assertEquals(1, count(list));
        String shown = row(list, 0);
        assertTrue(shown, shown.contains("Rossi Srl") && shown.contains(" 1") && shown.contains(eur(274.6)));

        tapRow(list, 0);
        editor = top(main);
        e = editor.getView();
        assertEquals("Magazzino Rossi", txt(e, R.id.textViewDestination));
        assertEquals(main.getString(R.string.lbl_multiple_payments), txt(e, R.id.editTextExpirationDate));
        assertTrue(((Switch) e.findViewById(R.id.switchConfirmed)).isChecked());
        addRow(editor, "Imballo", "10", "1", "", 0);
        // The extra row of 10 at 1.22 adds 12.2: 274.6 + 12.2 = 286.8.
        assertEquals(eur(286.8), txt(e, R.id.textViewTotals));
        click(e, R.id.buttonChangeExpDate);
        inst = instalments(main);
        // The first instalment keeps its 200, and the last takes the rest: 286.8 - 200 = 86.8.
        assertEquals(eur(200) + ";" + eur(86.8) + ";", amounts(inst));
        click(inst.getView(), R.id.topbarsave);
        savedThenDeleted(main, list, e);
    }

    /** Tablet list: the status filter asks for the confirmed or the unconfirmed estimates. */
    @Test
    @Config(qualifiers = TABLET)
    public void confirmedFilter() throws Exception {
        MainActivity main = startWithData();
        LocalDate today = LocalDate.now();
        // Seeds an unconfirmed estimate, the one the filter later shows as Rossi Srl, next to a
        // confirmed one for Verdi Snc.
        doc(today, today.plusDays(30), false);
        seed(kind(), "{Buyer:{CompanyName:'Verdi Snc'},Confirmed:true,AccountingDate:'" + today + "T09:00:00'}");
        openSection(main, section());
        MFBaseListFragment list = top(main);
        assertEquals(2, count(list));
        // Spinner position 1 keeps only confirmed estimates, 2 only unconfirmed ones, and 0 shows
        // both again.
        select(list.getView(), R.id.spinnerStatus, 1);
        assertEquals(1, count(list));
        assertTrue(row(list, 0).contains("Verdi Snc"));
        // Builds row 0's view from the adapter to read its marker bar; for the confirmed estimate
        // its background must be the green color.
        View bar = list.getListView().getAdapter().getView(0, null, list.getListView()).findViewById(R.id.verticalViewDefault);
        assertEquals(main.getResources().getColor(R.color.green), ((ColorDrawable) bar.getBackground()).getColor());
        select(list.getView(), R.id.spinnerStatus, 2);
        assertEquals(1, count(list));
        assertTrue(row(list, 0).contains("Rossi Srl"));
        select(list.getView(), R.id.spinnerStatus, 0);
        assertEquals(2, count(list));
    }
}
