package com.renreria.bambooloop.gesture;

import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

/**
 A class that offers a callback for specific GestureListener events, but only when the event occurs in a specific region.
 <p>
 To implement your own GestureListener that deals with regions, extend RegionedGestureListener instead. Don't implement the BasicGestureListener interface
 directly. You have to populate the regions with your own drag or touch region of interest. Then your respective methods like startDrag() or tapped() will
 only be called when the drag or touch event occurs in one of the regions of interest.
 </p>
 <p>
 A few special kinds or regions are included. Two-dimensional rectangular regions in RectangularRegion, horizontal bands in VerticalRegion, semispaces
 above or below a y coordinate in VerticalSemiSpaceRegion and inversions or subtractions of regions in NegatedRegion and RegionSubtraction. All of these
 implement the IRegion interface.
 </p>
 *
 @see GestureListener
 */
abstract public class RegionedGestureListener implements GestureListener.BasicGestureListener {
    /**
     * -1 can never be a list position, so it cannot be mistaken for a real region index.
     */
    public static final int NO_SUCH_REGION_INDEX = -1;

    /**
     Specifies two-dimensional regions to which drag events callbacks apply.

     @see IRegion
     */
    protected ArrayList<IRegion> dragRegions = new ArrayList<IRegion>();
    /**
     Specifies two-dimensional regions in which the end of a drag event occurs.

     @see IRegion
     */
    protected ArrayList<IRegion> dragEndRegions = new ArrayList<IRegion>();
    /**
     Specifies two-dimensional regions to which tap events callbacks apply.

     @see IRegion
     */
    protected ArrayList<IRegion> touchRegions = new ArrayList<IRegion>();
    private boolean isInDrag = false;

    public interface IRegion {
        boolean contains(float x, float y);
    }

    /**
     A two-dimensional rectangular region in which gesture events happen.

     @see RegionedGestureListener
     */
    public class RectangularRegion extends RectF implements IRegion {

        public RectangularRegion() {
            super();
        }

        public RectangularRegion(float l, float t, float r, float b) {
            super(l, t, r, b);
        }

        public RectangularRegion(int l, int t, int r, int b) {
            super(l, t, r, b);
        }

        /**
         Returns a Vertical region that covers all of horizontal space, but exactly the same region as this rectangle in the vertical.
         */
        public VerticalRegion getVerticalSuperRegion() {
            // The edges are copied now, so the result does not follow later changes to this
            // rectangle, for example a ViewRegion after relayout. Its strict bounds also exclude
            // the top edge, which RectF.contains includes.
            return new VerticalRegion(top, bottom);
        }

        /**
         * The result keeps a reference to this rectangle and reads its current edges on every
         * test, so later edits to the rectangle change the subtraction too.
         */
        public IRegion subtract(IRegion otherRegion) {
            return new RegionSubtraction(this, otherRegion);
        }
    }

    /**
     A two-dimensional rectangular region that follows the on-screen position and size of a view.

     @see RegionedGestureListener
     */
    public class ViewRegion extends RectangularRegion implements View.OnLayoutChangeListener, IRegion {
        private View view;

        public ViewRegion(View view) {
            super();
            this.view = view;
            // The bounds change only on layout changes. Until the first one, all edges are zero
            // and the empty rectangle contains no point.
            this.view.addOnLayoutChangeListener(this);
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The location is taken on screen, so the region is in screen coordinates, not the
            // parent's. Points tested against it must be in the same space. Example: a 50x30 view
            // at screen (100, 200) gives left 100, top 200, right 150, bottom 230.
            int width = this.view.getWidth();
            int height = this.view.getHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            this.left = location[0];
            this.top = location[1];
            this.right = width + this.left;
            this.bottom = height + this.top;
        }
    }

    /**
     A region between two y coordinates that covers the full horizontal space.

     @see RegionedGestureListener
     */
    public class VerticalRegion implements IRegion {
        float minY;
        float maxY;

        public VerticalRegion() {
            // With both bounds at 0 this region contains no point until minY and maxY are changed.
            this(0, 0);
        }

        public VerticalRegion(float yStart, float yEnd) {
            super();
            minY = yStart;
            maxY = yEnd;

        }

        @Override
        public boolean contains(float x, float y) {
            // Both bounds are strict, so points on minY or maxY are outside. A region whose minY
            // is not below maxY contains nothing.
            return y < maxY && y > minY;
        }
    }
    /**
     A two-dimensional semispace region in which gesture events happen, either above or below the given y coordinate.
     @see RegionedGestureListener
     */
    public class VerticalSemiSpaceRegion implements IRegion {
        private float y;
        private boolean lessThan;

        public VerticalSemiSpaceRegion(float y, boolean lessThan) {
            super();
            this.y = y;
            this.lessThan = lessThan;
        }

        @Override
        public boolean contains(float x, float y) {
            // Relational operators bind tighter than ==, so this is (y < this.y) == lessThan. With
            // lessThan true the region holds points strictly smaller than this.y. With false it
            // holds points at or beyond this.y, so a point exactly on the line belongs to the
            // false side.
            return y < this.y == lessThan;
        }
    }
    /**
     A two-dimensional region in which gesture events happen, that is inside the containing region, but doesn't contain the region
     that we subtract.

     @see RegionedGestureListener
     */
    public class RegionSubtraction implements IRegion {
        private IRegion containingRegion;
        private IRegion subtractedRegion;

        public RegionSubtraction(IRegion containingRegion, IRegion region) {
            this.containingRegion = containingRegion;
            subtractedRegion = region;
        }

        @Override
        public boolean contains(float x, float y) {
            // A point must be inside the containing region and outside the subtracted one. Both
            // are evaluated on every call, so changes to either region take effect immediately.
            return containingRegion.contains(x, y) && !subtractedRegion.contains(x, y);
        }
    }

    /**
     A two-dimensional region in which gesture events happen, that is everywhere except in the region which is given to the constructor

     @see RegionedGestureListener
     */
    public class NegatedRegion implements IRegion {
        private IRegion regionToNegate;

        public NegatedRegion(IRegion regionToNegate) {
            this.regionToNegate = regionToNegate;
        }

        @Override
        public boolean contains(float x, float y) {
            // This contains every point the wrapped region rejects, including points on the edges
            // that region excludes.
            return !regionToNegate.contains(x, y);
        }
    }

    /**
     Called on end of long press events

     @param handler    The gesture handler that reported end of the long press
     @param dragRegion The index of the touch region the event occurred in

     @return True if you processed the event
     */
    abstract protected boolean endLongPress(BasicGestureHandler handler, int dragRegion);

    /**
     Called on long press progress if the regionIndex is the index of a region that was added as touch region

     @param handler    The gesture handler that reported the long press
     @param dragRegion The index of the touch region the event occurred in

     @return True if you processed the event
     */
    abstract protected boolean progressLongPress(BasicGestureHandler handler, int dragRegion);

    /**
     Called on drag events with the index of the drag region that contains the current position

     @param handler    The gesture handler that reported the drag
     @param dragRegion The index of the drag region the event occurred in or NO_SUCH_REGION_INDEX

     @return True if you processed the event
     */
    abstract protected boolean drag(BasicGestureHandler handler, int dragRegion);

    /**
     Called on start of long press events

     @param handler    The gesture handler that reported start of the long press
     @param dragRegion The index of the touch region the event occurred in

     @return True if you processed the event
     */
    abstract protected boolean startLongPress(BasicGestureHandler handler, int dragRegion);

    /**
     Called on tap events if regionIndex is the index of a region that was added via addTouchRegion

     @param handler     The gesture handler that reported the touch
     @param touchRegion The index of the touch region the event occurred in

     @return True if you processed the event
     */
    abstract protected boolean tapped(BasicGestureHandler handler, int touchRegion);

    /**
     Add a drag end callback region to your listener.

     @param region The region to add
     @return the index of the added region
     */
    public int addDragEndRegion(IRegion region) {
        // A region already present is not added again and its existing index is returned.
        int result = indexOfSame(dragEndRegions, region);
        if (result < 0) {
            dragEndRegions.add(region);
            result = dragEndRegions.size() - 1;
        }
        return result;
    }

    /**
     Add a drag start callback region to your listener.

     @param region The region to add
     @return the index of the added region
     */
    public int addDragRegion(IRegion region) {
        // Indices are positions in the list. They stay valid because regions are only ever
        // appended.
        int result = indexOfSame(dragRegions, region);
        if (result < 0) {
            dragRegions.add(region);
            result = dragRegions.size() - 1;
        }
        return result;
    }

    /**
     Add a touch callback region to your listener.

     @param region The region to add
     @return the index of the added region
     */
    public int addTouchRegion(IRegion region) {
        int result = indexOfSame(touchRegions, region);
        if (result < 0) {
            touchRegions.add(region);
            result = touchRegions.size() - 1;
        }
        return result;
    }

    private int indexOfSame(ArrayList<IRegion> regions, IRegion region) {
        for (int i = 0, size = regions.size(); i < size; i++) {
            if (regions.get(i) == region) {
                return i;
            }
        }
        return NO_SUCH_REGION_INDEX;
    }

    /**
     Calls doubleTapped() if the current position is in a region that was added as touch region

     @param handler The gesture handler that reported the touch

     @return True if you processed the touch (doubleTapped() returns true)
     */
    @Override
    public boolean onDoubleTap(BasicGestureHandler handler) {
        // Double taps are matched against the touch regions at the current position, like single
        // taps.
        int regionIndex = findRegionByPosition(handler.getCurrentX(), handler.getCurrentY(), touchRegions);
        boolean result = isTapRegionOk(regionIndex, handler);
        if (result) {
            result = doubleTapped(handler, regionIndex);
        }
        return result;
    }

    /**
     Called after onDoubleTap() if the a touch region was added and hit

     @param handler     The gesture handler that reported the touch
     @param regionIndex The index of the touch region the event occurred in
     @return true if your callback processed the event
     */
    protected abstract boolean doubleTapped(BasicGestureHandler handler, int regionIndex);

    /**
     Calls endDrag() and passes the index of the drag end region that contains the current position

     @param handler The gesture handler that reported the drag

     @return True if you processed the drag
     */
    @Override
    public boolean onDragEnd(BasicGestureHandler handler) {
        // Unlike taps, endDrag is called even when no drag end region matches, receiving
        // NO_SUCH_REGION_INDEX.
        int endRegion = findRegionByPosition(handler.getCurrentX(), handler.getCurrentY(), dragEndRegions);
        boolean result = endDrag(handler, endRegion);
        if (result) {
            isInDrag = false;
        }
        return result;
    }

    /**
     Called on the end event of the drag and passes the index of the drag end region or NO_SUCH_REGION_INDEX.

     @param handler   The gesture handler that reported the drag
     @param endRegion The index of the drag end region of the last point or NO_SUCH_REGION_INDEX

     @return True if you processed the drag
     */
    protected abstract boolean endDrag(BasicGestureHandler handler, int endRegion);

    /**
     Tries to return the index of a specific or current drag region of interest

     @param x The x coordinate
     @param y The y coordinate

     @return The index of the drag region that the point is in or NO_SUCH_REGION_INDEX
     */
    public int getDragRegion(float x, float y) {
        return findRegionByPosition(x, y, dragRegions);
    }

    /**
     Tries to return the index of a specific or current touch region of interest

     @param x The x coordinate
     @param y The y coordinate

     @return The index of the touch region that the point is in or NO_SUCH_REGION_INDEX
     */
    public int getTapRegion(float x, float y) {
        return findRegionByPosition(x, y, touchRegions);
    }

    /**
     Tries to return the index of the current touch region

     @param handler The gesture handler that reported the touch

     @return The index of the touch region that the point is in or NO_SUCH_REGION_INDEX
     */
    public int getTapRegion(BasicGestureHandler handler) {
        return getTapRegion(handler.getCurrentX(), handler.getCurrentY());
    }

    /**
     Returns the touch region with the given index. This is useful if you maintain the indices and don't want the overhead of finding the touch region
     all the time.

     @param index The index the touch region should have as returned by addTouchRegion()

     @return The 2D touch region with the given index
     */
    public IRegion getTapRegion(int index) {
        // The index is not checked. NO_SUCH_REGION_INDEX or an index never returned by
        // addTouchRegion throws IndexOutOfBoundsException.
        return touchRegions.get(index);
    }

    /**
     * Calls drag() with the index of the drag region that contains the current position or NO_SUCH_REGION_INDEX.
     *
     * @param handler The gesture handler that reported the drag
     * @return True if you processed the drag
     */
    @Override
    public boolean onDrag(BasicGestureHandler handler) {
        // drag() is called on every move, with NO_SUCH_REGION_INDEX when the position is outside
        // all drag regions.
        int dragRegion = findRegionByPosition(handler.getCurrentX(), handler.getCurrentY(), dragRegions);
        return drag(handler, dragRegion);
    }

    /**
     * Calls startDrag() if a drag region contains the start position of the drag, or else the current position.
     *
     * @param handler The gesture handler that reported the drag
     * @return True if you processed the event
     */
    @Override
    public boolean onDragStart(BasicGestureHandler handler) {
        int dragRegion = findGoodDragStartRegion(handler, dragRegions);
        // startDrag is reached only if isDragRegionOk accepts the index. By default this rejects
        // NO_SUCH_REGION_INDEX.
        boolean result = isDragRegionOk(dragRegion, handler);
        if (result) {
            result = startDrag(handler, dragRegion);
        }
        isInDrag = result || isInDrag;
        return result;
    }

    private int findGoodDragStartRegion(BasicGestureHandler handler, ArrayList<IRegion> dragRegions) {
        // The start position has priority. The current position is tried only when the start lies
        // in no drag region, so a drag may begin outside every region and still start once it
        // moves into one.
        int result = findRegionByPosition(handler.getStartX(), handler.getStartY(), dragRegions);
        if (result == NO_SUCH_REGION_INDEX) {
            result = findRegionByPosition(handler.getCurrentX(), handler.getCurrentY(), dragRegions);
        }
        return result;
    }

    /**
     * The first region that matches wins, so when regions overlap, the order in which they were
     * added decides precedence. An empty list always yields NO_SUCH_REGION_INDEX.
     */
    private int findRegionByPosition(float x, float y, ArrayList<IRegion> regions) {
        int result = NO_SUCH_REGION_INDEX;
        for (int i = 0, size = regions.size(); i < size; i++) {
            IRegion iRegion = regions.get(i);
            if (iRegion.contains(x, y)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Subclasses may override this to veto a drag start, or to accept NO_SUCH_REGION_INDEX.
     */
    protected boolean isDragRegionOk(int result, BasicGestureHandler handler) {
        return result != NO_SUCH_REGION_INDEX;
    }

    /**
     Can be used to determine whether the current position is in the dragEndRegion with the given index.

     @param regionIndex the index of the drag end region
     @param handler     the handler that reported the drag end
     @return true if the current position is in the given drag end region, false otherwise
     */
    public boolean testDragRegion(int regionIndex, BasicGestureHandler handler) {
        // This reads the drag end list, not the drag list. The index is not checked, so a value
        // outside the list, including NO_SUCH_REGION_INDEX, throws IndexOutOfBoundsException.
        IRegion region = dragEndRegions.get(regionIndex);
        return region.contains(handler.getCurrentX(), handler.getCurrentY());
    }

    /**
     Called on the start event of the drag and passes the startRegion.

     @param handler     The gesture handler that reported the drag
     @param startRegion The index of the drag start region

     @return True if you processed the drag
     */
    protected abstract boolean startDrag(BasicGestureHandler handler, int startRegion);

    /**
     Calls tapped() if the current position is in a region that was added as touch region

     @param handler The gesture handler that reported the touch

     @return True if you processed the touch (tapped() returns true)
     */
    @Override
    public boolean onSingleTapConfirmed(BasicGestureHandler handler) {
        int regionIndex = findRegionByPosition(handler.getCurrentX(), handler.getCurrentY(), touchRegions);
        boolean result = isTapRegionOk(regionIndex, handler);
        if (result) {
            result = tapped(handler, regionIndex);
        }
        return result;
    }

    /**
     Calls tapped() if the current position is in a region that was added as touch region

     @param handler The gesture handler that reported the touch

     @return True if you processed the touch (tapped() returns true)
     */
    @Override
    public boolean onSingleTapUp(BasicGestureHandler handler) {
        // This checks the same touch regions and calls the same tapped() as onSingleTapConfirmed.
        int regionIndex = findRegionByPosition(handler.getCurrentX(), handler.getCurrentY(), touchRegions);
        boolean result = isTapRegionOk(regionIndex, handler);
        if (result) {
            result = tapped(handler, regionIndex);
        }
        return result;
    }

    /**
     * Every tap and long press callback passes through this check. Overriding it changes which
     * indices reach tapped, doubleTapped and the long press callbacks.
     */
    protected boolean isTapRegionOk(int regionIndex, BasicGestureHandler handler) {
        return regionIndex != NO_SUCH_REGION_INDEX;
    }

    /**
     Calls endLongPress() if the current position is in a region that was added as touch region

     @param handler The gesture handler that reported the touch

     @return True if you processed the touch (endLongPress() returns true)
     */
    @Override
    public boolean onLongPressEnd(BasicGestureHandler handler) {
        int regionIndex = findRegionByPosition(handler.getCurrentX(), handler.getCurrentY(), touchRegions);
        boolean result = isTapRegionOk(regionIndex, handler);
        if (result) {
            result = endLongPress(handler, regionIndex);
        }
        return result;
    }

    /**
     * Calls startLongPress() if the current position is in a region that was added as touch region
     *
     * @param handler The gesture handler that reported the touch
     * @return True if you processed the touch (startLongPress() returns true)
     */
    @Override
    public boolean onLongPressStart(BasicGestureHandler handler) {
        int regionIndex = findRegionByPosition(handler.getCurrentX(), handler.getCurrentY(), touchRegions);
        boolean result = isTapRegionOk(regionIndex, handler);
        if (result) {
            result = startLongPress(handler, regionIndex);
        }
        return result;
    }

    /**
     * Calls progressLongPress() if the current position is in a region that was added as touch region
     *
     * @param handler The gesture handler that reported the touch
     * @return True if you processed the touch (progressLongPress() returns true)
     */
    @Override
    public boolean onLongPressProgress(BasicGestureHandler handler) {
        // Each progress event is tested at the current position, so progressLongPress stops being
        // called once the finger leaves every touch region.
        int regionIndex = findRegionByPosition(handler.getCurrentX(), handler.getCurrentY(), touchRegions);
        boolean result = isTapRegionOk(regionIndex, handler);
        if (result) {
            result = progressLongPress(handler, regionIndex);
        }
        return result;
    }
}
