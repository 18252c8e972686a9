package com.renreria.bambooloop;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.signup.SignUpActivity;
import com.renreria.bambooloop.signup.auth.AccountManager2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import devicehost.Device;
import loopserver.LoopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the device set up, the server replacement in-process behind the app's
 * host names, time for the app's threads, a signed-in user, and GCM's delivery of the pushes the
 * server holds.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Sets up the device and starts the server replacement; stop it in @After. */
    public static LoopServer start() throws java.io.IOException {
        // ORMLite keeps the app's database helper in a static, which would outlive this test's
        // app and hand it the database of an earlier test.
        OpenHelperManager.setHelper(null);
        forgetLocalBroadcasts();
        Device.install();
        LoopServer server = LoopServer.start(0);
        server.useAsProxy();
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, frame by frame, for the given time while the app's worker threads go on;
     * on a slow host the clock still moves on by at least that time.
     */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        long frames = millis / 16;
        do {
            frame();
        } while (--frames > 0 || System.currentTimeMillis() < end);
    }

    /** Runs the main looper, frame by frame, until the condition holds or thirty seconds pass; returns the condition. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            frame();
        }
        return condition.getAsBoolean();
    }

    /**
     * One frame: the clock moves on 16 ms and the main looper runs what is due then. The count is
     * bounded, since a view that posts itself again for the next frame (a fling) keeps it busy.
     */
    private static void frame() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        sleep();
    }

    /** Signs a new user up on the server only, as another device would; returns the server's answer. */
    public static Bundle signUpOnServer(String email, String password, String name) {
        final Bundle[] result = new Bundle[1];
        // Held until the answer comes: the request's callback keeps the manager only weakly.
        AccountManager2 manager = new AccountManager2(app());
        manager.signUp(email, password, name, new Consumer<Bundle>() {
            @Override
            public void call(Bundle bundle) {
                result[0] = bundle;
            }
        }, null);
        if (!await(() -> result[0] != null)) {
            throw new AssertionError("sign-up of " + email + " got no answer");
        }
        java.lang.ref.Reference.reachabilityFence(manager);
        return result[0];
    }

    /** Signs a new user up on the server and creates the device account, as the sign-up screen does. */
    public static Account signUp(String email, String password, String name) {
        final UserPreferences preferences = UserPreferences.getInstance(app());
        preferences.createAccount(signUpOnServer(email, password, name), null);
        if (!await(() -> preferences.getAccount() != null)) {
            throw new AssertionError("no device account for " + email);
        }
        return preferences.getAccount();
    }

    /**
     * A new user on a fresh device: the launcher opens the sign-up screen, where the user signs up
     * with an e-mail address (entry, terms, form). Returns the intent that opens MainActivity.
     */
    public static Intent signUpOnScreen(String email, String password, String name) {
        Activity signUp = openSignUpScreen();
        awaitView(signUp, R.id.email_sign_up_button).performClick();
        awaitView(signUp, R.id.sign_up_terms_text_view);
        submitButton(signUp).performClick();
        awaitView(signUp, R.id.sign_up_with_email_name);
        type(signUp, R.id.sign_up_with_email_name, name);
        type(signUp, R.id.sign_up_with_email_email, email);
        type(signUp, R.id.sign_up_with_email_password, password);
        submitButton(signUp).performClick();
        if (!await(() -> shadowOf(signUp).peekNextStartedActivity() != null)) {
            throw new AssertionError("sign-up of " + email + " opens no main screen");
        }
        return shadowOf(signUp).getNextStartedActivity();
    }

    /** The sign-up screen as the launcher opens it on a device without an account. */
    public static SignUpActivity openSignUpScreen() {
        org.robolectric.shadows.ShadowActivity launcher = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        // Taken off both of the host's lists of started activities, so only the screen's own remain.
        launcher.getNextStartedActivityForResult();
        return Robolectric.buildActivity(SignUpActivity.class, launcher.getNextStartedActivity()).setup().get();
    }

    private static android.view.View awaitView(Activity activity, int id) {
        if (!await(() -> activity.findViewById(id) != null)) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        return activity.findViewById(id);
    }

    /** The sign-up screen's submit button of the form now shown. */
    public static android.view.View submitButton(Activity activity) {
        return activity.getWindow().getDecorView().findViewWithTag(activity.getString(R.string.tag_submit_button));
    }

    /** Delivers the pushes the server holds for a registration id, as GCM's RECEIVE intents. */
    public static int deliverPushes(LoopServer server, String registrationId) {
        int count = 0;
        for (Map<String, String> extras : server.takePushes(registrationId)) {
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
            app().sendBroadcast(intent);
            count++;
            // One at a time: Robolectric finishes a receiver's broadcast twice when a second one
            // for it is queued before the first has run.
            pump(200);
        }
        return count;
    }

    /**
     * The support library's LocalBroadcastManager keeps one instance for the process, bound to the
     * Application of the test that first asked for it; dropping it binds the next one to this
     * test's Application (otherwise local broadcasts, such as GCM's registration result, reach the
     * handlers of an earlier test's app).
     */
    private static void forgetLocalBroadcasts() {
        try {
            java.lang.reflect.Field instance = Class.forName("android.support.v4.content.LocalBroadcastManager")
                    .getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A contact stored in the app's database, as a sync or a first card would store it. */
    public static Contact storedContact(String name, String blid) {
        Contact contact = new Contact(blid);
        contact.setName(name);
        store().insertNewContact(contact);
        return contact;
    }

    /** A card in the contact's stack, received or sent at this time, stored as the app stores it. */
    public static Message storedCard(Contact contact, String blid, boolean incoming, long time) {
        Message card = new Message(blid, new Date(time));
        card.setContact(contact);
        // Cards come with a style the app knows, as the server's cards do.
        card.setStyleId(app().getString(R.string.style_id_basic));
        if (incoming) {
            Message.setReceivedDownloadedAndAddedToStackFlags(card);
        } else {
            Message.setOutgoingFlags(card, false);
        }
        store().insertNewMessage(card);
        return card;
    }

    public static DataStore store() {
        return (DataStore) app().getSystemService("com.renreria.bambooloop.datapersistamceman");
    }

    /** The view under root that shows this text (a button by its word), or null. */
    public static android.view.View withText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            android.view.View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The titles of the items in the popup menu or list dialog now shown. */
    public static java.util.List<String> menuItems() {
        android.widget.ListView items = shownList();
        java.util.List<String> titles = new java.util.ArrayList<String>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return titles;
    }

    /** Picks the item with this title in the popup menu or list dialog now shown. */
    public static void choose(String title) {
        android.widget.ListView items = shownList();
        int i = menuItems().indexOf(title);
        if (i < 0) {
            throw new AssertionError("no item " + title + " in " + menuItems());
        }
        items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
        pump(100);
    }

    /** Types into a field the way a user leaves it: focus, text, focus gone (which checks it). */
    public static void type(android.app.Activity activity, int id, String text) {
        com.renreria.bambooloop.views.TextInputView input = (com.renreria.bambooloop.views.TextInputView) activity.findViewById(id);
        input.requestFocus();
        input.setText(text);
        input.clearFocus();
        ShadowLooper.idleMainLooper();
        if (!await(input::isEnabled)) {
            throw new AssertionError("the field stays disabled");
        }
    }

    /** A finger down and up where the view shows in its window, for whatever view is on top there. */
    public static void tapInWindow(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        android.view.View window = view.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        pump(50);
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y, 0));
        pump(300);
    }

    /** A finger through the window from one point to another, one frame per step. */
    public static void swipeInWindow(android.view.View window, int x0, int y0, int x1, int y1, int steps) {
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            pump(0);
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        pump(0);
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * From the style library that New card opened, a card without a picture: the writing view. It
     * fills the window, so the window, returned here and where the touches go, has its coordinates.
     */
    public static android.view.View openWritingMode(MainActivity main) {
        android.view.View styles = main.findViewById(R.id.styleScroller);
        if (!await(styles::isShown)) {
            throw new AssertionError("no style library");
        }
        tapInWindow(styles);
        choose("No picture");
        tapInWindow(styles);
        android.view.View gl = main.findViewById(R.id.openGlView);
        if (!await(gl::isShown)) {
            throw new AssertionError("no writing view");
        }
        pump(500);
        int[] at = new int[2];
        gl.getLocationInWindow(at);
        if (at[0] != 0 || at[1] != 0) {
            throw new AssertionError("the writing view does not fill the window");
        }
        return main.getWindow().getDecorView();
    }

    private static android.widget.ListView shownList() {
        pump(100);
        return (android.widget.ListView) withClass(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
    }

    /** The first view under root of this type, or null. */
    public static android.view.View withClass(android.view.View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            android.view.View found = withClass(((android.view.ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A user signed up on the server only, talking to it over its HTTP API as another device would. */
    public static final class Peer {
        /** One red stroke in the writing library's file format, the handwriting of sendCard. */
        public static final String HANDWRITING = "vw 1\n1\n0 -65536 2 0.1 0.1 0.9 0.9\n";
        private static final String NS = "Renreria.BambooLoopServices.";
        public final String token, blid;

        Peer(String token, String blid) {
            this.token = token;
            this.blid = blid;
        }

        public static Peer signUp(String email, String name) throws IOException {
            JsonObject credentials = new JsonObject();
            credentials.addProperty("$type", NS + "AccountsWebRole.Models.EmailCredentials, " + NS + "AccountsWebRole");
            credentials.addProperty("Key", email);
            credentials.addProperty("Secret", "secret2");
            JsonObject body = new JsonObject();
            body.addProperty("ContactInformation", email);
            body.addProperty("DisplayName", name);
            body.add("Credentials", credentials);
            JsonObject answer = JsonParser.parseString(http("POST", "http://auth-staging.example/api/users",
                    null, "application/json", body.toString().getBytes(StandardCharsets.UTF_8))).getAsJsonObject();
            return new Peer(answer.get("Token").getAsString(), answer.getAsJsonObject("User").get("BLID").getAsString());
        }

        /** The app's own user, with the token it holds. */
        public static Peer deviceUser() {
            UserPreferences preferences = UserPreferences.getInstance(TestHost.app());
            return new Peer(AccountManager.get(TestHost.app()).getPassword(preferences.getAccount()),
                    preferences.getUserData(UserPreferences.USER_DATA_BLID));
        }

        /** Sends a card with handwriting (one red stroke) and a photo to the user with this BLID. */
        public void sendCard(String id, String to) throws IOException {
            JsonObject card = message("MessagingWebRole.Models.Card", id, to);
            card.addProperty("Handwriting", "hw-" + id);
            card.addProperty("Image", "img-" + id);
            card.addProperty("Style", "basic");
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            post(id, card, "hw-" + id, HANDWRITING.getBytes(StandardCharsets.UTF_8), "img-" + id, jpeg.toByteArray());
        }

        /** Smiles at the card with this id, which the user with this BLID sent. */
        public void sendFeedback(String id, String cardId, String to) throws IOException {
            JsonObject feedback = message("MessagingWebRole.Models.Feedback", id, to);
            feedback.addProperty("MessageReference", cardId);
            post(id, feedback);
        }

        /** What the server holds for this user and has not had reported received: cards and feedback. */
        public JsonArray inbox() throws IOException {
            return JsonParser.parseString(http("GET", "http://relay-staging.example/api/messages", token, null, null)).getAsJsonArray();
        }

        /** The size of the inbox, for conditions to await. */
        public int inboxSize() {
            try {
                return inbox().size();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        private JsonObject message(String type, String id, String to) {
            JsonObject message = new JsonObject();
            message.addProperty("$type", NS + type + ", " + NS + "MessagingWebRole");
            message.addProperty("Id", id);
            message.addProperty("To", to);
            message.addProperty("ToType", "BLID");
            message.addProperty("ClientTimeCreated", System.currentTimeMillis() / 1000);
            message.addProperty("DeliveryState", "NotDelivered");
            return message;
        }

        /** POST /api/messages/{id}: the message as the part "element", then the named files. */
        private void post(String id, JsonObject element, Object... files) throws IOException {
            String boundary = "peer-boundary";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            part(body, boundary, "element", element.toString().getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < files.length; i += 2) {
                part(body, boundary, (String) files[i], (byte[]) files[i + 1]);
            }
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            http("POST", "http://relay-staging.example/api/messages/" + id, token, "multipart/form-data; boundary=" + boundary, body.toByteArray());
        }

        private static void part(ByteArrayOutputStream body, String boundary, String name, byte[] data) throws IOException {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            body.write(data);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }

        private static String http(String method, String url, String token, String type, byte[] body) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", type);
                connection.getOutputStream().write(body);
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new IOException(method + " " + url + " answered " + code);
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
