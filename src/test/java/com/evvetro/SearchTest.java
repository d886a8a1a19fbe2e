package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.evvetro.activities.MainActivity;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.services.ApiReceiptsServices;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Search on tablets: the results replace the list, page by page, and open the entity found. */
@Config(qualifiers = AppTest.TABLET)
public class SearchTest extends AppTest {

    /** Opens the action bar's search field and submits the query; gives the list's row count. */
    private static int search(MainActivity main, String query) {
        View screen = main.getWindow().getDecorView();
        if (find(screen, SearchView.class) == null) click(screen, R.id.search);
        find(screen, SearchView.class).setQuery(query, true);
        idle();
        return list(main).getCount();
    }

    @Test
    public void wallSearchPagesOpensResultsAndItsMenuThenRestoresTheList() throws Exception {
        MainActivity main = start();
        for (int i = 0; i < 20; i++) WallTest.invoice("Bianchi " + i, false, WallTest.YEAR);
        seed(ApiReceiptsServices.getInstance()::create, WallTest.doc("Bianchi R", false, WallTest.YEAR).toString());
        WallTest.invoice("Neri", false, WallTest.YEAR);
        click(main.getWindow().getDecorView(), R.id.rlWall);
        ListView list = list(main);
        assertEquals(20, list.getCount());

        // Invoices first, then the receipt on the second page.
        assertEquals(20, search(main, "bianchi"));
        assertTrue(text(list).contains(main.getString(R.string.lbl_invoice) + " num 1"));
        list.setSelection(19);
        idle();
        assertEquals(21, list.getCount());
        list.setSelection(20);
        idle();
        assertTrue(text(list), text(list).contains(main.getString(R.string.lbl_receipt) + " num 1"));

        // The row menu of an invoice found: "copy" opens a new invoice for the same customer.
        list.setSelection(0);
        idle();
        assertTrue(list.getChildAt(0).findViewById(R.id.imageViewMenu).performClick());
        ListView menu = (ListView) top(main).getView().findViewById(R.id.drawer_list);
        int copy = -1;
        for (int i = 0; i < menu.getCount(); i++) {
            if (main.getString(R.string.copy_invoice).equals(((Map<?, ?>) menu.getItemAtPosition(i)).get("text"))) copy = i;
        }
        menu.performItemClick(null, copy, copy);
        idle();
        assertEquals("InvoiceV2Fragment", top(main).getClass().getSimpleName());
        assertTrue(text(top(main).getView()).contains("Bianchi 19"));
        main.onBackPressed();

        // A tap opens the entity found, fetched by id.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        idle();
        assertEquals("InvoiceV2Fragment", top(main).getClass().getSimpleName());
        assertTrue(text(top(main).getView()).contains("Bianchi 18"));
        main.onBackPressed();

        // A query that matches nothing leaves no rows, not the rows found before.
        assertEquals(0, search(main, "zzz"));
        ((Toolbar) main.findViewById(R.id.action_bar)).collapseActionView();
        idle();
        assertEquals(20, list.getCount());
        assertTrue(text(list).contains("Neri"));
    }

    @Test
    public void archiveSearchFindsTheFilesAndOpensThem() throws Exception {
        MainActivity main = start();
        WallTest.invoice("Gialli", false, WallTest.YEAR);
        openSection(main, MFMenuType.MFMenuTypeStrumentiArchivioDocumenti);
        assertEquals(1, search(main, "invoice_"));
        ListView list = list(main);
        assertTrue(text(list), text(list).contains("Invoice_1.pdf"));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }
}
