package com.evvetro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvetro.activities.MainActivity;
import com.evvetro.models.app.MenuElement.MFMenuType;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends AppTest {

    static ActionMenuItemView find(View v, int id) {
        if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == id) return (ActionMenuItemView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ActionMenuItemView f = find(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void explore() {
        MainActivity main = start();
        openSection(main, MFMenuType.MFMenuTypeAnagraficheClienti);
        Fragment list = top(main);
        System.out.println("TOP " + list);
        System.out.println("SCREEN " + text(main.getWindow().getDecorView()));
        ActionMenuItemView add = find(main.getWindow().getDecorView(), R.id.action_add);
        System.out.println("ADD " + add);
        add.performClick();
        idle();
        Fragment ed = top(main);
        System.out.println("TOP " + ed);
        View root = ed.getView();
        type(root, R.id.editTextIndAmmNome, "Alfa Srl");
        type(root, R.id.editTextPiva, "12345678901");
        ActionMenuItemView create = find(main.getWindow().getDecorView(), R.id.action_create);
        System.out.println("CREATE " + create);
        create.performClick();
        idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("TOP " + top(main));
    }
}
