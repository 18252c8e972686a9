package com.renreria.bambooloop.writing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renreria.bambooloop.LauncherActivity;
import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.viewmodels.ViewModelsFactory;
import com.renreria.bambooloop.viewmodels.creationmode.StyleBrowserViewModel;
import com.renreria.bambooloop.views.creationmode.CameraPreview;
import com.renreria.bambooloop.writing.core.OpenGLView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: a stroke written on a new card shows in its thumbnail and saved .vw file; a taken photo reaches the card. */
@RunWith(RobolectricTestRunner.class)
public class WriteCardTest {

    private LoopServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void post(int what, int arg1) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        activity.getDispatcher().dispatchMessage(message);
    }

    private static int pixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 60) {
                    count++;
                }
            }
        }
        return count;
    }

    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void touch(View view, int action, long down, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void strokeAndPhotoReachTheSavedCard() throws Exception {
        TestHost.signUp("wes@example.com", "secret1", "Wes");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher).getNextStartedActivity());
        activity = controller.setup().get();
        final OpenGLView writingView = activity.findViewById(R.id.openGlView);
        assertTrue("writing engine on the GL surface", TestHost.await(() -> activity.getWritingCore().isViewAttached()));

        // A new blank card (the add-card button), then the drawing tool in the style library.
        post(11, R.id.conv_stack_new_blank_message);
        final StyleBrowserViewModel styleLibrary = (StyleBrowserViewModel) ((ViewModelsFactory) activity
                .getSystemService("loop_vmdls_factory")).getViewModel(StyleBrowserViewModel.class.getName());
        assertTrue("style library", TestHost.await(() -> activity.findViewById(R.id.creation_mode_style_library).isShown()
                && !styleLibrary.getStyles().isEmpty()));
        Message drawingTool = TransitionController.createTransitionMessage(11, activity,
                activity.getDataModel().getCurrentMessage().getSnapshot());
        drawingTool.what = 26;
        activity.getDispatcher().dispatchMessage(drawingTool);
        assertTrue("writing view", TestHost.await(() -> writingView.isShown() && writingView.isOnscreenRendererActive()));

        long down = SystemClock.uptimeMillis();
        touch(writingView, MotionEvent.ACTION_DOWN, down, down, 60, 80);
        for (int i = 1; i <= 10; i++) {
            touch(writingView, MotionEvent.ACTION_MOVE, down, down + 20 * i, 60 + 15 * i, 80 + 10 * i);
        }
        touch(writingView, MotionEvent.ACTION_UP, down, down + 220, 210, 180);
        assertEquals(0, activity.getWritingCore().getLastStrokeIndex());

        // "Save" from the close menu renders the card's thumbnail; saving the app's state writes the drawing.
        final int pen = activity.getDataModel().getDefaultColor().getColorValue();
        post(12, R.id.creation_mode_just_safe_current);
        assertTrue("stroke in the card's thumbnail", TestHost.await(() -> activity.getDataModel().getCurrentMessage().getSnapshot() != null
                && pixels(activity.getDataModel().getCurrentMessage().getSnapshot(), pen) > 20));
        controller.saveInstanceState(new Bundle());
        final File vw = new File(activity.getDir(activity.getString(R.string.vector_drawing_folder), 0),
                activity.getDataModel().getCurrentMessage().getVectorWritingUri().getSchemeSpecificPart());
        assertTrue("saved .vw", TestHost.await(() -> vw.length() > 0));
        String[] drawing = new String(Files.readAllBytes(vw.toPath())).split("\n");
        assertEquals("1", drawing[1]);
        assertTrue(drawing[2].startsWith("0 " + Integer.toHexString(pen) + " 12 "));

        // A photo from the camera: the image menu's photo item, then the take-photo button.
        post(15, R.id.creation_mode_image_photo_message);
        final View photoPage = activity.findViewById(R.id.creation_mode_photo);
        final CameraPreview preview = (CameraPreview) find(photoPage, view -> view instanceof CameraPreview);
        assertTrue("camera preview", TestHost.await(() -> photoPage.isShown() && preview.isAvailable()));
        TestHost.pump(100);
        final String take = activity.getString(R.string.photo_take_button);
        find(photoPage, view -> view instanceof TextView && take.contentEquals(((TextView) view).getText())).performClick();
        assertTrue("photo on the card", TestHost.await(() -> activity.getDataModel().getCurrentMessage().getImageBitmap() != null
                && pixels(activity.getDataModel().getCurrentMessage().getSnapshot(), Color.YELLOW) > 100));
    }
}
