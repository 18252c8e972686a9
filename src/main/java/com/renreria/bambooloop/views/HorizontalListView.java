package com.renreria.bambooloop.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.animation.CurveType;
import com.renreria.bambooloop.animation.DimAnimationController;
import com.renreria.bambooloop.animation.EaseMode;
import com.renreria.bambooloop.animation.EasingInterpolator;
import com.renreria.bambooloop.animation.LayoutAnimator;
import com.renreria.bambooloop.animation.TransitionListener;
import com.renreria.bambooloop.data.observer.IndexedDataSetObservable;
import com.renreria.bambooloop.data.observer.IndexedDataSetObserver;
import com.renreria.bambooloop.gesture.BasicGestureHandler;
import com.renreria.bambooloop.gesture.GestureListener;
import com.renreria.bambooloop.gesture.GestureManager;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.util.InterpolatedScroller;
import com.renreria.bambooloop.util.TanhInterpolator;
import com.renreria.bambooloop.views.adapter.FixedViewListAdapterWrapper;
import com.renreria.bambooloop.views.adapter.FixedViewListAdapterWrapper.FixedViewInfo;
import com.renreria.bambooloop.writing.FpsCounter;

import java.util.ArrayList;

/**
 * selectedPosition, nextSelectedPosition, oldSelectedPosition, dataChanged and blockLayoutRequests
 * are inherited fields shared with the nested strategies and runnables. Positions in them count
 * heading views, because the adapter may be a FixedViewListAdapterWrapper.
 */
public class HorizontalListView extends CustomAdapterView<ListAdapter> implements GestureListener.BasicGestureListener {

	private static final String TAG = HorizontalListView.class.getSimpleName();
	/**
	 * An XML fling velocity of -1 keeps the ViewConfiguration value instead of scaling the given
	 * number.
	 */
	private static final int VIEW_CONFIG_VALUE = -1;

	/**
	 * The signs follow the finger: RIGHT is set when it moves towards larger x, LEFT when it moves
	 * towards smaller x, and REST when no scroll or fling runs (endFling resets it).
	 */
	public static final int SCROLL_MODE_LEFT = -1;
	public static final int SCROLL_MODE_REST = 0;
	public static final int SCROLL_MODE_RIGHT = 1;

	public static final int TRANSITION_MODE_MOVE_LEFT = 0;
	public static final int TRANSITION_MODE_MOVE_RIGHT = 1;

	private static final boolean DEBUG = false;

	/**
	 * Values are in milliseconds. The fast one is used when a touch stops a fling and when dimming
	 * is toggled; the normal one when a drag starts and as fallback timing.
	 */
	private static final long DIM_ANIMATION_DURATION = 250;
	private static final long DIM_ANIMATION_DURATION_FAST = 80;

	private static final float DEFAULT_UNSELECTED_ITEMS_DIM_AMOUNT = 0.3f;

	/**
	 * Default for maxFlingPositions: the number of items a fling at maximumVelocity advances,
	 * scaled down linearly for slower flings in startFling.
	 */
	private static final int DEFAULT_MAX_FLINGED_POSITIONS = 3;

	private static final int DEFAULT_MAX_FLING_VELOCITY = 1600;
	private static final int DEFAULT_MIN_FLING_VELOCITY = 300;
	/**
	 * Base fling and snap duration in milliseconds; startFling adds a tenth of it per extra
	 * position.
	 */
	private static final int DEFAULT_FLING_ANIMATION_DURATION = 500;

	/**
	 * animateDisappearing and animateAppearing choose whether REMOVE and ADD notifications from
	 * dataObserver play a transition or only relayout. Both default to true.
	 */
	boolean animateDisappearing;

	boolean animateAppearing;

	/**
	 * When set, a fling in the same direction as the previous one adds that fling's last velocity,
	 * capped at maximumVelocity.
	 */
	boolean accumulateFlingVelocity;

	/**
	 * In density-independent pixels; parseAttributes turns it into overscrollDistance, e.g. 200 px
	 * at density 2.0.
	 */
	private static final int OVERSCROLL_DISTANCE = 100;

	/**
	 * When true, selecting a different position from code scrolls to it and commits the selection
	 * when the scroll ends. When false, the selection changes at once.
	 */
	private boolean scrollOnSelection;

	private BiConsumer<Integer, Integer> scrollListener;

	private GestureManager gestureManager;

	/**
	 * The strategy in use. The data observer swaps in an AnimatingLayoutStrategy, which puts the
	 * default one back after its own layout.
	 */
	HorizontalListView.LayoutStrategy layoutStrategy;

	private HorizontalListView.LayoutStrategy defaultLayoutStrategy;

	/**
	 * Set only around layoutStrategy.doLayout in onLayout. While set, requestLayout does nothing
	 * and dimChildIfNeeded dims every new child.
	 */
	private boolean inLayout;

	/**
	 * A drag that reverses direction sets this and records dragDirectionChangeX. scrollMode
	 * switches only after the finger has moved more than the touch slop from that point.
	 */
	private boolean hasPendingDirectionChange;

	private float dragDirectionChangeX;

	private boolean hasScrolled;

	private int motionX;

	/**
	 * Adapter position of the child under the finger at touch start, used for taps, long presses
	 * and as the fling origin. onUp resets it to -1 after a snap or spring back.
	 */
	int motionPosition;

	/**
	 * One of the SCROLL_MODE constants. startFling compares it with the fling direction, and
	 * notifyNewItemEnteredOnScroll reports only while it is not REST.
	 */
	int scrollMode;

	/**
	 * Set by the fill methods when they start from an empty list. FlingRunnable clears it at the
	 * start of each frame and ends the motion at the end of that frame if a fill set it again.
	 */
	boolean shouldStopFling;

	private long touchTime;

	/**
	 * Current overscroll in pixels, applied to all children as an offset. It is positive when the
	 * first item is pulled right past its stop, negative when the last item is pulled left past
	 * its stop, and zero otherwise.
	 */
	int scrollX;

	private LayoutAnimator layoutAnimationController;

	/**
	 * Non-null only while dimming of unselected items is on, so each use sits behind
	 * unselectedItemsDimEnabled.
	 */
	DimAnimationController dimController;

	boolean unselectedItemsDimEnabled;

	private boolean logTouchTime;

	/**
	 * Slack in pixels for removeNonVisibleViews: a child is detached only once it lies more than
	 * this far beyond the left or right padding.
	 */
	private int viewDetachmentOffset = 400;

	private float unselectedItemsDimAmount;

	private int overScrollMode;

	/**
	 * Maximum overscroll in pixels passed to overScrollBy, from OVERSCROLL_DISTANCE scaled by
	 * density.
	 */
	int overscrollDistance;

	/**
	 * REST: no gesture. UNDEFINED: finger down, direction not yet known. HERE: this list drags and
	 * intercepts. IN_CHILD: a mostly vertical drag is left to the child. DISABLED: input switched
	 * off by setEnabled(false).
	 */
	private final int TOUCH_HANDLING_STATE_REST = 0;
	private final int TOUCH_HANDLING_STATE_UNDEFINED = 1;
	private final int TOUCH_HANDLING_STATE_HERE = 2;
	private final int TOUCH_HANDLING_STATE_IN_CHILD = 3;
	private final int TOUCH_HANDLING_STATE_DISABLED = 4;

	/**
	 * Decides interception, whether requestLayout passes and whether setEnabled may change state.
	 * onVisibilityChanged resets it to REST when the view is hidden.
	 */
	private int touchHandlingState;

	/**
	 * Scrap heap. viewCache and viewCacheTypes are parallel lists, the view at index i having the
	 * adapter view type at index i, so they are always added to and removed from together.
	 */
	private final ArrayList<View> viewCache = new ArrayList<>();

	private final ArrayList<Integer> viewCacheTypes = new ArrayList<>();

	/**
	 * Null until the first fixed view is added; setAdapter hands both lists to a
	 * FixedViewListAdapterWrapper.
	 */
	private ArrayList<FixedViewInfo> headingViewInfos;

	private ArrayList<FixedViewInfo> trailingViewInfos;

	/**
	 * When true, the selected child is laid out centred and drags stop with the first or last item
	 * centred instead of at the edges.
	 */
	boolean layoutCentered;

	/**
	 * When true, positions grow to the left: child 0 holds firstItemPosition, the highest position
	 * shown, and child i holds firstItemPosition - i.
	 */
	boolean layoutRightToLeft;

	/**
	 * When there is no selection after a data change, start at the first item after the heading
	 * views instead of position 0.
	 */
	private boolean layoutAfterHeading;

	/**
	 * Fling thresholds in pixels per second: slower releases snap instead of fling, and faster
	 * ones are capped.
	 */
	private int minimumVelocity;

	int maximumVelocity;

	/**
	 * Float.MIN_VALUE means no fraction was given. Otherwise onMeasure sets itemSpacing to this
	 * share of the padded width, e.g. 0.05 of 1000 px gives 50 px.
	 */
	private float itemSpacingFraction = Float.MIN_VALUE;

	/**
	 * Gap in pixels between neighbouring children, added by every fill loop and distance
	 * calculation.
	 */
	int itemSpacing;

	/**
	 * Adapter position of child 0. The fills and removeNonVisibleViews keep it in step with the
	 * children.
	 */
	int firstItemPosition;

	/**
	 * Single runner for every animated scroll; inAutoScroll and requestLayout check its scroller.
	 */
	HorizontalListView.FlingRunnable flingRunnable = new HorizontalListView.FlingRunnable(this);

	/**
	 * Either the adapter passed to setAdapter or a FixedViewListAdapterWrapper around it.
	 */
	ListAdapter adapter;

	/**
	 * Receives the position in the wrapped adapter and the kind of operation, and chooses between
	 * an animated transition and a full relayout.
	 */
	private IndexedDataSetObserver dataObserver = new IndexedDataSetObserver()
	{

		public void onChanged(int i, IndexedDataSetObservable.DataSetOperation datasetoperation)
		{
			// Shifts the wrapped adapter's position by the heading count into the list's own
			// numbering, e.g. index 3 with two heading views becomes 5.
			i += getHeadingViewsCount();
			if(!isShown())
			{
				// Not on screen: let the next layout pass run the appearing/disappearing layout
				if(datasetoperation == IndexedDataSetObservable.DataSetOperation.ADD && animateAppearing || datasetoperation == IndexedDataSetObservable.DataSetOperation.REMOVE && animateDisappearing)
				{
					// The strategy leaves position i empty in the next layout; its doLayout then
					// posts a switch back to the default strategy.
					layoutStrategy = new AnimatingLayoutStrategy(HorizontalListView.this, i, datasetoperation);
					requestLayout();
				} else
				{
					onChanged();
				}
			} else
			// An added item has no child yet: it goes in next to the selected one, which must be there.
			if(getChildIndexForPosition(datasetoperation == IndexedDataSetObservable.DataSetOperation.ADD ? selectedPosition : i) != -1)
			{
				switch(datasetoperation)
				{
				case ADD:
					if(animateAppearing)
					{
						// Set first so that the selection commit at the end of the scroll below
						// takes the direct branch of setSelectedPositionInAdapterWrapper instead
						// of scrolling again.
						dataChanged = true;
						// The new item is animated in place when it takes the selected position or
						// the one after it, e.g. selection 4 and new position 4 or 5.
						if(i == selectedPosition || selectedPosition == i - 1)
						{
							playAppearingTransitionAnimation(i);
							return;
						}
						// Otherwise the list scrolls to the new item and rebuilds all children
						// once that scroll ends.
						scrollToPosition(i, new ScrollEndListener() {

							public void onScrollEnd(int i)
							{
								invalidateViews();
							}
						});
						return;
					}
					break;

				case REMOVE:
					if(animateDisappearing)
					{
						// This needs the removed item's child on screen, which the check above
						// ensured.
						playDisappearingTransitionAnimation(i);
						return;
					}
					break;

				default:
					break;
				}
				// Reached when the transition for this operation is turned off.
				onChanged();
			} else
			{
				onChanged();
			}
		}

		// Takes the list's monitor for the flag write. The next layout then runs handleDataChanged
		// and rebuilds every child.
		public void onChanged()
		{
			synchronized(HorizontalListView.this)
			{
				dataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		// Drops all children at once; they are rebuilt on the next layout.
		public void onInvalidated()
		{
			resetViews();
			invalidate();
			requestLayout();
		}

	};

	/**
	 * True when the current touch began by stopping a running fling. That touch then gives no
	 * click, no long press and no velocity accumulation.
	 */
	boolean flingStoppedOnDown;

	/**
	 * The scroll position here is not kept in View scroll values; FlingRunnable moves the children
	 * itself.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	/**
	 * The last specs seen by onMeasure, kept so that measureChild can measure children added
	 * outside a measure pass.
	 */
	int heightMeasureSpec;

	int widthMeasureSpec;

	/**
	 * Set while a DISAPPEARING transition runs, so trackMotionScroll leaves off-screen children
	 * attached until it ends.
	 */
	boolean keepNonVisibleViews;

	/**
	 * Frame counter for FlingRunnable frames; callTracker does the same for trackMotionScroll.
	 */
	FpsCounter runTracker = new FpsCounter("FLING RUN", 20);

	/**
	 * True while the shared scroller still runs, whether for a fling, a snap or a scroll to a
	 * position.
	 */
	private boolean inAutoScroll() {
		return flingRunnable != null && !flingRunnable.scroller.isFinished();
	}

	/**
	 * Debug name of touchHandlingState.
	 */
	private String printTouchHandlingState() {
		switch (touchHandlingState) {
		case TOUCH_HANDLING_STATE_REST:
			return "REST";
		case TOUCH_HANDLING_STATE_HERE:
			return "HERE";
		case TOUCH_HANDLING_STATE_UNDEFINED:
			return "UNDEFINED";
		case TOUCH_HANDLING_STATE_DISABLED:
			return "DISABLED";
		case TOUCH_HANDLING_STATE_IN_CHILD:
			return "IN_CHILD";
		default:
			return "N/A";
		}
	}

	/**
	 * parseAttributes runs first because it can add heading and trailing views and sets the
	 * velocities and spacing that the rest relies on. Touches go to one BasicGestureHandler
	 * without double-tap tracking, and its callbacks come back to this view.
	 */
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context, attrs);
		setClickable(true);
		// A ViewGroup skips drawing itself by default; clearing the flag lets this view's own draw
		// callbacks run.
		setWillNotDraw(false);
		setAlwaysDrawnWithCacheEnabled(false);

		setChildrenDrawingCacheEnabled(false);
		setPersistentDrawingCache(PERSISTENT_NO_CACHE);
		// Lets children draw into the padding while scrolling or overscrolling.
		setClipToPadding(false);
		gestureManager = new GestureManager(context);
		BasicGestureHandler.Config gestureHandlerConfig = new BasicGestureHandler.Config();
		gestureHandlerConfig.setTrackDoubleTap(false);
		gestureManager.registerTouchInteractionListener(new BasicGestureHandler(1, gestureHandlerConfig));
		gestureManager.registerGestureListener(BasicGestureHandler.class, this);
		setupLayoutTransition();
		defaultLayoutStrategy = new HorizontalListView.PlainLayoutStrategy(this);
		setLayoutStrategy(defaultLayoutStrategy);
		// Duration used by scrollToPosition, read from an integer resource.
		scrollToPositionDuration = context.getResources().getInteger(R.integer.horizontal_list_default_scroll_time);
		touchHandlingState = TOUCH_HANDLING_STATE_REST;
	}

	/**
	 * The cases follow the attribute order in StyleableIds.HorizontalListView.
	 */
	private void parseAttributes(final Context context, AttributeSet attrs) {
		final Resources resources = context.getResources();
		// Fling velocities and the overscroll distance are given in dp and scaled here, rounding
		// to nearest: 100 dp at density 1.5 gives (int) 150.5 = 150 px.
		final float scaleFactor = resources.getDisplayMetrics().density;
		minimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		maximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
		overscrollDistance = (int) (OVERSCROLL_DISTANCE * scaleFactor + 0.5f);
		// Defaults are set before the attributes are read, so an attribute missing from XML keeps
		// them.
		layoutCentered = false;
		layoutRightToLeft = false;
		scrollOnSelection = true;
		animateAppearing = true;
		animateDisappearing = true;
		unselectedItemsDimEnabled = false;
		unselectedItemsDimAmount = DEFAULT_UNSELECTED_ITEMS_DIM_AMOUNT;
		flingAnimationDuration = DEFAULT_FLING_ANIMATION_DURATION;
		maxFlingPositions = DEFAULT_MAX_FLINGED_POSITIONS;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.HorizontalListView, 0, 0);
		final int attributeCount = typedArray.getIndexCount();
		// Only attributes actually set are visited. Each is parsed in its own try, so a bad value
		// is printed and skipped without stopping the rest.
		for (int i = 0; i < attributeCount; i++) {
			try {
				int index = typedArray.getIndex(i);
				switch (index) {
				case StyleableIds.HorizontalListView_android_overScrollMode:
					overScrollMode = typedArray.getInt(index, OVER_SCROLL_IF_CONTENT_SCROLLS);
					break;
				case StyleableIds.HorizontalListView_layout_item_spacing:
					TypedValue value = new TypedValue();
					typedArray.getValue(index, value);
					// A fraction or a plain float is a share of the padded width, turned into
					// pixels in onMeasure. A dimension is taken in pixels at once.
					if (value.type == TypedValue.TYPE_FRACTION) {
						itemSpacingFraction = value.getFraction(1, 1);
					} else if (value.type == TypedValue.TYPE_FLOAT) {
						itemSpacingFraction = value.getFloat();
					} else if (value.type == TypedValue.TYPE_DIMENSION) {
						itemSpacing = (int) value.getDimension(getResources().getDisplayMetrics());
					} else if (value.resourceId != -1) {
						// Any other reference is resolved to pixels through the AnimationFactory
						// system service.
						itemSpacing = ((AnimationFactory) context.getSystemService("loop_app_resources")).getDimen(value.resourceId);
					}
					break;
				case StyleableIds.HorizontalListView_layout_right_to_left:
					layoutRightToLeft = typedArray.getBoolean(index, layoutRightToLeft);
					break;
				case StyleableIds.HorizontalListView_layout_after_heading:
					layoutAfterHeading = typedArray.getBoolean(index, layoutAfterHeading);
					break;
				case StyleableIds.HorizontalListView_layout_centered:
					layoutCentered = typedArray.getBoolean(index, layoutCentered);
					break;
				case StyleableIds.HorizontalListView_layout_transition_animate_appearing:
					animateAppearing = typedArray.getBoolean(index, animateAppearing);
					break;
				case StyleableIds.HorizontalListView_layout_transition_animate_disappearing:
					animateDisappearing = typedArray.getBoolean(index, animateDisappearing);
					break;
				case StyleableIds.HorizontalListView_min_fling_velocity:
					int tmpVelocity = typedArray.getInteger(index, minimumVelocity);
					// A value of -1 keeps the system velocity. Other values are dp per second,
					// e.g. 500 at density 2 gives 1000 px/s.
					if (tmpVelocity != VIEW_CONFIG_VALUE) {
						minimumVelocity = (int) (tmpVelocity * scaleFactor + 0.5f);
					}
					break;
				case StyleableIds.HorizontalListView_max_fling_velocity:
					tmpVelocity = typedArray.getInteger(index, maximumVelocity);
					if (tmpVelocity != VIEW_CONFIG_VALUE) {
						maximumVelocity = (int) (tmpVelocity * scaleFactor + 0.5f);
					}
					break;
				case StyleableIds.HorizontalListView_max_fling_positions:
					maxFlingPositions = typedArray.getInt(index, maxFlingPositions);
					break;
				case StyleableIds.HorizontalListView_fling_animation_duration:
					flingAnimationDuration = typedArray.getInt(index, flingAnimationDuration);
					break;
				case StyleableIds.HorizontalListView_accumulate_fling_velocity:
					accumulateFlingVelocity = typedArray.getBoolean(index, accumulateFlingVelocity);
					break;
				case StyleableIds.HorizontalListView_dim_unselected_items:
					unselectedItemsDimEnabled = typedArray.getBoolean(index, unselectedItemsDimEnabled);
					break;
				case StyleableIds.HorizontalListView_unselected_items_dim_amount:
					unselectedItemsDimAmount = typedArray.getFloat(index, unselectedItemsDimAmount);
					break;
				case StyleableIds.HorizontalListView_scroll_on_selection:
					scrollOnSelection = typedArray.getBoolean(index, scrollOnSelection);
					break;
				case StyleableIds.HorizontalListView_heading_views:
				case StyleableIds.HorizontalListView_trailing_views:
					value = new TypedValue();
					typedArray.getValue(index, value);
					// The attribute references an array of layout resources. Each one is inflated
					// with this list as parent for its layout params, but it is not attached.
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					if (value.resourceId != -1) {
						TypedArray headingViews = context.getResources().obtainTypedArray(value.resourceId);
						for (int viewIndex = 0; viewIndex < headingViews.length(); viewIndex++) {
							headingViews.getValue(viewIndex, value);
							final View headingView = inflater.inflate(value.resourceId, this, false);
							if (index == 15) {
								addHeadingView(headingView);
							} else {
								addTrailingView(headingView);
							}
						}
						headingViews.recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Created after the loop because the dim amount attribute may come after the enable flag.
		if (unselectedItemsDimEnabled) {
			dimController = new DimAnimationController(unselectedItemsDimAmount);
		}
		typedArray.recycle();
	}

	private void setLayoutStrategy(HorizontalListView.LayoutStrategy layoutStrategy) {
		this.layoutStrategy = layoutStrategy;
	}

	/**
	 * Called by the runnables that AnimatingLayoutStrategy posts after its one animated layout.
	 */
	final void setDefaultLayoutStrategy() {
		this.layoutStrategy = defaultLayoutStrategy;
	}

	/**
	 * Builds a controller if needed, or resets the existing one, and animates all children around
	 * the selected view with the fast duration.
	 */
	public void setUnselectedItemsDimEnabled(boolean unselectedItemsDimEnabled) {
		if (dimController == null) {
			dimController = new DimAnimationController(unselectedItemsDimAmount);
		} else {
			dimController.reset();
		}
		// Passes !enabled. Turning dimming on makes the same kind of call as the end of a fling
		// (false), and turning it off the same as the start of a drag (true).
		dimController.animateChildren(!unselectedItemsDimEnabled, this, getSelectedView(), true, DIM_ANIMATION_DURATION_FAST);
		// When turning off, the controller is dropped right after its last animation starts; every
		// later use checks unselectedItemsDimEnabled first.
		if (!unselectedItemsDimEnabled) {
			dimController = null;
		}
		this.unselectedItemsDimEnabled = unselectedItemsDimEnabled;
	}

	/**
	 * APPEARING and DISAPPEARING get their animators. CHANGE_DISAPPEARING and CHANGE_APPEARING only
	 * take duration and start delay from the change animators, and CHANGE_DISAPPEARING also gets an
	 * ease-in-out curve.
	 */
	private void setupLayoutTransition() {
		LayoutAnimator transition = new LayoutAnimator();
		final Animator appearingAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.layout_transition_appearing);
		transition.setAnimator(LayoutTransition.APPEARING, appearingAnimator);
		transition.setDuration(LayoutTransition.APPEARING, appearingAnimator.getDuration());
		final Animator disappearingAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.layout_transition_disappearing);
		transition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnimator);
		transition.setDuration(LayoutTransition.DISAPPEARING, disappearingAnimator.getDuration());
		final Animator changeDisappearingAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.layout_transition_change_disappearing);
		transition.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, new EasingInterpolator(EaseMode.INOUT, CurveType.QUADRATIC));
		transition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, changeDisappearingAnimator.getDuration());
		transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, changeDisappearingAnimator.getStartDelay());
		final Animator changeAppearingAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.layout_transition_change_appearing);
		transition.setDuration(LayoutTransition.CHANGE_APPEARING, changeAppearingAnimator.getDuration());
		transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, changeAppearingAnimator.getStartDelay());
		setLayoutAnimationController(transition);
	}

	/**
	 * Inserts the new item's view without a layout pass and asks the LayoutAnimator to move it in
	 * next to the selected child. When APPEARING ends, transitionListener calls invalidateViews,
	 * which clears blockLayoutRequests and selects nextSelectedPosition.
	 */
	final void playAppearingTransitionAnimation(final int newItemPosition) {
		// Keeps layout passes from rebuilding the children while the transition runs.
		blockLayoutRequests = true;
		View v = adapter.getView(newItemPosition, null, this);
		measureChild(v);
		final int selectedIndex = getChildIndexForPosition(selectedPosition);
		final View selectedView = getChildAt(selectedIndex);
		// The view starts fully transparent, on top of the selected child's bounds.
		v.setAlpha(0.0f);
		// insert appearing view next to selected view
		int newViewPosition = (selectedIndex == getChildCount() - 1) ? selectedIndex : (selectedIndex + 1);
		// When the selected child is the last one, the new view goes in at its index, pushing it
		// one on, and gets a positive offset. Otherwise it is inserted after the selected child
		// with a negative offset.
		final boolean startFromRight = (selectedIndex == getChildCount() - 1);
		v.layout(selectedView.getLeft(), selectedView.getTop(), selectedView.getRight(), selectedView.getBottom());
		super.addView(v, newViewPosition, v.getLayoutParams());
		// One slot: the selected child's width plus the spacing, e.g. 200 + 10 = 210 px.
		final int selectedViewWidth = selectedView.getWidth() + itemSpacing;
		if (startFromRight) {
			layoutAnimationController.appear(this, v, selectedViewWidth);
		} else {
			layoutAnimationController.appear(this, v, -selectedViewWidth);
		}
		if (unselectedItemsDimEnabled) {
			// The dim animation uses the CHANGE_APPEARING timing, so it runs with the neighbours' shift.
			long duration = layoutAnimationController != null ? layoutAnimationController.getDuration(LayoutTransition.CHANGE_APPEARING) : HorizontalListView.DIM_ANIMATION_DURATION;
			dimController.animateView(false, selectedView, true, duration, 0);
		}
		// The new item becomes the selection when invalidateViews runs after the transition.
		nextSelectedPosition = newItemPosition;
	}

	/**
	 * Before the removed child is animated away, one view is brought in at an end so the row stays
	 * full. It comes from the right when more items follow; otherwise from the left when the
	 * removed item was selected and last. The new selection depends on where the gap gets filled.
	 */
	final void playDisappearingTransitionAnimation(final int disappearingItemPosition) {
		final int disappearingChildIndex = getChildIndexForPosition(disappearingItemPosition);
		// Children still include the removed item, but the adapter count has already dropped. Left
		// to right with first 3, five children and a new count of 9: 3 + 5 = 8 <= 9, so new
		// position 3 + 5 - 1 = 7 exists and is appended.
		final boolean hasMore = layoutRightToLeft ? firstItemPosition - getChildCount() > 0 : firstItemPosition + getChildCount() <= adapter.getCount();
		// Left to right this holds only when the removed item was selected and its position equals
		// the new count, that is, it was the last item.
		final boolean selectedIsFirst = layoutRightToLeft ? disappearingItemPosition == 0 : (selectedPosition == disappearingItemPosition && disappearingItemPosition == adapter
				.getCount());
		final boolean appendToEnd = hasMore;
		final boolean addItemFromLeft = selectedIsFirst;
		boolean itemAddedFromLeft = false;
		// Width of the gap to close, e.g. 200 + 10 = 210 px.
		final int disappearingViewWidth = getChildAt(disappearingChildIndex).getWidth() + itemSpacing;
		// The appended view starts one spacing after the last child's right edge.
		if (appendToEnd) {
			int right = getChildAt(getChildCount() - 1).getRight();
			right += itemSpacing;
			final View v = obtainView(layoutRightToLeft ? (firstItemPosition - getChildCount()) : (firstItemPosition + getChildCount() - 1), 1, true);
			layoutChild(v, right, true);
			if (unselectedItemsDimEnabled)
				v.setAlpha(unselectedItemsDimAmount);
		} else if (addItemFromLeft) {
			// With nothing to append, the item before child 0 is placed so that its right edge
			// meets child 0's left edge.
			final int left = getChildAt(0).getLeft();
			View v = obtainView(layoutRightToLeft ? (firstItemPosition + 1) : firstItemPosition - 1, -1, false);
			if (unselectedItemsDimEnabled)
				v.setAlpha(unselectedItemsDimAmount);
			layoutChild(v, left, false);
			itemAddedFromLeft = true;
		}
		if (itemAddedFromLeft) {
			// The view added at index 0 moved the disappearing child one index on.
			layoutAnimationController.disappearAt(this, disappearingChildIndex + 1, disappearingViewWidth);
		} else {
			// The neighbours close the gap from the right, hence the negative offset.
			layoutAnimationController.disappearAt(this, disappearingChildIndex, -disappearingViewWidth);
		}
		// The newly selected child loses its dim with the timing of the change transition.
		if (unselectedItemsDimEnabled) {
			long duration = layoutAnimationController != null ? layoutAnimationController.getDuration(1) : HorizontalListView.DIM_ANIMATION_DURATION;
			long delay = layoutAnimationController != null ? layoutAnimationController.getStartDelay(1) : 0;
			dimController.animateView(true, getChildAt(selectedIsFirst ? (disappearingChildIndex + 1) : disappearingChildIndex), true, duration, delay);
		}
		// Example left to right: removing position 6 with an item appended keeps 6, which is now
		// the next item; with an item added from the left the selection becomes 5.
		if (layoutRightToLeft) {
			this.nextSelectedPosition = (itemAddedFromLeft ? disappearingItemPosition : disappearingItemPosition - 1);
		} else {
			this.nextSelectedPosition = (itemAddedFromLeft ? disappearingItemPosition - 1 : disappearingItemPosition);
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Detaches from the old adapter and drops the measuring view and all scrapped and shown views,
	 * since they belong to the old adapter. It then wraps the new adapter when fixed views exist.
	 * A non-null adapter is observed and rebuilt on the next layout.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		measuringView = null;
		clearScrapHeap();
		removeAllViewsInLayout();
		// Fixed views must be added before this call; afterwards addFixedView accepts them only
		// when the adapter is already a wrapper.
		if (headingViewInfos == null && trailingViewInfos == null) {
			this.adapter = adapter;
		} else {
			this.adapter = new FixedViewListAdapterWrapper(headingViewInfos, trailingViewInfos, adapter);
		}
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(dataObserver);
			dataChanged = true;
			invalidate();
			requestLayout();
		} else {
			resetViews();
		}
	}

	/**
	 * Records a fixed view when no adapter is set or the adapter is a wrapper, and throws for a
	 * plain adapter. With an adapter set, a full data change is signalled so the next layout shows
	 * the view.
	 */
	private void addFixedView(final View v, final Object data, final boolean selectable, final ArrayList<FixedViewInfo> container) {
		if (adapter == null || adapter instanceof FixedViewListAdapterWrapper) {
			container.add(new FixedViewInfo(v, data, selectable));
		} else {
			throw new UnsupportedOperationException("Adding header or trailing views once setAdapter() has been called is not allowed");
		}
		// Reaching here with an adapter means it is the wrapper, as the check above would have
		// thrown otherwise.
		if (this.adapter != null) {
			((FixedViewListAdapterWrapper) adapter).updateSelectedState();
			if (dataObserver != null) {
				dataObserver.onChanged();
			}
		}
	}

	public void addHeadingView(View v, Object data, final boolean selectable) {
		if (headingViewInfos == null) {
			headingViewInfos = new ArrayList<FixedViewInfo>();
		}
		addFixedView(v, data, selectable, headingViewInfos);
	}

	public void addHeadingView(View v) {
		addHeadingView(v, null, true);
	}

	/**
	 * Returns true only when the wrapper removed the view, which also triggers a full relayout.
	 * The local info entry is removed either way, so a later setAdapter does not wrap it again.
	 */
	public boolean removeHeadingView(View v) {
		boolean result = false;
		if (headingViewInfos != null && headingViewInfos.size() > 0) {
			if (adapter != null && ((FixedViewListAdapterWrapper) adapter).removeHeadingView(v)) {
				if (dataObserver != null) {
					dataObserver.onChanged();
				}
				result = true;
			}
			removeFixedViewInfo(v, headingViewInfos);
		}
		return result;
	}

	public void addTrailingView(View v, Object data, final boolean selectable) {
		if (trailingViewInfos == null) {
			trailingViewInfos = new ArrayList<FixedViewInfo>();
		}
		addFixedView(v, data, selectable, trailingViewInfos);
	}

	public void addTrailingView(View v) {
		addTrailingView(v, null, true);
	}

	/**
	 * Same as removeHeadingView, for the trailing list.
	 */
	public boolean removeTrailingView(View v) {
		boolean result = false;
		if (trailingViewInfos != null && trailingViewInfos.size() > 0) {
			if (adapter != null && ((FixedViewListAdapterWrapper) adapter).removeTrailingView(v)) {
				if (dataObserver != null) {
					dataObserver.onChanged();
				}
				result = true;
			}
			removeFixedViewInfo(v, trailingViewInfos);
		}
		return result;
	}

	/**
	 * Removes the first entry whose view is the same instance; the other entries keep their order.
	 */
	private void removeFixedViewInfo(View v, ArrayList<FixedViewInfo> where) {
		int len = where.size();
		for (int i = 0; i < len; ++i) {
			FixedViewInfo info = where.get(i);
			if (info.getView() == v) {
				where.remove(i);
				break;
			}
		}
	}

	public int getHeadingViewsCount() {
		return headingViewInfos != null ? headingViewInfos.size() : 0;
	}

	public int getTrailingViewsCount() {
		return trailingViewInfos != null ? trailingViewInfos.size() : 0;
	}

	public BiConsumer<Integer, Integer> getScrollListener() {
		return scrollListener;
	}

	public void setScrollListener(BiConsumer<Integer, Integer> scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * The listener gets the new scroll mode and the position the scroll started from.
	 */
	private void notifyScrollStarted(final int newScrollMode, final int origin) {
		if (scrollListener != null) {
			scrollListener.call(newScrollMode, origin);
		}
	}

	/**
	 * Shares scrollListener with notifyScrollStarted. Calls made during layout with no scroll
	 * running are dropped by the scrollMode check.
	 */
	final void notifyNewItemEnteredOnScroll(int newPosition, int scrollDirection) {
		if (scrollListener != null && scrollMode != SCROLL_MODE_REST) {
			scrollListener.call(newPosition, scrollDirection);
		}
	}

	/**
	 * These delegate to the current strategy, so a pending animation slot shifts the mapping.
	 */
	final int getItemPositionForChildIndex(final int index) {
		return layoutStrategy.getItemPositionForChildIndex(index);
	}

	final int getChildIndexForPosition(final int position) {
		return layoutStrategy.getChildIndexForPosition(position);
	}

	final View getChildForPosition(final int position) {
		return layoutStrategy.getChildForPosition(position);
	}

	final int getLeftmostItemPosition() {
		return layoutStrategy.getLeftmostItemPosition();
	}

	final int getRightmostItemPosition() {
		return layoutStrategy.getRightmostItemPosition();
	}

	public View getSelectedView() {
		return getChildForPosition(selectedPosition);
	}

	/**
	 * Callers use positions of their own adapter; the heading count is added to reach the
	 * wrapper's numbering.
	 */
	@Override
	public void setSelectedPosition(int index) {
		setSelectedPositionInAdapterWrapper(index + getHeadingViewsCount());
	}

	/**
	 * Sets the selection at once when data just changed, scrolling on selection is off, the
	 * selection is being cleared, or the index is the pending nextSelectedPosition. Otherwise
	 * input is disabled and the list scrolls. When that scroll ends, FlingRunnable calls back here
	 * with nextSelectedPosition equal to the index, which takes the direct branch and re-enables
	 * input. E.g. selected 2, call with 5: scroll, then commit 5.
	 */
	final void setSelectedPositionInAdapterWrapper(int index) {
		if (selectedPosition != index) {
			if (dataChanged || !scrollOnSelection || index == -1 || nextSelectedPosition == index) {
				setSelectedPositionInt(index);
				setNextSelectedPositionInt(index);
				notifyItemSelectionChanged();
				if (scrollOnSelection && index != -1 && !isEnabled()) {
					setEnabled(true);
				}
			} else {
				setEnabled(false);
				scrollToPosition(index, null);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The touch state is switched only while no drag is in progress. In HERE or IN_CHILD the
		// gesture goes on and only the View flag changes.
		if (touchHandlingState == TOUCH_HANDLING_STATE_REST || touchHandlingState == TOUCH_HANDLING_STATE_DISABLED || touchHandlingState == TOUCH_HANDLING_STATE_UNDEFINED) {
			if (enabled == false) {
				touchHandlingState = TOUCH_HANDLING_STATE_DISABLED;
			} else if (touchHandlingState == TOUCH_HANDLING_STATE_DISABLED) {
				touchHandlingState = TOUCH_HANDLING_STATE_REST;
			}			
		}
		super.setEnabled(enabled);
	};

	/**
	 * Children come only from the adapter. Internal code uses addViewInLayout, super.addView,
	 * detachViewsFromParent and super.removeAllViewsInLayout, which these overrides do not block.
	 */
	@Override
	public void addView(View child) {
		throw new UnsupportedOperationException("Views cannot be added directly, try modifying the adapter");
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		throw new UnsupportedOperationException("Views cannot be added directly, try modifying the adapter");
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		throw new UnsupportedOperationException("Views cannot be added directly, try modifying the adapter");
	}

	@Override
	public void removeAllViews() {
		throw new UnsupportedOperationException("Views cannot be removed directly, try modifying the adapter");
	}

	@Override
	public void removeView(View child) {
		throw new UnsupportedOperationException("Views cannot be removed directly, try modifying the adapter");
	}

	@Override
	public void removeViewAt(int index) {
		throw new UnsupportedOperationException("Views cannot be removed directly, try modifying the adapter");
	}

	@Override
	public void removeViews(int start, int count) {
		throw new UnsupportedOperationException("Views cannot be removed directly, try modifying the adapter");
	}

	@Override
	public void removeViewInLayout(View view) {
		throw new UnsupportedOperationException("Views cannot be removed directly, try modifying the adapter");
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		throw new UnsupportedOperationException("Views cannot be removed directly, try modifying the adapter");
	}

	/**
	 * The caller passes the view that was selected before the children were rebuilt, since
	 * getSelectedView would now return the new child.
	 */
	final void setSelectedPositionInt(int position, View selectedView) {
		super.setSelectedPositionInt(position);
		updateSelectedView(selectedView);
	}

	@Override
	protected void setSelectedPositionInt(int position) {
		final View current = getSelectedView();
		super.setSelectedPositionInt(position);
		updateSelectedView(current);
	}

	@Override
	protected void setNextSelectedPositionInt(int position) {
		super.setNextSelectedPositionInt(position);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Clears selection and focusability on the previous view and reports a changed view to the
	 * listener, also when it becomes null. It then marks the current view and moves focus to it
	 * when the list holds focus but no descendant of the current view does.
	 */
	private void updateSelectedView(View previous) {
		final View current = getSelectedView();
		// deselect the previously selected view
		if (previous != null && previous != current) {
			previous.setSelected(false);
			previous.setFocusable(false);
			previous.setFocusableInTouchMode(false);
		}

		if (previous != current && selectedViewChangeListener != null) {
			selectedViewChangeListener.call(current);
		}

		if (current != null) {
			current.setSelected(true);
			current.setFocusable(true);
			current.setFocusableInTouchMode(true);
			if (hasFocus() && (!(current instanceof ViewGroup) || ((ViewGroup) current).getFocusedChild() == null)) {
				current.requestFocus();
			}
		}
	}

	/**
	 * A position of 0 or more reports the selected view and its adapter id. Otherwise
	 * onNothingSelected runs with layout requests blocked, and the flag is cleared afterwards only
	 * if this call set it.
	 */
	final void notifyItemSelectionChanged() {
		if (getOnItemSelectedListener() != null) {
			final int pos = getSelectedPosition();
			if (pos >= 0) {
				final View v = getSelectedView();
				getOnItemSelectedListener().onItemSelected(this, v, pos, getAdapter().getItemId(pos));
			} else {
				final boolean prev = blockLayoutRequests;
				if (!prev) {
					blockLayoutRequests = true;
				}
				getOnItemSelectedListener().onNothingSelected(this);
				if (!prev) {
					blockLayoutRequests = false;
				}
			}
		}
	}

	/**
	 * forceLayout makes each child run its own layout even when its bounds stay the same.
	 * dataChanged is cleared after every pass, whether or not a strategy ran.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (layoutStrategy != null) {
			inLayout = true;
			final int len = getChildCount();
			for (int i = 0; i < len; ++i) {
				getChildAt(i).forceLayout();
			}
			layoutStrategy.doLayout(changed, l, t, r, b);
		}
		dataChanged = false;
		inLayout = false;
	}

	/**
	 * Requests are dropped, not deferred, while in layout, while blocked, while a scroll runs, or
	 * while a touch is in UNDEFINED, HERE or IN_CHILD. invalidateViews and the strategy's posted
	 * runnables request again later.
	 */
	@Override
	public void requestLayout() {
		if (!inLayout && !blockLayoutRequests && (flingRunnable == null || flingRunnable.scroller.isFinished()) && (touchHandlingState == TOUCH_HANDLING_STATE_REST || touchHandlingState == TOUCH_HANDLING_STATE_DISABLED)) {
			super.requestLayout();
		}
	}

	/**
	 * The adapter gets a scrapped view of the position's type to rebind, or null. The child goes
	 * last when appendToEnd is set and first otherwise, and it is measured at once.
	 */
	final View obtainView(final int index, final int scrollDirection, final boolean appendToEnd) {
		final View child = adapter.getView(index, getScrappedView(index), this);
		addAndMeasureChild(child, scrollDirection, appendToEnd);
		return child;
	}

	private void addAndMeasureChild(final View child, final int scrollDirection, final boolean appendToEnd) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		// -1 appends after the last child; 0 puts the view before child 0.
		final int index = appendToEnd ? -1 : 0;
		addViewInLayout(child, index, params, true);
		measureChild(child);
	}

	/**
	 * childLeft is the left edge when appending and the right edge otherwise: a 200 px child at
	 * 500 spans 500..700 when appended and 300..500 when prepended.
	 */
	final void layoutChild(View child, final int childLeft, final boolean appendToEnd) {
		int childWidth = child.getMeasuredWidth();
		int childRight = 0;
		int childLeft2 = 0;
		if (appendToEnd) {
			childRight = childLeft + childWidth;
			childLeft2 = childLeft;
		} else {
			childRight = childLeft;
			childLeft2 = childLeft - childWidth;
		}
		// children are aligned to the bottom edge
		final int bottom = getMeasuredHeight() - getPaddingBottom() - getHorizontalScrollbarHeight();
		final int top = bottom - child.getMeasuredHeight();
		child.layout(childLeft2, top, childRight, bottom);
	}

	/**
	 * During layout every new child is dimmed; otherwise a child is dimmed only while a dim
	 * animation runs and its position is not the pending selection.
	 */
	final void dimChildIfNeeded(int index, View child) {
		if ((dimController.isAnimating() && index != nextSelectedPosition) || inLayout) {
			dimController.dim(child);
		}
	}

	/**
	 * Uses the specs saved by the last onMeasure. A view without params is measured as
	 * wrap-content wide and match-parent high.
	 */
	private void measureChild(View child) {
		if (child != null) {
			ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				child.setLayoutParams(layoutParams);
			}
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), layoutParams.height);
			int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), layoutParams.width);
			child.measure(childWidthSpec, childHeightSpec);
		}
	}

	/**
	 * Scroll bar units are 100 per item. The child count times 100 loses the hidden share of the
	 * first and last child: three 200 px children with the first at left -50 give 300 - 25 = 275,
	 * and a last child ending 100 px past the right edge takes another 50, giving 225.
	 */
	@Override
	protected int computeHorizontalScrollExtent() {
		int res = 0;
		final int children = getChildCount();
		if (children > 0) {
			res = children * 100;
			View child = getChildAt(0);
			final int childWidth = child.getWidth();
			if (childWidth > 0) {
				int childLeft = child.getLeft();
				// The first child's share is skipped when position 0 starts at or after the left
				// edge.
				if (firstItemPosition != 0 || childLeft < 0) {
					res += childLeft * 100 / childWidth;
				}
			}
			child = getChildAt(children - 1);
			final int childWidth2 = child.getWidth();
			if (childWidth2 > 0) {
				int childRight = child.getRight();
				int listWidth = getWidth();
				int lastItemPos = firstItemPosition + children;
				int columns = adapter.getCount();
				int diff = childRight - listWidth;

				// The last child's share is skipped when it is the last item and ends inside the
				// width.
				if (lastItemPos != columns || diff > 0) {
					res -= diff * 100 / childWidth2;
				}
			}
		}
		return res;
	}

	/**
	 * The first position times 100, plus the hidden share of child 0, minus the overscroll in the
	 * same units, never below 0: first 4 with child 0 at -50 of 200 px gives 400 + 25 = 425.
	 */
	@Override
	protected int computeHorizontalScrollOffset() {
		int res = 0;
		final int firstItem = firstItemPosition;
		final int children = getChildCount();
		if (firstItem >= 0 && children > 0) {
			final View child = getChildAt(0);
			final int childLeft = child.getLeft();
			final int childWidth = child.getWidth();
			if (childWidth > 0) {
				// Overscroll converted to item units through the view width, e.g. scrollX 50 on a
				// 500 px view with 10 items gives 100.
				final int x = (int) (((float) scrollX / getWidth()) * adapter.getCount() * 100);
				res = Math.max(firstItem * 100 - (childLeft * 100 / childWidth) - x, 0);
			}
		}
		return res;
	}

	/**
	 * 100 per item, widened by the absolute overscroll share so the bar can show it.
	 */
	@Override
	protected int computeHorizontalScrollRange() {
		int res = 0;
		if (adapter == null) {
			res = 0;
		} else {
			res = adapter.getCount() * 100;
			if (scrollX != 0) {
				// include the overscrolled distance in the range
				res += Math.abs((int) (((float) scrollX / getWidth()) * adapter.getCount() * 100));
			}
		}
		return res;
	}

	@Override
	public boolean isLayoutRequested() {
		boolean res = super.isLayoutRequested();
		return res;
	}

	/**
	 * Counts trackMotionScroll calls.
	 */
	private FpsCounter callTracker = new FpsCounter("TRACK SCROLL", 20);

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Restores the dim and full alpha before caching, because dims and transitions can leave views
	 * partly transparent and the adapter may hand the view back for another position.
	 */
	private void putViewInScrapHeap(final int position, final View child) {
		if (unselectedItemsDimEnabled) {
			dimController.restore(child);
		}
		if (child.getAlpha() < 1.0f) {
			child.setAlpha(1.0f);
		}
		// Views of type ITEM_VIEW_TYPE_HEADER_OR_FOOTER are never cached, so they are not passed to the
		// adapter for another position.
		if (adapter == null || adapter.getItemViewType(position) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
			// fill scrap heap
			viewCache.add(child);
			viewCacheTypes.add(adapter == null ? 0 : adapter.getItemViewType(position));
		}
	}

	private View getScrappedView() {
		return viewCache.size() > 0 ? viewCache.remove(0) : null;
	}

	/**
	 * Hands out the oldest cached view of the position's view type, or null if there is none.
	 */
	private View getScrappedView(int position) {
		final int type = adapter.getItemViewType(position);
		for (int i = 0; i < viewCacheTypes.size(); i++) {
			if (viewCacheTypes.get(i) == type) {
				viewCacheTypes.remove(i);
				return viewCache.remove(i);
			}
		}
		return null;
	}

	/**
	 * Completes removal of the cached views, then empties both lists together. It is called after
	 * full layouts, by setAdapter and by invalidateViews.
	 */
	final void clearScrapHeap() {
		for (View child : viewCache) {
			removeDetachedView(child, true);
		}
		viewCache.clear();
		viewCacheTypes.clear();
	}

	/**
	 * Caches each child under the position the current strategy gives it. The children stay
	 * attached, so callers follow with removeAllViewsInLayout.
	 */
	final void recycleAllViews() {
		final int len = getChildCount();

		for (int i = 0; i < len; ++i) {
			View child = getChildAt(i);
			int position = getItemPositionForChildIndex(i);
			putViewInScrapHeap(position, child);
		}
	}

	/**
	 * A sample item view, measured alone, whose width stands in for items not yet created. The
	 * fill loops step over slots with it, and ScrollToPositionRunnable multiplies it into
	 * distances. setAdapter drops it.
	 */
	View measuringView;

	/**
	 * The view is measured without a parent. Its width is exact when fixed, otherwise unbounded.
	 * It is kept for later passes unless its type is ITEM_VIEW_TYPE_HEADER_OR_FOOTER.
	 */
	private View getMeasuringView(int heightMeasureSpec) {
		View v = null;
		if (measuringView == null) {
			int firstPosition = 0;
			// The first item after the heading views when there is one, e.g. position 2 with two
			// heading views; otherwise position 0.
			if (adapter.getCount() > getHeadingViewsCount()) {
				firstPosition = getHeadingViewsCount();
			}
			v = adapter.getView(firstPosition, null, null);
			ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				v.setLayoutParams(layoutParams);
			}
			int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), layoutParams.height);
			int childWidthSpec = 0;
			if (layoutParams.width > 0) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
			} else {
				childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			v.measure(childWidthSpec, childHeightSpec);
			final int type = getItemViewTypeAtPosition(firstPosition);
			if (type != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
				measuringView = v;
		} else {
			v = measuringView;
		}
		return v;
	}

	/**
	 * Height follows the measuring view when it wraps or is unbounded, and width is the whole row
	 * of items when it is not exact. E.g. four items of 150 px, spacing 10 and padding 20 on each
	 * side want (150 + 10) * 4 + 40 = 680; under AT_MOST 600 the 600 stays. The specs are saved
	 * for measureChild.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		long time = System.currentTimeMillis();
		final ViewGroup.LayoutParams layoutParams = getLayoutParams();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		final int count = adapter == null ? 0 : adapter.getCount();
		int maxHeight = 0;
		int childWidth = 0;
		// A sample item is measured only when there are items. Its width enters the content width
		// below only on this path.
		if (count > 0 && (heightMode == MeasureSpec.UNSPECIFIED || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
			View child = getMeasuringView(heightMeasureSpec);
			int childHeight = child.getMeasuredHeight();
			childWidth = child.getMeasuredWidth();
			if (childHeight > maxHeight) {
				maxHeight = childHeight;
			}
		} else if (count > 0) {
			// The fill loops need the measuring view even when the height is fixed.
			getMeasuringView(heightMeasureSpec);
		}
		// The wrapped height is the item height plus vertical padding and the scroll bar height;
		// under AT_MOST the limit is kept when that sum would exceed it.
		if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST || layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			int newHeightSize = maxHeight + (getPaddingTop() + getPaddingBottom()) + getHorizontalScrollbarHeight();
			if (heightMode != MeasureSpec.AT_MOST || newHeightSize < heightSize) {
				heightSize = newHeightSize;
			}
		}
		// Spacing given as a fraction is recomputed from each measured width before any child is
		// placed.
		if (itemSpacingFraction != Float.MIN_VALUE) {
			itemSpacing = (int) (itemSpacingFraction * (widthSize - getPaddingLeft() - getPaddingRight()));
		}
		final int contentWidth = (childWidth + itemSpacing) * count + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.AT_MOST) {
			if (widthMode != MeasureSpec.AT_MOST || contentWidth < widthSize) {
				widthSize = contentWidth;
			}
		}
		setMeasuredDimension(widthSize, heightSize);
		this.widthMeasureSpec = widthMeasureSpec;
		this.heightMeasureSpec = heightMeasureSpec;
	}

	/**
	 * Reports the item at firstItemPosition plus the child index, with its adapter id. The result
	 * is true whether or not a listener is set.
	 */
	private boolean longClickChild(final int childIndex) {
		boolean res = true;
		View child = getChildAt(childIndex);
		int position = firstItemPosition + childIndex;
		long id = adapter.getItemId(position);
		OnItemLongClickListener listener = getOnItemLongClickListener();
		if (listener != null) {
			listener.onItemLongClick(this, child, position, id);
		}
		return res;
	}

	private TransitionListener externalTransitionListener;

	/**
	 * Swaps the listener on the current LayoutAnimator; setLayoutAnimationController carries it
	 * over to a later one.
	 */
	public void setExternalTransitionListener(TransitionListener listener) {
		if (layoutAnimationController != null && externalTransitionListener != null) {
			layoutAnimationController.removeListener(externalTransitionListener);
		}
		externalTransitionListener = listener;
		if (layoutAnimationController != null && externalTransitionListener != null) {
			layoutAnimationController.addListener(externalTransitionListener);
		}
	}

	/**
	 * Every transition start disables input and every end enables it again, so taps and drags wait
	 * for the animation.
	 */
	private TransitionListener transitionListener = new TransitionListener()
	{

		/**
		 * Input was turned off when the transition started and is turned back on here. APPEARING
		 * rebuilds the views; DISAPPEARING also stops keeping hidden views and passes the view on first.
		 */
		public void onAnimationEnd(LayoutAnimator layoutanimator, ViewGroup viewgroup, View view, int i)
		{
			setEnabled(true);
			switch(i)
			{
			default:
				return;

			case LayoutTransition.APPEARING:
				invalidateViews();
				return;

			case LayoutTransition.DISAPPEARING:
				keepNonVisibleViews = false;
				// Goes through the superclass because this class's removeView throws.
				HorizontalListView.super.removeView(view);
				invalidateViews();
				return;
			}
		}

		public void onAnimationStart(LayoutAnimator layoutanimator, ViewGroup viewgroup, View view, int i)
		{
			setEnabled(false);
			switch(i)
			{
			default:
				return;

			case LayoutTransition.DISAPPEARING:
				// DISAPPEARING keeps views that leave the screen until the transition ends.
				keepNonVisibleViews = true;
				return;
			}
		}

	};

	public TransitionListener getExternalTransitionListener() {
		return externalTransitionListener;
	}

	/**
	 * Moves both the internal and the external listener from the old animator to the new one.
	 */
	public void setLayoutAnimationController(
			LayoutAnimator layoutAnimationController) {
		if (this.layoutAnimationController != null) {
			this.layoutAnimationController.removeListener(transitionListener);
			if (externalTransitionListener != null) {
				this.layoutAnimationController.removeListener(externalTransitionListener);
			}
		}
		this.layoutAnimationController = layoutAnimationController;
		if (this.layoutAnimationController != null) {
			this.layoutAnimationController.addListener(transitionListener);
			if (externalTransitionListener != null) {
				this.layoutAnimationController.addListener(externalTransitionListener);
			}
		}
	}

	/**
	 * Drops all children without caching them and requests a rebuild.
	 */
	final void resetViews() {
		removeAllViewsInLayout();
		invalidate();
		requestLayout();
	}

	private void resetSelectedPosition() {
		setSelectedPositionInt(-1);
	}

	/**
	 * Hiding the view ends any gesture state, so later layout requests are not dropped as if a
	 * touch were running.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (!isShown()) {
			touchHandlingState = TOUCH_HANDLING_STATE_REST;
		}
	}

	/**
	 * Turns the old selection into a valid pending one for the next layout. Past the end it
	 * clamps, e.g. 9 with 7 items gives 6. With no selection it picks the first item after the
	 * headings when layoutAfterHeading is on, else 0. With no items, a selection of 0 or more
	 * gives -1.
	 */
	final void handleDataChanged() {
		int nextPos = getSelectedPosition();
		if (nextPos >= adapter.getCount()) {
			nextPos = adapter.getCount() - 1;
		} else if (nextPos < 0) {
			if (layoutAfterHeading && adapter.getCount() > getHeadingViewsCount()) {
				nextPos = getHeadingViewsCount();
			} else {
				nextPos = 0;
			}
		}
		nextSelectedPosition = nextPos;
	}

	/**
	 * Does nothing when there are no children.
	 */
	@Override
	public void removeAllViewsInLayout() {
		if (getChildCount() != 0)
			super.removeAllViewsInLayout();
	}

	@Override
	protected void removeDetachedView(View child, boolean animate) {
		super.removeDetachedView(child, animate);
	}

	public int getFirstVisiblePosition() {
		return firstItemPosition;
	}

	/**
	 * Commits nextSelectedPosition directly, without selection callbacks, and re-allows layout
	 * requests. It then drops cached views, and the next layout rebuilds every child with
	 * dataChanged set.
	 */
	public void invalidateViews() {
		dataChanged = true;
		blockLayoutRequests = false;
		selectedPosition = nextSelectedPosition;
		clearScrapHeap();
		invalidate();
		requestLayout();
	}

	/**
	 * The selection is always saved; the first position only when there are children and items,
	 * otherwise it stays 0.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState ss = new SavedState(superState);
		boolean haveChildren = getChildCount() > 0 && adapter.getCount() > 0;
		ss.selectedItemPosition = selectedPosition;
		if (haveChildren) {
			ss.firstItemPosition = firstItemPosition;
		}
		return ss;
	}

	/**
	 * dataChanged makes the next layout run handleDataChanged, which clamps the restored selection
	 * to the current adapter.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		dataChanged = true;
		nextSelectedPosition = ss.selectedItemPosition;
		setSelectedPositionInt(nextSelectedPosition);
		this.firstItemPosition = ss.firstItemPosition;
	}

	private String scrollModeToString(int mode) {
		if (mode == SCROLL_MODE_LEFT) {
			return "LEFT";
		} else if (mode == SCROLL_MODE_RIGHT) {
			return "RIGHT";
		} else {
			return "REST";
		}
	}

	/**
	 * Moves all children by deltaX and refills the exposed side, with layout requests blocked
	 * meanwhile. Returns true without moving when the first item is shown and already at its stop
	 * while moving right, or the last item is at its stop while moving left; the caller then
	 * overscrolls. Returns false after moving.
	 */
	final boolean trackMotionScroll(final int deltaX) {
		long time = AnimationUtils.currentAnimationTimeMillis();

		final int children = getChildCount();
		if (children == 0) {
			return true;
		}

		final View first = getChildAt(0);
		final View last = getChildAt(children - 1);
		final int firstLeft = first.getLeft();
		final int lastRight = last.getRight();
		final int centerX = getCenterX();
		int cappedFirstLeft = 0;
		// With centring, the stops put the first or last child's centre on the list centre, e.g.
		// centre 500 and a 200 px first child stop at 400. Without centring, the first child stops
		// at x 0 and the last at the view width.
		if (layoutCentered) {
			cappedFirstLeft = centerX - first.getWidth() / 2;
		}
		int cappedLastRight = 0;
		if (layoutCentered) {
			cappedLastRight = centerX + last.getWidth() / 2;
		} else {
			cappedLastRight = getWidth();
		}
		// Right to left, the first position is the highest one, at child 0.
		boolean firstPositionIsCurrentlyVisible = (layoutRightToLeft ? firstItemPosition == adapter.getCount() - 1 : firstItemPosition == 0);
		boolean lastPositionIsCurrentlyVisible = (layoutRightToLeft ? firstItemPosition == 0 : firstItemPosition + children == adapter.getCount());
		boolean capFirst = firstPositionIsCurrentlyVisible && firstLeft >= cappedFirstLeft && deltaX > 0;
		boolean capLast = lastPositionIsCurrentlyVisible && lastRight <= cappedLastRight && deltaX < 0;

		if (capFirst || capLast) {
			if (getOverScrollMode() != OVER_SCROLL_NEVER) {
				// The distance past the stop becomes the overscroll, e.g. a first child at 410
				// with its stop at 400 gives 10. With OVER_SCROLL_NEVER, scrollX is left alone.
				scrollX = capFirst ? (firstLeft - cappedFirstLeft) : (lastRight - cappedLastRight);
			}
			return true;
		}

		// Moving left exposes space on the right, so children are dropped at the left and added at
		// the right.
		boolean reverseFill = deltaX < 0;
		// A move that passes the checks has left overscroll, so the offset is reset.
		if (scrollX != 0) {
			scrollX = 0;
		}

		// The local copy keeps the caller's flag, so the finally block clears only what this call
		// set.
		boolean blockLayoutRequests = this.blockLayoutRequests;
		if (!blockLayoutRequests) {
			this.blockLayoutRequests = true;
		}
		try {
			offsetChildrenLeftAndRight(deltaX);

			// Read before removeNonVisibleViews moves firstItemPosition, so together with the old
			// child count it still names the slot after the old last child: first 10 with six
			// children fills right from 16.
			final int childIndex = firstItemPosition;
			// During a DISAPPEARING transition, children leaving the screen stay attached.
			if (!keepNonVisibleViews) {
				removeNonVisibleViews(reverseFill);
			}
			if (reverseFill) {
				layoutStrategy.fillListRight(last, childIndex, children);
			} else {
				layoutStrategy.fillListLeft(first, childIndex, children);
			}
			// Views scrapped in this step were detached. This finishes their removal while keeping
			// them cached for reuse.
			for (View child : viewCache) {
				removeDetachedView(child, false);
			}
			// Reports a scroll change with zero values; the real position lives in the children's
			// offsets.
			onScrollChanged(0, 0, 0, 0);
		} finally {
			if (!blockLayoutRequests) {
				this.blockLayoutRequests = false;
			}
		}
		callTracker.onFrameAndMark();
		invalidate();
		return false;
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		super.invalidate(l, t, r, b);
	}

	/**
	 * Turns a change of overscroll into a child offset: going from 0 to 30 shifts every child 30
	 * px right. Positive overscroll then drops far children at the left and fills the right;
	 * negative overscroll does the reverse.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		if (this.scrollX != scrollX) {
			int diff = scrollX - this.scrollX;
			offsetChildrenLeftAndRight(diff);
			boolean fillRight = scrollX > 0;
			removeNonVisibleViews(fillRight);
			if (fillRight) {
				layoutStrategy.fillListRight();
			} else {
				layoutStrategy.fillListLeft();
			}
			for (View child : viewCache) {
				removeDetachedView(child, false);
			}
			invalidate();
			this.scrollX = scrollX;
		}
	}

	/**
	 * Shifts every child by the same amount.
	 */
	private void offsetChildrenLeftAndRight(int offset) {
		int i = 0;
		i = getChildCount() - 1;
		for (; i >= 0; i--) {
			getChildAt(i).offsetLeftAndRight(offset);
		}
	}

	private void layoutChildrenWithOffset(int start, int end, boolean fillRight) {
		int offset;
		while (start < end) {
			View childView = getChildAt(start);
			if (fillRight) {
				offset = -childView.getWidth() - itemSpacing;
			} else {
				offset = childView.getWidth() + itemSpacing;
			}
			childView.layout(childView.getLeft() + offset, childView.getTop(), childView.getRight() + offset, childView.getBottom());
			start++;
		}
	}

	private void layoutChildren() {
		int count = getChildCount();
		int i = 0;
		while (i < count) {
			View childView = getChildAt(i);
			childView.measure(MeasureSpec.makeMeasureSpec(childView.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childView.getHeight(), MeasureSpec.EXACTLY));
			childView.layout(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
			i++;
		}
	}

	/**
	 * Re-lays the children in place with their current bounds. doLayout uses it when neither data
	 * nor size changed.
	 */
	final void layoutChildren2() {
		int count = getChildCount();
		int i = 0;
		while (i < count) {
			View childView = getChildAt(i);
			childView.measure(childView.getMeasuredWidthAndState(), childView.getMeasuredHeightAndState());
			childView.layout(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
			i++;
		}
	}

	/**
	 * fillRight true walks from the left and caches children whose right edge lies more than
	 * viewDetachmentOffset left of the padding: with padding 0, a right edge of -401 goes and -400
	 * stays. false walks from the right. The walk stops at the first child still in range, so the
	 * removed children form one contiguous run at that end.
	 */
	private void removeNonVisibleViews(boolean fillRight) {
		int numChildren = getChildCount();
		int i;
		int childIndex = 0;
		int removeCount = 0;

		if (fillRight) {
			int listLeft = getPaddingLeft();
			for (i = 0; i < numChildren; i++) {
				final View child = getChildAt(i);
				if (child.getRight() >= listLeft - viewDetachmentOffset) {
					break;
				} else {
					int position = getItemPositionForChildIndex(i);
					putViewInScrapHeap(position, child);

					++removeCount;

				}
			}
		} else {
			int listRight = getWidth() - getPaddingRight();
			for (i = numChildren - 1; i >= 0; i--) {
				final View child = getChildAt(i);
				if (child.getLeft() <= listRight + viewDetachmentOffset) {
					break;

				} else {
					int position = getItemPositionForChildIndex(i);
					putViewInScrapHeap(position, child);

					++removeCount;

					// Tracks the lowest removed index, where the run to detach starts.
					childIndex = i;

				}
			}
		}

		// Detaches without a layout pass; the caller completes removal of the cached views.
		detachViewsFromParent(childIndex, removeCount);

		// Only removal at the left changes which position child 0 holds, by the number removed
		// (downwards when right to left).
		if (fillRight) {
			firstItemPosition = layoutRightToLeft ? firstItemPosition - removeCount : firstItemPosition + removeCount;
		}
	}

	/**
	 * Debug name of a motion event action. Pointer events show the pointer index taken from the
	 * action's index bits.
	 */
	public static String actionToString(int action) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			return "ACTION_DOWN";
		case MotionEvent.ACTION_UP:
			return "ACTION_UP";
		case MotionEvent.ACTION_CANCEL:
			return "ACTION_CANCEL";
		case MotionEvent.ACTION_MOVE:
			return "ACTION_MOVE";
		case MotionEvent.ACTION_HOVER_MOVE:
			return "ACTION_HOVER_MOVE";
		case MotionEvent.ACTION_SCROLL:
			return "ACTION_SCROLL";
		case MotionEvent.ACTION_HOVER_ENTER:
			return "ACTION_HOVER_ENTER";
		case MotionEvent.ACTION_HOVER_EXIT:
			return "ACTION_HOVER_EXIT";
		case MotionEvent.ACTION_OUTSIDE:
			return "ACTION_OUTSIDE";
		}
		int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			return "ACTION_POINTER_DOWN(" + index + ")";
		case MotionEvent.ACTION_POINTER_UP:
			return "ACTION_POINTER_UP(" + index + ")";
		default:
			return Integer.toString(action);
		}
	}

	/**
	 * Touches are ignored while disabled or during a transition. Only DOWN returns true, which
	 * keeps the rest of the gesture coming here. A MOVE clears the selection and claims the drag.
	 * The gesture manager sees each event before UP or CANCEL run onUp.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		touchTime = AnimationUtils.currentAnimationTimeMillis();
		if (isTouchHandlingEnabled()) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				handled = true;
			} else if (action == MotionEvent.ACTION_MOVE) {
				if (selectedPosition != -1) {
					setSelectedPositionInAdapterWrapper(-1);
				}
				touchHandlingState = TOUCH_HANDLING_STATE_HERE;
			}
			passEventToGestureDetector(event);
			if (action == MotionEvent.ACTION_UP) {
				onUp();
			} else if (action == MotionEvent.ACTION_CANCEL) {
				onUp();
			}
		}
		return handled;
	}

	/**
	 * Also off while the LayoutAnimator runs.
	 */
	private boolean isTouchHandlingEnabled() {
		return touchHandlingState !=  TOUCH_HANDLING_STATE_DISABLED && !layoutAnimationController.isRunning();
	}

	/**
	 * Intercepts everything while touch handling is off, so children get no touches then.
	 * Otherwise DOWN resets the state, and events are taken from children once the drag is
	 * claimed.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean res = true;
		touchTime = AnimationUtils.currentAnimationTimeMillis();
		if (isTouchHandlingEnabled()) {
			final int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				touchHandlingState = TOUCH_HANDLING_STATE_REST;
			}
			passEventToGestureDetector(event);
			res = touchHandlingState == TOUCH_HANDLING_STATE_HERE;
		}
		return res;
	}

	/**
	 * Together with the time below, identifies the last event given to the gesture manager.
	 */
	private int lastPassedEventAction = Integer.MIN_VALUE;

	private long lastPassedEventTime = Integer.MIN_VALUE;

	private void passEventToGestureDetector(MotionEvent event) {
		// the same event can reach here from both onInterceptTouchEvent() and onTouchEvent()
		if (!hasPassedEventToGestureDetector(event)) {
			final int action = event.getActionMasked();
			// DOWN leaves the direction open until onDragStart decides it. UP and CANCEL return to
			// REST after the gesture manager has seen them.
			if (action == MotionEvent.ACTION_DOWN) {
				touchHandlingState = TOUCH_HANDLING_STATE_UNDEFINED;
			}
			gestureManager.onTouchEvent(event);
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touchHandlingState = TOUCH_HANDLING_STATE_REST;
			}
			lastPassedEventAction = action;
			lastPassedEventTime = event.getEventTime();
		}
	}

	/**
	 * An event with the same action and event time as the last passed one counts as the same
	 * event.
	 */
	private boolean hasPassedEventToGestureDetector(MotionEvent event) {
		return event != null && event.getAction() == lastPassedEventAction && event.getEventTime() == lastPassedEventTime;
	}

	/**
	 * Notes the touched item and resets scrollX to 0. If a fling is running, it is stopped and the
	 * gesture is claimed, so later moves are intercepted.
	 */
	@Override
	public void onTouchStart(BasicGestureHandler touchInteractionHandler) {
		long time = AnimationUtils.currentAnimationTimeMillis();
		logTouchTime = false;
		if (isEnabled()) {
			motionX = touchInteractionHandler.getCurrentX();
			final int childIndex = getContainingChildIndex(motionX, touchInteractionHandler.getCurrentY());
			if (childIndex != -1) {
				motionPosition = getItemPositionForChildIndex(childIndex);
			}

			// Stopping a fling on touch down runs the fast dim animation around the touched child
			// and marks the touch so it gives no click.
			if (!flingRunnable.scroller.isFinished()) {
				flingRunnable.stop();
				flingStoppedOnDown = true;
				touchHandlingState = TOUCH_HANDLING_STATE_HERE;
				if (unselectedItemsDimEnabled) {
					dimController.animateChildren(true, this, getChildAt(childIndex), true, DIM_ANIMATION_DURATION_FAST);
				}
			} else {
				flingStoppedOnDown = false;
			}
			scrollX = 0;
			hasScrolled = false;
		}
	}

	/**
	 * A tap clicks the item touched at down, unless the touch went to a child or only stopped a
	 * fling.
	 */
	@Override
	public boolean onSingleTapUp(BasicGestureHandler touchInteractionHandler) {
		boolean res = false;
		if (touchHandlingState != TOUCH_HANDLING_STATE_IN_CHILD) {
			if (motionPosition != -1 && !flingStoppedOnDown) {
				final View child = getChildForPosition(motionPosition);
				long id = getItemIdAtPosition(motionPosition);
				res = performItemClick(child, motionPosition, id);
			}
		}

		return res;
	}

	@Override
	public boolean onSingleTapConfirmed(BasicGestureHandler touchInteractionHandler) {
		return false;
	}

	/**
	 * Does nothing when the list is already at the target or already scrolling to it. Otherwise it
	 * stops the running scroll, posts a ScrollToPositionRunnable and clears the selection at once.
	 * The end of the scroll commits the target through setSelectedPositionInAdapterWrapper.
	 */
	final void scrollToPosition(int position, ScrollEndListener listener) {
		if (flingRunnable.scroller.isFinished()) {
			if (position == selectedPosition) {
				return;
			}
		} else {
			if (position == nextSelectedPosition) {
				return;
			}
			flingRunnable.stop();
		}
		if (unselectedItemsDimEnabled) {
			dimController.dim(this);
		}
		// Posted, so it runs after the current event or layout and sees the cleared selection.
		post(new ScrollToPositionRunnable(this, scrollToPositionDuration, position, listener));
		setSelectedPositionInt(-1);
	}

	@Override
	public void onGestureInterrupted() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	/**
	 * maxFlingPositions and flingAnimationDuration come from attributes; scrollToPositionDuration
	 * is the scroll time in milliseconds for scrollToPosition.
	 */
	int maxFlingPositions;

	int flingAnimationDuration;

	private int scrollToPositionDuration;

	/**
	 * Decides on the first drag whether the list or a child owns the gesture, then starts a
	 * scroll. The parent is told not to intercept, scrollMode follows the sign of the drag, the
	 * scroll listener is told, and the dim controller animates the children around the selected
	 * view. Returning false leaves the drag to the child.
	 */
	@Override
	public boolean onDragStart(BasicGestureHandler touchInteractionHandler) {
		boolean res = true;
		final int dragLengthX = touchInteractionHandler.getCurrentX() - touchInteractionHandler.getStartX();
		final int dragLengthY = touchInteractionHandler.getCurrentY() - touchInteractionHandler.getStartY();
		switch (touchHandlingState) {
		case TOUCH_HANDLING_STATE_UNDEFINED:
			// Horizontal wins ties, e.g. 30 px across and 30 px down.
			if (Math.abs(dragLengthX) < Math.abs(dragLengthY)) {
				// a mostly vertical drag is left to the child
				touchHandlingState = TOUCH_HANDLING_STATE_IN_CHILD;
				res = false;
				break;
			} else {
				touchHandlingState = TOUCH_HANDLING_STATE_HERE;
			}
			// falls through: the drag is handled here
		default:
			getParent().requestDisallowInterceptTouchEvent(true);
			int mode = dragLengthX > 0 ? HorizontalListView.SCROLL_MODE_RIGHT : HorizontalListView.SCROLL_MODE_LEFT;
			scrollMode = mode;
			dragDirectionChangeX = touchInteractionHandler.getCurrentX();
			// Reports the selection when there is one, else the touched item.
			notifyScrollStarted(mode, selectedPosition != -1 ? selectedPosition : motionPosition);
			if (unselectedItemsDimEnabled) {
				dimController.animateChildren(true, this, getSelectedView(), true, DIM_ANIMATION_DURATION);
			}
			drawCount = 0;
			postCount = 0;

			break;
		// Later drags of a gesture given to a child are ignored here.
		case TOUCH_HANDLING_STATE_IN_CHILD:
			scrollMode = SCROLL_MODE_REST;
			res = false;
			break;
		}

		return res;
	}

	/**
	 * Moves the children by the finger's step since the last event. When an end blocks the move,
	 * the step goes to overscroll instead, clamped to overscrollDistance.
	 */
	@Override
	public boolean onDrag(BasicGestureHandler touchInteractionHandler) {
		boolean res = true;
		final int dragLength = touchInteractionHandler.getCurrentX() - touchInteractionHandler.getPreviousX();
		final int newMode = dragLength > 0 ? HorizontalListView.SCROLL_MODE_RIGHT : HorizontalListView.SCROLL_MODE_LEFT;
		// a direction change is only accepted after moving past the touch slop
		if (scrollMode != newMode && !hasPendingDirectionChange) {
			hasPendingDirectionChange = true;
			dragDirectionChangeX = touchInteractionHandler.getCurrentX();
		} else if (hasPendingDirectionChange) {
			if (Math.abs(dragDirectionChangeX - touchInteractionHandler.getCurrentX()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				scrollMode = newMode;
				notifyScrollStarted(newMode, motionPosition);
				hasPendingDirectionChange = false;
			}
		}

		// Noted before the move so it can be measured how far the children actually moved.
		final View trackedView = scrollMode == HorizontalListView.SCROLL_MODE_RIGHT ? getChildAt(0) : getChildAt(getChildCount() - 1);
		final int firstChildLeft = trackedView.getLeft();

		// A blocked move leaves the child in place, so the whole step, e.g. 30 px, becomes
		// overscroll.
		if (trackMotionScroll(dragLength)) {
			overScrollBy(dragLength - (firstChildLeft - trackedView.getLeft()), 0, scrollX, 0, 0, 0, overscrollDistance, 0, true);
		}
		return res;
	}

	/**
	 * Flings only above minimumVelocity, with the speed capped at maximumVelocity in both
	 * directions, e.g. -9500 with a cap of 8000 gives -8000. Slower releases are snapped by onUp.
	 */
	@Override
	public boolean onDragEnd(BasicGestureHandler touchInteractionHandler) {
		boolean res = true;
		if (touchHandlingState == TOUCH_HANDLING_STATE_IN_CHILD) {
			System.err.println("onDragEnd while touch is delegated to child, should not happen!!!");
			return false;
		}

		final float dragVelocityX = touchInteractionHandler.getCurrentVelocityX();

		if (Math.abs(dragVelocityX) > minimumVelocity) {
			int velocity = dragVelocityX < 0 ? Math.max((int) dragVelocityX, -maximumVelocity) : Math.min((int) dragVelocityX, maximumVelocity);
			flingRunnable.startFling(velocity);
		}
		return res;
	}

	/**
	 * Kept in this class's own field, which overScrollBy and trackMotionScroll read. Any other
	 * value throws.
	 */
	@Override
	public void setOverScrollMode(int mode) {
		if (mode != OVER_SCROLL_ALWAYS && mode != OVER_SCROLL_IF_CONTENT_SCROLLS && mode != OVER_SCROLL_NEVER) {
			throw new IllegalArgumentException("Invalid overscroll mode " + mode);
		}
		overScrollMode = mode;
	}

	@Override
	public int getOverScrollMode() {
		return overScrollMode;
	}

	/**
	 * Limits overscroll to overscrollDistance in both directions. Callers pass a range of 0, so
	 * with a limit of 200, scrollX 180 and delta 40, the result 220 is cut to 200 and true is
	 * returned. FlingRunnable treats a true result as the end of its motion.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		final int overScrollMode = this.overScrollMode;
		final boolean canScrollHorizontal = computeHorizontalScrollRange() > computeHorizontalScrollExtent();
		final boolean canScrollVertical = computeVerticalScrollRange() > computeVerticalScrollExtent();
		final boolean overScrollHorizontal = overScrollMode == OVER_SCROLL_ALWAYS || (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollHorizontal);
		final boolean overScrollVertical = overScrollMode == OVER_SCROLL_ALWAYS || (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollVertical);

		int newScrollX = scrollX + deltaX;
		if (!overScrollHorizontal) {
			maxOverScrollX = 0;
		}

		int newScrollY = scrollY + deltaY;
		if (!overScrollVertical) {
			maxOverScrollY = 0;
		}

		// Clamp values if at the limits and record
		final int left = -maxOverScrollX;
		final int right = maxOverScrollX + scrollRangeX;
		final int top = -maxOverScrollY;
		final int bottom = maxOverScrollY + scrollRangeY;

		boolean clampedX = false;
		if (newScrollX > right) {
			newScrollX = right;
			clampedX = true;
		} else if (newScrollX < left) {
			newScrollX = left;
			clampedX = true;
		}

		boolean clampedY = false;
		if (newScrollY > bottom) {
			newScrollY = bottom;
			clampedY = true;
		} else if (newScrollY < top) {
			newScrollY = top;
			clampedY = true;
		}

		// Applied whether clamped or not, so the children move here even when the limit is hit.
		onOverScrolled(newScrollX, newScrollY, clampedX, clampedY);

		return clampedX || clampedY;
	}

	/**
	 * Long-presses the item touched at down, unless the touch went to a child or stopped a fling.
	 */
	@Override
	public boolean onLongPressStart(BasicGestureHandler gestureManager) {
		if (touchHandlingState == TOUCH_HANDLING_STATE_IN_CHILD || flingStoppedOnDown) {
			return false;
		}
		// The child index is taken from the pressed position.
		final int childIndex = getChildIndexForPosition(motionPosition);
		if (childIndex == -1) {
			return false;
		}
		longClickChild(childIndex);
		return true;
	}

	@Override
	public boolean onLongPressEnd(BasicGestureHandler gestureManager) {
		return false;
	}

	@Override
	public boolean onLongPressProgress(BasicGestureHandler eventGestureManager) {
		return false;
	}

	@Override
	public boolean onDoubleTap(BasicGestureHandler touchInteractionHandler) {
		return false;
	}

	int drawCount;

	int postCount;

	/**
	 * Runs at UP or CANCEL, and does nothing during a transition. Overscroll springs back.
	 * Otherwise, when no scroll is running, the child at the centre is scrolled to the centre. The
	 * touched position is forgotten afterwards.
	 */
	void onUp() {
		logTouchTime = false;
		if (!layoutAnimationController.isRunning()) {
			if (scrollX != 0) {
				flingRunnable.springBack();
				motionPosition = -1;
			} else if (flingRunnable.scroller.isFinished()) {
				snapToView();
				motionPosition = -1;
			}
		}
	}

	private void onCancel() {
		onUp();
	}

	/**
	 * Hit test where each child is widened by half the spacing on both sides, so gaps belong to
	 * the neighbours, edges included: with spacing 20, a child at 100..300 matches x from 90 to
	 * 310. The first match wins.
	 */
	final int getContainingChildIndex(final int x, final int y) {
		long time = System.currentTimeMillis();
		if (frame == null) {
			frame = new Rect();
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int halfSpacing = itemSpacing / 2;
			frame.set(child.getLeft() - halfSpacing, child.getTop(), child.getRight() + halfSpacing, child.getBottom());
			// A rectangle made of one point tests whether that point lies inside the widened
			// frame.
			if (frame.contains(x, y, x, y)) {
				return i;
			}
		}
		return -1;
	}

	private Rect frame;

	/**
	 * Middle of the padded width: width 1000 with padding 20 left and 40 right gives 470 + 20 =
	 * 490.
	 */
	final int getCenterX() {
		return ((getWidth() - getPaddingLeft() - getPaddingRight()) / 2) + getPaddingLeft();
	}

	final int getCenterY() {
		return ((getHeight() - getPaddingTop() - getPaddingBottom()) / 2) + getPaddingTop();
	}

	/**
	 * Snaps to the child at the centre point, which becomes the pending selection; logs an error
	 * when no child covers that point.
	 */
	private void snapToView() {
		long time = System.currentTimeMillis();
		final int centerChildIndex = getContainingChildIndex(getCenterX(), getCenterY());
		if (centerChildIndex == -1) {
			Log.e(TAG, "snapToView() CANNOT PIN TO CHILD!!!");
		} else {
			final int centerItemPosition = getItemPositionForChildIndex(centerChildIndex);
			flingRunnable.centerView(centerItemPosition);
		}
	}

	/**
	 * Relative scroll of dx pixels over duration milliseconds, using the scroll-to-position
	 * interpolator.
	 */
	protected void smoothScrollBy(final int dx, int duration) {
		flingRunnable.startScroll(dx, duration);
	}

	/**
	 * Children inflated into this view get GenericLayout.LayoutParams.
	 */
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new GenericLayout.LayoutParams(getContext(), attrs);
	}

	public boolean isLayoutCentered() {
		return layoutCentered;
	}

	/**
	 * Only redraws; child positions follow the new value from the next full layout.
	 */
	public void setLayoutCentered(boolean layoutCentered) {
		this.layoutCentered = layoutCentered;
		invalidate();
	}

	private Consumer<View> afterDrawListener;

	public Consumer<View> getAfterDrawListener() {
		return afterDrawListener;
	}

	public void setAfterDrawListener(Consumer<View> afterDrawListener) {
		this.afterDrawListener = afterDrawListener;
	}

	/**
	 * The listener runs after the children have been drawn.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (afterDrawListener != null) {
			afterDrawListener.call(this);
		}
	};

	/**
	 * Same listener as notifyScrollStarted, without its scroll mode check.
	 */
	protected final void dispatchScrollIntension(int direction, int origin) {
		if (scrollListener != null) {
			scrollListener.call(direction, origin);
		}
	};

	public Consumer<View> getOnSelectedViewChangeListener() {
		return selectedViewChangeListener;
	}

	private Consumer<View> selectedViewChangeListener;

	public void setOnSelectedViewChangeListener(Consumer<View> selectedViewChangeListener) {
		this.selectedViewChangeListener = selectedViewChangeListener;
	}

	/**
	 * Maps between adapter positions and child indices and fills space on either side. The fill
	 * overloads that take a reference view continue from that view; the plain ones continue from
	 * the current end children.
	 */
	interface LayoutStrategy
	{

		public abstract void doLayout(boolean changed, int left, int top, int right, int bottom);

		public abstract void fillListLeft();

		public abstract void fillListLeft(View view, int position, int x);

		public abstract void fillListRight();

		public abstract void fillListRight(View view, int position, int x);

		public abstract View getChildForPosition(int position);

		public abstract int getChildIndexForPosition(int position);

		public abstract int getItemPositionForChildIndex(int childIndex);

		public abstract int getLeftmostItemPosition();

		public abstract int getRightmostItemPosition();

		public abstract boolean shouldLayoutChild(int position);
	}

	/**
	 * Called with the target position once the scroll to it finishes.
	 */
	interface ScrollEndListener {
		void onScrollEnd(int targetPosition);
	}

	/**
	 * Children are consecutive positions: left to right, child i holds firstItemPosition + i;
	 * right to left, firstItemPosition - i.
	 */
	static class PlainLayoutStrategy implements LayoutStrategy {

		final HorizontalListView listView;

		PlainLayoutStrategy(HorizontalListView listView) {
			this.listView = listView;
		}

		@Override
		public boolean shouldLayoutChild(int childIndex) {
			return true;
		}

		/**
		 * E.g. first 5 and child 2 give 7 left to right and 3 right to left.
		 */
		@Override
		public int getItemPositionForChildIndex(int childIndex) {

			return (childIndex != AdapterView.INVALID_POSITION || childIndex >= 0) && childIndex <= listView.getChildCount() ?
					listView.layoutRightToLeft ?
							listView.firstItemPosition - childIndex :
							listView.firstItemPosition + childIndex :
					AdapterView.INVALID_POSITION;
		}

		/**
		 * The inverse mapping. Positions not shown give INVALID_POSITION, e.g. first 5 with four
		 * children: position 10 maps to index 5, which is out of range.
		 */
		@Override
		public int getChildIndexForPosition(int itemPosition) {
			if (itemPosition == AdapterView.INVALID_POSITION) {
				return AdapterView.INVALID_POSITION;
			}
			int index = listView.layoutRightToLeft ? listView.firstItemPosition - itemPosition : itemPosition - listView.firstItemPosition;
			return index < 0 || index >= listView.getChildCount() ? AdapterView.INVALID_POSITION : index;
		}

		@Override
		public View getChildForPosition(int itemPosition) {
			int index = getChildIndexForPosition(itemPosition);
			return index == AdapterView.INVALID_POSITION ? null : listView.getChildAt(index);
		}

		/**
		 * Position at the left end of the whole list; springBack aims there after overscroll at
		 * the left.
		 */
		@Override
		public int getLeftmostItemPosition() {
			return listView.layoutRightToLeft ? listView.adapter.getCount() - 1 : 0;
		}

		@Override
		public int getRightmostItemPosition() {
			return listView.layoutRightToLeft ? 0 : listView.adapter.getCount() - 1;
		}

		/**
		 * Rebuilds the row around the pending selection: that item becomes child 0, at x 0 or
		 * centred, then the fills add items on both sides and firstItemPosition follows. Skipped
		 * entirely while layout requests are blocked. When data and size are unchanged, the
		 * children are only re-laid in place.
		 */
		@Override
		public void doLayout(boolean changed, int l, int t, int r, int b) {
			// Kept so that only a flag set by this call is cleared.
			boolean blockLayoutRequests = listView.blockLayoutRequests;
			if (blockLayoutRequests) {
				return;
			}
			listView.blockLayoutRequests = true;
			try {
				if (listView.adapter == null) {
					return;
				}

				if (listView.dataChanged) {
					listView.handleDataChanged();
				}

				// Without a pending selection fall back to the current one
				if (listView.nextSelectedPosition < 0) {
					listView.nextSelectedPosition = listView.selectedPosition;
				} else {

					/*
					 * If not changed, there is nothing to do.  Just layout the children as they are.
					 */
					if (!listView.dataChanged && !changed) {
						listView.layoutChildren2();
						/*
						If needed make sure the selection state of the selected item
						is set
						*/
						listView.setNextSelectedPositionInt(listView.selectedPosition);
						return;

					}
				}

				// With no items, the current children are left as they are.
				if (listView.adapter.getCount() == 0) {
					return;
				}

				View sel = listView.getSelectedView();

				// Recycle and remove all current views before laying them out again
				listView.recycleAllViews();
				listView.removeAllViewsInLayout();

				if (listView.unselectedItemsDimEnabled) {
					listView.dimController.reset();
				}
				// The selected item starts as child 0; fillListLeft then prepends items and moves
				// firstItemPosition back.
				listView.firstItemPosition = listView.nextSelectedPosition;

				View view = listView.obtainView(listView.nextSelectedPosition, 0, true);
				int left = 0;
				if (listView.layoutCentered) {
					// Centers the selected child in the padded width. Width 1000, padding 20 on each
					// side and a child 200 wide give 960 / 2 - 100 + 20 = 400.
					left = (listView.getMeasuredWidth() - listView.getPaddingLeft() - listView.getPaddingRight()) / 2 - view.getMeasuredWidth() / 2 + listView.getPaddingLeft();
				}
				// Without centring, the selection starts at x 0, with padding not counted.
				listView.layoutChild(view, left, true);

				/*
				 * Fill the remaining space on both sides of the selected child
				 */
				fillListLeft();
				fillListRight();

				/*
				 * Flush any cached views that did not get reused above
				 */
				listView.clearScrapHeap();
				// Keeps the old selection for the comparison below. dataChanged is also still set
				// there; only the finally block clears it.
				listView.oldSelectedPosition = listView.selectedPosition;

				/*
				 * Apply the new selection
				 */
				listView.setSelectedPositionInt(listView.nextSelectedPosition, sel);

				/*
				 * Notify listeners if the selection changed or the data was reloaded
				 */
				if (listView.oldSelectedPosition != listView.nextSelectedPosition || listView.dataChanged) {
					listView.notifyItemSelectionChanged();
				}
				// Pending and current selection now match, so the next unchanged layout takes the
				// short path.
				listView.setNextSelectedPositionInt(listView.selectedPosition);

			} finally {
				listView.dataChanged = false;
				if (!blockLayoutRequests) {
					listView.blockLayoutRequests = false;
				}
			}
		}

		/**
		 * Walks left from pos while the edge is right of the left padding. A slot whose left edge
		 * would still lie beyond the right padding is skipped by the measuring view's width, and a
		 * position refused by shouldLayoutChild gets no space. E.g. edge 300 with 200 px children
		 * and spacing 10 places 100..300 and -110..90, then stops at -120.
		 */
		public void fillListLeftLTR(int leftEdge, int pos) {
			int paddingLeft = listView.getPaddingLeft();
			while (leftEdge > paddingLeft && pos >= 0) {
				boolean enoughSpace = leftEdge - listView.measuringView.getMeasuredWidth() - listView.itemSpacing < listView.getWidth() - listView.getPaddingRight();
				if (shouldLayoutChild(pos)) {
					if (enoughSpace) {
						View child = listView.obtainView(pos, pos - listView.selectedPosition, false);
						if (listView.unselectedItemsDimEnabled) {
							listView.dimChildIfNeeded(pos, child);
						}
						listView.layoutChild(child, leftEdge, false);
						leftEdge = child.getLeft() - listView.itemSpacing;
						// Each placed item is now child 0.
						listView.firstItemPosition = pos;
						listView.notifyNewItemEnteredOnScroll(-1, pos);
					} else {
						leftEdge -= listView.measuringView.getMeasuredWidth() + listView.itemSpacing;
					}
				}
				pos--;
			}
		}

		/**
		 * Walks right from pos while the edge is left of the right padding. Slots that would end
		 * at or left of the left padding are skipped by the measuring view's width, and the first
		 * child placed after such skips is recorded as firstItemPosition.
		 */
		public void fillListRightLTR(int rightEdge, int pos) {
			int paddingRight = listView.getWidth() - listView.getPaddingRight();
			int listCount = listView.adapter.getCount();
			boolean justLayoutedFirst = false;
			while (rightEdge < paddingRight && pos < listCount) {
				boolean enoughSpace = rightEdge + listView.measuringView.getMeasuredWidth() + listView.itemSpacing > listView.getPaddingLeft();
				/*
				 * Only put items on the screen if they are inside.
				 */
				if (shouldLayoutChild(pos)) {
					if (enoughSpace) {
						View child = listView.obtainView(pos, pos - listView.selectedPosition, true);
						if (listView.unselectedItemsDimEnabled) {
							listView.dimChildIfNeeded(pos, child);
						}
						listView.layoutChild(child, rightEdge, true);
						rightEdge = child.getRight() + listView.itemSpacing;
						if (justLayoutedFirst) {
							listView.firstItemPosition = pos;
							justLayoutedFirst = false;
						}
						listView.notifyNewItemEnteredOnScroll(1, pos);
					} else {
						rightEdge += listView.measuringView.getMeasuredWidth() + listView.itemSpacing;
						justLayoutedFirst = true;
					}
				}
				pos++;
			}
		}

		/**
		 * Right to left, positions grow leftwards. The fill continues with firstItemPosition + 1
		 * to the left of child 0, or from position 0 at the right padding when the list is empty,
		 * and each placed child becomes child 0.
		 */
		public void fillListLeftRTL() {
			// set initial values
			int paddingLeft = listView.getPaddingLeft();
			int listCount = listView.adapter.getCount();
			int pos;
			View child = listView.getChildAt(0);

			int rightEdge;
			if (child != null) {
				pos = listView.firstItemPosition + 1;
				rightEdge = child.getLeft() - listView.itemSpacing;
			} else {
				pos = 0;
				rightEdge = listView.getWidth() - listView.getPaddingRight();
				listView.shouldStopFling = true;

			}
			while (rightEdge > paddingLeft && pos < listCount) {
				if (shouldLayoutChild(pos)) {
					// layout child
					child = listView.obtainView(pos, pos - listView.selectedPosition, false);
					if (listView.unselectedItemsDimEnabled) {
						listView.dimChildIfNeeded(pos, child);
					}
					listView.layoutChild(child, rightEdge, false);

					rightEdge = child.getLeft() - listView.itemSpacing;
					listView.firstItemPosition = pos;
				}
				pos++;
			}
		}

		/**
		 * Continues right of the last child with the position after it, e.g. first 10 and four
		 * children (10 to 7) give 6. An empty list starts from the highest position at the left
		 * padding.
		 */
		public void fillListRightRTL() {
			// set initial values
			int paddingRight = listView.getWidth() - listView.getPaddingRight();
			// This is the child count, not the adapter count.
			int listCount = listView.getChildCount();
			int pos;
			int leftEdge;
			View child = listView.getChildAt(listCount - 1);

			if (child != null) {
				pos = listView.firstItemPosition - listCount;
				leftEdge = child.getRight() + listView.itemSpacing;
			} else {
				pos = listView.adapter.getCount() - 1;
				if (shouldLayoutChild(pos)) {
					listView.firstItemPosition = pos;
				}
				leftEdge = listView.getPaddingLeft();
				listView.shouldStopFling = true;
			}

			while (leftEdge < paddingRight && pos >= 0) {
				// make sure we only append views we are supposed to
				if (!shouldLayoutChild(pos)) {
					pos--;
					continue;
				}

				// layout child
				child = listView.obtainView(pos, pos - listView.selectedPosition, true);
				if (listView.unselectedItemsDimEnabled) {
					listView.dimChildIfNeeded(pos, child);
				}
				listView.layoutChild(child, leftEdge, true);

				leftEdge = child.getRight() + listView.itemSpacing;
				pos--;
			}
		}

		/**
		 * Left to right, continues before child 0, or places position 0 ending at the right
		 * padding when the list is empty.
		 */
		@Override
		public void fillListLeft() {
			if (listView.layoutRightToLeft) {
				fillListLeftRTL();
			} else {
				int pos;
				View child = listView.getChildAt(0);
				int rightEdge;

				if (child != null) {
					pos = listView.firstItemPosition - 1;
					rightEdge = child.getLeft() - listView.itemSpacing;
				} else {
					pos = 0;
					rightEdge = listView.getWidth() - listView.getPaddingRight();
					listView.shouldStopFling = true;

				}
				fillListLeftLTR(rightEdge, pos);
			}
		}

		/**
		 * Left to right, the fill continues before the reference view. Right to left,
		 * fillListLeftRTL starts from child 0 itself.
		 */
		@Override
		public void fillListLeft(View referenceView, int currentPosition, int offset) {
			if (listView.layoutRightToLeft) {
				int rightEdge = referenceView.getLeft() - listView.itemSpacing;

				fillListLeftRTL();
			} else {
				fillListLeftLTR(referenceView.getLeft() - listView.itemSpacing, currentPosition - 1);
			}
		}

		/**
		 * Left to right, continues after the last child, or from the highest position at the left
		 * padding when the list is empty.
		 */
		@Override
		public void fillListRight() {
			if (listView.layoutRightToLeft) {
				fillListRightRTL();
			} else {
				View child = listView.getChildAt(listView.getChildCount() - 1);
				int pos = 0;
				int leftEdge = 0;
				if (child != null) {
					pos = listView.firstItemPosition + listView.getChildCount();
					leftEdge = child.getRight() + listView.itemSpacing;
				} else {
					pos = listView.adapter.getCount() - 1;
					if (shouldLayoutChild(pos)) {
						listView.firstItemPosition = pos;
					}
					leftEdge = listView.getPaddingLeft();
					listView.shouldStopFling = true;
				}
				fillListRightLTR(leftEdge, pos);
			}
		}

		/**
		 * Left to right, the next position is currentPosition + offset; trackMotionScroll passes
		 * firstItemPosition and the child count. Right to left, fillListRightRTL starts from the
		 * last child itself.
		 */
		@Override
		public void fillListRight(View referenceView, int currentPosition, int offset) {
			if (listView.layoutRightToLeft) {
				int rightEdge = referenceView.getRight() + listView.itemSpacing;
				fillListRightRTL();
			} else {
				fillListRightLTR(referenceView.getRight() + listView.itemSpacing, currentPosition + offset);
			}
		}
	}

	/**
	 * Lays out one pass as if animatedViewPosition had no view: shouldLayoutChild skips that
	 * position, and the index mappings shift around it. The data observer installs it while the
	 * list is hidden, and its doLayout posts a switch back to the default strategy.
	 */
	static class AnimatingLayoutStrategy extends PlainLayoutStrategy
	{

		public View getChildForPosition(int i)
		{
			i = getChildIndexForPosition(i);
			if(i != -1)
				return listView.getChildAt(i);
			else
				return null;
		}

		/**
		 * Left to right, positions after the slot move down one before the plain mapping; right to
		 * left, positions below it move up one. E.g. left to right with slot 5 and first 3:
		 * position 7 becomes 6, which is child 3.
		 */
		public int getChildIndexForPosition(int i)
		{
			if(i != -1)
			{
				// Skip the slot reserved for the animated item
				if(!listView.layoutRightToLeft || i >= animatedViewPosition)
				{
					if(!listView.layoutRightToLeft && i > animatedViewPosition)
						i--;
				} else
				{
					i++;
				}
				if(listView.layoutRightToLeft)
					i = listView.firstItemPosition - i;
				else
					i -= listView.firstItemPosition;
				if(i < 0 || i >= listView.getChildCount())
					i = -1;
			} else
			{
				i = -1;
			}
			return i;
		}

		public int getItemPositionForChildIndex(int i)
		{
			// E.g. left to right with slot 5 and first 3: child 2 maps to 5, which becomes
			// position 6.
			i = super.getItemPositionForChildIndex(i);
			if(i != -1)
			{
				// The inverse mapping: left to right, positions at or past the animated slot move up
				// by one; right to left, positions at or before it move down by one.
				if(listView.layoutRightToLeft)
				{
					if(i <= animatedViewPosition)
						i--;
				} else if(i >= animatedViewPosition)
					i++;
			} else
			{
				i = -1;
			}
			return i;
		}

		/**
		 * For ADD, the item at the slot (the one before it when right to left) is centred as the
		 * selection and both sides are filled. Other operations only cache and remove the
		 * children. Either way a posted runnable restores the default strategy, followed by
		 * requestLayout after ADD and by invalidateViews otherwise.
		 */
		public void doLayout(boolean changed, int left, int top, int right, int bottom)
		{
			boolean blockLayoutRequests = listView.blockLayoutRequests;
			if(blockLayoutRequests)
				return;
			listView.blockLayoutRequests = true;
			try
			{
				if(listView.adapter == null)
					return;
				View selectedView = listView.getSelectedView();
				listView.recycleAllViews();
				listView.removeAllViewsInLayout();
				switch(operation)
				{
				case ADD:
					listView.nextSelectedPosition = listView.layoutRightToLeft ? animatedViewPosition - 1 : animatedViewPosition;
					listView.firstItemPosition = listView.nextSelectedPosition;
					if(listView.adapter.getCount() != 0)
					{
						View view = listView.obtainView(listView.nextSelectedPosition, 0, true);
						// Centred regardless of layoutCentered.
						int childLeft = (listView.getMeasuredWidth() - listView.getPaddingLeft() - listView.getPaddingRight()) / 2 - view.getMeasuredWidth() / 2 + listView.getPaddingLeft();
						listView.layoutChild(view, childLeft, true);
						fillListRight();
						fillListLeft();
						listView.clearScrapHeap();
						listView.setSelectedPositionInt(listView.nextSelectedPosition, selectedView);
					}
					listView.post(new Runnable() {

						public void run()
						{
							int i = AnimatingLayoutStrategy.this.animatedViewPosition;
							AnimatingLayoutStrategy.this.listView.setDefaultLayoutStrategy();
							AnimatingLayoutStrategy.this.listView.requestLayout();
						}
					});
					break;

				default:
					// Other operations rebuild through a normal layout once this one has finished.
					listView.post(new Runnable() {

						public void run()
						{
							AnimatingLayoutStrategy.this.listView.setDefaultLayoutStrategy();
							AnimatingLayoutStrategy.this.listView.invalidateViews();
						}
					});
					break;
				}
			}
			finally
			{
				if(!blockLayoutRequests)
					listView.blockLayoutRequests = false;
			}
		}

		/**
		 * The reserved slot gets no view during the fills.
		 */
		public boolean shouldLayoutChild(int i)
		{
			return i != animatedViewPosition;
		}

		final HorizontalListView listView;
		int animatedViewPosition;
		private IndexedDataSetObservable.DataSetOperation operation;

		AnimatingLayoutStrategy(HorizontalListView horizontallistview, int i, IndexedDataSetObservable.DataSetOperation datasetoperation)
		{
			super(horizontallistview);
			animatedViewPosition = -1;
			listView = horizontallistview;
			animatedViewPosition = i;
			operation = datasetoperation;
		}
	}

	/**
	 * Runs every animated motion by posting itself once per frame. Each frame takes the scroller's
	 * new value, and the difference from lastFlingX is the pixel step fed to trackMotionScroll, or
	 * to overScrollBy when the list is at an end or springing back. When the scroller finishes, or
	 * a fill sets shouldStopFling, it commits nextSelectedPosition as the selection and calls the
	 * end listener once.
	 */
	static class FlingRunnable
		implements Runnable
	{

		/**
		 * Drops queued frames so that only one frame loop runs.
		 */
		private void startCommon()
		{
			listView.removeCallbacks(this);
		}

		public int getScrollState()
		{
			return scrollState;
		}

		public void run()
		{
			// With no items, ends at once without touching the selection.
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
			// Step from the previous value: previous 0 and new 120 give -120, which moves the
			// children 120 px left.
			int i = lastFlingX - currentValue;
			switch(scrollState)
			{
			case SCROLL_STATE_SCROLL:
			case SCROLL_STATE_FLING:
				// Blocked at an end, the step becomes overscroll. If that already hits the limit,
				// the motion ends and springs back; otherwise later frames continue in the
				// overscroll state.
				if(listView.trackMotionScroll(i))
				{
					if(listView.overScrollBy(i, 0, listView.scrollX, 0, 0, 0, listView.overscrollDistance, 0, false))
					{
						lastFlingVelocity = 0.0F;
						endFling();
						springBack();
						return;
					}
					scrollState = SCROLL_STATE_OVERSCROLL;
					listView.post(this);
					return;
				}
				break;

			// Keeps feeding steps into overscroll until the limit is reached, then springs back.
			case SCROLL_STATE_OVERSCROLL:
				if(listView.overScrollBy(i, 0, listView.scrollX, 0, 0, 0, listView.overscrollDistance, 0, false))
				{
					lastFlingVelocity = 0.0F;
					endFling();
					springBack();
					return;
				}
				break;

			// Spring back moves only the overscroll, using the negated step.
			case SCROLL_STATE_SPRINGBACK:
				listView.overScrollBy(-i, 0, listView.scrollX, 0, 0, 0, listView.overscrollDistance, 0, false);
				break;

			default:
				break;
			}
			int nextSelectedPosition = listView.nextSelectedPosition;
			// Not finished: store the value and velocity and schedule the next frame.
			if(more && !listView.shouldStopFling)
			{
				lastFlingX = currentValue;
				lastFlingVelocity = interpolatedscroller.getCurrentVelocity();
				// The dim animation around the target starts once 250 ms or less remain, provided
				// none is running and the list is not in overscroll.
				long remaining = interpolatedscroller.getDuration() - interpolatedscroller.timePassed();
				// Start dimming the unselected items shortly before the scroll ends
				if(listView.unselectedItemsDimEnabled && !listView.dimController.isAnimating() && remaining <= 250L && remaining > 0L && scrollState != SCROLL_STATE_OVERSCROLL)
					listView.dimController.animateChildren(false, listView, listView.getChildForPosition(nextSelectedPosition), true, 250L);
				listView.runTracker.onFrameAndMark();
				listView.post(this);
			} else
			{
				lastFlingVelocity = 0.0F;
				// nextSelectedPosition equals the target here, so this commits directly without
				// another scroll.
				listView.setSelectedPositionInAdapterWrapper(nextSelectedPosition);
				if(scrollEndListener != null)
				{
					scrollEndListener.onScrollEnd(nextSelectedPosition);
					scrollEndListener = null;
				}
				endFling();
			}
		}

		/**
		 * One of the SCROLL_STATE constants below; REST after endFling.
		 */
		private int scrollState;
		private int flingDirection;
		/**
		 * Scroller value consumed by the last frame. startScroll and startFling reset it to 0,
		 * springBack to scrollX.
		 */
		private int lastFlingX;
		/**
		 * Velocity at the last frame, 0 once a motion ends; startFling adds it when accumulating.
		 */
		private float lastFlingVelocity;
		private ScrollEndListener scrollEndListener;
		InterpolatedScroller scroller;
		/**
		 * Its steepness is set per fling and reset to 1 in endFling.
		 */
		private TanhInterpolator listEasingInterpolator;
		private Interpolator listScrollToPositionInterpolator;
		private static final int SCROLL_STATE_SCROLL = 0;
		private static final int SCROLL_STATE_FLING = 1;
		private static final int SCROLL_STATE_OVERSCROLL = 2;
		final HorizontalListView listView;
		private static final int SCROLL_STATE_SPRINGBACK = 3;
		private static final int SCROLL_STATE_REST = 4;

		/**
		 * Turns a release velocity into a whole number of items and scrolls so the target ends
		 * centred. j = |v * maxFlingPositions / maximumVelocity| in integer math, e.g. -4000 with
		 * 3 and 8000 gives 1. The target is set as nextSelectedPosition before the scroll starts.
		 */
		public void startFling(int i)
		{
			if(i != 0)
			{
				startCommon();
				flingDirection = i < 0 ? -1 : 1;
				// Adds the previous fling's velocity when it had the same sign and this touch did
				// not stop it. The sum is capped, e.g. 3000 after 2500 with a cap of 4000 gives
				// 4000.
				if(listView.accumulateFlingVelocity && !listView.flingStoppedOnDown && Math.signum(i) == Math.signum(lastFlingVelocity))
					i = (int)(flingDirection * Math.min(listView.maximumVelocity, Math.abs(i + lastFlingVelocity)));
				lastFlingX = 0;
				// Starts from the touched item. If that item is not shown, the child at the centre
				// is used instead and becomes motionPosition; with no child there, it throws.
				View view = listView.getChildForPosition(listView.motionPosition);
				if(view == null)
				{
					int childIndex = listView.getContainingChildIndex(listView.getCenterX(), listView.getCenterY());
					view = listView.getChildAt(childIndex);
					listView.motionPosition = listView.getItemPositionForChildIndex(childIndex);
					if(childIndex == -1)
						throw new RuntimeException();
				}
				int j = Math.abs(i * listView.maxFlingPositions / listView.maximumVelocity);
				int k = view.getRight();
				// k is how far the start view's centre lies right of the list centre. It is folded
				// into the distance so that the target lands centred.
				k -= view.getWidth() / 2 + listView.getCenterX();
				// Longer flings get a steeper curve: 1 plus 0.2 per position.
				float steepness = (float)j * 0.2F + 1.0F;
				// A fling too slow for one position, but in the direction of the drag, still moves
				// one item.
				if(j <= 0 && flingDirection == listView.scrollMode)
				{
					steepness += 0.2F;
					j = 1;
				}
				int duration = listView.flingAnimationDuration;
				// Moving left in left-to-right order, or right in right-to-left order, goes to
				// higher positions.
				if(flingDirection == -1 && !listView.layoutRightToLeft || flingDirection == 1 && listView.layoutRightToLeft)
					listView.setNextSelectedPositionInt(listView.motionPosition + j);
				else
					listView.setNextSelectedPositionInt(listView.motionPosition - j);
				// Items to pass, positive for a leftward fling. E.g. 200 px children, spacing 10,
				// one position and k 30 give 240 px.
				int positions = (flingDirection == -1 ? 1 : -1) * j;
				float distance = (view.getWidth() + listView.itemSpacing) * positions + k;
				listEasingInterpolator.setSteepness(steepness);
				// Duration grows by a tenth per position: 500 ms and two positions give 600 ms.
				scroller.startScroll(0, (int)distance, (int)(j * 0.1F * duration) + duration, listEasingInterpolator);
				scrollState = SCROLL_STATE_FLING;
				listView.post(this);
			}
		}

		public void startScroll(int i, int j)
		{
			startScroll(i, j, null);
		}

		/**
		 * A positive i moves the children left by i pixels over j milliseconds. With i equal to 0,
		 * nothing is scheduled and the listener is not kept.
		 */
		public void startScroll(int i, int j, ScrollEndListener scrollendlistener)
		{
			startCommon();
			if(i != 0)
			{
				lastFlingX = 0;
				if(scrollendlistener != null)
					scrollEndListener = scrollendlistener;
				scroller.startScroll(0, i, j, listScrollToPositionInterpolator);
				scrollState = SCROLL_STATE_SCROLL;
				listView.post(this);
			}
		}

		public void centerView(int i)
		{
			centerView(i, null);
		}

		/**
		 * Scrolls the given child's centre to the list centre and makes it the pending selection.
		 * Skipped when the same target is already being scrolled to without a listener. E.g.
		 * centre 500 and a child at 350, 200 px wide: j = 500 - 450 = 50, so the children move 50
		 * px right.
		 */
		public void centerView(int i, ScrollEndListener scrollendlistener)
		{
			if(scroller.isFinished() || i != listView.nextSelectedPosition || scrollendlistener != null)
			{
				View view = listView.getChildForPosition(i);
				// An item that is not shown ends the call at once, and only the listener hears
				// about it.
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
				j -= l / 2 + k;
				if(j != 0)
				{
					lastFlingX = 0;
					scroller.startScroll(0, -j, listView.flingAnimationDuration, listEasingInterpolator);
					scrollState = SCROLL_STATE_SCROLL;
					scrollEndListener = scrollendlistener;
					listView.post(this);
				} else
				{
					// Already centred: the selection is committed at once.
					listView.setSelectedPositionInAdapterWrapper(listView.nextSelectedPosition);
					if(scrollendlistener != null)
					{
						scrollendlistener.onScrollEnd(listView.nextSelectedPosition);
						return;
					}
				}
			}
		}

		/**
		 * Eases the overscroll back to 0 over twice its size in milliseconds, but at least the
		 * fling duration: scrollX 300 and 500 ms give 600 ms. The end item on the overscrolled
		 * side becomes the pending selection.
		 */
		public void springBack()
		{
			if(listView.scrollX != 0)
			{
				startCommon();
				lastFlingX = listView.scrollX;
				int i = listView.scrollX;
				int j = Math.max((int)Math.abs(i * 2.0F), listView.flingAnimationDuration);
				scroller.startScroll(listView.scrollX, -i, j, listEasingInterpolator);
				HorizontalListView horizontallistview = listView;
				// Positive overscroll is at the left end.
				if(listView.scrollX > 0)
					i = SCROLL_MODE_RIGHT;
				else
					i = SCROLL_MODE_LEFT;
				horizontallistview.scrollMode = i;
				horizontallistview = listView;
				if(listView.scrollX > 0)
					i = listView.getLeftmostItemPosition();
				else
					i = listView.getRightmostItemPosition();
				horizontallistview.setNextSelectedPositionInt(i);
				scrollState = SCROLL_STATE_SPRINGBACK;
				listView.post(this);
			}
		}

		/**
		 * Stops without committing a selection or calling the end listener.
		 */
		public void stop()
		{
			listView.removeCallbacks(this);
			endFling();
		}

		private void endFling()
		{
			scroller.forceFinished();
			scrollState = SCROLL_STATE_REST;
			listView.scrollMode = SCROLL_MODE_REST;
			listEasingInterpolator.setSteepness(1.0F);
		}

		FlingRunnable(HorizontalListView horizontallistview)
		{
			listView = horizontallistview;
			AnimationFactory animationfactory = (AnimationFactory)horizontallistview.getContext().getSystemService("loop_app_resources");
			listEasingInterpolator = new TanhInterpolator(0.0F, 2.1F);
			// The scroll-to-position curve comes from the AnimationFactory system service.
			listScrollToPositionInterpolator = animationfactory.getInterpolator(R.id.inter_list_scroll_to_position);
			scroller = new InterpolatedScroller();
		}
	}

	/**
	 * Plans a scroll to a target that may not have a child yet. A target before the first shown
	 * item scrolls right from it, one after the last shown item scrolls left from it, and a shown
	 * one goes to centerView. Distances for items not yet created are estimated with the measuring
	 * view's width.
	 */
	static class ScrollToPositionRunnable implements Runnable {

		final HorizontalListView listView;
		private final int defaultDuration;

		private int targetPosition;
		private ScrollEndListener scrollEndListener;

		ScrollToPositionRunnable(HorizontalListView horizontalListView, int defaultDuration, int targetPosition, ScrollEndListener listener) {
			this.listView = horizontalListView;
			this.defaultDuration = defaultDuration;
			this.targetPosition = targetPosition;
			this.scrollEndListener = listener;
		}

		@Override
		public void run() {
			// The target is pending before the scroll, so the commit at the end takes the direct
			// branch.
			listView.setNextSelectedPositionInt(targetPosition);
			int scrollFrom;
			int positionFrom;
			int lastItemPosition = listView.getItemPositionForChildIndex(listView.getChildCount() - 1);
			if ((listView.layoutRightToLeft && targetPosition > listView.firstItemPosition) || (!listView.layoutRightToLeft && targetPosition < listView.firstItemPosition)) {
				listView.scrollMode = SCROLL_MODE_RIGHT;
				positionFrom = listView.firstItemPosition;
			} else if ((listView.layoutRightToLeft && targetPosition < lastItemPosition) || (!listView.layoutRightToLeft && targetPosition > lastItemPosition)) {
				listView.scrollMode = SCROLL_MODE_LEFT;
				positionFrom = lastItemPosition;
			} else {
				listView.flingRunnable.centerView(targetPosition, scrollEndListener);
				return;
			}
			// scrollToPosition clears the selection before this runs, so from there the edge-child
			// branch below is taken.
			if (listView.selectedPosition != ListView.INVALID_POSITION) {
				positionFrom = listView.selectedPosition;
				scrollFrom = 0;
			} else {
				View viewFrom = listView.getChildForPosition(positionFrom);
				// Offset of the edge child's centre from the middle of the whole view width, with
				// padding not counted.
				scrollFrom = viewFrom.getLeft() + viewFrom.getWidth() / 2 - listView.getWidth() / 2;
			}

			// E.g. left to right with first 10, target 4, and child 0 at -20 and 200 px wide in a
			// 1000 px view: -20 + 100 - 500 = -420, plus (4 - 10) * 210 = -1260, gives -1680,
			// which moves the children 1680 px right.
			int distance = scrollFrom + (targetPosition - positionFrom) * (listView.measuringView.getMeasuredWidth() + listView.itemSpacing);
			listView.flingRunnable.startScroll(distance, defaultDuration, scrollEndListener);
		}
	}

	/**
	 * writeToParcel and the Parcel constructor must keep the same order: four ints after the
	 * superclass state.
	 */
	static class SavedState extends View.BaseSavedState {
		int selectedItemPosition;
		int firstItemPosition;

		private int listLeft;
		private int listLeftOffset;

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(listLeft);
			out.writeInt(listLeftOffset);
			out.writeInt(selectedItemPosition);
			out.writeInt(firstItemPosition);
		}

		private SavedState(Parcel in) {
			super(in);
			listLeft = in.readInt();
			listLeftOffset = in.readInt();
			selectedItemPosition = in.readInt();
			firstItemPosition = in.readInt();
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("SavedState: { ");
			return sb.append("listLeft: ").append(listLeft).append(", listLeftOffset: ").append(listLeftOffset).append(", firstItemPosition: ").append(firstItemPosition).append(", selectedItemPosition: ").append(selectedItemPosition).append("}").toString();
		}

		/**
		 * Parcelable needs this creator to rebuild the state from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
