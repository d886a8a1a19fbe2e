package com.evvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.android.volley.error.VolleyError;
import com.evvetro.activities.MainActivity;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.services.ApiInvoicesServices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The wall and the fiscal year. */
public class WallTest extends AppTest {

    static final VolleyJSONObjectResponseListener IGNORE = new VolleyJSONObjectResponseListener() {
        public void onError(VolleyError error) { throw new AssertionError(error); }
        public void onSuccess(JSONObject object) { }
    };

    static void invoice(String buyer, String price, String date) throws Exception {
        JSONObject inv = new JSONObject()
                .put("Buyer", new JSONObject().put("CompanyName", buyer))
                .put("Items", new JSONArray().put(new JSONObject().put("Description", "Lavoro").put("Quantity", 1).put("PricePerUnit", price).put("VatRateCode", "IVA22")))
                .put("Currency", "EUR").put("DocumentFormat", "IT").put("IssueDate", date);
        ApiInvoicesServices.getInstance().createInvoice(inv, IGNORE);
        idle();
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void explore() throws Exception {
        MainActivity main = start();
        for (int i = 0; i < 11; i++) invoice("Rossi " + i, "100", "2024-03-0" + (i % 9 + 1) + "T00:00:00");
        main.findViewById(R.id.rlWall).performClick();
        idle();
        ListView list = top(main).getView().findViewById(android.R.id.list);
        System.out.println("COUNT " + list.getCount() + "\n" + text(list));
    }
}
