package com.renreria.bambooloop.writing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renreria.bambooloop.LauncherActivity;
import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.viewmodels.ViewModelsFactory;
import com.renreria.bambooloop.viewmodels.browser.ConversationBrowserViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import loopserver.LoopServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwExploreTest {
    private LoopServer server;

    @Before
    public void setUp() throws Exception { server = TestHost.start(); }

    @After
    public void tearDown() { server.stop(); }

    static void dump(View v, String ind) {
        String txt = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + txt + " vis=" + v.getVisibility() + " shown=" + v.isShown() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() throws Exception {
        TestHost.signUp("wes@example.com", "secret1", "Wes");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        TestHost.await(() -> activity.getWritingCore().isViewAttached());
        TestHost.pump(3000);
        ConversationBrowserViewModel cb = (ConversationBrowserViewModel) ((ViewModelsFactory) activity.getSystemService("loop_vmdls_factory")).getViewModel(ConversationBrowserViewModel.class.getName());
        java.lang.reflect.Field f = ConversationBrowserViewModel.class.getDeclaredField("interactionAllowed");
        f.setAccessible(true);
        System.out.println("interactionAllowed=" + f.get(cb) + " convs=" + activity.getDataModel().getConversations().size());
        View add = find(activity.getWindow().getDecorView(), "New card");
        add.performClick();
        TestHost.pump(3000);
        System.out.println("current=" + activity.getDataModel().getCurrentMessage());
        View scroller = activity.findViewById(R.id.styleScroller);
        System.out.println("scroller click");
        tap(scroller);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog=" + d + " showing=" + (d != null && d.isShowing()));
        if (d != null) dump(d.getWindow().getDecorView(), "D ");
        choose("No picture");
        TestHost.pump(1000);
        System.out.println("imageType=" + activity.getDataModel().getWritingToolsModel().isImageTypeSelected());
        tap(scroller);
        TestHost.pump(3000);
        View gl = activity.findViewById(R.id.openGlView);
        stroke(gl, 40, 300);
        System.out.println("last=" + activity.getWritingCore().getLastStrokeIndex() + " hist=" + activity.getWritingCore().getUndoRedoHistorySize());
        stroke(gl, 50, 220);
        System.out.println("A last=" + activity.getWritingCore().getLastStrokeIndex() + " hist=" + activity.getWritingCore().getUndoRedoHistorySize() + " surf=" + ((com.renreria.bambooloop.writing.core.OpenGLView) gl).isOnscreenRendererActive());
        tap(find(activity.getWindow().getDecorView(), "Pen"));
        android.app.Dialog d2 = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("palette=" + d2 + " showing=" + d2.isShowing());
        d2.findViewById(R.id.tool_pen_4).performClick();
        TestHost.pump(1000);
        System.out.println("color=" + activity.getDataModel().getWritingToolsModel().getSelectedToolColor());
        stroke(gl, 60, 140);
        TestHost.pump(1000);
        System.out.println("B last=" + activity.getWritingCore().getLastStrokeIndex() + " hist=" + activity.getWritingCore().getUndoRedoHistorySize() + " surf=" + ((com.renreria.bambooloop.writing.core.OpenGLView) gl).isOnscreenRendererActive());
        stroke(gl, 30, 60);
        TestHost.pump(1000);
        System.out.println("last=" + activity.getWritingCore().getLastStrokeIndex() + " hist=" + activity.getWritingCore().getUndoRedoHistorySize() + " count=" + activity.getWritingCore().getUndoRedoCount());
        tap(find(activity.getWindow().getDecorView(), "Eraser"));
        tap(find(activity.getWindow().getDecorView(), "Eraser"));
        TestHost.pump(300);
        choose("Undo");
        TestHost.pump(1500);
        System.out.println("after undo count=" + activity.getWritingCore().getUndoRedoCount());
        tap(find(activity.getWindow().getDecorView(), "Done"));
        TestHost.pump(4000);
        dump(activity.getWindow().getDecorView(), "");
    }

    static void stroke(View v, float x, float y) {
        long down = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, 0, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            TestHost.pump(0);
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), 2, x + 15 * i, y + 5 * i, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), 1, x + 150, y + 50, 0));
        TestHost.pump(300);
    }

    static void tap(View v) {
        long down = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, 0, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        TestHost.pump(50);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), 1, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        TestHost.pump(300);
    }

    static void choose(String title) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView items = (android.widget.ListView) findList(dialog.getWindow().getDecorView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                TestHost.pump(100);
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    static View findList(View v) {
        if (v instanceof android.widget.ListView) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = findList(((ViewGroup) v).getChildAt(i)); if (f != null) return f; }
        return null;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = find(((ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
        return null;
    }
}
