package com.evvetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.evvetro.activities.MainActivity;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.services.ApiInvoicesServices;
import com.android.volley.error.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class FilesTest extends AppTest {

    @Test
    public void phone() throws Exception {
        MainActivity main = start();
        ApiInvoicesServices.getInstance().createInvoice(new JSONObject("{Buyer:{CompanyName:'Alfa'},Items:[{Description:'x',Quantity:1,PricePerUnit:10,VatRateCode:'IVA22'}]}"), new VolleyJSONObjectResponseListener() {
            public void onSuccess(JSONObject o) { System.out.println("CREATED " + o); }
            public void onError(VolleyError e) { System.out.println("ERR " + e); }
        });
        idle();
        openSection(main, MFMenuType.MFMenuTypeStrumentiArchivioDocumenti);
        System.out.println("TOP " + top(main));
        View r = ContactsTest.row(main, "pdf");
        System.out.println("ROW " + text(r).replace("\n", " / "));
        click(r, R.id.rowContainer);
        Intent i = shadowOf(main).getNextStartedActivity();
        System.out.println("INTENT " + i + " TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("FILES " + java.util.Arrays.toString(com.evvetro.helpers.FileSystemHelper.getInstance().getFilesFolder().listFiles()));
    }
}
