package com.evvetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.android.volley.error.VolleyError;
import com.evvetro.activities.MainActivity;
import com.evvetro.basecomponents.MFBaseListFragment;
import com.evvetro.listeners.VolleyJSONObjectResponseListener;
import com.evvetro.models.app.MenuElement.MFMenuType;
import com.evvetro.services.ApiInvoicesServices;
import com.evvetro.services.ApiEstimatesServices;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class RowActionsTest extends AppTest {
    static final String TODAY = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date());
    static final String INV = "{'Seller':{'CompanyName':'Io Srl'},'Buyer':{'CompanyName':'Verdi Spa'},'AccountingDate':'" + TODAY + "','PaymentsData':{'Instalments':[{'Amount':219.6,'DueDate':'" + TODAY + "'}]},'DocumentFormat':'IT_FPR','FatturaPA':{'DatiTrasmissione':{'CodiceDestinatario':'ABC1234'}},"
            + "'Items':[{'Description':'Sedia','Quantity':2,'PricePerUnit':40,'VatRateCode':'IVA22'},{'Description':'Tavolo','Quantity':1,'PricePerUnit':100,'VatRateCode':'IVA22'}]}";

    static JSONObject seed(java.util.function.BiConsumer<JSONObject, VolleyJSONObjectResponseListener> create, String json) {
        final JSONObject[] out = {null};
        try {
            create.accept(new JSONObject(json), new VolleyJSONObjectResponseListener() {
                public void onSuccess(JSONObject o) { out[0] = o.optJSONObject("ResultData"); }
                public void onError(VolleyError e) { throw new AssertionError(e); }
            });
        } catch (org.json.JSONException e) { throw new RuntimeException(e); }
        idle();
        return out[0];
    }

    static JSONObject fetch(java.util.function.BiConsumer<Integer, VolleyJSONObjectResponseListener> get, int id) {
        final JSONObject[] out = {null};
        get.accept(id, new VolleyJSONObjectResponseListener() {
            public void onSuccess(JSONObject o) { out[0] = o.optJSONObject("ResultData"); }
            public void onError(VolleyError e) { }
        });
        idle();
        return out[0];
    }

    /** Runs the drawer's slide as frames would. */
    static void frames(View drawer) {
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
        idle();
    }

    static void menu(MainActivity main, int row, int action) {
        MFBaseListFragment list = top(main);
        ListView lv = list.getListView();
        View r = lv.getChildAt(row);
        assertTrue(r.findViewById(R.id.imageViewMenu).performClick());
        idle();
        android.support.v4.widget.DrawerLayout dl = (android.support.v4.widget.DrawerLayout) list.getView().findViewById(R.id.drawer_layout);
        frames(dl);
        View mv = list.getView().findViewById(R.id.rlRightMenu);
        System.out.println("OPEN? " + dl.isDrawerOpen(mv) + " visible " + dl.isDrawerVisible(mv) + " w=" + mv.getWidth() + " dl w=" + dl.getWidth());
        ListView actions = (ListView) list.getView().findViewById(R.id.drawer_list);
        System.out.println("ACTIONS " + text(actions) + "INFO " + text(list.getView().findViewById(R.id.drawer_info_list)));
        actions.performItemClick(actions.getChildAt(action), action, action);
        idle();
        frames(dl);
        System.out.println("CLOSED? " + dl.isDrawerOpen(mv) + " visible " + dl.isDrawerVisible(mv));
    }

    @Test
    public void explore() {
        MainActivity main = start();
        seed(ApiInvoicesServices.getInstance()::createInvoice, INV);
        seed(ApiEstimatesServices.getInstance()::createEstimate, INV.replace("Verdi", "Neri"));
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        System.out.println("LIST " + text(top(main).getView()));
        menu(main, 0, 0); // copy
        Fragment ed = top(main);
        System.out.println("COPY " + ed + "\n" + text(ed.getView()));
        click(ed.getView(), R.id.textViewSave);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("AFTER " + top(main) + "\n" + text(top(main).getView()));
        menu(main, 0, 3); // pdf
        Intent i = shadowOf(main).getNextStartedActivity();
        System.out.println("PDF " + i + " " + ShadowToast.getTextOfLatestToast());
        menu(main, 0, 1); // download
        i = shadowOf(main).getNextStartedActivity();
        System.out.println("DL " + i + " " + ShadowToast.getTextOfLatestToast());
        menu(main, 0, 4); // transmit
        System.out.println("TR " + ShadowToast.getTextOfLatestToast());
        menu(main, 0, 4); // transmit again
        System.out.println("TR2 " + ShadowToast.getTextOfLatestToast());
        System.out.println("AFTER " + top(main) + "\n" + text(top(main).getView()));
        menu(main, 0, 2); // delete
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DEL " + d + " " + text(d.getWindow().getDecorView()));
        ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("AFTER " + top(main) + "\n" + text(top(main).getView()) + ShadowToast.getTextOfLatestToast());
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiPreventivi);
        System.out.println("EST " + text(top(main).getView()));
        menu(main, 0, 0);
        ed = top(main);
        System.out.println("CONV " + ed + "\n" + text(ed.getView()));
        click(ed.getView(), R.id.textViewSave);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        openSection(main, MFMenuType.MFMenuTypeDocumentiEmessiFatture);
        System.out.println("INVS " + text(top(main).getView()));
    }
}
