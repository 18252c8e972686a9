package devicehost;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.writing.core.OpenGLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        Device.install();
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account("tester@example.com", UserPreferences.getAccountType());
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setUserData(account, UserPreferences.USER_DATA_BLID, "u-1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false));
        MainActivity a = c.setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        OpenGLView gl = a.findViewById(R.id.openGlView);
        System.out.println("GL: vis=" + gl.getVisibility() + " size=" + gl.getWidth() + "x" + gl.getHeight() + " onscreen=" + gl.isOnscreenRendererActive() + " attached=" + a.getWritingCore().isViewAttached());
    }
}
