/*
 * Sends stylus hover events to the registered listeners, going from the last registered to the
 * first. It also reports a hover exit itself, through a delayed message, when no hover move
 * arrives within the delay, and it turns the release of a stylus button during hovering into a
 * click callback. Hover enter and hover move each schedule that end message. Move and exit first
 * cancel any pending one. The two button-down flags carry the button state from one hover move to
 * the next, so a click is only found by comparing two moves in a row.
 */
package com.renreria.bambooloop.gesture;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.util.ArrayList;

public class HoverManager {

    private static final String TAG = HoverManager.class.getSimpleName();

    /**
     * Set from the previous hover move; it stays true only while the last move reported exactly
     * BUTTON_SECONDARY.
     */
    private boolean isStylusPrimaryButtonDown;
    private boolean isStylusSecondaryButtonDown;

    /**
     * A message with this code is posted with HOVER_END_DELAY and removed again by every hover
     * move and exit, so it is only handled after 200 ms without hover events.
     */
    private static final int HOVER_END_MESSAGE = 1;
    private static final int HOVER_END_DELAY = 200; // milliseconds

    public interface HoverListener {

        boolean onHoverEnter(MotionEvent motionEvent);

        boolean onHover(MotionEvent motionEvent);

        boolean onHoverExit(MotionEvent motionEvent);

        boolean onPrimaryButtonClick();

        boolean onSecondaryButtonClick();

    }

    /**
     * Created on the first registration and null until then, which onHoverEvent checks first. No
     * duplicate check is made, so a listener added twice is called twice and one unregister
     * removes only one entry.
     */
    ArrayList<HoverListener> hoverListeners;
    /**
     * Built with no Looper argument, so it runs on the Looper of the thread that creates the
     * manager. The synthesized exit passes a null MotionEvent, so onHoverExit implementations must
     * accept null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HOVER_END_MESSAGE) {
                synchronized (hoverListeners) {
					/*
					 * No hover event was received for HOVER_END_DELAY milliseconds:
					 * notify the listeners that hovering has ended.
					 */
                    for (int i = hoverListeners.size() - 1; i >= 0; i--) {
                        hoverListeners.get(i).onHoverExit(null);
                    }
                }
            }
        }
    };

    public void registerHoverListener(HoverListener listener) {
        if (hoverListeners == null) {
            hoverListeners = new ArrayList<HoverListener>();
        }

        synchronized (hoverListeners) {
            if (listener != null) {
                hoverListeners.add(listener);
            }
        }
    }

    public synchronized void unregisterHoverListener(HoverListener listener) {
        if (hoverListeners == null) {
            return;
        }
        synchronized (hoverListeners) {
            if (hoverListeners.contains(listener)) {
                hoverListeners.remove(listener);
            }
        }
    }

    /**
     * @return <code>true</code> if a listener has consumed the event
     */
    public boolean onHoverEvent(MotionEvent motionEvent) {
        boolean result = false;
        boolean clicked = false;
        boolean isStylusPrimaryButtonPressed = false;
        boolean isStylusSecondaryButtonPressed = false;

        // With no listeners, no end message is scheduled and nothing is reported.
        if (hoverListeners == null || hoverListeners.isEmpty()) {
            return false;
        }

        switch(motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                synchronized (hoverListeners) {
                    // Resets the button flags so a button held during an earlier hover session
                    // cannot produce a click on the first move.
                    isStylusPrimaryButtonDown = false;
                    isStylusSecondaryButtonDown = false;
                    for (int i = hoverListeners.size() - 1; i >= 0; i--) {
                        result |= hoverListeners.get(i).onHoverEnter(motionEvent);
                    }
                }
                handler.sendEmptyMessageDelayed(HOVER_END_MESSAGE, HOVER_END_DELAY);
                break;

            case MotionEvent.ACTION_HOVER_MOVE:
                // Cancelling before rescheduling at the end of this case means the exit fires 200
                // ms after the last move, not the first.
                handler.removeMessages(HOVER_END_MESSAGE);
                int stylusButtonState = motionEvent.getButtonState();
                synchronized (hoverListeners) {
                    for (int i = hoverListeners.size() - 1; i >= 0; i--) {
                        HoverListener hoverListener = hoverListeners.get(i);

                        result |= hoverListener.onHover(motionEvent);

						/*
						 * A click is reported once a previously pressed stylus button is released.
						 * Only one listener may consume the click.
						 */
                        if (!clicked) {
                            // Example: one move with BUTTON_SECONDARY and then one with 0 reports
                            // onPrimaryButtonClick. Primary takes precedence over secondary.
                            if (isStylusPrimaryButtonDown && stylusButtonState == 0) {
                                clicked = hoverListener.onPrimaryButtonClick();
                            } else if (isStylusSecondaryButtonDown && stylusButtonState == 0) {
                                clicked = hoverListener.onSecondaryButtonClick();
                            }
                        }
                    }
                    // The stylus primary button is BUTTON_SECONDARY and the secondary one BUTTON_TERTIARY
                    isStylusPrimaryButtonPressed = stylusButtonState == MotionEvent.BUTTON_SECONDARY;
                }
                isStylusSecondaryButtonPressed = stylusButtonState == MotionEvent.BUTTON_TERTIARY;

                isStylusPrimaryButtonDown = isStylusPrimaryButtonPressed;
                isStylusSecondaryButtonDown = isStylusSecondaryButtonPressed;
                result |= clicked;
                handler.sendEmptyMessageDelayed(HOVER_END_MESSAGE, HOVER_END_DELAY);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                // Removing the pending message keeps listeners from getting a second, synthesized
                // exit after this real one.
                handler.removeMessages(HOVER_END_MESSAGE);
                synchronized (hoverListeners) {
                    for (int i = hoverListeners.size() - 1; i >= 0; i--) {
                        result |= hoverListeners.get(i).onHoverExit(motionEvent);
                    }
                }
                break;
        }

        return result;
    }
}
