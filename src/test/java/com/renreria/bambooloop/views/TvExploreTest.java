package com.renreria.bambooloop.views;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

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
public class TvExploreTest {
    private LoopServer server;
    @Before public void setUp() throws Exception { server = TestHost.start(); }
    @After public void tearDown() { server.stop(); }

    static String dump(View v, String ind) {
        StringBuilder b = new StringBuilder(ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " sel=" + v.isSelected() + "\n");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(dump(((ViewGroup) v).getChildAt(i), ind + "  "));
        return b.toString();
    }
    static void drag(View v, int x0, int y0, int x1, int y1, int steps) {
        long t0 = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0, 0, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            TestHost.pump(0);
            long t = android.os.SystemClock.uptimeMillis();
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t, 2, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t, 1, x1, y1, 0));
    }
    static void tap(View v, int x, int y) {
        long t0 = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0, 0, x, y, 0));
        TestHost.pump(0);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, android.os.SystemClock.uptimeMillis(), 1, x, y, 0));
    }

    @Test public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        com.renreria.bambooloop.imageloading.DataStore store = (com.renreria.bambooloop.imageloading.DataStore) TestHost.app().getSystemService("com.renreria.bambooloop.datapersistamceman");
        for (String n : new String[]{"Al", "Bob", "Cy", "Di"}) {
            com.renreria.bambooloop.data.Contact c = new com.renreria.bambooloop.data.Contact(n + "-blid");
            c.setName(n);
            store.removeContact(c);
            for (int i = 0; i < 3; i++) store.isLocked(com.renreria.bambooloop.data.Message.toContact(c));
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        TestHost.pump(1500);
        HorizontalListView hlv = (HorizontalListView) a.findViewById(R.id.contact_browser);
        System.out.println("TVX adapter " + hlv.getAdapter() + " count " + (hlv.getAdapter() == null ? -1 : hlv.getAdapter().getCount()) + " sel " + hlv.getSelectedPosition());
        System.out.println(dump(hlv, "TVH "));
        View decor = a.getWindow().getDecorView();
        int[] loc = new int[2]; hlv.getLocationInWindow(loc);
        int cy = loc[1] + hlv.getHeight() / 2, cx = loc[0] + hlv.getWidth() / 2;
        System.out.println("TVX loc " + loc[0] + "," + loc[1]);
        drag(decor, cx - 100, cy, cx + 100, cy, 5);
        System.out.println("TVX after fling right sel " + hlv.getSelectedPosition() + " model " + a.getDataModel().getSelectedConversation());
        TestHost.pump(1500);
        System.out.println("TVX after pump sel " + hlv.getSelectedPosition() + " model " + a.getDataModel().getSelectedConversation() + " children " + hlv.getChildCount());
        System.out.println(dump(hlv, "TVH "));
        ConversationStack stack = (ConversationStack) hlv.getSelectedView().findViewById(R.id.conversation_item_stack);
        System.out.println("TVX stack cursor " + stack.getConversationCursor().getCurrentIndex() + " next " + stack.getConversationCursor().getNextCount());
        int[] sl = new int[2]; stack.getLocationInWindow(sl);
        int sx = sl[0] + stack.getWidth() / 2, sy = sl[1] + stack.getHeight() / 2;
        drag(decor, sx, sy - 60, sx, sy + 60, 8);
        TestHost.pump(1500);
        System.out.println("TVX stack after drag down cursor " + stack.getConversationCursor().getCurrentIndex());
        drag(decor, sx, sy + 60, sx, sy - 60, 8);
        TestHost.pump(1500);
        System.out.println("TVX stack after drag up cursor " + stack.getConversationCursor().getCurrentIndex());
        tap(decor, sx, sy);
        TestHost.pump(1500);
        System.out.println("TVX after tap");
        System.out.println(dump(decor, "TVD "));
    }
}
