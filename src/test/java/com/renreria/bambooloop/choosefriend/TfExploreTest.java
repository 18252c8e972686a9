package com.renreria.bambooloop.choosefriend;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import loopserver.LoopServer;

@RunWith(RobolectricTestRunner.class)
public class TfExploreTest {
    private LoopServer server;
    @Before public void setUp() throws Exception { server = TestHost.start(); }
    @After public void tearDown() { server.stop(); }
    static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = byText(((ViewGroup) v).getChildAt(i), text); if (r != null) return r; }
        return null;
    }
    MainActivity a;
    Fragment cur() { return a.getFragmentManager().findFragmentById(R.id.activity_fragment_container); }
    void click(int id) { View v = cur().getView().findViewById(id); System.out.println("click " + a.getResources().getResourceEntryName(id) + " in " + cur()); v.performClick(); TestHost.pump(1200); System.out.println("  -> " + cur()); }
    android.os.Bundle server() {
        final android.os.Bundle[] r = new android.os.Bundle[1];
        new com.renreria.bambooloop.signup.auth.AccountManager2(a).signIn("ann@example.com", "secret1", b -> r[0] = b, null);
        TestHost.await(() -> r[0] != null);
        return r[0];
    }
    Fragment store() { return a.getFragmentManager().findFragmentById(R.id.store_fragment_container); }
    @Test public void explore() {
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        TestHost.pump(1500);
        View opt = byText(a.getWindow().getDecorView(), a.getString(R.string.browser_options_button));
        opt.performClick();
        TestHost.pump(1500);
        System.out.println("loaded " + a.getToolbarController().isInventoryLoaded() + " store " + store() + " overlay vis " + a.findViewById(R.id.store_overlay).getVisibility());
        click(R.id.more_view_info_panel);
        System.out.println("store " + store() + " overlay vis " + a.findViewById(R.id.store_overlay).getVisibility());
        android.widget.ListView lv = store().getView().findViewById(R.id.store_gallery_list_view);
        System.out.println("items " + lv.getAdapter().getCount() + " children " + lv.getChildCount());
        for (int i = 0; i < lv.getChildCount(); i++) { View c = lv.getChildAt(i); System.out.println(" row " + i + " " + dump(c)); }
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        TestHost.pump(1500);
        System.out.println("store " + store());
        View v = store().getView();
        System.out.println("title " + ((TextView) v.findViewById(R.id.store_details_title)).getText() + " / " + ((TextView) v.findViewById(R.id.store_details_info_text)).getText() + " / " + ((TextView) v.findViewById(R.id.store_details_buy_btn_text)).getText());
        View buy = v.findViewById(R.id.store_details_buy_btn_image);
        buy.performClick();
        System.out.println("enabled after click " + buy.isEnabled());
        TestHost.pump(1500);
        System.out.println("enabled later " + buy.isEnabled() + " purchased " + a.getStylePackManager().getPaid().get(0).isPurchased());
        v.findViewById(R.id.store_details_back_button).performClick();
        TestHost.pump(1500);
        System.out.println("store " + store());
    }
    static String dump(View v) {
        if (v instanceof TextView) return "'" + ((TextView) v).getText() + "'";
        StringBuilder b = new StringBuilder(v.getClass().getSimpleName() + "[");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(dump(((ViewGroup) v).getChildAt(i))).append(",");
        return b.append("]").toString();
    }
}
