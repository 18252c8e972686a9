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
    static void serverUser(String email, String name) {
        final Object[] r = new Object[1];
        new com.renreria.bambooloop.signup.auth.AccountManager2(TestHost.app()).signUp(email, "secret1", name, b -> r[0] = b, e -> r[0] = e);
        TestHost.await(() -> r[0] != null);
    }
    void rows() {
        android.widget.ListView lv = cur().getView().findViewWithTag(a.getString(R.string.tag_choose_a_friend_content_view));
        System.out.println(" list count " + lv.getAdapter().getCount() + " children " + lv.getChildCount());
        for (int i = 0; i < lv.getChildCount(); i++) System.out.println("  row " + i + " " + dump(lv.getChildAt(i)));
    }
    void item(int pos) {
        android.widget.ListView lv = cur().getView().findViewWithTag(a.getString(R.string.tag_choose_a_friend_content_view));
        System.out.println("item " + pos + " in " + cur());
        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, lv.getAdapter().getItemId(pos));
        TestHost.pump(1500);
        System.out.println("  -> " + cur());
    }
    static android.widget.ListView listIn(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) { android.widget.ListView l = listIn(((ViewGroup) view).getChildAt(i)); if (l != null) return l; }
        return null;
    }
    static void choose(String title) {
        TestHost.pump(100);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView items = listIn(d.getWindow().getDecorView());
        java.util.List<String> all = new java.util.ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            all.add(String.valueOf(items.getAdapter().getItem(i)));
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                TestHost.pump(100);
                return;
            }
        }
        throw new AssertionError("no item " + title + " in " + all);
    }
    @Test public void explore() {
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        TestHost.pump(500);
        View d = a.getWindow().getDecorView();
        System.out.println("touch " + d.isInTouchMode());
        org.robolectric.RuntimeEnvironment.getApplication(); new android.app.Instrumentation().setInTouchMode(true);
        TestHost.pump(100);
        System.out.println("touch after instr " + d.isInTouchMode());
        d.getViewRootImpl().touchModeChanged(true);
        TestHost.pump(100);
        System.out.println("touch after vri " + d.isInTouchMode());
    }
    static void frames(long ms) {
        for (long t = 0; t < ms; t += 16) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try { Thread.sleep(2); } catch (InterruptedException e) { }
        }
    }
    static String dump(View v) {
        if (v instanceof TextView) return "'" + ((TextView) v).getText() + "'";
        StringBuilder b = new StringBuilder(v.getClass().getSimpleName() + "[");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(dump(((ViewGroup) v).getChildAt(i))).append(",");
        return b.append("]").toString();
    }
}
