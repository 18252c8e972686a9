/*
 * Shows adapter items in a horizontally scrolling row. It builds child views from a ListAdapter,
 * lets a pluggable LayoutStrategy place them, and keeps off-screen children in a scrap list for
 * reuse. Touch events pass through onInterceptTouchEvent and onTouchEvent into a GestureDetector
 * that calls back into this class. onScroll moves children through trackMotionScroll and falls
 * back to overScrollBy and onOverScrolled at the ends; onFling and onUp hand motion to
 * FlingRunnable. Selection changes either scroll through PositionScroller or apply at once and
 * notify listeners. Heading and trailing fixed views make setAdapter wrap the adapter, so internal
 * positions count the heading views.
 */
package com.renreria.bambooloop.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.CurveType;
import com.renreria.bambooloop.animation.DimAnimationController;
import com.renreria.bambooloop.animation.EaseMode;
import com.renreria.bambooloop.animation.EasingInterpolator;
import com.renreria.bambooloop.data.observer.IndexedDataSetObserver;
import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.views.adapter.FixedViewListAdapterWrapper;
import com.renreria.bambooloop.views.adapter.FixedViewListAdapterWrapper.FixedViewInfo;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The class is its own GestureDetector listener, so the detector built in the constructor calls
 * onDown, onScroll, onFling, onSingleTapUp and onLongPress on this same instance.
 */
public class CopyOfHorizontalListView extends CustomAdapterView<ListAdapter> implements GestureDetector.OnGestureListener {

	private static final float									DEFAULT_FRICTION						= 0.02f;
	private static final int									DEFAULT_MAX_FLING_VELOCITY				= 1600;
	private static final int									DEFAULT_MIN_FLING_VELOCITY				= 300;
	private static final float									DEFAULT_UNSELECTED_ITEMS_DIM_AMOUNT		= 0.3f;
	private static final long									DIM_ANIMATION_DURATION					= 250;
	private static final long									DIM_ANIMATION_DURATION_FAST				= 50;
	private static final int									OVERSCROLL_DISTANCE						= 100;

	public static final int									 TRANSITION_MODE_MOVE_LEFT	= 0;

	public static final int									TRANSITION_MODE_MOVE_RIGHT	= 1;

	/**
	 * Float.MIN_VALUE means that no fractional spacing was set. Any other value makes onMeasure
	 * recompute itemSpacing from the content width; for example, 1000 px of width with 0.05 gives
	 * 50 px.
	 */
	private float												itemSpacingFraction			= Float.MIN_VALUE;
	/**
	 * Runs flings, spring-back and centering. onDown and onUp check its scroller and dynamics to
	 * see whether motion is still in progress.
	 */
	FlingRunnable												flingRunnable				= new FlingRunnable(this);

	PositionScroller											positionScroller			= new PositionScroller(this);

	static final String											TAG							= CopyOfHorizontalListView.class.getSimpleName();

	/**
	 * Cleared in onDown and set by the first onScroll of a gesture, so the selection is cleared
	 * and the children dimmed only once per drag.
	 */
	private boolean												hasScrolled;

	/**
	 * Pixel distance that the edge child has been pulled past its scroll limit. It is zero when
	 * there is no over-scroll, and a non-zero value makes onUp spring back. It is kept here rather
	 * than in the View's own scroll position.
	 */
	int															scrollX;
	/**
	 * Adapter position under the finger, recorded by onDown and used by onSingleTapUp. onUp resets
	 * it to -1.
	 */
	int															motionPosition;

	private Rect												frame;

	/**
	 * Left edge of the first child that stayed visible after removeNonVisibleViews trimmed from
	 * the left; absoluteChildRight is the matching right edge when trimming from the right.
	 */
	int 														 absoluteChildLeft;
	
	int															absoluteChildRight;
	
	private float												unselectedItemsDimAmount;

	/**
	 * Adapter position of the child at index 0. In right-to-left layout, positions fall as the
	 * child index rises, as removeNonVisibleViews computes them.
	 */
	int															firstItemPosition;

	/**
	 * Performs layout, filling and child-index/position mapping. defaultLayoutStrategy is kept so
	 * that setDefaultLayoutStrategy can switch back to it.
	 */
	LayoutStrategy												layoutStrategy;
	private LayoutStrategy 										defaultLayoutStrategy;
	private GestureDetector										gestureDetector;
	/**
	 * True when onInterceptTouchEvent already fed an event to the detector without stealing it.
	 * onTouchEvent then skips feeding the same event a second time, and clears the flag after
	 * every event.
	 */
	private boolean												gestureEventPassedOnIntercept;
	CopyOfHorizontalListView.OnPositionScrollListener 					positionScrollListener;
	
	DimAnimationController 										dimController;
	
	/**
	 * UNDEFINED means no owner has been chosen yet. HERE means this view owns a horizontal drag,
	 * and IN_CHILD means vertical movement won and the children keep the gesture. DISABLED is set
	 * by setEnabled(false) and stays until an ACTION_DOWN is intercepted while enabled.
	 */
	final private int											TOUCH_HANDLING_STATE_UNDEFINED	= 0;
	
	final private int											TOUCH_HANDLING_STATE_HERE		= 1;
	
	final private int											TOUCH_HANDLING_STATE_IN_CHILD	= 2;
	
	final private int											TOUCH_HANDLING_STATE_DISABLED	= 3;

	private int													touchHandlingState;
	boolean														shouldStopFling;

	ListAdapter													adapter;
	/**
	 * Last specs passed to onMeasure, paired with widthMeasureSpec. measureChild reuses them for
	 * children created during layout, scrolling or animations.
	 */
	int															heightMeasureSpec;
	/**
	 * Cleared by onVisibilityChanged and set again at the end of each onLayout.
	 */
	boolean														isLaidOutAfterVisibilityChange;
	boolean														accumulateFlingVelocity;
	private boolean 											layoutAfterHeading;
	/**
	 * When true, trackMotionScroll does not detach children that scrolled out of view.
	 */
	boolean														keepNonVisibleViews;
	boolean														layoutRightToLeft;
	boolean														layoutCentered;
	boolean 													animateAppearing;
	boolean 													animateDisappearing;
	boolean														unselectedItemsDimEnabled;
	private boolean												scrollOnSelection;
	private boolean												flingStoppedOnDown	;
	/**
	 * Pixel gap between neighbouring children. Hit testing also widens each child by half of it on
	 * both sides.
	 */
	int															itemSpacing;
	int															widthMeasureSpec;
	/**
	 * 100 dp converted to pixels in parseAttributes. It is passed as the maximum over-scroll to
	 * overScrollBy, and snapTreshold is half of it.
	 */
	int															overscrollDistance;
	float														friction;
	int															snapTreshold;
	/**
	 * Fling velocity bounds in pixels per second, already scaled by density. Flings below the
	 * minimum are ignored, and faster ones are clamped to the maximum.
	 */
	private int 												minimumVelocity;
	private int													 maximumVelocity;
	
	/**
	 * Created lazily by addTrailingView and addHeadingView. Whether either list exists decides
	 * whether setAdapter wraps the adapter.
	 */
	private ArrayList<FixedViewInfo>							trailingViewInfos;
	private ArrayList<FixedViewInfo>							headingViewInfos;

	private IndexedDataSetObserver								dataObserver;
	
	/**
	 * Scrap list of recycled children. getScrappedView takes views from the front and passes them
	 * to adapter.getView as the convertView.
	 */
	private final LinkedList<View> 							viewCache = new LinkedList<View>();

	private LayoutTransition.TransitionListener					externalTransitionListener;
	private OnTouchListener										childOnTouchListener;
	/**
	 * One item view, measured once to size this view in onMeasure. setAdapter clears it so the
	 * next measure asks the new adapter.
	 */
	View														measuringView;
	
	/**
	 * getOverScrollMode and setOverScrollMode are overridden to read and write this field rather
	 * than View's own setting.
	 */
	private int													overScrollMode;
	
	/**
	 * Attached to every installed LayoutTransition by setLayoutTransition. It forwards events to
	 * the external listener and repairs the selection after removals.
	 */
	private LayoutTransition.TransitionListener					transitionListener;

	public void setOnPositionScrollListener(CopyOfHorizontalListView.OnPositionScrollListener positionScrollListener) {
		this.positionScrollListener = positionScrollListener;
	}

	public CopyOfHorizontalListView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "HorizontalListView() CONSTRUCTED!!!");
		
		// Marks the data as changed for the next layout. While blockLayoutRequests is set, a
		// change is treated as removal of the selected item and animated with
		// playDisappearingTransitionAnimation instead of triggering a relayout.
		dataObserver = new IndexedDataSetObserver() {

			@Override
			public void onChanged() {
				dataChanged = true;

				invalidate();

				if(!blockLayoutRequests)
					requestLayout();
				else
					playDisappearingTransitionAnimation(selectedPosition);
			}

			@Override
			public void onInvalidated() {
				// Invalidation drops every child and clears both selected positions before the
				// next layout rebuilds the row.
				reset();

				invalidate();
				requestLayout();
			}

		};

		// Reports an item click for any touch event that reaches the child, mapping its child
		// index to an adapter position. It returns false when the view is disabled, when no click
		// listener is set, or when the view is not a child.
		childOnTouchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!CopyOfHorizontalListView.this.isEnabled())
					return false;

				int childIndex = indexOfChild(v);
				if(CopyOfHorizontalListView.this.getOnItemClickListener() != null && childIndex >=0) {
					
					int pos = getItemPositionForChildIndex(childIndex);
					CopyOfHorizontalListView.this.getOnItemClickListener().onItemClick(CopyOfHorizontalListView.this, v, pos, getAdapter().getItemId(pos));
					return true;
				}

				return false;
			}

		};

		// Attributes are parsed while the adapter is still null, so heading and trailing views
		// inflated there only go into the info lists. setAdapter wraps them in later.
		parseAttributes(context, attrs);

		setClickable(true);
		setWillNotDraw(false);
		setAlwaysDrawnWithCacheEnabled(false);
		setChildrenDrawingCacheEnabled(false);
		setPersistentDrawingCache(0);
		// Without clipping to padding, children scrolled into the padding area are still drawn.
		setClipToPadding(false);

		// Created before setupLayoutTransition, because the overridden setLayoutTransition
		// registers this listener on the new transition.
		transitionListener = new LayoutTransition.TransitionListener() {

			@Override
			public void startTransition(LayoutTransition arg0, ViewGroup arg1, View v, int transitionType) {
				if(externalTransitionListener != null)
					externalTransitionListener.startTransition(arg0, arg1, v, transitionType);
			}

			@Override
			public void endTransition(LayoutTransition arg0, ViewGroup arg1, View v, int transition) {
				if(externalTransitionListener != null)
					externalTransitionListener.endTransition(arg0, arg1, v, transition);

				// After an animated removal, a selection left one past the new end is moved back.
				// For example, with 5 items and position 4 selected, removing one leaves a count
				// of 4, so the selection becomes 3.
				if(transition == LayoutTransition.DISAPPEARING && animateDisappearing) {
					if(selectedPosition == adapter.getCount() && selectedPosition > 0) {
						selectedPosition--;
					}
					
					setNextSelectedPositionInt(selectedPosition);
				}

				notifyItemSelectionChanged();
			}

		};

		// The detector reports every gesture back to this view, which implements
		// OnGestureListener.
		gestureDetector = new GestureDetector(context, this);

		
		setupLayoutTransition();

		
		
		// The plain strategy is installed by default. Children can only be built once a strategy
		// exists, because onLayout and the position mapping both delegate to it.
		defaultLayoutStrategy = new PlainLayoutStrategy(this);

		setLayoutStrategy(defaultLayoutStrategy);
		
		// The default listener only logs when a scroll ends; setOnPositionScrollListener replaces
		// it.
		setOnPositionScrollListener(new OnPositionScrollListener() {
			
			@Override
			public void onPositionScrollStart(int position) {
			}
			
			@Override
			public void onPositionScrollEnd(int position) {
				Log.w("SCROLL" , "onPositionScrollEnd() scroll to " + position + " has finished!!!");			
			}
		 });
		
		
		Log.d(TAG, "HorizontalListView() overscroll as set in View: " + getOverScrollMode() + " / overscroll parsed by me: " + overScrollMode);

	 
	}

	/**
	 * Defaults are assigned first, and then any attribute present overrides them. Density-based
	 * values are rounded by adding 0.5 before truncating; at density 2, that gives a minimum
	 * velocity of 600, a maximum of 3200, an over-scroll distance of 200 and a snap threshold of
	 * 100.
	 */
	private void parseAttributes(Context context, AttributeSet attrs) {
		final float density = context.getResources().getDisplayMetrics().density;
		minimumVelocity = (int)(300 * density + 0.5f);
		maximumVelocity = (int)(1600 * density + 0.5f);
		 overscrollDistance = (int) (100*density + 0.5f);
		 snapTreshold =  overscrollDistance/2;
		 layoutCentered = false;
		 layoutRightToLeft = false;
		 scrollOnSelection = true;
		 animateAppearing = true;
		 animateDisappearing = true;
		 unselectedItemsDimEnabled = false;
		 unselectedItemsDimAmount =  0.3f;
		 friction =  0.02f;
		
		// getIndex returns the attribute's index within the StyleableIds.HorizontalListView array,
		// so the case labels below are indexes into that array. Indexes without a case are skipped
		// by default.
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableIds.HorizontalListView, 0, 0);
		int n = styledAttributes.getIndexCount();
		
		{
			for(int i = 0; i < n; i++) {
				int attr = styledAttributes.getIndex(i);
				// A failing attribute only prints its stack trace. The loop goes on with the
				// remaining attributes.
				try {
				switch(attr) {
				case 0:
					overScrollMode = styledAttributes.getInt(attr, OVER_SCROLL_IF_CONTENT_SCROLLS);
					break;
				case 1:
					
					TypedValue tv = new TypedValue();
					styledAttributes.getValue(attr, tv);
					
					// Fraction and float values become a share of the content width, applied in
					// onMeasure; getFraction(1, 1) turns "5%" into 0.05. Integer and dimension
					// values are converted to pixels through getDimension. Any other value with a
					// resource id is resolved through the "loop_app_resources" service.
					if(tv.type == TypedValue.TYPE_FRACTION) {
						itemSpacingFraction = tv.getFraction(1.0f, 1.0f);
					} else if(tv.type == TypedValue.TYPE_FLOAT) {
						itemSpacingFraction = tv.getFloat();
					} else if(tv.type == TypedValue.TYPE_INT_DEC || tv.type == TypedValue.TYPE_DIMENSION) {
						itemSpacing = (int) tv.getDimension(getResources().getDisplayMetrics());
					} else if(tv.resourceId != -1) {
						
						itemSpacing = ((AnimationFactory)context.getSystemService("loop_app_resources")).getDimen(tv.resourceId);
					}

					Log.d(TAG, "parseAttributes() itemSpacing: " + itemSpacing);
					
					break;
					
				case 2:
					layoutRightToLeft = styledAttributes.getBoolean(attr, layoutRightToLeft);
					break;
				case 3:
					layoutAfterHeading = styledAttributes.getBoolean(attr, layoutAfterHeading);
					break;
				case 4:
					layoutCentered = styledAttributes.getBoolean(attr, layoutCentered);
					break;
				case 5:
					animateAppearing = styledAttributes.getBoolean(attr, animateAppearing);
					break;
				case 6:
					animateDisappearing = styledAttributes.getBoolean(attr, animateDisappearing);
					break;
				case 7:
					// The attribute is read in dp per second and scaled by density like the
					// default; attribute 8 does the same for the maximum.
					this.minimumVelocity = (int)(styledAttributes.getInteger(attr, 300) * density + 0.5f);
					Log.d(TAG, "parseAttributes() minimumVelocity: " + minimumVelocity);

					break;
				case 8:
					this.maximumVelocity = (int)(styledAttributes.getInteger(attr, 1600) * density + 0.5f);
					Log.d(TAG, "parseAttributes() maximumVelocity: " + maximumVelocity);

					break;
	
				case 11:
					accumulateFlingVelocity = styledAttributes.getBoolean(attr, accumulateFlingVelocity);
					break;
				case 12:
					unselectedItemsDimEnabled = styledAttributes.getBoolean(attr, unselectedItemsDimEnabled);
					break;
				case 13:
					unselectedItemsDimAmount = styledAttributes.getFloat(attr, 0.3f);
					break;
				case 14:
					scrollOnSelection = styledAttributes.getBoolean(attr, scrollOnSelection);
					break;
				
				// heading (15) and trailing (16) views inflated from an array of layouts
				case 15:
				case 16:
					// The attribute points to an array of layout references. Each entry is read
					// into the same TypedValue, inflated with no parent, and added in array order
					// as a heading view (index 15) or trailing view (index 16).
					TypedValue tvFixedViews = new TypedValue();
					styledAttributes.getValue(attr, tvFixedViews);
					LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					if(tvFixedViews.resourceId != -1) {
						
						TypedArray fixedViewsResources = context.getResources().obtainTypedArray(tvFixedViews.resourceId);
						for(int k = 0; k < fixedViewsResources.length(); k++) {
							fixedViewsResources.getValue(k, tvFixedViews);
							
							View v = factory.inflate(tvFixedViews.resourceId, null);
							if(attr == 15) addHeadingView(v);
							else addTrailingView(v);
						}
						
						fixedViewsResources.recycle();
					}
					
					break;
				default:
					break;
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The dim controller is created only when dimming is enabled. It stays null otherwise,
			// so code touching dimController must first check unselectedItemsDimEnabled.
			if(unselectedItemsDimEnabled) dimController = new DimAnimationController(unselectedItemsDimAmount);

			styledAttributes.recycle();
			
		}
	}

	private void setLayoutStrategy(LayoutStrategy strategy) {
		this.layoutStrategy = strategy;
	}

	/**
	 * Returns to the PlainLayoutStrategy built in the constructor.
	 */
	final void setDefaultLayoutStrategy() {
		this.layoutStrategy = defaultLayoutStrategy;
	}

	/**
	 * APPEARING and DISAPPEARING use animators loaded from resources. CHANGE_DISAPPEARING keeps
	 * the default change animator but takes an in-out quadratic easing plus duration and start
	 * delay from its resource. CHANGE_APPEARING takes only duration and start delay.
	 */
	private void setupLayoutTransition() {

		LayoutTransition transition = new LayoutTransition();
		Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.layout_transition_appearing);
		
		transition.setAnimator(LayoutTransition.APPEARING, animator);
		transition.setDuration(LayoutTransition.APPEARING, animator.getDuration());

		animator = AnimatorInflater.loadAnimator(getContext(), R.animator.layout_transition_disappearing);
		transition.setAnimator(LayoutTransition.DISAPPEARING, animator);

		animator = AnimatorInflater.loadAnimator(getContext(), R.animator.layout_transition_change_disappearing);
		transition.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, new EasingInterpolator(EaseMode.INOUT, CurveType.QUADRATIC));
		transition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, animator.getDuration());
		transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, animator.getStartDelay());

		animator = AnimatorInflater.loadAnimator(getContext(), R.animator.layout_transition_change_appearing);
		transition.setDuration(LayoutTransition.CHANGE_APPEARING, animator.getDuration());
		transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, animator.getStartDelay());

		setLayoutTransition(transition);
	}

	/**
	 * Inserts the view for newSelectedPos at the child index of the current selection, fully
	 * transparent and laid over the selected child's bounds. Children from the old selected one
	 * onward move right by their width plus spacing. Layout requests stay blocked so a relayout
	 * cannot discard the inserted view; invalidateViews lifts the block and applies
	 * nextSelectedPosition.
	 */
	final void playAppearingTransitionAnimation(final int newSelectedPos) {

		blockLayoutRequests = true;
		View newChild = adapter.getView(newSelectedPos, getScrappedView(), this);
		measureChild(newChild);

		final int spawningChildIndex = getChildIndexForPosition(selectedPosition);
		final View spawningChild = getChildAt(spawningChildIndex);

		newChild.setAlpha(0.0f);
		newChild.layout(spawningChild.getLeft(), spawningChild.getTop(), spawningChild.getRight(), spawningChild.getBottom());

		// super.addView bypasses this class's own addView overloads, which throw, and lets the
		// layout transition's APPEARING animator run.
		super.addView(newChild, spawningChildIndex, newChild.getLayoutParams());
		layoutChildrenWithOffset(spawningChildIndex + 1, getChildCount(), false);

		if(unselectedItemsDimEnabled) {
			// The fade of the old selection follows the CHANGE_APPEARING duration, or 250 ms when
			// no transition is installed.
			long anim = getLayoutTransition() != null ? getLayoutTransition().getDuration(LayoutTransition.CHANGE_APPEARING) : 250;
			dimController.animateView(false, spawningChild, true, anim, 0);
		}

		nextSelectedPosition = newSelectedPos;
	}

	/**
	 * Removes the child of the deleted position and fills the gap. Called from onChanged, so
	 * adapter counts already exclude the removed item. When more items follow, a new child is
	 * appended on the right for firstItemPosition + childCount - 1. For example, with first 3, 4
	 * children and a count of 7, position 6 is added after the last child.
	 */
	final void playDisappearingTransitionAnimation(final int pos) {

		int childIndexToBeRemoved = getChildIndexForPosition(pos);
		LayoutTransition transition = getLayoutTransition();
		// The transition is taken off while the filler child is added, so that child appears
		// without an APPEARING animation. It is restored before the removal so the removal itself
		// animates.
		if(transition != null) {
			setLayoutTransition(null);
		}

		int newChildPosition = -1;
		final boolean canGetNewChild = layoutRightToLeft ? firstItemPosition - getChildCount() > 0 : firstItemPosition + getChildCount() <= adapter.getCount();

		// Left-to-right, the removed item was the last one when the selection is that position and
		// it now equals the item count. Right-to-left, this is when position 0 was removed.
		final boolean removingLastVisibleChild = layoutRightToLeft ? pos == 0 : selectedPosition == pos && pos == adapter.getCount();
		final boolean spawningNewChild = !canGetNewChild && removingLastVisibleChild;

		if(canGetNewChild) {
			
			final int newChildLeft = getChildAt(getChildCount() - 1).getRight() + itemSpacing;
			
			newChildPosition = layoutRightToLeft ? firstItemPosition - getChildCount() : firstItemPosition + getChildCount() - 1;
			View newChild = obtainView(newChildPosition, 1, true);
			layoutChild(newChild, newChildLeft, true);

			if(unselectedItemsDimEnabled) {
				newChild.setAlpha(unselectedItemsDimAmount);
			}

		} else if(spawningNewChild) {
			
			int newChildLeft = getChildAt(0).getLeft();
			newChildPosition = layoutRightToLeft ? firstItemPosition + 1 : firstItemPosition;
			View newChild = obtainView(newChildPosition, -1, false);

			if(unselectedItemsDimEnabled) {
				newChild.setAlpha(unselectedItemsDimAmount);
			}

			layoutChild(newChild, newChildLeft, false);
		}

		if(transition != null) {
			setLayoutTransition(transition);
		}

		// The index is one higher when removingLastVisibleChild is true. In the spawning branch,
		// this accounts for the child inserted at index 0 ahead of it.
		final int removedChildIndex = removingLastVisibleChild ? childIndexToBeRemoved + 1 : childIndexToBeRemoved;

		super.removeViewAt(removedChildIndex);

		if(unselectedItemsDimEnabled) {
			long anim = transition != null ? transition.getDuration(LayoutTransition.CHANGE_DISAPPEARING) : 250;
			long delay = transition != null ? transition.getStartDelay(LayoutTransition.CHANGE_DISAPPEARING) : 0;
			// Animates the child that now occupies the removed index. It uses the
			// CHANGE_DISAPPEARING duration and delay, or 250 ms and no delay without a transition.
			dimController.animateView(true, getChildAt(removedChildIndex), true, anim, delay);
		}

		// After a spawn, every child moves right by its width plus spacing. Otherwise, children
		// from the removed index onward move left to close the gap; for example, width 200 and
		// spacing 20 gives -220.
		if(spawningNewChild) {
			layoutChildrenWithOffset(0, getChildCount(), false);
		} else {
			layoutChildrenWithOffset(childIndexToBeRemoved, getChildCount(), true);
		}

		// The next selection stays on pos or drops to pos - 1, depending on the direction and on
		// whether a child was spawned on the left.
		if(layoutRightToLeft) {
			nextSelectedPosition = !spawningNewChild ? pos - 1 : pos;
		} else {
			nextSelectedPosition = spawningNewChild ? pos - 1 : pos;
		}
		

	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Replacing an adapter detaches the old observer and clears children and selection.
	 * measuringView is dropped so the next measure uses the new data.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {

		Log.d(TAG, "setAdapter() adapter: " + adapter);
		if(this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
			reset();
		}

		measuringView = null;
		// Whenever a heading or trailing list exists, even a null adapter gets wrapped, so the
		// non-null branch runs and registers the observer.
		if(headingViewInfos == null && trailingViewInfos == null) this.adapter = adapter;
		else this.adapter = new FixedViewListAdapterWrapper(headingViewInfos, trailingViewInfos, adapter);
		if(this.adapter != null) {
			this.adapter.registerDataSetObserver(dataObserver);
			dataChanged = true;
			requestLayout();
		} else reset();

	}

	/**
	 * Fixed views can only be added before any adapter is set, or when the adapter is already the
	 * wrapper. The exception is thrown before the info is recorded. With the wrapper in place, its
	 * selection state is updated and onChanged triggers a relayout.
	 */
	private void addFixedView(View v, Object data, boolean isSelectable, ArrayList<FixedViewInfo> infoList) {

		if(adapter != null && !(adapter instanceof FixedViewListAdapterWrapper)) {
			throw new UnsupportedOperationException("Adding header or trailing views once setAdapter() has been called is not allowed");
		}

		FixedViewInfo info = new FixedViewInfo(v, data, isSelectable);
		infoList.add(info);

		if(adapter != null) {
			((FixedViewListAdapterWrapper)adapter).updateSelectedState();
			if(dataObserver != null) dataObserver.onChanged();
		}
	}

	public void addHeadingView(View v, Object data, boolean isSelectable) {

		if(headingViewInfos == null) headingViewInfos = new ArrayList<FixedViewInfo>();
		addFixedView(v, data, isSelectable, headingViewInfos);
	}

	public void addHeadingView(View v) {
		addHeadingView(v, null, true);
	}

	/**
	 * Returns true only when the wrapper actually removed the view. The matching info entry is
	 * dropped from the list in either case. A non-empty list guarantees that any set adapter is
	 * the wrapper: addFixedView refuses a plain adapter, and setAdapter wraps whenever a list
	 * exists.
	 */
	public boolean removeHeadingView(View v) {

		boolean removed = false;
		if(headingViewInfos != null && headingViewInfos.size() > 0) {

			if(adapter != null) {
				if(((FixedViewListAdapterWrapper)adapter).removeHeadingView(v)) {
					removed = true;
					if(dataObserver != null) dataObserver.onChanged();
				}
			}

			removeFixedViewInfo(v, headingViewInfos);
		}

		return removed;
	}

	public void addTrailingView(View v, Object data, boolean isSelectable) {

		if(trailingViewInfos == null) trailingViewInfos = new ArrayList<FixedViewInfo>();
		addFixedView(v, data, isSelectable, trailingViewInfos);
	}

	public void addTrailingView(View v) {
		addTrailingView(v, null, true);
	}

	/**
	 * Same rules as removeHeadingView, applied to the trailing list.
	 */
	public boolean removeTrailingView(View v) {

		boolean removed = false;
		if(trailingViewInfos != null && trailingViewInfos.size() > 0) {

			if(adapter != null) {
				if(((FixedViewListAdapterWrapper)adapter).removeTrailingView(v)) {
					removed = true;
					if(dataObserver != null) dataObserver.onChanged();
				}
			}

			removeFixedViewInfo(v, trailingViewInfos);
		}

		return removed;
	}

	/**
	 * Removes only the first entry holding this exact view instance, compared by identity.
	 * Breaking right after the removal keeps the shifted indexes from mattering.
	 */
	private void removeFixedViewInfo(View v, ArrayList<FixedViewInfo> infoList) {

		int len = infoList.size();
		for(int i = 0; i < len; i++) {

			if(infoList.get(i).getView() == v) {
				infoList.remove(i);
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

	/**
	 * All mapping between child indexes and adapter positions goes through the strategy, which
	 * knows the layout direction.
	 */
	final int getItemPositionForChildIndex(int childIndex) {
		return layoutStrategy.getItemPositionForChildIndex(childIndex);
	}

	final int getChildIndexForPosition(int position) {
		return layoutStrategy.getChildIndexForPosition(position);
	}
	
	final View getChildForPosition(int position) {
		return layoutStrategy.getChildForPosition(position);
	}

	public View getSelectedView() {
		return getChildForPosition(selectedPosition);
	}

	@Override
	public void setSelectedPosition(int position) {

		Log.d(TAG, "setSelectedPosition() new selected position: " + position + " / internal pos: " + (getHeadingViewsCount() + position));
		setSelection(getHeadingViewsCount() + position);
	}

	/**
	 * With stable data, scroll-on-selection enabled, a valid position and no scroll already
	 * heading there, the view is disabled and a scroll starts; the selection itself is not changed
	 * here. Otherwise the selection applies at once. Position -1 always takes the immediate path.
	 */
	final void setSelection(int position) {
		

		Log.d(TAG, "setSelection() to " + position + " / current: " + selectedPosition + " / next: " + nextSelectedPosition + " / data changed: " + dataChanged);
		
		if(selectedPosition != position ){
			
			if( !dataChanged && scrollOnSelection && position != -1 && nextSelectedPosition != position ){
				CopyOfHorizontalListView.this.setEnabled(false);
				scrollToPosition(position);
			}else{
				setSelectedPositionInt(position);
				setNextSelectedPositionInt(position);
				
				notifyItemSelectionChanged();
				
				// Re-enabling happens here, so a selection set without scrolling also ends the
				// disabled state started by an earlier scroll.
				if(scrollOnSelection && position != -1){
					Log.w(TAG + " EVENTS", "setSelectedPosition() re-enabling view...");
					if(!CopyOfHorizontalListView.this.isEnabled()) CopyOfHorizontalListView.this.setEnabled(true);
				} 
			}
			 
		}
		
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling also blocks touch handling. Enabling does not undo that; the next intercepted
		// ACTION_DOWN resets the state.
		if(!enabled) touchHandlingState = TOUCH_HANDLING_STATE_DISABLED;
		super.setEnabled(enabled);
	}
	
    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException("Views cannot be added directly, try modifying the adapter");
    }

    @Override
    public void addView(View child, LayoutParams params) {
        throw new UnsupportedOperationException("Views cannot be added directly, try modifying the adapter");
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        throw new UnsupportedOperationException("Views cannot be added directly, try modifying the adapter");
    }

    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException("Views cannot be removed directly, try modifying the adapter");
    }
    
	
	
    @Override
    public void removeView(View view) {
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

	@Override
	protected void setSelectedPositionInt(int position) {

		Log.d(TAG, "setSelectedPositionInt() position: " + position);
		// The old view must be fetched before the base class changes selectedPosition, because
		// getSelectedView resolves through that field.
		View oldSelectedView = getSelectedView();

		super.setSelectedPositionInt(position);
		updateSelectedView(oldSelectedView);
		
	}

	@Override
	protected void setNextSelectedPositionInt(int position) {
		
		super.setNextSelectedPositionInt(position);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Moves the selected and focusable states from the old child to the new one. Focus is only
	 * requested when this view already has focus and the new child is not a ViewGroup that holds a
	 * focused child itself.
	 */
	private void updateSelectedView(final View oldSelectedView) {

		View children = getSelectedView();
		if(oldSelectedView != null && oldSelectedView != children) {
			oldSelectedView.setSelected(false);
			oldSelectedView.setFocusable(false);
			oldSelectedView.setFocusableInTouchMode(false);
		}
		
		if(children != null) {
			children.setSelected(true);
			children.setFocusable(true);
			children.setFocusableInTouchMode(true);
			if(hasFocus() && (!(children instanceof ViewGroup) || ((ViewGroup)children).getFocusedChild() == null)) {
				children.requestFocus();

				Log.d(TAG, "HorizontalListView.updateSelectedView() " + children.hasFocusable() + " " + children.hasFocus());
			}
		}
	}

	final void notifyItemSelectionChanged() {

		Log.w(TAG + " LISTENERS", "notifyItemSelectionChanged()");
		if(this.getOnItemSelectedListener() != null) {
			int selectedPos = getSelectedPosition();
			// A negative position reports onNothingSelected. Layout requests are blocked during
			// that callback and cleared afterwards, whatever their earlier value.
			if(selectedPos >= 0) {
				View v = getSelectedView();
				
				getOnItemSelectedListener().onItemSelected(this, v, selectedPos, getAdapter().getItemId(selectedPos));
			} else {
				blockLayoutRequests = true;
				getOnItemSelectedListener().onNothingSelected(this);
				blockLayoutRequests = false;
			}
		}
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// dataChanged is cleared after the strategy has rebuilt the row, which lets later
		// setSelection calls scroll instead of jumping.
		if(layoutStrategy != null) layoutStrategy.doLayout();
		
		isLaidOutAfterVisibilityChange = true;
		dataChanged = false;
	}

	/**
	 * A scrapped view, or null when the cache is empty, is passed to the adapter for reuse.
	 * addBefore true appends the child at the end, and false inserts it at index 0.
	 */
	final View obtainView(int position, int positionInChildren, boolean addBefore) {

		View child = adapter.getView(position, getScrappedView(), this);

		addAndMeasureChild(child, positionInChildren, addBefore);
		return child;
	}

	private void addAndMeasureChild(final View child, int positionInChildren, boolean addBefore) {
		
		LayoutTransition transition = this.getLayoutTransition();
		// The transition is removed while the child is added, so building children during layout
		// or scrolling never triggers APPEARING animations.
		if(transition != null) {
			setLayoutTransition(null);
		}

		ViewGroup.LayoutParams params = child.getLayoutParams();
		if(params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The last argument prevents the add from requesting a layout. WRAP_CONTENT params are
		// supplied when the child has none.
		addViewInLayout(child, addBefore ? -1 : 0, params, true);
		
		
		measureChild(child);

		if(transition != null) {
			setLayoutTransition(transition);
		}
	}

	/**
	 * Children are bottom-aligned above the padding and scroll bar. With height 300, bottom
	 * padding 10, no scroll bar and a 200 px child, the top is 90 and the bottom 290. growRight
	 * treats xRightPos as the left edge; otherwise it is the right edge.
	 */
	final void layoutChild(View child, int xRightPos, boolean growRight) {
		
		int childTop = getMeasuredHeight() - getPaddingBottom() - getHorizontalScrollbarHeight();
		childTop -= child.getMeasuredHeight();

		int newRight = child.getMeasuredWidth();
		int l,r;

		if(growRight) {
			l = xRightPos;
			r = l + newRight;
		} else {
			r = xRightPos;
			l = r - newRight;
		}

		Log.d(TAG, "layoutChild() laying out child at " + l + " / " + childTop + " / " + r + " /  " + (childTop + child.getMeasuredHeight()));
		
		child.layout(l, childTop, r, childTop+child.getMeasuredHeight());
	}

	/**
	 * Dims the child while a dim animation runs and the child is not the next selection, or
	 * whenever the strategy is laying out. This needs dimController to exist.
	 */
	final void dimChildIfNeeded(int childPosition, View child) {
		if((dimController.isAnimating() && childPosition != nextSelectedPosition) || layoutStrategy.isInLayout()) {
			dimController.dim(child);
		}
	}

	/**
	 * A child without params gets WRAP_CONTENT width and MATCH_PARENT height. It is measured
	 * against the specs saved by the last onMeasure, minus padding.
	 */
	private void measureChild(View child) {
		if(child != null) {
			ViewGroup.LayoutParams childLayoutParams = child.getLayoutParams();
			if(childLayoutParams == null) {
				childLayoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				child.setLayoutParams(childLayoutParams);
			}

			int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), childLayoutParams.height);
			int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), childLayoutParams.width);
			child.measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		final int count = getChildCount();
		if(count > 0) {            
			int extent = count * 100;


			View view = getChildAt(0);
			final int left = view.getLeft();
			int width = view.getWidth();
			if(width > 0) {
				if(firstItemPosition == 0 && left >= 0) {

				} else {
					extent += (left * 100) / width;
				}
			}

			view = getChildAt(count - 1);
			final int right = view.getRight();
			width = view.getWidth();
			if(width > 0) {
				if((firstItemPosition + count)  == adapter.getCount() && right <= getWidth()) {

				} else {
					extent -= ((right - getWidth()) * 100) / width;
				}
			}
			return extent;
		}
		return 0;
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		// The offset is 100 units per item before the first child, plus the hidden part of that
		// child, minus any over-scroll. For example, first 2 with left -50 and width 200 gives
		// 225. The result is clamped at 0.
		final int firstPosition = firstItemPosition;
		final int childCount = getChildCount();
		if(firstPosition >= 0 && childCount > 0) {            

			final View view = getChildAt(0);
			final int left = view.getLeft();
			int width = view.getWidth();
			if(width > 0) {
				int scrolledItems = (int) ( (float)scrollX / getWidth() * adapter.getCount() * 100);
				return Math.max(firstPosition * 100 - (left * 100) / width - scrolledItems, 0);
			} 
		}
		return 0;
	}

	@Override
	protected int computeHorizontalScrollRange() {

		if(adapter == null) return 0;
		else {
			// The range is 100 units per item, widened by the over-scroll in the same units. For
			// example, scrollX 60, width 600 and 10 items add 0.1 × 10 × 100 = 100, for a range of
			// 1100.
			int range = adapter.getCount() * 100;
			if(scrollX != 0) {
				int finalOffset = (int) ( (float)scrollX / getWidth() * adapter.getCount() * 100);
				range += Math.abs(finalOffset);
			}

			Log.d(TAG, "computeHorizontalScrollRange() range: " + range);

			return range;
		}
	}

	@Override
    public void requestLayout() {
		if(layoutStrategy != null) {
			
			 Log.d(TAG, "requestLayout() mInLayout " + layoutStrategy.isInLayout() + " / blockLayoutRequests: " + blockLayoutRequests);
			
			// Requests made while the strategy is laying out, or while blockLayoutRequests is set,
			// are dropped so animated changes are not wiped by a relayout.
			if(layoutStrategy.isInLayout() || blockLayoutRequests) return;
		}
		
		
		
		super.requestLayout();
	}

	@Override
	public void invalidate() {
		super.invalidate();
		
	}

	/**
	 * The view is restored from dimming before it is cached. Header and footer views from the
	 * wrapper are never cached, so the adapter never receives a fixed view as a convertView.
	 */
	private void putViewInScrapHeap(int position, View child) {
		if(unselectedItemsDimEnabled) dimController.restore(child);

		if(adapter != null && adapter.getItemViewType(position) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
			Log.d(TAG, "putViewInScrapHeap() skipping heading or trailing view...");
		} else viewCache.add(child);

	}

	/**
	 * Taken from the front of the list. Returning null when the cache is empty lets the adapter
	 * create a fresh view.
	 */
	private View getScrappedView() {
		if(viewCache.size() > 0) {
			Log.d(TAG, "getScrappedView() cache size: " + viewCache.size());
			return viewCache.removeFirst();
			
		} else {
			return null;
		}
	}

	/**
	 * Completes the removal of every parked view, then empties the list.
	 */
	final void clearScrapHeap() {
		for (View v : viewCache) {
			Log.d(TAG, "clearScrapHeap() removing child ..");
			removeDetachedView(v, true);
		}
		viewCache.clear();
	}

	/**
	 * Caches every child with its adapter position. The children themselves stay attached.
	 */
	final void recycleAllViews() {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			putViewInScrapHeap(getItemPositionForChildIndex(i), getChildAt(i));
		}
	}

	/**
	 * Created and measured only once per adapter. The first item after the heading views is used
	 * when one exists, otherwise item 0. A positive fixed width is measured exactly, anything else
	 * unconstrained. Data changes do not re-measure it; only setAdapter clears it.
	 */
	private View getMeasuringView(int heightMeasureSpec) {

		if(measuringView == null) {
			measuringView = adapter.getCount() > getHeadingViewsCount() ? adapter.getView(getHeadingViewsCount(), null, this) : adapter.getView(0, null, this);
			
			ViewGroup.LayoutParams childLayoutParams = measuringView.getLayoutParams();
			if(childLayoutParams == null) {
				childLayoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				measuringView.setLayoutParams(childLayoutParams);
			}

			int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), childLayoutParams.height);
			int childWidthSpec = childLayoutParams.width > 0 ? MeasureSpec.makeMeasureSpec(childLayoutParams.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measuringView.measure(childWidthSpec, childHeightSpec);

			Log.d(TAG, "onMeasure() childWidth : " + measuringView.getMeasuredWidth() +
					" / child height: " + measuringView.getMeasuredHeight());

		}
		
		return measuringView;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		long start = System.currentTimeMillis();
		ViewGroup.LayoutParams layoutParams = getLayoutParams();

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		int childWidth = 0;
		int childHeight = 0;
		
		int adapterCount = adapter == null ? 0 : adapter.getCount();
		
		// The measuring view is consulted only when the height depends on content. With an exact
		// height, childWidth stays 0 and the width below counts spacing alone.
		if(adapterCount > 0 && (heightMode == MeasureSpec.UNSPECIFIED || layoutParams.height == LayoutParams.WRAP_CONTENT)) {
			
			View child = getMeasuringView(heightMeasureSpec);
			childWidth = child.getMeasuredWidth();
			childHeight = child.getMeasuredHeight();
		}

		// The content height adds padding and scroll bar height and is capped by an AT_MOST size.
		// An exact height spec is used as given.
		if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST || layoutParams.height == LayoutParams.WRAP_CONTENT) {
			height = childHeight + (paddingTop + paddingBottom) + getHorizontalScrollbarHeight();
			if (heightMode == MeasureSpec.AT_MOST && height >= heightSize) {
				height = heightSize;
			}
		} else {
			height = heightSize;
		}

		// A fractional spacing is recomputed on every measure from the available width, so it
		// tracks size changes.
		if(itemSpacingFraction != Float.MIN_VALUE) itemSpacing = (int) ((widthSize - paddingLeft - paddingRight) * itemSpacingFraction);

		// The natural width lays every item side by side. For example, spacing 20, child width
		// 200, 10 items and no padding give 2200. That width is replaced by the spec size when the
		// spec is EXACTLY, or AT_MOST and exceeded.
		width =  (itemSpacing + childWidth) * adapterCount + paddingLeft + paddingRight;

		if ((widthMode != MeasureSpec.UNSPECIFIED && widthMode != MeasureSpec.AT_MOST) || ( widthMode == MeasureSpec.AT_MOST && width >= widthSize )) {
			width = widthSize;
		}

		setMeasuredDimension(width, height);

		// The specs are stored for measureChild, which measures children outside onMeasure.
		this.widthMeasureSpec = widthMeasureSpec;
		this.heightMeasureSpec = heightMeasureSpec;
		
	}

	/**
	 * Derives the position as firstItemPosition plus the child index and reports it to the
	 * long-click listener, if any. It always returns true.
	 */
	private boolean longClickChild(final int indexInChildren) {
		View child = getChildAt(indexInChildren);
		int position = firstItemPosition +indexInChildren;
		long id = adapter.getItemId(position);
		OnItemLongClickListener listener = this.getOnItemLongClickListener();
		if (listener != null ) {
		    listener.onItemLongClick(this, child, position, id );
		}
		return true;
	}

	public void setExternalTransitionListener(LayoutTransition.TransitionListener transitionListener) {
		this.externalTransitionListener = transitionListener;
	}


	public LayoutTransition.TransitionListener getExternalTransitionListener() {
		return externalTransitionListener;
	}

	@Override
	public void setLayoutTransition(LayoutTransition transition) {
		
		if(getLayoutTransition() != null) {
			getLayoutTransition().removeTransitionListener(transitionListener);
			if(externalTransitionListener != null) {
				getLayoutTransition().removeTransitionListener(externalTransitionListener);
			}
		}

		super.setLayoutTransition(transition);

		if(getLayoutTransition() != null) {
			getLayoutTransition().addTransitionListener(transitionListener);
			if(externalTransitionListener != null) {
				getLayoutTransition().addTransitionListener(externalTransitionListener);
			}
		}
	}

	/**
	 * Drops every child and clears both selected and next positions, so the next layout starts
	 * from scratch.
	 */
	final void reset() {

		removeAllViewsInLayout();

		selectedPosition = -1;
		nextSelectedPosition = -1;

		invalidate();
		
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		Log.d(TAG, "onVisibilityChanged() reflected, shown: " + this.isShown());
		isLaidOutAfterVisibilityChange = false;
	}

	/**
	 * Clamps the selection to the new data. A selection past the end moves to the last item; for
	 * example, with 5 items and 7 selected, it becomes 4. No selection becomes the first
	 * non-heading item when layoutAfterHeading is set and such items exist, else 0. With an empty
	 * adapter and a selection, the result is -1.
	 */
	final void handleDataChanged() {
		
		Log.d(TAG, "handleDataChanged() curr selection: " + getSelectedPosition());
		if(getSelectedPosition() >= adapter.getCount()) {
			nextSelectedPosition = adapter.getCount() - 1;
		} else if(getSelectedPosition() < 0)  {
			nextSelectedPosition = layoutAfterHeading && adapter.getCount() > getHeadingViewsCount() ?getHeadingViewsCount() : 0;
		} else {
			nextSelectedPosition = getSelectedPosition();
		}
		
		Log.d(TAG, "handleDataChanged() new selected pos: " + nextSelectedPosition);
		
		removeAllViewsInLayout();
	}

	@Override
	public void removeAllViewsInLayout() {

		Log.d(TAG, "removeAllViewsInLayout()");
		// Returns early with no children. Otherwise the transition is removed, so a bulk removal
		// plays no DISAPPEARING animations.
		if(getChildCount() == 0) return;

		LayoutTransition transition = getLayoutTransition();
		if(transition != null) setLayoutTransition(null);

		super.removeAllViewsInLayout();

		if(transition != null) setLayoutTransition(transition);
	}

	@Override
	protected void removeDetachedView(View child, boolean animate) {
		// Detached scrap views are removed without transition animations, for the same reason.
		LayoutTransition transition = getLayoutTransition();
		if(transition != null) setLayoutTransition(null);

		super.removeDetachedView(child, animate);

		if(transition != null) setLayoutTransition(transition);
	}

	public int getFirstVisiblePosition() {
		return firstItemPosition;
	}

	/**
	 * Completes a pending animated change. Layout requests are unblocked, the planned
	 * nextSelectedPosition becomes the selection, and dataChanged forces a full rebuild.
	 */
	public void invalidateViews() {

		Log.d(this.TAG, "invalidateViews(), layout requested...");
		
		Log.d(this.TAG, "invalidateViews(), in transition:  " + getLayoutTransition().isRunning() + " / changing layout: " + getLayoutTransition().isChangingLayout());
		
		
		dataChanged = true;
		blockLayoutRequests = false;
		selectedPosition = nextSelectedPosition;
		
		invalidate();
		requestLayout();
	}

	@Override
	protected Parcelable onSaveInstanceState() {

		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);

		// The adapter is only consulted when children exist, and the first position is saved only
		// when both children and items exist.
		boolean haveChildren = getChildCount() > 0 && adapter.getCount() > 0;
		savedState.selectedItemPosition = selectedPosition;

		if(haveChildren) {
			savedState.firstItemPosition = firstItemPosition ;
		}

		return savedState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Log.d(TAG, "onRestoreInstanceState()");
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		
		// dataChanged makes the next layout rebuild around the restored selection and first
		// position.
		dataChanged = true;
		nextSelectedPosition = savedState.selectedItemPosition;
		setSelectedPositionInt(nextSelectedPosition);

		firstItemPosition = savedState.firstItemPosition ;
	}

	/**
	 * Returns true when the gesture presses against an edge and nothing moved; the caller then
	 * over-scrolls. Otherwise it returns false after moving children, trimming the side that left
	 * the view and filling the side that entered it.
	 */
	final boolean trackMotionScroll(int deltaX) {

		Log.d(TAG, "trackMotionScroll() delta: " + deltaX + " / children : " + getChildCount() + 
				" / mFirstPos: " + firstItemPosition );
		
		if(getChildCount() == 0) return true;

		final int childCount = getChildCount();

		final int leftmostPosition = getChildAt(0).getLeft();
		final int rightmostPosition = getChildAt(childCount - 1).getRight();
		
		int leftLimitForScroll;
		
		// In centered mode, the edge limits are the center minus half the first child's width and
		// the center plus half the last child's width. Otherwise they are 0 and the view width.
		if( layoutCentered ) leftLimitForScroll = getCenter() - getChildAt(0).getWidth()/2;
		else leftLimitForScroll = 0;
		
		final int rightLimitForScroll;
		if( layoutCentered ) rightLimitForScroll = getCenter() + getChildAt(childCount - 1).getWidth()/2;
		else rightLimitForScroll = getWidth() ;
		
		final boolean darEsquerda;
		final boolean daDireita;
		
		// darEsquerda and daDireita mark that the data's start or end is already shown.
		// Right-to-left layout swaps which position marks which edge.
		if(layoutRightToLeft) {
			daDireita = firstItemPosition == 0;
			darEsquerda = firstItemPosition == adapter.getCount() - 1;	
		} else {
			darEsquerda = firstItemPosition == 0;
			daDireita = (firstItemPosition + childCount) == adapter.getCount() ;
		}
		
		
		final boolean cannotScrollLeft = daDireita && rightmostPosition <= rightLimitForScroll && deltaX <=0;
		 
		final boolean cannotScrollRight = darEsquerda && leftmostPosition >= leftLimitForScroll && deltaX >= 0;
		
		Log.d(TAG, "trackMotionScroll() cannotScrollLeft: " + cannotScrollLeft + " / cannotScrollRight: " + cannotScrollRight);
		Log.d(TAG, "trackMotionScroll()  edgeRight: " + rightmostPosition + " / edge left: " + leftmostPosition + " / snap left: " + leftLimitForScroll + " / snap right: " + rightLimitForScroll);
		 
		if(cannotScrollLeft || cannotScrollRight) {
			
			if(getOverScrollMode() != OVER_SCROLL_NEVER) {
				// Records how far the edge child sits past its limit. For example, with center
				// 300, a first child 200 wide (limit 200) and its left edge at 230, pushing
				// further right gives scrollX 30. The value is not updated when over-scroll is
				// OFF.
				scrollX = cannotScrollRight ? leftmostPosition - leftLimitForScroll : rightmostPosition - rightLimitForScroll;
			}
			
			Log.d(TAG, "trackMotionScroll() AT EDGE, scrollX: " + scrollX + " / edge left: " + leftmostPosition + " / edge right: " + rightmostPosition);
			return true;
		}
		
		if(scrollX != 0) {
			
			Log.d(TAG, "trackMotionScroll() RESET SCROLLX");
			// Any leftover over-scroll is dropped once normal scrolling resumes.
			scrollX = 0;
		}	

		final boolean down = deltaX < 0;

		offsetChildrenLeftAndRight(deltaX);

		if(!keepNonVisibleViews) removeNonVisibleViews(down);
		// A negative delta moves content left, so the left side is trimmed and new children fill
		// in on the right; a positive delta does the opposite.
		if(down) layoutStrategy.fillListRight();
		else layoutStrategy.fillListLeft();

		// Views parked in the scrap list were only detached. This finishes their removal from the
		// group while the list keeps them for reuse.
		for(View v:viewCache) removeDetachedView(v, false);	
		
		// The view's own scroll position never changes here, so zeros are passed.
		onScrollChanged(0,0,0,0);
		
		Log.i(CopyOfHorizontalListView.TAG + " Dynamic", "trackMotionScroll() finished, children : " + getChildCount() + " / abs left: " + absoluteChildLeft + " / abs right: " + absoluteChildRight);

		invalidate();
		
		return false;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		
		Log.d(TAG, "onOverScrolled() current scrollX: " + this.scrollX + " / new scrollX: " + scrollX + " / scrollY: " + scrollY + " / clampedX: " + clampedX + " / clampedY: " + clampedY);
		// Over-scroll is applied by moving the children by the change in scrollX, not by scrolling
		// the view. For example, going from 30 to 45 shifts every child by 15 px. Children are
		// then trimmed and refilled as in normal scrolling.
		if (this.scrollX != scrollX) {
			
			offsetChildrenLeftAndRight(scrollX - this.scrollX);
			removeNonVisibleViews(scrollX > 0);
			if(scrollX > 0) layoutStrategy.fillListRight();
			else layoutStrategy.fillListLeft();
			
			for(View v:viewCache) removeDetachedView(v, false);
			invalidate();
			this.scrollX = scrollX;
		}
	}

	private void offsetChildrenLeftAndRight(int offset) {

		// Children are shifted in place without a layout pass.
		for(int i = getChildCount() - 1; i >= 0; i--) {

			getChildAt(i).offsetLeftAndRight(offset);
		}
	}

	private void layoutChildrenWithOffset(int fromIndex, int toIndex, boolean layoutToRight) {

		for(int i = fromIndex; i < toIndex; i++) {

			View child = getChildAt(i);
			int offset =  layoutToRight ? -(child.getWidth() + itemSpacing) : (child.getWidth() + itemSpacing);

			child.layout(child.getLeft() + offset, child.getTop(), child.getRight() + offset, child.getBottom());
		}
	}

	/**
	 * Children are scanned from the named side, and those fully beyond the padding are cached with
	 * their adapter positions until the first visible child is reached. That child's edge is
	 * recorded, and the removed run is detached in one call. Only left trimming moves
	 * firstItemPosition; for example, left-to-right with first 4 and two children trimmed, it
	 * becomes 6.
	 */
	private void removeNonVisibleViews(boolean fromLeft) {

		final int count = getChildCount();
		int toRemove = 0;
		int initialIndex = 0;
		int position = this.firstItemPosition;

		if(fromLeft) {

			int limit = getPaddingLeft();
			for(int i = 0; i < count; i++) {

				View child = getChildAt(i);

				if(child.getRight() >= limit) {

					absoluteChildLeft = child.getLeft();
					break;
				}

				toRemove++;
				final int childPosition = layoutRightToLeft ? position - i :  position + i;
				putViewInScrapHeap(childPosition, child);

			}

		} else {

			int limit = getWidth() - getPaddingRight();
			for(int i = count - 1; i >= 0; i--) {

				View child = getChildAt(i);
				if(child.getLeft() <= limit) {

					absoluteChildRight = child.getRight();
					break;
				}

				toRemove++;
				initialIndex = i;
				final int childPosition = layoutRightToLeft ? position - i :  position + i;
				putViewInScrapHeap(childPosition, child);
			}
		}
		
		detachViewsFromParent(initialIndex, toRemove);
		
		
		if(fromLeft) this.firstItemPosition =  layoutRightToLeft? firstItemPosition - toRemove : firstItemPosition + toRemove;
	}
	


	public static String actionToString(int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case MotionEvent.ACTION_UP:
                return "ACTION_UP";
            case MotionEvent.ACTION_CANCEL:
                return "ACTION_CANCEL";
            case MotionEvent.ACTION_OUTSIDE:
                return "ACTION_OUTSIDE";
            case MotionEvent.ACTION_MOVE:
                return "ACTION_MOVE";
            case MotionEvent.ACTION_HOVER_ENTER:
                return "ACTION_HOVER_ENTER";
            case MotionEvent.ACTION_HOVER_MOVE:
                return "ACTION_HOVER_MOVE";
            case MotionEvent.ACTION_HOVER_EXIT:
                return "ACTION_HOVER_EXIT";
            case MotionEvent.ACTION_SCROLL:
                return "ACTION_SCROLL";
        }
        // Secondary-pointer actions keep the pointer index above the action code, so the index is
        // masked and shifted out before the masked action is matched.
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
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		
		final int action = event.getAction();
		
		boolean retValue = false;
		// A disabled view still consumes touches when clickable, as the constructor makes it, so
		// they do not fall through to views beneath.
		if(!this.isEnabled()) return (this.isClickable() || isLongClickable());
		if(touchHandlingState == TOUCH_HANDLING_STATE_DISABLED) return false;
		
		
		if(action == MotionEvent.ACTION_DOWN) {
			
			// Accepting ACTION_DOWN makes the rest of the gesture arrive here.
			retValue = true;
			
		} else if(action == MotionEvent.ACTION_MOVE) {
			if(touchHandlingState != TOUCH_HANDLING_STATE_HERE) touchHandlingState = TOUCH_HANDLING_STATE_HERE;
		}
			
		// Skipped when onInterceptTouchEvent already passed this event to the detector, so the
		// detector never sees an event twice.
		if(!gestureEventPassedOnIntercept) retValue |= gestureDetector.onTouchEvent(event);

		
		if(action == MotionEvent.ACTION_UP) {
			onUp();
		} else if(action == MotionEvent.ACTION_CANCEL) {
			onCancel();
		}
		
		gestureEventPassedOnIntercept = false;
		
		return retValue ;
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// while disabled, every touch is kept from the children
		boolean isScrolling = true;
		if(!this.isEnabled()) Log.d(TAG + " EVENTS", "onInterceptTouchEvent() disabled...sorry");
		else {
			Log.d(TAG + " EVENTS", "onInterceptTouchEvent() event: " + actionToString(ev.getAction()) + 
					" / in motion: " + (!flingRunnable.scroller.isFinished()));
			
			
			// While enabled, every event is fed to the detector so that onScroll can pick the
			// gesture's owner. Events are stolen from the children once that owner is this view.
			final int action = ev.getActionMasked();
			
			if( action == MotionEvent.ACTION_DOWN ) {
				touchHandlingState = TOUCH_HANDLING_STATE_UNDEFINED;
			}
			
			
			gestureDetector.onTouchEvent(ev);
			
			isScrolling =  (touchHandlingState == TOUCH_HANDLING_STATE_HERE);
			
			gestureEventPassedOnIntercept = !isScrolling;
		}
		
		return isScrolling;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		if(!this.isEnabled()) return false;
		if(touchHandlingState == TOUCH_HANDLING_STATE_DISABLED ) return false;
		
		final int indexInChildren = getContainingChildIndex((int) e.getX(), (int) e.getY());
		if(indexInChildren != -1) this.motionPosition = getItemPositionForChildIndex(indexInChildren);
		
		
		if(!flingRunnable.scroller.isFinished() || !flingRunnable.dynamics.isAtRest(0.4f)) {
		
			flingRunnable.stop();
			flingStoppedOnDown = true;
			touchHandlingState = TOUCH_HANDLING_STATE_HERE;

			if(unselectedItemsDimEnabled) dimController.animateChildren(true, this, getChildAt(indexInChildren), true, 50);
			
		} else flingStoppedOnDown = false;
		
		scrollX = 0;
		hasScrolled = false;
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Only a tap that was not handed to a child, and did not stop a fling, counts as an item click
	 * at motionPosition.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean handled = false;

		if(touchHandlingState != TOUCH_HANDLING_STATE_IN_CHILD) {
			
			if (motionPosition != AdapterView.INVALID_POSITION && !flingStoppedOnDown) {
			    
				View v = getChildForPosition(motionPosition);
				
				if(v == null){
					Log.e(TAG,"INVALID SELECTED POSITION!!! selected: " + selectedPosition + " / first: " + firstItemPosition + " / child count: " + getChildCount());
				}
			    long id = getItemIdAtPosition(motionPosition);
			    handled = performItemClick(v, motionPosition, id);
			}
			
		}

		return handled;
	}

	/**
	 * The start callback always fires. Scrolling to the current selection ends at once; otherwise
	 * PositionScroller takes over.
	 */
	public void scrollToPosition(int pos) {
		
		if(positionScrollListener != null ) positionScrollListener.onPositionScrollStart(pos);
 
		if(pos == selectedPosition){
			
			if( positionScrollListener != null ) positionScrollListener.onPositionScrollEnd(pos);
		
		}else{
			
			positionScroller.scrollToPosition(pos);
			
			if(unselectedItemsDimEnabled) dimController.animateChildren(true, this, getSelectedView(), true, 50);
		
		}
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// The first scroll picks the gesture's owner. If the finger moved further vertically than
		// horizontally (for example dx 12, dy 30), the gesture goes to the children and every
		// later scroll is ignored; otherwise this view takes it and stops the parent from
		// intercepting.
		if(touchHandlingState == TOUCH_HANDLING_STATE_UNDEFINED) {

			if(Math.abs(e1.getX() - e2.getX()) < Math.abs(e1.getY() - e2.getY()) ) {
				touchHandlingState = TOUCH_HANDLING_STATE_IN_CHILD;
				return false;
			} else touchHandlingState = TOUCH_HANDLING_STATE_HERE;
		} else if(touchHandlingState == TOUCH_HANDLING_STATE_IN_CHILD) return false;

		getParent().requestDisallowInterceptTouchEvent(true);

		// The first drag clears the selection immediately, since setSelection takes its direct
		// path for -1, and dims the children.
		if( !hasScrolled ){
			
			setSelection(AdapterView.INVALID_POSITION);
			
			if( unselectedItemsDimEnabled ) dimController.animateChildren(true, this, getSelectedView(), true, 50);
					
			hasScrolled = true;
		}
		
		final View c = getChildAt(getChildCount() / 2);
		final int left = c.getLeft();
		
		// The detector's distanceX is the old minus the new x, so it is negated to follow the
		// finger; a 15 px drag to the right gives +15. left minus the middle child's new left
		// removes whatever part trackMotionScroll already applied, so only the rest is
		// over-scrolled.
		final int delta = ((int) distanceX) * -1;
		if( trackMotionScroll(delta) ) overScrollBy(delta - (left - c.getLeft()), 0, scrollX, 0, 0, 0, overscrollDistance, 0, true);
		
		return true;
	}
	
	@Override
	public void setOverScrollMode(int mode) {
		// Only the three standard modes are accepted. The value is stored in this class's own
		// field.
		if(mode != OVER_SCROLL_ALWAYS && mode != OVER_SCROLL_IF_CONTENT_SCROLLS && mode != OVER_SCROLL_NEVER) {
			throw new IllegalArgumentException("Invalid overscroll mode " + mode);
		}
		overScrollMode = mode;
	}
	
	@Override
	public int getOverScrollMode() {
		return overScrollMode;
	}
	
	/**
	 * Clamps scrollX + deltaX to [-max, range + max], with max forced to 0 when the mode forbids
	 * over-scroll. onScroll passes a range of 0 and overscrollDistance; with 200 px allowed, 190 +
	 * 30 clamps to 200. The clamped value is handed to onOverScrolled, and the return value tells
	 * whether a clamp happened.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
			final int overScrollModee = overScrollMode;
			final boolean canScrollHorizontal = computeHorizontalScrollRange() > computeHorizontalScrollExtent();
			final boolean canScrollVertical = computeVerticalScrollRange() > computeVerticalScrollExtent();
			
			final boolean overScrollHorizontal = overScrollModee == OVER_SCROLL_ALWAYS ||
			                        (overScrollModee == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollHorizontal);
			final boolean overScrollVertical = overScrollModee == OVER_SCROLL_ALWAYS ||
			                        (overScrollModee == OVER_SCROLL_IF_CONTENT_SCROLLS && canScrollVertical );
			int newScrollX = scrollX + deltaX;
			if (!overScrollHorizontal) {
			    maxOverScrollX = 0;
			}
			
			int newScrollY = scrollY + deltaY;
			if (!overScrollVertical) {
			    maxOverScrollY = 0;
			}
			
			// Clamp values if at the limits and record
		    final int left = -maxOverScrollX ;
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
		    
		    onOverScrolled(newScrollX, newScrollY, clampedX, clampedY);
			
			return clampedX || clampedY;
		}

	@Override
	public void onLongPress(MotionEvent e) {
		
		// A long press counts only on a child, when the gesture was not handed to a child, and
		// when the down did not stop a fling.
		final int pressedIndex = getContainingChildIndex((int) e.getX(), (int) e.getY());
		if (pressedIndex != AdapterView.INVALID_POSITION && touchHandlingState != TOUCH_HANDLING_STATE_IN_CHILD && !flingStoppedOnDown) longClickChild(pressedIndex);

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if(touchHandlingState == TOUCH_HANDLING_STATE_IN_CHILD) return false;

		Log.w(TAG + " EVENTS", "onFling() velocity: " + velocityX);

		// Flings below the minimum are ignored. Faster ones are clamped and negated for
		// FlingRunnable; with a maximum of 3200, a velocity of -5000 becomes startFling(3200). It
		// always returns true.
		if(Math.abs(velocityX) > minimumVelocity) {

			velocityX = velocityX < 0 ? Math.max( (int) velocityX, -maximumVelocity) : Math.min((int)velocityX, maximumVelocity);
			
			flingRunnable.startFling(-(int)velocityX);
		}

		return true;
	}

	void onUp() {

		Log.w(TAG + " EVENTS", "onUp()");

		// Nothing happens while a layout transition runs. An over-scrolled row springs back; a row
		// at rest snaps to the child under the center. While a fling still moves, it is left to
		// finish.
		if(getLayoutTransition() != null && getLayoutTransition().isRunning()) return;

		if( scrollX != 0 ) {
			
			Log.d(TAG, "onUp() spring back!!!");
			 
			flingRunnable.springBack();
			motionPosition = -1;
			
		} else if( flingRunnable.dynamics.isAtRest(0.4f) ) {

			snapToView();
			motionPosition = -1;
		}
		
		Log.d(TAG, "------------");
		Log.d(TAG, " ");
	}

	 
	void onCancel() {
		
		Log.w(TAG + " EVENTS", "onCancel()");
		onUp();
	}


	/**
	 * Each child's hit frame is widened by half the spacing on both sides so that gaps still hit a
	 * child. With spacing 20, a child spanning 100 to 300 matches x from 90 to 310. The first
	 * match wins, and INVALID_POSITION means none.
	 */
	final int getContainingChildIndex(final int x, final int y) {

		long init = System.currentTimeMillis();
		if(frame == null) frame = new Rect();

		int count = getChildCount();
		for(int index = 0; index < count; index++) {
			View child = getChildAt(index);
			
			final int space = itemSpacing/2;
			frame.set(child.getLeft() - space, child.getTop(), child.getRight() + space, child.getBottom());
			
			Log.d(TAG, "getContainingChildIndex() frame for child " + index + " : " + frame.toString() + " // x: " + x );
			if(frame.contains(x, y)) {
				Log.d(TAG, "getContainingChildIndex() child found!!! index: " + index);
				
				Log.d(TAG, "getContainingChildIndex() time: " + (System.currentTimeMillis() - init));
				return index;
			}
		}

		return AdapterView.INVALID_POSITION;
	}
	
	/**
	 * Center of the content area. With width 600, left padding 20 and right padding 40, it is 270
	 * + 20 = 290.
	 */
	final int getCenter() {
		return (getWidth() - getPaddingLeft() - getPaddingRight())/2 + getPaddingLeft();
	}
	
	private void snapToView(){
		
		long init = System.currentTimeMillis();
		// The probe point sits one pixel above the content bottom, where the bottom-aligned
		// children from layoutChild always reach. When no child covers the center, nothing is
		// centered.
		int index = getContainingChildIndex(getCenter(), getHeight() - getPaddingBottom() - getHorizontalScrollbarHeight() - 1);
		
		if( index == -1 ){
			
			Log.e(TAG, "snapToView() CANNOT PIN TO CHILD!!!");
		
		} else {
			
			int position = getItemPositionForChildIndex(index);
			flingRunnable.centerView(position, 3000f);
			
			Log.w(TAG, "HorizontalListView.snapToView() time : " + (System.currentTimeMillis() - init) );
		}
	}
	
	protected void smoothScrollBy(int dist, int duration) {

		Log.w(TAG + " SCROLL", "smoothScrollBy() dist: " + dist + " / dur: " + duration + " / still scrolling: " + flingRunnable.scroller.isFinished() );
 
		// Distance and duration pass straight to FlingRunnable.startScroll.
		flingRunnable.startScroll(dist, duration);
	}

	/**
	 * True while PositionScroller is moving toward a requested position.
	 */
	private boolean isScrollingToPosition() {
		return positionScroller != null && positionScroller.isRunning();
	}
	
}
