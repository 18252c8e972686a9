package com.renreria.bambooloop.viewmodels.creationmode;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.viewmodels.ViewModelsFactory;
import com.renreria.bambooloop.writing.core.ToolType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The writing view's gestures as they reach OpenGLViewModel: a spread and a pinch zoom, two
 * fingers pan the zoomed card, and the stylus's eraser end and tip switch the tool.
 */
@RunWith(RobolectricTestRunner.class)
public class WritingGesturesTest {

    private LoopServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private OpenGLViewModel writing;
    private View window;
    private long down;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup();
        main = controller.get();
        assertTrue(TestHost.await(() -> main.getWritingEngine().isViewAttached()
                && TestHost.withText(main.getWindow().getDecorView(), "New card").isShown()));
        TestHost.pump(500);
        TestHost.tapInWindow(TestHost.withText(main.getWindow().getDecorView(), "New card"));
        window = TestHost.openWritingMode(main);
        writing = (OpenGLViewModel) ((ViewModelsFactory) main.getSystemService(ViewModelsFactory.CONTEXT_SERVICE_NAME))
                .getViewModel(OpenGLViewModel.class.getName());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A spread zooms in around the fingers, inside the card; a pinch zooms out to the whole card. */
    @Test
    public void spreadZoomsInAndPinchZoomsOut() {
        Rect card = new Rect(writing.originalRect);
        twoFingers(new float[] {140, 200, 180, 200}, new float[] {40, 200, 280, 200});
        assertTrue(writing.currentZoom > 1.5f);
        assertTrue(card.contains(writing.viewRect) && writing.viewRect.width() < card.width());

        twoFingers(new float[] {40, 200, 280, 200}, new float[] {140, 200, 180, 200});
        assertEquals(1f, writing.currentZoom, 0f);
        assertEquals(card, writing.viewRect);
    }

    /** Right after a stroke, within its tolerance time, a spread zooms nothing. */
    @Test
    public void aSpreadJustAfterAStrokeIsIgnored() {
        down = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER, 60, 300);
        TestHost.pump(0);
        send(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_FINGER, 120, 320);
        send(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_FINGER, 120, 320);
        twoFingers(new float[] {140, 200, 180, 200}, new float[] {40, 200, 280, 200});
        assertEquals(1f, writing.currentZoom, 0f);
    }

    /**
     * Two fingers moving together pan the card only while it is zoomed: the view moves against
     * the fingers by their way over the zoom, and a pan past the card's edge snaps back to it.
     */
    @Test
    public void twoFingersPanTheZoomedCardAndItSnapsBackToItsEdge() {
        Rect card = new Rect(writing.originalRect);
        twoFingers(new float[] {120, 200, 200, 200}, new float[] {180, 200, 260, 200});
        assertEquals(card, writing.viewRect);

        twoFingers(new float[] {140, 200, 180, 200}, new float[] {40, 200, 280, 200});
        Rect zoomed = new Rect(writing.viewRect);
        twoFingers(new float[] {120, 200, 200, 200}, new float[] {150, 200, 230, 200});
        assertEquals(zoomed.left - (int) (30 / writing.currentZoom), writing.viewRect.left, 2);
        assertEquals(zoomed.top, writing.viewRect.top);

        twoFingers(new float[] {20, 200, 100, 200}, new float[] {300, 200, 380, 200});
        assertTrue(TestHost.await(() -> writing.viewRect.left == card.left));
        assertEquals(zoomed.width(), writing.viewRect.width());
    }

    /** The stylus's eraser end takes the eraser while pen or marker is on, and its tip takes the pen back. */
    @Test
    public void theStylusEndsSwitchBetweenPenAndEraser() {
        assertSame(ToolType.TOOL_PEN, main.getDataModel().getWritingToolsModel().getSelectedTool());
        fingers(MotionEvent.TOOL_TYPE_STYLUS, 100, 300);
        assertSame(ToolType.TOOL_PEN, main.getDataModel().getWritingToolsModel().getSelectedTool());

        fingers(MotionEvent.TOOL_TYPE_ERASER, 100, 300);
        assertSame(ToolType.TOOL_ERASER, main.getDataModel().getWritingToolsModel().getSelectedTool());
        fingers(MotionEvent.TOOL_TYPE_STYLUS, 100, 300);
        assertSame(ToolType.TOOL_PEN, main.getDataModel().getWritingToolsModel().getSelectedTool());
    }

    /** An undo chosen from the menu, with the undo bar hidden, just before the screen closes does not run on after it. */
    @Test
    public void anUndoFromTheMenuJustBeforeClosingDoesNotRunOn() {
        fingers(MotionEvent.TOOL_TYPE_FINGER, 60, 300, 120, 320);
        TestHost.pump(3000);
        assertEquals(View.GONE, writing.getUndoVisibility());
        main.getDataModel().getWritingToolsModel().setUndoCalled(true);
        controller.pause().stop().destroy();
        TestHost.pump(500);
    }

    /** One pointer of the tool type down at the first point, moved to the next ones a frame each, and up. */
    private void fingers(int toolType, float... path) {
        down = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, toolType, path[0], path[1]);
        for (int i = 2; i < path.length; i += 2) {
            TestHost.pump(0);
            send(MotionEvent.ACTION_MOVE, toolType, path[i], path[i + 1]);
        }
        TestHost.pump(50);
        send(MotionEvent.ACTION_UP, toolType, path[path.length - 2], path[path.length - 1]);
        TestHost.pump(300);
    }

    /** Two fingers down at the points of from (x0, y0, x1, y1), moved in ten frames to those of to, and lifted. */
    private void twoFingers(float[] from, float[] to) {
        down = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER, from[0], from[1]);
        TestHost.pump(0);
        send(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.TOOL_TYPE_FINGER, from);
        float[] at = new float[4];
        for (int step = 1; step <= 10; step++) {
            for (int i = 0; i < 4; i++) {
                at[i] = from[i] + (to[i] - from[i]) * step / 10;
            }
            TestHost.pump(0);
            send(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_FINGER, at);
        }
        TestHost.pump(0);
        send(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.TOOL_TYPE_FINGER, to);
        send(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_FINGER, to[0], to[1]);
        TestHost.pump(300);
    }

    /** A touch event in the window of a pointer at each point (x, y pairs), all of the tool type. */
    private void send(int action, int toolType, float... points) {
        int count = points.length / 2;
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            pointers[i].toolType = toolType;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, pointers, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
