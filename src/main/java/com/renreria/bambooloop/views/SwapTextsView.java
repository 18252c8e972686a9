/*
 * A text view that cycles through a list of strings on a timer, keeping one fixed size so the
 * layout does not jump as the text changes. setTexts stores the non-null strings and measures each
 * one in a hidden TextView to find the widest and tallest, then onMeasure forces that size and
 * onDraw shifts narrower strings so they appear centred. Starting blinking schedules a task on a
 * background Timer that posts blinkRunnable to the UI thread each interval. Pausing, selection
 * (when blinking is limited to the selected state) and attach/detach decide when that task exists.
 */
package com.renreria.bambooloop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SwapTextsView extends StyleableTextView {

    private static final String TAG = SwapTextsView.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Period in milliseconds between text changes, used as the fixed rate of the timer task.
     */
    private long blinkInterval = 2000;
    /**
     * Set when a start was held back because the view was not selected, so select() or a later
     * deselect can carry the request forward.
     */
    private boolean blinkingRequested = false;
    private boolean blinkWhenSelectedOnly = false;
    /**
     * Starts true, so calling setBlinkingPaused(false) counts as a change and starts blinking.
     */
    private boolean blinkingPaused = true;
    /**
     * Records in onDetachedFromWindow whether a task was running, so onAttachedToWindow can
     * restart it.
     */
    private boolean blinkingBeforeDetach = false;

    private TimerTask currentBlinkingTask;
    private Timer timer;
    /**
     * Never shown; built from the same context (and attributes, when given) and used only to
     * measure each string.
     */
    private TextView measuringView;
    /**
     * Index of the widest string in swappingTextsWidths; onDraw centres the other strings against
     * it.
     */
    private int longestWidthIndex;
    ArrayList<String> swappingTexts;
    /**
     * Maps a string's index in swappingTexts to its measured width in pixels.
     */
    private SparseIntArray swappingTextsWidths;

    public SwapTextsView(Context context) {
        super(context);
        measuringView = new TextView(context);
    }

    public SwapTextsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        measuringView = new TextView(context, attrs);
    }

    public boolean isBlinkingPaused() {
        return blinkingPaused;
    }

    /**
     * currentTextIndex is the string blinkRunnable will show next; nextDrawnTextIndex is the one
     * on screen, whose width onDraw uses for centring.
     */
    int currentTextIndex, nextDrawnTextIndex;

    private boolean shouldBlinkIfNotPaused() {
        return swappingTexts != null && swappingTexts.size() > 1;
    }

    /**
     * Acts only when the value changes; pausing goes through stopBlinking, which restores the
     * first string because the flag is already set.
     */
    public void setBlinkingPaused(boolean blinkingPaused) {
        final boolean oldPauseValue = this.blinkingPaused;
        this.blinkingPaused = blinkingPaused;
        if(oldPauseValue != this.blinkingPaused) {
            if (this.blinkingPaused) {
                stopBlinking();
            } else {
                startBlinking();
            }
        }
    }

    /**
     * Needs the view to already have layout params, since it resets their width to wrap_content
     * before the new strings are measured.
     */
    private void clearTexts() {
        if (swappingTexts == null) {
            swappingTexts = new ArrayList<String>();
            swappingTextsWidths = new SparseIntArray();
        }
        if (swappingTexts.size() > 0 ) {
            swappingTexts.clear();
            swappingTextsWidths.clear();
        }
        currentTextIndex = 0;
        nextDrawnTextIndex = 0;
        longestWidthIndex = 0;
        final ViewGroup.LayoutParams lparams = getLayoutParams();
        lparams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(lparams);
        setText(null);
    }

    /**
     * Null entries are skipped, so {"A", null, "BB"} stores two strings. If every entry is null,
     * the view is left empty at wrap_content width; otherwise it is sized to the largest string
     * and shows the first.
     */
    public void setTexts(String[] texts) {
        clearTexts();
        for (String text : texts) {
            if (text == null) {
                //skip null texts
                continue;
            }
            swappingTexts.add(text);
        }
        if (swappingTexts.size() > 0) {
            ViewGroup.LayoutParams lparams = getMaxMeasuredWidth();
            getLayoutParams().width = lparams.width;
            getLayoutParams().height = lparams.height;
            setLayoutParams(getLayoutParams());
            setText(swappingTexts.get(0));
        }
    }

    /**
     * Returns a copy of the current layout params with width set to the widest string plus the
     * compound drawable padding and height set to the tallest, also filling swappingTextsWidths
     * and longestWidthIndex. Ties keep the earlier index: widths 40, 90, 90 give width 90 and
     * index 1. With no list, the copy is returned unchanged.
     */
    private ViewGroup.LayoutParams getMaxMeasuredWidth() {
        final ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(getLayoutParams());
        if (swappingTexts != null) {
            lparams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Typeface and padding are copied so the hidden view measures the strings the way this
            // view will render them.
            measuringView.setLayoutParams(lparams);
            measuringView.setTypeface(getTypeface());
            measuringView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
            int realWidth, realHeight;
            realWidth = realHeight = 0;
            for (int i = 0; i < swappingTexts.size(); i++) {
                String swappingText = swappingTexts.get(i);
                measuringView.setText(swappingText);
                // UNSPECIFIED in both directions lets each string report its natural size with no
                // limit from a parent.
                measuringView.measure(View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
                int calculatedWidth = measuringView.getMeasuredWidth();
                swappingTextsWidths.put(i, calculatedWidth);
                if (realWidth < calculatedWidth) {
                    realWidth = calculatedWidth;
                    longestWidthIndex = i;
                }
                int calculatedHeight = measuringView.getMeasuredHeight();
                if (realHeight < calculatedHeight) {
                    realHeight = calculatedHeight;
                }
            }
            lparams.width = realWidth + getCompoundDrawablePadding();
            lparams.height = realHeight;
        }
        return lparams;
    }



    public boolean isBlinking() {
        return currentBlinkingTask != null;
    }

    /**
     * Purging removes the cancelled task from the timer queue while keeping the Timer for reuse.
     * The first string is restored only when paused, so a stop while unpaused leaves the current
     * string on screen.
     */
    public void stopBlinking() {
        if (currentBlinkingTask != null) {
            currentBlinkingTask.cancel();
            if (timer != null) {
                timer.purge();
            }
            currentBlinkingTask = null;
        }
        if (blinkingPaused && swappingTexts != null && swappingTexts.size() > 0) {
            setDefaultText();
        }
        blinkingRequested = false;

    }

    /**
     * Does nothing if a task already runs. In selection-only mode on an unselected view it just
     * records the request and shows the first string.
     */
    public void startBlinking() {
        if (currentBlinkingTask == null) {
            if (blinkWhenSelectedOnly && !isSelected()) {
                blinkingRequested = true;
                if (swappingTexts != null && swappingTexts.size() > 0) {
                    setDefaultText();
                }
            } else {
                doStartBlinking();
            }
        }
    }

    private void setDefaultText() {
        setText(swappingTexts.get(0));
        nextDrawnTextIndex = 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
       super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void requestLayout() {
        if (getParent() != null) {
            getParent().getParent();
        }
        super.requestLayout();
    }

    /**
     * A single string needs no timer and is simply shown. The task runs on the Timer thread, so it
     * posts to the UI thread; its first run also posts one requestLayout. With delay 0 the first
     * change happens at once, then every blinkInterval milliseconds.
     */
    private void doStartBlinking() {
        if (swappingTexts != null && swappingTexts.size() > 0) {
            if (swappingTexts.size() > 1) {
                currentBlinkingTask = new TimerTask() {
                    private boolean hasRun = false;

                    @Override
                    public void run() {
                        if (!hasRun) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    requestLayout();
                                }
                            });
                            hasRun = true;
                        }
                        post(blinkRunnable);
                    }
                };
                getTimer().scheduleAtFixedRate(currentBlinkingTask, 0, blinkInterval);
            } else {
                setDefaultText();
            }
        }
        blinkingRequested = false;
    }

    /**
     * Runs on the UI thread. With three strings it shows 0, 1, 2, 0, and so on, wrapping
     * currentTextIndex at the list size; while the view is not shown the index does not advance.
     */
    Runnable blinkRunnable = new Runnable() {

        @Override
        public void run() {
            if (swappingTexts != null && isShown()) {
                if (swappingTexts != null) {
                    if (swappingTexts.size() > 1) {
                        setText(swappingTexts.get(currentTextIndex));
                        nextDrawnTextIndex = currentTextIndex;
                        currentTextIndex++;
                        if (currentTextIndex == swappingTexts.size()) {
                            currentTextIndex = 0;
                        }
                    } else {
                        nextDrawnTextIndex = currentTextIndex = 0;
                        if (swappingTexts.size() > 0) {
                            setText(swappingTexts.get(currentTextIndex));
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts through startBlinking so the selection-only rule still applies after
        // reattaching.
        if (blinkingBeforeDetach) {
            blinkingBeforeDetach = false;
            startBlinking();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The whole Timer is cancelled and dropped, since a cancelled Timer cannot take new tasks;
        // getTimer creates a fresh one later.
        blinkingBeforeDetach = currentBlinkingTask != null;
        currentBlinkingTask = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Compared with the previous state so select and deselect run only on a real change.
        final boolean oldSelected = isSelected();
        super.setSelected(selected);
        if (selected != oldSelected) {
            if (selected) {
                select();
            } else {
                deselect();
            }
        }
    }
    private void select() {
        // Resumes only a start that was held back, and only while not paused.
        if (currentBlinkingTask == null && blinkingRequested && !blinkingPaused) {
            doStartBlinking();
        }
    }

    private void deselect() {
        if (blinkWhenSelectedOnly) {
            // stopBlinking clears blinkingRequested, so the request is saved first and restored
            // after, letting a later selection resume blinking.
            final boolean requested = blinkingRequested || isBlinking();
            stopBlinking();
            blinkingRequested = requested;
            if(swappingTexts != null && swappingTexts.size()>0) {
                setDefaultText();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every string is re-measured on each pass; when the widest is positive, the size is
        // forced exactly so it stays the same whichever string is showing.
        ViewGroup.LayoutParams measuredWidth = getMaxMeasuredWidth();
        if (measuredWidth.width > 0) {
            int realWidth = measuredWidth.width;
            int realHeight = measuredWidth.height;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(realWidth, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(realHeight, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the widest string at 90 px and the current one at 40 px, the canvas shifts right by
        // 25 px; the integer division drops odd halves.
        if (swappingTexts != null && swappingTexts.size() > 0) {
            // center the current text within the width of the longest one
            canvas.translate(
                    (swappingTextsWidths.get(longestWidthIndex) - swappingTextsWidths.get(nextDrawnTextIndex)) / 2,
                    0);
        }
        super.onDraw(canvas);
    }

    /**
     * Created lazily, so a new Timer replaces the one cancelled on detach.
     */
    private Timer getTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }

    public boolean isBlinkWhenSelectedOnly() {
        return blinkWhenSelectedOnly;
    }

    /**
     * Read only when blinking starts or the view is deselected; it does not stop a task already
     * running.
     */
    public void setBlinkWhenSelectedOnly(boolean blinkWhenSelectedOnly) {
        this.blinkWhenSelectedOnly = blinkWhenSelectedOnly;
    }
}
