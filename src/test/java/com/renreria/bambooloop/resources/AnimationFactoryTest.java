/*
 * Fetches the AnimationFactory from the application's "loop_app_resources" service and checks it
 * two ways. A reflective sweep over the generated R.id, R.anim, R.animator and R.fraction classes
 * calls the matching getter for each key and collects every failure. A fit check compares card
 * dimensions with the reported screen size, once under the default configuration and once under an
 * 800x1280dp xhdpi one. The sweep keeps going after a failure, so one run reports every bad key at
 * once.
 */
package com.renreria.bambooloop.resources;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sizes, curves and animations the app asks its "loop_app_resources" service for. */
@RunWith(RobolectricTestRunner.class)
public class AnimationFactoryTest {

    /**
     * Looks the service up again on every call and casts it, so each test sees the factory as
     * currently configured.
     */
    private static AnimationFactory factory() {
        return (AnimationFactory) TestHost.app().getSystemService("loop_app_resources");
    }

    /**
     * Every dimension key (computed or an id resource), curve, animation, animator and tuning
     * value resolves: a key neither registered nor given a dimension throws, a cycle overflows.
     */
    @Test
    public void everyKeyIsAnswered() throws Exception {
        AnimationFactory factory = factory();
        List<String> failed = new ArrayList<>();
        // Reads each public static int field with getInt(null); only ids named "dimen_" or
        // "inter_" are looked up, and every other id is skipped.
        for (Field f : R.id.class.getFields()) {
            try {
                if (f.getName().startsWith("dimen_")) {
                    factory.getDimen(f.getInt(null));
                } else if (f.getName().startsWith("inter_")) {
                    factory.getInterpolator(f.getInt(null));
                }
            } catch (Throwable t) {
                // Catching Throwable rather than Exception lets a StackOverflowError from a cyclic
                // definition be recorded like any other failure instead of ending the test.
                failed.add(f.getName() + ": " + t);
            }
        }
        for (Field f : R.anim.class.getFields()) {
            try {
                factory.getAnimation(f.getInt(null));
            } catch (Throwable t) {
                failed.add("anim " + f.getName() + ": " + t);
            }
        }
        for (Field f : R.animator.class.getFields()) {
            try {
                factory.getAnimator(f.getInt(null));
            } catch (Throwable t) {
                failed.add("animator " + f.getName() + ": " + t);
            }
        }
        for (Field f : R.fraction.class.getFields()) {
            try {
                float value = factory.getFraction(f.getInt(null));
                // A fraction fails if it is NaN or its magnitude is over 360: 400 or -361 fail,
                // while 360 and -360 pass.
                if (Float.isNaN(value) || Math.abs(value) > 360) {
                    failed.add("fraction " + f.getName() + " = " + value);
                }
            } catch (Throwable t) {
                failed.add("fraction " + f.getName() + ": " + t);
            }
        }
        // Comparing with an empty list rather than asserting isEmpty puts every failed key into
        // the failure message.
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void browserAndWritingCardsFitAPhoneScreen() {
        assertCardsFit();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void browserAndWritingCardsFitATabletScreen() {
        assertCardsFit();
    }

    /** The browser, writing and sending cards lie within the screen, whatever its size. */
    private static void assertCardsFit() {
        AnimationFactory f = factory();
        int width = f.getDimen(R.id.dimen_screen_width);
        int height = f.getDimen(R.id.dimen_screen_height);
        assertWithin(width, f.getDimen(R.id.dimen_cb_card_width));
        // The card plus one spacing on each side must fit the width: with width 1080, spacing 40
        // and card 1000, the end is 1080, which passes.
        assertWithin(width, f.getDimen(R.id.dimen_cb_list_item_spacing) * 2 + f.getDimen(R.id.dimen_cb_card_width));
        assertWithin(height, f.getDimen(R.id.dimen_cb_cardGlobalTop), f.getDimen(R.id.dimen_cb_card_height));
        assertWithin(width, f.getDimen(R.id.dimen_cm_card_width));
        assertWithin(height, f.getDimen(R.id.dimen_cm_cardGlobalTop), f.getDimen(R.id.dimen_cm_card_height));
        // The writing card's image must fit inside that card's own height, not just the screen.
        assertWithin(f.getDimen(R.id.dimen_cm_card_height), f.getDimen(R.id.dimen_cm_image_height));
        assertWithin(width, f.getDimen(R.id.dimen_send_card_width));
        assertWithin(height, f.getDimen(R.id.dimen_send_cardGlobalTop), f.getDimen(R.id.dimen_send_card_height));
    }

    private static void assertWithin(int space, int size) {
        assertWithin(space, 0, size);
    }

    /**
     * Equality at the far edge is allowed: space 1920, start 200, size 1720 passes, while size
     * 1721 fails with the message "200+1721 within 1920"; a zero size or a negative start also
     * fails.
     */
    private static void assertWithin(int space, int start, int size) {
        assertTrue(start + "+" + size + " within " + space, size > 0 && start >= 0 && start + size <= space);
    }
}
