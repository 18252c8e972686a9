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
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.writing.core.OpenGLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = byText(((ViewGroup) v).getChildAt(i), text); if (r != null) return r; }
        return null;
    }
    static boolean waitFor(BooleanSupplier c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); if (c.getAsBoolean()) return true; Thread.sleep(20); }
        return false;
    }
    static void msg(MainActivity a, int what, int arg1) { android.os.Message m = new android.os.Message(); m.what = what; m.arg1 = arg1; a.getDispatcher().dispatchMessage(m); }
    @Test
    public void explore() throws Exception {
        Device.install();
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account("tester@example.com", UserPreferences.getAccountType());
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setUserData(account, UserPreferences.USER_DATA_BLID, "u-1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false));
        MainActivity a = c.setup().get();
        OpenGLView gl = a.findViewById(R.id.openGlView);
        System.out.println("GL ready: " + waitFor(() -> a.getWritingCore().isViewAttached() && !gl.isShown()));
        View root = a.getWindow().getDecorView();
        msg(a, 11, R.id.conv_stack_new_blank_message);
        System.out.println("STYLELIB: " + waitFor(() -> a.findViewById(R.id.creation_mode_style_library).isShown()));
        android.os.Message m = TransitionController.createTransitionMessage(11, a, a.getDataModel().getCurrentMessage().getSnapshot());
        m.what = 26;
        a.getDispatcher().dispatchMessage(m);
        System.out.println("WRITING: " + waitFor(() -> gl.isShown() && gl.isOnscreenRendererActive()));
        long t = SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 80, 0));
        for (int i = 1; i <= 10; i++) { t += 20; gl.dispatchTouchEvent(MotionEvent.obtain(t - 200, t, MotionEvent.ACTION_MOVE, 60 + i * 15, 80 + i * 10, 0)); }
        gl.dispatchTouchEvent(MotionEvent.obtain(t - 200, t + 20, MotionEvent.ACTION_UP, 210, 180, 0));
        System.out.println("STROKE: " + waitFor(() -> a.getWritingCore().getLastStrokeIndex() == 0) + " hist=" + a.getWritingCore().getUndoRedoHistorySize() + " newStroke=" + a.getDataModel().getWritingToolsModel().hasNewStroke());
        msg(a, 12, R.id.creation_mode_just_safe_current);
        System.out.println("SNAP: " + waitFor(() -> a.getDataModel().getCurrentMessage().getSnapshot() != null));
        android.os.Bundle b = new android.os.Bundle(); c.saveInstanceState(b);
        java.io.File vdir = a.getDir(a.getString(R.string.vector_drawing_folder), 0);
        System.out.println("VW: " + waitFor(() -> vdir.listFiles().length > 0) + " " + a.getDataModel().getCurrentMessage().getVectorWritingUri() + " snapUri=" + a.getDataModel().getCurrentMessage().getSnapshotUri());
        for (java.io.File f : vdir.listFiles()) System.out.println("VWFILE " + f + "\n" + new String(java.nio.file.Files.readAllBytes(f.toPath())));
        java.io.File tdir = a.getDir(a.getString(R.string.card_thumbnail_folder), 0);
        for (java.io.File f : tdir.listFiles()) System.out.println("THUMB " + f + " " + f.length());
        msg(a, 15, R.id.creation_mode_image_photo_message);
        System.out.println("PHOTOPAGE: " + waitFor(() -> a.findViewById(R.id.creation_mode_photo).isShown()));
        View take = byText(root, a.getString(R.string.photo_take_button));
        System.out.println("TAKE: " + take + " shown=" + (take != null && take.isShown()));
        if (take != null) take.performClick();
        System.out.println("IMAGE: " + waitFor(() -> a.getDataModel().getCurrentMessage().getImageBitmap() != null) + " " + a.getDataModel().getCurrentMessage().getImageBitmap());
    }
}
