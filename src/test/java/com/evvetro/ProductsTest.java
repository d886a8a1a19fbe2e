/*
 * Tests the product records end to end: creation with its validation messages, edit, delete, the
 * phone detail, and the product autocomplete in the document editors. The tablet test creates two
 * products and edits and deletes one. It then checks that the invoice editor's description
 * autocomplete offers the one left, so the product and invoice sections share what the API holds.
 */
package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.evvetro.activities.MainActivity;
import com.evvetro.fragments.pages.DocumentListV2Fragment;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.models.platform.MFProduct;
import com.evvetro.services.ApiProductsServices;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Products: list, phone detail, tablet editor, and the document editors' product autocomplete. */
public class ProductsTest extends AppTest {

    /**
     * Fills every field of the product editor, always with quantity 1 and unit "pz". The VAT is
     * chosen by spinner position, so the position must match the order of the user's rates.
     */
    static void fill(View ed, String code, String description, String price, String discount, int vat) {
        type(ed, R.id.editTextDatiProdCode, code);
        type(ed, R.id.editTextDatiProdTesto, description);
        type(ed, R.id.editTextDatiProdPrezzo, price);
        type(ed, R.id.editTextDatiProdQta, "1");
        type(ed, R.id.editTextDatiProdSconto, discount);
        type(ed, R.id.editTextDatiProdUnita, "pz");
        ((Spinner) ed.findViewById(R.id.spinnerVat)).setSelection(vat);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletCreatesEditsAndDeletesProductsOfferedByTheDocumentEditors() throws Exception {
        MainActivity main = start();
        openSection(main, MFMenuType.MFMenuTypeAnagraficheProdotti);
        action(main, R.id.action_add);
        View ed = top(main).getView();
        type(ed, R.id.editTextDatiProdPrezzo, "12.5");
        // Only the price is set, so the create is refused for the missing description.
        action(main, R.id.action_create);
        assertEquals(main.getString(R.string.validate_missing_product_description), ShadowToast.getTextOfLatestToast());
        fill(ed, "W1", "Widget", "12.5", "5", 1);
        // A lone "." is not a number, so the quantity check refuses the create even though the
        // other fields are now valid.
        type(ed, R.id.editTextDatiProdQta, ".");
        action(main, R.id.action_create);
        assertEquals(main.getString(R.string.validate_wrong_product_quantity), ShadowToast.getTextOfLatestToast());
        type(ed, R.id.editTextDatiProdQta, "1");
        action(main, R.id.action_create);
        // The first create succeeded, so the "+" opens a second empty editor for the product kept
        // to the end.
        action(main, R.id.action_add);
        fill(top(main).getView(), "C1", "Consulenza", "100", "0", 0);
        action(main, R.id.action_create);
        assertTrue(text(row(main, "Widget")).contains("W1"));

        click(row(main, "Widget"), R.id.rowContainer);
        ed = top(main).getView();
        // The discount typed as "5" comes back as the float text "5.0".
        assertEquals("5.0", txt(ed, R.id.editTextDatiProdSconto));
        // Spinner position 1 was stored as the IVA10 rate code.
        assertEquals("IVA10", ((com.evvetro.widgets.VatSpinner) ed.findViewById(R.id.spinnerVat)).getVatRate().getCode());
        type(ed, R.id.editTextDatiProdTesto, "Widget grande");
        action(main, R.id.action_update);
        leaveAndReturn(main);
        // The edited description survives leaving and returning to the editor.
        assertEquals("Widget grande", txt(ed, R.id.editTextDatiProdTesto));
        main.onBackPressed();
        click(row(main, "Widget grande"), R.id.rowContainer);
        action(main, R.id.action_delete);
        // Only the second product remains after the delete.
        assertEquals(1, list(main).getAdapter().getCount());

        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        action(main, R.id.action_add);
        AutoCompleteTextView desc = (AutoCompleteTextView) child(top(main), DocumentListV2Fragment.class).getHeaderContainer().findViewById(R.id.editTextDesc);
        // The invoice editor's autocomplete finds the remaining product by a prefix of its
        // description.
        assertEquals("C1", ((MFProduct) suggestions(desc, "consu").getItem(0)).getCode());
        openSection(main, MFMenuType.MFMenuTypeAnagraficheProdotti);
        click(row(main, "Consulenza"), R.id.rowContainer);
        actionThenRotate(main, R.id.action_update);
    }

    @Test
    public void phoneShowsTheProductWithItsVatRate() {
        MainActivity main = start();
        // Seeds the product through the products service's create call instead of the editor.
        seed(ApiProductsServices.getInstance()::create, "{Code:'W1',Description:'Widget',PricePerUnit:12.5,"
                + "DefaultQuantity:1,DefaultDiscountRate:5,Units:'pz',VatRateCode:'IVA10',Currency:'EUR'}");
        openSection(main, MFMenuType.MFMenuTypeAnagraficheProdotti);
        String s = ContactsTest.details(main, "Widget");
        // The VAT appears as its rate, 10.0, on the line after the VAT label, not as its code.
        assertTrue(s, s.contains("W1\n") && s.contains("pz\n") && s.contains("5.0\n") && s.contains(main.getString(R.string.vat) + "\n10.0\n"));
    }
}
