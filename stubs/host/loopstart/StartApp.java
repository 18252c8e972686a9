/*
 * The start run: stands in for a device launching the app. Under Robolectric, the app's host here,
 * it sets up the device (devicehost.Device), starts the server replacement (loopserver.LoopServer)
 * behind the app's host names, creates the manifest's Application, starts the launcher activity and
 * then the activity the launcher routes to, and reports the screen it reaches.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package loopstart;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.renreria.bambooloop.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import devicehost.Device;
import loopserver.LoopServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.install();
        LoopServer server = LoopServer.start(0);
        server.useAsProxy();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertNotNull("the launcher routed nowhere", next);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
            run(3000);
            StringBuilder report = new StringBuilder("Started " + RuntimeEnvironment.getApplication().getClass().getName()
                    + ": " + launcher.getClass().getSimpleName() + " -> " + screen.getClass().getSimpleName());
            Fragment fragment = screen.getFragmentManager().findFragmentById(screen.getResources()
                    .getIdentifier("sign_up_fragment_container", "id", screen.getPackageName()));
            if (fragment != null) {
                report.append(", showing ").append(fragment.getClass().getSimpleName());
            }
            System.out.println(report);
        } finally {
            server.stop();
        }
    }

    /** Lets the app run for the given time, frame by frame. */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            ShadowLooper looper = ShadowLooper.shadowMainLooper();
            for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            Thread.sleep(16);
        }
    }
}
