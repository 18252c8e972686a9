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
    @Test public void explore() {
        serverUser("bruno.okafor@example.com", "Bruno");
        serverUser("dora@example.com", "Dora");
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        TestHost.pump(1500);
        System.out.println("selected " + a.getDataModel().getSelectedConversation() + " contacts " + a.getDataModel().getContacts());
        View loop = byText(a.getWindow().getDecorView(), a.getString(R.string.browser_loop_button));
        loop.performClick();
        TestHost.pump(1000);
        android.app.Dialog pd = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("popup " + pd + " " + (pd == null ? "" : dump(pd.getWindow().getDecorView())));
        if (pd != null) pd.dismiss();
        android.os.Message m = new android.os.Message(); m.what = 11; m.arg1 = R.id.home_screen_select_contact;
        a.getDispatcher().dispatchMessage(m);
        TestHost.pump(2000);
        System.out.println("cur " + cur());
        rows();
        item(1);
        rows();
        item(2);
        com.renreria.bambooloop.views.TextInputView in = cur().getView().findViewWithTag(a.getString(R.string.tag_input_view));
        in.requestFocus(); in.setText("dora@example"); in.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        TestHost.pump(1500);
        System.out.println("after bad " + cur() + " text " + in.getText() + " err " + in.getError());
        in.requestFocus(); in.setText("dora@example.com"); in.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        TestHost.pump(3000);
        System.out.println("after good " + cur() + " current " + a.getDataModel().getCurrentMessage());
        if (a.getDataModel().getCurrentMessage() != null) System.out.println(" target " + a.getDataModel().getCurrentMessage().getTarget());
        for (com.renreria.bambooloop.data.Contact c : a.getDataModel().getContacts()) System.out.println(" contact " + c.getDisplayName() + " " + c.getBLID() + " " + c.getEmail() + " inactive " + c.isInactive());
    }
}
