/*
 * The start run: stands in for a device launching the app, and for its user signing up. Under
 * Robolectric, the app's host here, it sets up the device (devicehost.Device), starts the server
 * replacement (loopserver.LoopServer) behind the app's host names, creates the manifest's
 * Application, starts the launcher activity and then each activity the app starts in turn. On the
 * sign-up screen it signs up with an e-mail address as a user would. For each screen it reaches it
 * saves a screenshot under target/screens and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package loopstart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renreria.bambooloop.LauncherActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import loopserver.LoopServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private int screens;

    @Test
    public void start() throws Exception {
        LoopServer server = TestHost.start();
        try {
            System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName());
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
            Activity signUp = next(launcher);
            assertTrue(TestHost.await(() -> signUp.findViewById(R.id.email_sign_up_button) != null));
            show(signUp);

            // The user signs up with an e-mail address: entry, terms, the form.
            click(signUp, R.id.email_sign_up_button, R.id.sign_up_terms_text_view);
            show(signUp);
            click(signUp, TestHost.submitButton(signUp), R.id.sign_up_with_email_name);
            TestHost.type(signUp, R.id.sign_up_with_email_name, "Ann");
            TestHost.type(signUp, R.id.sign_up_with_email_email, "ann@example.com");
            TestHost.type(signUp, R.id.sign_up_with_email_password, "secret1");
            show(signUp);
            TestHost.submitButton(signUp).performClick();
            assertTrue(TestHost.await(() -> shadowOf(signUp).peekNextStartedActivity() != null));

            Activity main = next(signUp);
            View browser = main.findViewById(R.id.contact_browser);
            assertTrue(TestHost.await(() -> browser != null && browser.isShown()));
            TestHost.pump(2000);
            show(main);
            System.out.println("Signed up as ann@example.com; MainActivity shows the conversation browser");
        } finally {
            server.stop();
        }
    }

    /** Launches the activity that this one started, as the system would. */
    private Activity next(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println(from.getClass().getSimpleName() + " -> " + type.getSimpleName());
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        TestHost.pump(1000);
        return activity;
    }

    /** Saves a screenshot of the activity's window and prints the texts it shows. */
    private void show(Activity activity) throws Exception {
        TestHost.pump(500);
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/screens", ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<String>();
        texts(window, texts);
        System.out.println("Screen " + screens + ", " + activity.getClass().getSimpleName() + " (" + file + "): " + texts);
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            texts.add(text.length() > 60 ? text.substring(0, 60) + "..." : text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void click(Activity activity, int id, int next) {
        click(activity, activity.findViewById(id), next);
    }

    /** Clicks the view and waits for the next screen to show the given view. */
    private static void click(Activity activity, View view, int next) {
        view.performClick();
        assertTrue(TestHost.await(() -> activity.findViewById(next) != null));
    }
}
