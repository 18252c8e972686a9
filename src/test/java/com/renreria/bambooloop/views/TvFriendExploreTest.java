package com.renreria.bambooloop.views;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
public class TvFriendExploreTest {
    private LoopServer server;
    @Before public void setUp() throws Exception { server = TestHost.start(); }
    @After public void tearDown() { server.stop(); }

    @Test public void explore() {
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        for (String n : "Zed,Bob,al,Cy,Di,Eve,Fay,Gus,Hal,Ivy,Jo,Kim,Lu,Mo".split(",")) TestHost.storedContact(n, n + "-blid");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        TestHost.pump(1000);
        android.os.Message m = new android.os.Message(); m.what = 11; m.arg1 = R.id.home_screen_select_contact;
        a.getDispatcher().dispatchMessage(m);
        TestHost.pump(1500);
        android.app.Fragment f = a.getFragmentManager().findFragmentById(R.id.activity_fragment_container);
        System.out.println("TVF frag " + f);
        ListView lv = (ListView) f.getView().findViewWithTag(a.getString(R.string.tag_choose_a_friend_content_view));
        System.out.println("TVF list " + lv.getClass().getSimpleName() + " count " + lv.getAdapter().getCount() + " children " + lv.getChildCount() + " h " + lv.getHeight() + " first " + lv.getFirstVisiblePosition() + " last " + lv.getLastVisiblePosition());
        for (int i = 0; i < lv.getChildCount(); i++) System.out.println("TVF row " + i + " " + TvExploreTest.dump(lv.getChildAt(i), "").replace("\n", " | "));
        int[] at = new int[2]; lv.getLocationInWindow(at);
        TvExploreTest.drag(a.getWindow().getDecorView(), at[0] + lv.getWidth() / 2, at[1] + lv.getHeight() - 20, at[0] + lv.getWidth() / 2, at[1] + 20, 4);
        TestHost.pump(2000);
        System.out.println("TVF after fling first " + lv.getFirstVisiblePosition() + " last " + lv.getLastVisiblePosition());
        for (int i = 0; i < lv.getChildCount(); i++) System.out.println("TVF row " + i + " " + TvExploreTest.dump(lv.getChildAt(i), "").replace("\n", " | "));
        View row = lv.getChildAt(lv.getChildCount() - 1);
        int[] r = new int[2]; row.getLocationInWindow(r);
        TvExploreTest.tap(a.getWindow().getDecorView(), r[0] + row.getWidth() / 2, r[1] + row.getHeight() / 2);
        TestHost.pump(2000);
        System.out.println("TVF after tap frag " + a.getFragmentManager().findFragmentById(R.id.activity_fragment_container) + " current " + a.getDataModel().getCurrentMessage() + " target " + (a.getDataModel().getCurrentMessage() == null ? null : a.getDataModel().getCurrentMessage().getTarget()));
    }
}
