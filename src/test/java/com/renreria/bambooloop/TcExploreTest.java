package com.renreria.bambooloop;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import loopserver.LoopServer;

@RunWith(RobolectricTestRunner.class)
public class TcExploreTest {
    private LoopServer server;
    @Before public void setUp() throws Exception { server = TestHost.start(); org.robolectric.shadows.ShadowLog.stream = System.out; }
    @After public void tearDown() { server.stop(); }

    static String http(String method, String url, String token, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) { c.setDoOutput(true); c.setRequestProperty("Content-Type", type); try (OutputStream o = c.getOutputStream()) { o.write(body); } }
        int code = c.getResponseCode();
        String text = code < 300 && c.getContentLength() != 0 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
        return code + " " + text;
    }

    static String dump(View v, String ind) {
        StringBuilder b = new StringBuilder(ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + "\n");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(dump(((ViewGroup) v).getChildAt(i), ind + "  "));
        return b.toString();
    }

    static final String NS = "Renreria.BambooLoopServices.";
    static String[] signUpBob() throws Exception {
        String body = "{\"ContactInformation\":\"bob@example.com\",\"DisplayName\":\"Bob\",\"Locale\":\"en\",\"Credentials\":{\"$type\":\"" + NS + "AccountsWebRole.Models.EmailCredentials, " + NS + "AccountsWebRole\",\"Key\":\"bob@example.com\",\"Secret\":\"x\"}}";
        String r = http("POST", "http://auth-staging.example/api/users", null, "application/json", body.getBytes(StandardCharsets.UTF_8));
        com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(r.substring(4)).getAsJsonObject();
        return new String[]{o.get("Token").getAsString(), o.getAsJsonObject("User").get("BLID").getAsString()};
    }
    static String sendCard(String token, String to, String id) throws Exception {
        String b = "XyZbound";
        String el = "{\"$type\":\"" + NS + "MessagingWebRole.Models.Card, " + NS + "MessagingWebRole\",\"Id\":\"" + id + "\",\"To\":\"" + to + "\",\"ToType\":\"BLID\",\"Handwriting\":\"hw-" + id + "\",\"Image\":\"img-" + id + "\",\"Style\":\"basic\",\"HandwritingStartIndex\":0,\"ClientTimeCreated\":" + (System.currentTimeMillis() / 1000) + ",\"DeliveryState\":\"NotDelivered\"}";
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        part(out, b, "element", "application/json", el.getBytes(StandardCharsets.UTF_8));
        part(out, b, "hw-" + id, "application/octet-stream", "vw 1\n1\n0 -65536 2 0.1 0.1 0.9 0.9\n".getBytes(StandardCharsets.UTF_8));
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(android.graphics.Color.BLUE);
        java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
        bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpg);
        part(out, b, "img-" + id, "image/jpeg", jpg.toByteArray());
        out.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return http("POST", "http://relay-staging.example/api/messages/" + id, token, "multipart/form-data; boundary=" + b, out.toByteArray());
    }
    static void part(java.io.ByteArrayOutputStream out, String b, String name, String type, byte[] data) throws Exception {
        out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    @Test public void browse() throws Exception {
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        com.renreria.bambooloop.imageloading.DataStore store = (com.renreria.bambooloop.imageloading.DataStore) TestHost.app().getSystemService("com.renreria.bambooloop.datapersistamceman");
        for (String name : new String[]{"Bob", "Carl"}) {
            com.renreria.bambooloop.data.Contact c = new com.renreria.bambooloop.data.Contact(name.toLowerCase() + "-blid");
            c.setName(name);
            store.removeContact(c);
            for (int k = 0; k < (name.equals("Bob") ? 2 : 1); k++) {
                com.renreria.bambooloop.data.Message m = com.renreria.bambooloop.data.Message.toContact(c);
                com.renreria.bambooloop.data.Message.setReceivedDownloadedAndAddedToStackFlags(m);
                store.isLocked(m);
            }
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        TestHost.pump(3000);
        System.out.println(dump(a.findViewById(R.id.conversation_browser), ""));
        System.out.println("conversations " + a.getDataModel().getConversations() + " sel " + a.getDataModel().getSelectedConversation());
    }

    static void tap(View v) {
        int[] loc = new int[2]; v.getLocationOnScreen(loc);
        float x = loc[0] + v.getWidth() / 2f, y = loc[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        View root = v.getRootView();
        System.out.println("tap at " + x + "," + y + " enabled " + v.isEnabled() + " shown " + v.isShown());
        System.out.println("down " + root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0)));
        TestHost.pump(50);
        System.out.println("up " + root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0)));
    }
    static Object fld(Object o, String n) { for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) { try { java.lang.reflect.Field f = c.getDeclaredField(n); f.setAccessible(true); return f.get(o); } catch (NoSuchFieldException e) { } catch (Exception e) { throw new RuntimeException(e); } } return "?"; }
    @Test public void receiveExisting() throws Exception {
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        String[] bob = signUpBob();
        com.renreria.bambooloop.imageloading.DataStore store = (com.renreria.bambooloop.imageloading.DataStore) TestHost.app().getSystemService("com.renreria.bambooloop.datapersistamceman");
        com.renreria.bambooloop.data.Contact c = new com.renreria.bambooloop.data.Contact(bob[1]);
        c.setName("Bob");
        store.removeContact(c);
        com.renreria.bambooloop.data.Message m0 = com.renreria.bambooloop.data.Message.toContact(c);
        com.renreria.bambooloop.data.Message.setReceivedDownloadedAndAddedToStackFlags(m0);
        store.isLocked(m0);
        c = new com.renreria.bambooloop.data.Contact("carl-blid");
        c.setName("Carl");
        store.removeContact(c);
        m0 = com.renreria.bambooloop.data.Message.toContact(c);
        com.renreria.bambooloop.data.Message.setReceivedDownloadedAndAddedToStackFlags(m0);
        store.isLocked(m0);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        TestHost.pump(2000);
        String ann = com.renreria.bambooloop.data.UserPreferences.getUserDataString(a, com.renreria.bambooloop.data.UserPreferences.USER_DATA_BLID);
        System.out.println("send " + sendCard(bob[0], ann, "card-1"));
        String reg = com.google.android.gcm.GCMRegistrar.getRegistrationId(a);
        System.out.println("pushes " + TestHost.deliverPushes(server, reg));
        TestHost.pump(2000);
        System.out.println(dump(a.findViewById(R.id.conversation_browser), ""));
        System.out.println("await " + TestHost.await(() -> a.getDataModel().getCurrentPendingAction() != null && a.getDataModel().getCurrentPendingAction().isEnabled()));
        TestHost.pump(300);
        System.out.println("action enabled " + a.getDataModel().getCurrentPendingAction().isEnabled() + " type " + a.getDataModel().getCurrentPendingAction().getType());
        { com.renreria.bambooloop.views.HorizontalListView lv0 = a.findViewById(R.id.contact_browser); System.out.println("before lv sel " + lv0.getSelectedPosition() + " next " + fld(lv0, "nextSelectedPosition") + " first " + fld(lv0, "firstItemPosition") + " conv " + a.getDataModel().getConversations().get(0).getTitle()); }
        tap(a.findViewById(R.id.cb_newMessage_card));
        Object cbvm = ((com.renreria.bambooloop.viewmodels.ViewModelsFactory) a.getSystemService("loop_vmdls_factory")).getViewModel(com.renreria.bambooloop.viewmodels.browser.ConversationBrowserViewModel.class.getName());
        for (String f : new String[]{"newCardAnimationHelper", "gestureManager", "interactionAllowed", "conversationSelectionHandler", "skipTouchSession"}) { java.lang.reflect.Field fl = cbvm.getClass().getDeclaredField(f); fl.setAccessible(true); System.out.println(f + " = " + fl.get(cbvm)); }
        com.renreria.bambooloop.views.HorizontalListView lv = a.findViewById(R.id.contact_browser);
        for (int k = 0; k < 10; k++) { System.out.println("t" + k + " lv sel " + lv.getSelectedPosition() + " next " + fld(lv, "nextSelectedPosition") + " enabled " + lv.isEnabled() + " first " + fld(lv, "firstItemPosition") + " children " + lv.getChildCount() + " sel " + a.getDataModel().getSelectedConversation().getTitle() + " pend " + a.getDataModel().getPendingActions().size() + " cur " + a.getDataModel().getCurrentPendingAction()); TestHost.pump(300); }
        System.out.println(dump(a.findViewById(R.id.conversation_browser), ""));
        com.renreria.bambooloop.data.Conversation sel = a.getDataModel().getSelectedConversation();
        System.out.println("conversations " + a.getDataModel().getConversations() + " pending " + a.getDataModel().getPendingActions() + " cur " + a.getDataModel().getCurrentPendingAction() + " sel " + sel.getTitle() + " msgs " + sel.getMessages().size() + " current " + ((com.renreria.bambooloop.data.Message) sel.getMessageCursor().getCurrent()).getBLID());
        String annToken = android.accounts.AccountManager.get(a).getPassword(com.renreria.bambooloop.data.UserPreferences.getInstance(a).getAccount());
        System.out.println("ann inbox " + http("GET", "http://relay-staging.example/api/messages", annToken, null, null));
    }

    @Test public void explore() throws Exception {
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        TestHost.pump(2000);
        System.out.println(dump(a.getWindow().getDecorView(), ""));
        System.out.println("conversations " + a.getDataModel().getConversations());
        String[] bob = signUpBob();
        String ann = com.renreria.bambooloop.data.UserPreferences.getUserDataString(a, com.renreria.bambooloop.data.UserPreferences.USER_DATA_BLID);
        System.out.println("send " + sendCard(bob[0], ann, "card-1"));
        String reg = com.google.android.gcm.GCMRegistrar.getRegistrationId(a);
        System.out.println("pushes " + TestHost.deliverPushes(server, reg));
        TestHost.pump(3000);
        System.out.println(dump(a.findViewById(R.id.conversation_browser), ""));
        System.out.println("conversations " + a.getDataModel().getConversations() + " pending " + a.getDataModel().getPendingActions() + " cur " + a.getDataModel().getCurrentPendingAction());
        a.findViewById(R.id.cb_newMessage_indicator).performClick();
        TestHost.pump(3000);
        System.out.println(dump(a.findViewById(R.id.conversation_browser), ""));
        System.out.println("conversations " + a.getDataModel().getConversations() + " pending " + a.getDataModel().getPendingActions() + " cur " + a.getDataModel().getCurrentPendingAction() + " sel " + a.getDataModel().getSelectedConversation());
        String annToken = android.accounts.AccountManager.get(a).getPassword(com.renreria.bambooloop.data.UserPreferences.getInstance(a).getAccount());
        System.out.println("ann inbox " + http("GET", "http://relay-staging.example/api/messages", annToken, null, null));
    }
}
