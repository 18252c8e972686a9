package com.renreria.bambooloop.views;

import android.view.View;
import android.view.animation.Interpolator;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.util.InterpolatedScroller;
import com.renreria.bambooloop.util.TanhInterpolator;

/**
 * Drives scrolls, flings and springback one frame per post; scrollState holds one of the
 * SCROLL_STATE_ constants.
 */
class HorizontalListView$FlingRunnable
    implements Runnable
{

    private void startCommon()
    {
        // Drops any pending frame so that two frame loops never run at once.
        listView.removeCallbacks(this);
    }

    public int getScrollState()
    {
        return scrollState;
    }

    public void run()
    {
        // With an empty adapter the scroll stops at once.
        if(listView.adapter.getCount() == 0)
        {
            lastFlingVelocity = 0.0F;
            endFling();
            return;
        }
        listView.shouldStopFling = false;
        InterpolatedScroller interpolatedscroller = scroller;
        boolean more = interpolatedscroller.computeScrollOffset();
        int currentValue = interpolatedscroller.getCurrentValue();
        // Per-frame delta: the scroller value moved since the last frame, negated.
        int i = lastFlingX - currentValue;
        switch(scrollState)
        {
        case 0: // '\0'
        case 1: // '\001'
            if(listView.trackMotionScroll(i))
            {
                // overScrollBy returns true when clamped at overscrollDistance, and that ends in
                // springback.
                if(listView.overScrollBy(i, 0, listView.scrollX, 0, 0, 0, listView.overscrollDistance, 0, false))
                {
                    lastFlingVelocity = 0.0F;
                    endFling();
                    springBack();
                    return;
                }
                // Later frames go to overscroll only.
                scrollState = 2;
                listView.post(this);
                return;
            }
            break;

        case 2: // '\002'
            if(listView.overScrollBy(i, 0, listView.scrollX, 0, 0, 0, listView.overscrollDistance, 0, false))
            {
                lastFlingVelocity = 0.0F;
                endFling();
                springBack();
                return;
            }
            break;

        case 3: // '\003'
            // The scroller counts scrollX down toward 0, so the delta is applied negated.
            listView.overScrollBy(-i, 0, listView.scrollX, 0, 0, 0, listView.overscrollDistance, 0, false);
            break;

        default:
            break;
        }
        int nextSelectedPosition = listView.nextSelectedPosition;
        // shouldStopFling is cleared at the start of every frame; when it is set during the frame,
        // the run ends here.
        if(more && !listView.shouldStopFling)
        {
            lastFlingX = currentValue;
            lastFlingVelocity = interpolatedscroller.getCurrentVelocity();
            long remaining = interpolatedscroller.getDuration() - interpolatedscroller.timePassed();
            // Start dimming the unselected items shortly before the scroll ends
            if(listView.unselectedItemsDimEnabled && !listView.dimController.isAnimationPlaying() && remaining <= 250L && remaining > 0L && scrollState != 2)
                listView.dimController.playDimAnimation(false, listView, listView.getChildForPosition(nextSelectedPosition), true, 250L);
            listView.runTracker.trackFrame();
            listView.post(this);
        } else
        {
            lastFlingVelocity = 0.0F;
            // Commits the selection, then calls the listener once and clears it.
            listView.setSelectedPositionInAdapterWrapper(nextSelectedPosition);
            if(scrollEndListener != null)
            {
                scrollEndListener.onScrollEnd(nextSelectedPosition);
                scrollEndListener = null;
            }
            endFling();
        }
    }

    private int scrollState;
    private int flingDirection;
    private int lastFlingX;
    private float lastFlingVelocity;
    private HorizontalListView$ScrollEndListener scrollEndListener;
    InterpolatedScroller scroller;
    private TanhInterpolator listEasingInterpolator;
    private Interpolator listScrollToPositionInterpolator;
    private static final int SCROLL_STATE_SCROLL = 0;
    private static final int SCROLL_STATE_FLING = 1;
    private static final int SCROLL_STATE_OVERSCROLL = 2;
    final HorizontalListView listView;
    private static final int SCROLL_STATE_SPRINGBACK = 3;
    private static final int SCROLL_STATE_REST = 4;

    public void startFling(int i)
    {
        if(i != 0)
        {
            startCommon();
            flingDirection = i < 0 ? -1 : 1;
            if(listView.accumulateFlingVelocity && !listView.flingStoppedOnDown && Math.signum(i) == Math.signum(lastFlingVelocity))
                i = (int)Math.min(flingDirection * listView.maximumVelocity, i + lastFlingVelocity);
            lastFlingX = 0;
            View view = listView.getChildForPosition(listView.motionPosition);
            // When motionPosition has no child, use the child under the centre.
            if(view == null)
            {
                int childIndex = listView.getContainingChildIndex(listView.getCenterX(), listView.getCenterY());
                view = listView.getChildAt(childIndex);
                listView.motionPosition = listView.getItemPositionForChildIndex(childIndex);
                if(childIndex == -1)
                    throw new RuntimeException();
            }
            // Items to move scale with velocity: 2000 with maxFlingPositions 10 and
            // maximumVelocity 4000 gives 5.
            int j = Math.abs(i * listView.maxFlingPositions / listView.maximumVelocity);
            int k = view.getRight();
            // k is the offset of the view's centre from the list centre.
            k -= view.getWidth() / 2 + listView.getCenterX();
            // Longer flings use a steeper curve: 5 items give 2.0.
            float steepness = (float)j * 0.2F + 1.0F;
            // A slow fling in the scrollMode direction still moves one item.
            if(j <= 0 && flingDirection == listView.scrollMode)
            {
                steepness += 0.2F;
                j = 1;
            }
            int duration = listView.flingAnimationDuration;
            // A negative velocity moves to higher positions left to right and to lower positions
            // right to left.
            if(flingDirection == -1 && !listView.layoutRightToLeft || flingDirection == 1 && listView.layoutRightToLeft)
                listView.setNextSelectedPositionInt(listView.motionPosition + j);
            else
                listView.setNextSelectedPositionInt(listView.motionPosition - j);
            int positions = (flingDirection == -1 ? 1 : -1) * j;
            // One item pitch per position, plus the centring offset: width 200, spacing 20, 2
            // positions and k 0 give 440.
            float distance = (view.getWidth() + listView.itemSpacing) * positions + k;
            listEasingInterpolator.setSteepness(steepness);
            // Duration grows by 10% per item: 5 items at 300 ms give 450 ms.
            scroller.startScroll(0, (int)distance, (int)(j * 0.1F * duration) + duration, listEasingInterpolator);
            scrollState = 1;
            listView.post(this);
        }
    }

    public void startScroll(int i, int j)
    {
        startScroll(i, j, null);
    }

    public void startScroll(int i, int j, HorizontalListView$ScrollEndListener scrollendlistener)
    {
        startCommon();
        if(i != 0)
        {
            lastFlingX = 0;
            if(scrollendlistener != null)
                scrollEndListener = scrollendlistener;
            scroller.startScroll(0, i, j, listScrollToPositionInterpolator);
            scrollState = 0;
            listView.post(this);
        }
    }

    public void centerView(int i)
    {
        centerView(i, null);
    }

    public void centerView(int i, HorizontalListView$ScrollEndListener scrollendlistener)
    {
        // A repeat request for the current target is skipped while scrolling, unless a listener
        // must be called.
        if(scroller.isFinished() || i != listView.nextSelectedPosition || scrollendlistener != null)
        {
            View view = listView.getChildForPosition(i);
            // A position with no child on screen still gets its listener called, but no scroll
            // runs.
            if(view == null)
            {
                if(scrollendlistener != null)
                    scrollendlistener.onScrollEnd(i);
                return;
            }
            listView.setNextSelectedPositionInt(i);
            startCommon();
            int j = listView.getCenterX();
            int k = view.getLeft();
            int l = view.getWidth();
            // j becomes the distance from the view's centre to the list centre.
            j -= l / 2 + k;
            if(j != 0)
            {
                lastFlingX = 0;
                scroller.startScroll(0, -j, listView.flingAnimationDuration, listEasingInterpolator);
                scrollState = 0;
                scrollEndListener = scrollendlistener;
                listView.post(this);
            } else
            {
                // If the view is already centred, the selection is committed at once.
                listView.setSelectedPositionInAdapterWrapper(listView.nextSelectedPosition);
                if(scrollendlistener != null)
                {
                    scrollendlistener.onScrollEnd(listView.nextSelectedPosition);
                    return;
                }
            }
        }
    }

    public void springBack()
    {
        if(listView.scrollX != 0)
        {
            startCommon();
            lastFlingX = listView.scrollX;
            int i = listView.scrollX;
            // 2 ms per pixel of overscroll, but never less than flingAnimationDuration: 400 px
            // give 800 ms.
            int j = Math.max((int)Math.abs(i * 2.0F), listView.flingAnimationDuration);
            scroller.startScroll(listView.scrollX, -i, j, listEasingInterpolator);
            HorizontalListView horizontallistview = listView;
            // Positive scrollX selects the leftmost item and negative selects the rightmost;
            // scrollMode records the side.
            if(listView.scrollX > 0)
                i = 1;
            else
                i = -1;
            horizontallistview.scrollMode = i;
            horizontallistview = listView;
            if(listView.scrollX > 0)
                i = listView.getLeftmostItemPosition();
            else
                i = listView.getRightmostItemPosition();
            horizontallistview.setNextSelectedPositionInt(i);
            scrollState = 3;
            listView.post(this);
        }
    }

    public void stop()
    {
        listView.removeCallbacks(this);
        endFling();
    }

    private void endFling()
    {
        // Resets to rest, so the next gesture starts with steepness 1.
        scroller.forceFinished();
        scrollState = 4;
        listView.scrollMode = 0;
        listEasingInterpolator.setSteepness(1.0F);
    }

    HorizontalListView$FlingRunnable(HorizontalListView horizontallistview)
    {
        listView = horizontallistview;
        // The scroll-to-position interpolator comes from the app's resource service on the
        // context.
        AnimationFactory animationfactory = (AnimationFactory)horizontallistview.getContext().getSystemService("loop_app_resources");
        listEasingInterpolator = new TanhInterpolator(0.0F, 2.1F);
        listScrollToPositionInterpolator = animationfactory.getInterpolator(R.id.inter_list_scroll_to_position);
        scroller = new InterpolatedScroller();
    }
}
