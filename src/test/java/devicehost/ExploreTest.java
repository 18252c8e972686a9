package devicehost;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = byText(((ViewGroup) v).getChildAt(i), text); if (r != null) return r; }
        return null;
    }
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }
    @Test
    public void explore() throws Exception {
        Device.install();
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account("tester@example.com", UserPreferences.getAccountType());
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setUserData(account, UserPreferences.USER_DATA_BLID, "u-1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false));
        MainActivity a = c.setup().get();
        idle();
        OpenGLView gl = a.findViewById(R.id.openGlView);
        System.out.println("GL: vis=" + gl.getVisibility() + " size=" + gl.getWidth() + "x" + gl.getHeight() + " onscreen=" + gl.isOnscreenRendererActive() + " attached=" + a.getWritingCore().isViewAttached());
        View root = a.getWindow().getDecorView();
        View add = byText(root, a.getString(R.string.browser_add_card_button));
        System.out.println("ADD: " + add + " shown=" + (add != null && add.isShown()));
        add.performClick();
        idle();
        System.out.println("AFTER ADD: current=" + a.getDataModel().getCurrentMessage() + " gl vis=" + gl.getVisibility() + " shown=" + gl.isShown() + " onscreen=" + gl.isOnscreenRendererActive() + " creation=" + a.findViewById(R.id.creation_mode).getVisibility());
        View pen = byText(root, a.getString(R.string.toolbar_drawing_tool_button));
        System.out.println("PEN: " + pen + " shown=" + (pen != null && pen.isShown()) + " enabled=" + (pen != null && pen.isEnabled()));
        if (pen != null) { pen.performClick(); idle(); }
        long t = SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 80, 0));
        for (int i = 1; i <= 10; i++) { t += 20; SystemClock.setCurrentTimeMillis(SystemClock.currentThreadTimeMillis()); gl.dispatchTouchEvent(MotionEvent.obtain(t - 200, t, MotionEvent.ACTION_MOVE, 60 + i * 15, 80 + i * 10, 0)); }
        gl.dispatchTouchEvent(MotionEvent.obtain(t - 200, t + 20, MotionEvent.ACTION_UP, 210, 180, 0));
        idle();
        System.out.println("STROKES: last=" + a.getWritingCore().getLastStrokeIndex() + " hist=" + a.getWritingCore().getUndoRedoHistorySize() + " newStroke=" + a.getDataModel().getWritingToolsModel().hasNewStroke());
    }
}
