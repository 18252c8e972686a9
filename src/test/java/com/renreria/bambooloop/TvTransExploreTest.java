package com.renreria.bambooloop;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import loopserver.LoopServer;

@RunWith(RobolectricTestRunner.class)
public class TvTransExploreTest {
    private LoopServer server;
    @Before public void setUp() throws Exception { server = TestHost.start(); }
    @After public void tearDown() { server.stop(); }
    MainActivity a;
    String state() {
        Fragment f = a.getFragmentManager().findFragmentById(R.id.activity_fragment_container);
        Fragment s = a.getFragmentManager().findFragmentById(R.id.store_fragment_container);
        View m = a.findViewById(R.id.main_layout);
        com.renreria.bambooloop.views.AppStateHolder h = (com.renreria.bambooloop.views.AppStateHolder) m;
        View shown = h.getCurrentView();
        return "frag=" + (f == null ? null : f.getClass().getSimpleName()) + " store=" + (s == null ? null : s.getClass().getSimpleName())
            + " cont=" + a.findViewById(R.id.activity_fragment_container).getVisibility()
            + " main vis=" + m.getVisibility() + " x=" + m.getX() + " y=" + m.getY() + " a=" + m.getAlpha() + " shown=" + (shown == null ? null : a.getResources().getResourceEntryName(shown.getId()))
            + " cm=" + a.findViewById(R.id.creation_mode).getVisibility() + " cmA=" + a.findViewById(R.id.creation_mode).getAlpha() + " overlayC=" + (a.findViewById(R.id.card_overlay_container) == null ? "none" : "" + a.findViewById(R.id.card_overlay_container).getVisibility()) + " overlay=" + a.findViewById(R.id.store_overlay).getVisibility();
    }
    void play(int id) {
        if (id < 0) { act(-id); return; }
        try {
            android.graphics.Bitmap card = android.graphics.Bitmap.createBitmap(240, 168, android.graphics.Bitmap.Config.ARGB_8888);
            a.getDispatcher().dispatchMessage(TransitionController.createTransitionMessage(id, a, id < 100 ? card : null));
            TestHost.pump(1200);
            System.out.println("TVT " + id + " -> " + state());
        } catch (Throwable t) {
            System.out.println("TVT " + id + " THROWS " + t);
            t.printStackTrace(System.out);
        }
    }
    void act(int n) {
        int[] ids = {0, R.id.conv_stack_new_blank_message, R.id.conv_stack_new_message, R.id.conv_stack_reply_message, R.id.conv_stack_forward_message};
        try {
            android.os.Message m = new android.os.Message(); m.what = 11; m.arg1 = ids[n];
            a.getDispatcher().dispatchMessage(m);
            TestHost.pump(1500);
            System.out.println("TVT act " + n + " -> " + state());
        } catch (Throwable t) {
            System.out.println("TVT act " + n + " THROWS " + t);
            t.printStackTrace(System.out);
        }
    }
    @Test public void explore() {
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        com.renreria.bambooloop.imageloading.DataStore store = (com.renreria.bambooloop.imageloading.DataStore) TestHost.app().getSystemService("com.renreria.bambooloop.datapersistamceman");
        for (String n : new String[]{"Al", "Bob"}) {
            com.renreria.bambooloop.data.Contact c = new com.renreria.bambooloop.data.Contact(n + "-blid");
            c.setName(n);
            store.removeContact(c);
            for (int i = 0; i < 3; i++) store.isLocked(com.renreria.bambooloop.data.Message.toContact(c));
        }
        a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        TestHost.pump(1500);
        ((PerformanceManager) a.getSystemService("com.renreria.bambooloop.PerformanceManager")).addListener(mode -> System.out.println("TVT mode " + mode));
        System.out.println("TVT start " + state());
        String seq = System.getProperty("tvseq", "201,203,204,205,207,209,217,218,210,221,222,208,206,211,213,214,215,216,212,202,219,223,225,226,227,231,232,228,229,230,224,220");
        for (String s : seq.split(",")) play(Integer.parseInt(s.trim()));
    }
}
