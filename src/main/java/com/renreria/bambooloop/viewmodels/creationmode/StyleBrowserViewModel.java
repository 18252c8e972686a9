/*
 * Keeps the style browser's list of styles, which style is selected, and a byte-budgeted cache of
 * per-style preview bitmaps for the message being written. Showing the browser rebuilds the
 * filtered and sorted list over a cursor, listens for changes to the message image and starts a
 * preview worker. The worker repeatedly asks this object for the nearest style that has no preview
 * and hands each rendered bitmap back, where it is reference-counted in the LRU cache and pushed
 * to the scroller when it is near the selection. Moving the cursor writes the chosen style id into
 * the current message. Leaving the browser, or handling an image or discard request, writes the
 * selection into the message, gives the message a snapshot (the cached preview or a freshly
 * rendered one) and then dispatches the follow-up message.
 */
package com.renreria.bambooloop.viewmodels.creationmode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.LoopUtils;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.PerformanceManager;
import com.renreria.bambooloop.PerformanceMode;
import com.renreria.bambooloop.PerformanceModeListener;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.binding.Supplier;
import com.renreria.bambooloop.binding2.TouchListener;
import com.renreria.bambooloop.callbacks.Filter;
import com.renreria.bambooloop.creation.CreationModeHandler;
import com.renreria.bambooloop.data.EditableMessage;
import com.renreria.bambooloop.data.Style;
import com.renreria.bambooloop.data.StylePack;
import com.renreria.bambooloop.data.StylePackManager;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;
import com.renreria.bambooloop.data.cursor.Cursor;
import com.renreria.bambooloop.data.cursor.ListCursor;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.imageloading.messagetasks.StylePreviewWorker;
import com.renreria.bambooloop.popup.BitmapRefCounter;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.viewmodels.LoopViewModel;
import com.renreria.bambooloop.views.adapter.MessageThumbProvider;
import com.renreria.bambooloop.views.creationmode.StyleScroller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Each of its interfaces is a role the collaborators use on this same instance: the worker's style
 * Supplier and bitmap BiConsumer, the Filter applied when listing styles, the performance-mode
 * listener and the scroller's thumb provider.
 */
public class StyleBrowserViewModel extends LoopViewModel implements Supplier<Style>, BiConsumer<Style, Bitmap>, Filter<Style>, PerformanceModeListener, StyleScroller.StyleThumbProvider {
    private final static String TAG = StyleBrowserViewModel.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Down time of the last touch-down on the scroller, on the uptime clock, so the click handler
     * can compare it with SystemClock.uptimeMillis and send it along with the request.
     */
    long styleScrollerTouchDownTime;
    /**
     * Non-null exactly while a preview worker is running; isPreviewing reads this, and most state
     * changes call checkAgain on it.
     */
    StylePreviewWorker stylePreviewsTask;

    /**
     * Built lazily over the styles list; refreshStyles sets it to null so that the next access
     * builds a new cursor, at index 0, with a fresh selection listener.
     */
    private ListCursor<Style> stylesCursor;
    private List<Style> styles;
    private Bitmap defaultPreview;
    private Consumer<Style> stylePreviewChangeListener;
    private LoopContextHandler styleBrowserHandler;
    private HashMap<Style, PreviewEntry> requestedPreviews;
    private LruCache<Style, PreviewEntry> stylesPreviews;
    /**
     * Whole cache budget in bytes; the cache's max size is in the same unit because every entry
     * weighs bitmapBytesCount.
     */
    private int bitmapsCacheSizeBytes;
    /**
     * Bytes in one card-sized preview; every cache entry is charged this much, whether or not it
     * has a bitmap yet.
     */
    private int bitmapBytesCount;
    /**
     * Largest distance from the selected index that call() searches, plus one; 1 during animation
     * limits the search to the selected style alone.
     */
    private int previewsWindowLimit = Integer.MAX_VALUE;
    private PropertyChangeListener messagePhotoPropertyChangeListener;
    private boolean showAllStyles;
    /**
     * Last subtitle color that was fired; starting at 0 means the first update fires whenever the
     * resolved color is non-zero.
     */
    private int selectedStyleSubtitleColor;

    LoopHost loopContext;

    public StyleBrowserViewModel(LoopHost loopContext) {
        super(loopContext);
        this.showAllStyles = false;
        this.selectedStyleSubtitleColor = 0;
        messagePhotoPropertyChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // the message image changed, so the cached style previews are out of date
                invalidateStylesCache();
            }
        };
        // Assigned before initBitmapConfig and before the handler is built, because both read
        // loopContext.
        this.loopContext = loopContext;
        this.initBitmapConfig();
        this.styleBrowserHandler = new StyleBrowserHandler(this);
        // Subscribes the handler to message code 26, the code its handleMessageInContext is
        // written for.
        styleBrowserHandler.addSubscription(26);
        // One shared bitmap that getStyleThumb shows for any style whose preview has not been
        // rendered yet.
        defaultPreview = getMessageThumbProvider().getDefaultMessageBackground();
    }

    /**
     * Bytes per entry are card pixels times bytes per pixel of the configured Bitmap.Config; a 200
     * by 300 card in ARGB_8888 weighs 60000 * 4 = 240000 bytes. Bitmap.Config.valueOf throws
     * IllegalArgumentException if the resource string is not a constant name.
     */
    private void initBitmapConfig() {
        Resources Rsrc = loopContext.asContext().getResources();
        Bitmap.Config BitmapConfig = Bitmap.Config.valueOf(Rsrc.getString(R.string.card_thumb_bitmap_config));
        int pixels = getThumbPixelsCount();
        this.bitmapBytesCount = pixels * getBytePerPixel(BitmapConfig);
        this.bitmapsCacheSizeBytes = getBytesCountForCaching();
    }

    /**
     * The budget is a fraction of the maximum heap; for example a 64 MiB heap and a fraction of
     * 0.25 give 16 MiB. When maxMemory reports Long.MAX_VALUE (no limit), the current free memory
     * is used instead. The product is cast to int.
     */
    private int getBytesCountForCaching() {
        AnimationFactory AppR = getAppR();
        float cachePercentageFraction = AppR.getFraction(R.fraction.styles_cache_size_percent_available);
        long MaxVMHeap = Runtime.getRuntime().maxMemory();
        MaxVMHeap = MaxVMHeap == Long.MAX_VALUE ? Runtime.getRuntime().freeMemory() : MaxVMHeap;
        return (int) (MaxVMHeap * cachePercentageFraction);
    }

    private int getThumbPixelsCount() {
        AnimationFactory AppR = getAppR();
        int thumbW = AppR.getDimen(R.id.dimen_sl_card_width);
        int thumbH = AppR.getDimen(R.id.dimen_sl_card_height);
        return thumbW * thumbH;
    }

    /**
     * ALPHA_8 is one byte, RGB_565 and ARGB_4444 two, and ARGB_8888 or any other config is counted
     * as four.
     */
    private static int getBytePerPixel(Bitmap.Config BitmapConfig) {
        switch (BitmapConfig) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            default:
                return 4;
        }
    }

    /**
     * Drops the cursor so it is rebuilt over the new contents, then refills the same list object
     * in place with the manager's styles, filtered with this view model as the Filter.
     */
    private void refreshStyles() {
        StylePackManager StyleManager = loopContext.getStylePackManager();
        this.stylesCursor = null;
        getStylesList().clear();
        getStylesList().addAll(LoopUtils.filter(StyleManager.getStyles(), this));
    }

    @Override
    public boolean canPass(Style style) {
        // An unbought style stays visible when it is the message's current or original style;
        // getOriginalMessageStyle can return null, and equals(null) is false.
        return showAllStyles || isStyleBought(style) || style.equals(getCurrentMessageStyle()) || style.equals(getOriginalMessageStyle());
    }

    /**
     * Sorts with the manager's comparator, then selects the message's style again, because sorting
     * moves the style to a new index.
     */
    private void sortStyles() {
        if (getStylesList() != null) {
            Collections.sort(getStylesList(), loopContext.getStylePackManager().getStylesComparator());
            syncSelectedStyle();
            fireStylesChanged();
        }
    }

    /**
     * The order matters: the list is rebuilt, then sorted, then the current style is selected by
     * its index after sorting, and only then are the styles and the title, subtitle and color
     * announced. If syncSelectedStyle has to add the current style, it goes at the end, after
     * sorting.
     */
    final void refreshSyncNSortStyles() {
        refreshStyles();
        Collections.sort(getStylesList(), loopContext.getStylePackManager().getStylesComparator());
        syncSelectedStyle();
        fireStylesChanged();
        fireCurrentStyleChange();
    }

    final void fireStylesChanged() {
        firePropertyChange("styles", null, getStyles());
    }

    private List<Style> getStylesList() {
        if (styles == null) {
            styles = new ArrayList<Style>();
        }
        return styles;
    }

    /**
     * Returns the cursor rather than the list, building the cursor on first use.
     */
    public Cursor<Style> getStyles() {
        return getStylesCursor();
    }

    /**
     * Walks outward from the selected index, alternating sides, and returns the first style
     * without a preview, or null when there is nothing to render. For index 5 the order is 5, 6,
     * 4, 7, 3, 8, and a position outside the list only flips the side. Because every cache lookup
     * creates and stores an empty full-weight entry, the walk itself fills the cache, so count
     * stops it after as many styles as the budget holds.
     */
    @Override
    public Style call() {
        List<Style> stylesList = getStylesList();
        int position = getStylesCursor().getCurrentIndex();
        int size = stylesList.size();
        int sign = -1; // search outward from the current index, alternating sides
        int count = 0;
        int currentOffset = 0;
        // With a limit of 1 this is 0: after the selected style has been checked the offset
        // becomes 1, and the loop ends.
        int maxposition = Math.min(size, (previewsWindowLimit - 1));
        // Number of previews the budget fits, for example 16 MiB / 240000 bytes = 69.
        int styleTotalPreviews = (getPreviewCacheSize() / getPreviewCacheEntryWeight());

        while ((count < styleTotalPreviews) && (currentOffset <= maxposition)) {
            int nextPos = sign * currentOffset + position;
            if ((nextPos >= 0) && (nextPos < size)) {
                Style style = stylesList.get(nextPos);
                if (!hasStylePreview(style)) {
                    return style;
                } else {
                    currentOffset = (sign < 0) ? (currentOffset + 1) : currentOffset;
                    sign = -sign; // flip sign
                    count++;
                }
            } else {
                // An out-of-range position does not count toward the cache-sized cap, since it
                // created no entry.
                currentOffset = (sign < 0) ? (currentOffset + 1) : currentOffset;
                sign = -sign; // flip sign
            }
        }

        return null;
    }

    /**
     * get never returns null here, because the cache's create supplies an empty entry for a
     * missing style; the lookup also marks that style as recently used.
     */
    private boolean hasStylePreview(Style style) {
        PreviewEntry getEntry = getStylesPreviews().get(style);
        return ((getEntry.bitmap != null));
    }

    /**
     * Receives a rendered bitmap. The cache entry holds one reference, acquired here and released
     * in entryRemoved. If the entry was evicted during rendering, get recreates it. The entry's
     * weight does not change, because sizeOf is fixed.
     */
    @Override
    public void call(Style style, Bitmap bitmap) {
        getBitmapManager().acquire(bitmap);
        getStylesPreviews().get(style).bitmap = bitmap;
        firePreviewChanged(style);
    }

    final void firePreviewChanged(Style style) {
        // Only the selected style and its immediate neighbours, at offsets -1, 0 and 1, trigger a
        // thumb refresh.
        if (stylePreviewChangeListener != null && Math.abs(getOffsetIndex(style)) < 2) {
            stylePreviewChangeListener.call(style);
        }
    }

    private int getOffsetIndex(Style style) {
        return getStylesCursor().getOffsetIndex(style);
    }

    public StyleScroller.StyleThumbProvider getStylesThumbProvider() {
        return this;
    }

    /**
     * A lookup that misses creates an empty entry, so the default preview is returned until the
     * worker fills it in.
     */
    @Override
    public Bitmap getStyleThumb(Style style, int index, float scale) {
        PreviewEntry getEntry = getStylesPreviews().get(style);
        Bitmap styleBitmap = getEntry.call();
        return (styleBitmap != null) ? styleBitmap : getDefaultPreview(style);
    }

    @Override
    public void setOnThumbUpdatedListener(Consumer<Style> stylePreviewChangeListener) {
        this.stylePreviewChangeListener = stylePreviewChangeListener;
    }

    /**
     * The first call creates the worker with the card size and runs it in the writing session;
     * this view model is passed twice, as it implements both the style Supplier and the bitmap
     * BiConsumer. Later calls only ask the running worker to check again.
     */
    final void startStylesPreviews() {
        if (stylePreviewsTask == null) {
            AnimationFactory AppR = getAppR();
            stylePreviewsTask = new StylePreviewWorker(this, this,
                    AppR.getDimen(R.id.dimen_sl_card_width),
                    AppR.getDimen(R.id.dimen_sl_card_height)
            );
            loopContext.getMessageTaskRunner().runOnWritingSession(stylePreviewsTask);
        } else {
            stylePreviewsTask.checkAgain();
        }
    }

    /**
     * True only when the message has no image, no image type is selected in the writing tools, and
     * the message was not created from an existing one.
     */
    final boolean needLoadinSampleImage() {
        return getCurrentMessage().getImage() == null
                && !loopContext.getDataModel().getWritingToolsModel().isImageTypeSelected()
                && !loopContext.getDataModel().isCurrentMessageCreatedFromExisting();
    }

    private AnimationFactory getAppR() {
        return (AnimationFactory) loopContext.asContext().getSystemService("loop_app_resources");
    }

    /**
     * Clearing the field lets the next startStylesPreviews build a new worker instead of waking a
     * disposed one.
     */
    final void stopStylesPreviews() {
        if (stylePreviewsTask != null) {
            stylePreviewsTask.dispose();
            stylePreviewsTask = null;
        }
    }

    final boolean isPreviewing() {
        return stylePreviewsTask != null;
    }

    /**
     * Wakes the worker only on a real change, so that its next call() uses the new window.
     */
    private void setPreviewsWindowLimit(int previewsWindowLimit) {
        if (this.previewsWindowLimit != previewsWindowLimit) {
            this.previewsWindowLimit = previewsWindowLimit;
            if (stylePreviewsTask != null) {
                stylePreviewsTask.checkAgain();
            }
        }
    }

    /**
     * evictAll releases every cached bitmap through entryRemoved. The selected thumb is then
     * refreshed so it falls back to the default, and the worker is woken, or created if none is
     * running.
     */
    private void invalidateStylesCache() {
        getStylesPreviews().evictAll();
        if (stylePreviewsTask != null) {
            stylePreviewsTask.checkAgain();
        }
        firePreviewChanged(getCurrentMessageStyle());
        startStylesPreviews();
    }

    /**
     * Unlike invalidateStylesCache, this neither notifies nor restarts anything; it only drops the
     * entries and releases their bitmaps.
     */
    private void clearStylesCache() {
        getStylesPreviews().evictAll();
    }

    /**
     * Stores a preview for the message's current style under the same acquire and release rule as
     * call(style, bitmap), but does not notify the thumb listener.
     */
    final void setCurrentPreview(Bitmap bitmap) {
        getBitmapManager().acquire(bitmap);
        getStylesPreviews().get(getCurrentMessageStyle()).bitmap = bitmap;
    }

    private int getPreviewCacheSize() {
        return bitmapsCacheSizeBytes;
    }

    final int getPreviewCacheEntryWeight() {
        return bitmapBytesCount;
    }

    private void setSelectedStyle(int position) {
        getStylesCursor().setCurrentIndex(position);
    }

    /**
     * indexOf gives -1 for a style not in the list; syncSelectedStyle adds the style before
     * calling this.
     */
    private void setSelectedStyle(Style style) {
        setSelectedStyle(getStylesList().indexOf(style));
    }

    private HashMap<Style, PreviewEntry> getRequestedPreviews() {
        if (requestedPreviews == null) {
            requestedPreviews = new HashMap<Style, PreviewEntry>();
        }
        return requestedPreviews;
    }

    /**
     * Created on demand, so after dispose sets it to null a later access builds a new empty cache.
     */
    final LruCache<Style, PreviewEntry> getStylesPreviews() {
        if (stylesPreviews == null) {
            stylesPreviews = new StylesImagesCache(getPreviewCacheSize());
        }
        return stylesPreviews;
    }

    /**
     * The selection listener wakes the worker so the previews centre on the new style, fires the
     * title, subtitle and color, and then writes the style id into the message. The comparison
     * with the message's style must come before setStyleId, or the style-changed request could
     * never be posted.
     */
    private ListCursor<Style> getStylesCursor() {
        if (stylesCursor == null) {
            stylesCursor = new ListCursor<Style>(getStylesList(), 0);
            stylesCursor.addOnSelectionChangeListener(new CollectionItemChangeListener<Style>() {
                @Override
                public void onCollectionItemChanged(int i, Style style) {
                    if (stylePreviewsTask != null)
                        stylePreviewsTask.checkAgain();
                    fireCurrentStyleChange();
                    if (getCurrentMessage() != null) {
                        if (!getCurrentMessageStyle().equals(style))
                            postCreationModeRequest(R.id.creation_mode_message_style_changed_action, null, null);
                        getCurrentMessage().setStyleId(style.getId());
                    }
                }
            });
        }
        return stylesCursor;
    }

    @Override
    public void onPerformanceModeChange(PerformanceMode performanceMode) {
        // While animating, only the selected style may be rendered; every other mode removes the
        // limit.
        setPreviewsWindowLimit((performanceMode == PerformanceMode.ANIMATION) ? 1 : Integer.MAX_VALUE);
    }

    final EditableMessage getCurrentMessage() {
        return loopContext.getDataModel().getCurrentMessage();
    }

    final Style getCurrentMessageStyle() {
        return loopContext.getStylePackManager().getStyle(getCurrentMessage().getStyleId());
    }

    private Style getOriginalMessageStyle() {
        // Null when the message has no original, which canPass tolerates.
        return getCurrentMessage().getOriginalMessage() == null ? null : loopContext.getStylePackManager().getStyle(getCurrentMessage().getOriginalMessage().getStyleId());
    }

    /**
     * The writing tools' observers are notified even when there is no current message.
     */
    private void setCurrentMessageStyle(Style selectedStyle) {
        if (getCurrentMessage() != null) {
            getCurrentMessage().setStyleId(selectedStyle.getId());
        }
        loopContext.getDataModel().getWritingToolsModel().notifyObservers();
    }

    /**
     * Guarantees that the message's style is in the list and selected, adding it at the end when
     * the filter left it out.
     */
    private void syncSelectedStyle() {
        Style currentStyle = getCurrentMessageStyle();
        if (getStylesList().contains(currentStyle)) {
            setSelectedStyle(currentStyle);
        } else {
            getStylesList().add(currentStyle);
            setSelectedStyle(currentStyle);
        }
    }

    public final TouchListener getOnStyleScrollerTouchHandler() {
        return new TouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the touch-down acts; the event is never consumed.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    onTouchDown(view, event);
                }
                return false;
            }

            public void onTouchDown(View view, MotionEvent getEvent) {
                styleScrollerTouchDownTime = getEvent.getDownTime();
                // Entering ANIMATION mode narrows the preview window through
                // onPerformanceModeChange, when this view model is registered for mode changes.
                getPerformanceManager().setMode(PerformanceMode.ANIMATION);
            }

            public void onMove(View view, MotionEvent motionEvent) {
            }

            public void onDoubleTap(View view, MotionEvent motionEvent) {
            }

            public void onLongTap(View view, MotionEvent motionEvent) {
            }

            public void onTap(View view, MotionEvent motionEvent) {
            }

            public boolean onSwipeRight(View view, MotionEvent motionEvent) {
                return false;
            }

            public boolean onSwipeLeft(View view, MotionEvent motionEvent) {
                return false;
            }

            public void onTouchUp(View view, MotionEvent motionEvent) {
            }
        };
    }

    /**
     * Compares the current uptime with the recorded touch-down time; a press longer than the
     * system long-press timeout posts nothing.
     */
    public Consumer<View> getOnStyleScrollerClickHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View oBject) {
                // a press held as long as a long press does not count as a click
                boolean isLongClick = (SystemClock.uptimeMillis() - styleScrollerTouchDownTime) > ViewConfiguration.getLongPressTimeout();

                if (!isLongClick) {
                    performClick(oBject);
                }
            }

            private void performClick(View view) {
                // Like the key requests, the click carries its touch-down time.
                Bundle data = new Bundle();
                data.putLong(loopContext.asContext().getResources().getString(R.string.contextMenuCreationModeTouchDownKey), styleScrollerTouchDownTime);
                postCreationModeRequest(R.id.creation_mode_style_lib_action, view, data);
            }
        };
    }

    /**
     * Every creation-mode request uses what 12, with the action in arg1, the sender in obj and an
     * optional bundle, and goes through the host's dispatcher.
     */
    final void postCreationModeRequest(int action, Object sender, Bundle data) {
        Message obtainMessage = new Message();
        obtainMessage.what = 12;
        obtainMessage.arg1 = action;
        obtainMessage.obj = sender;
        obtainMessage.setData(data);
        loopContext.getDispatcher().dispatchMessage(obtainMessage);
    }

    public Consumer<View> getOnStyleBrowserShownHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View view) {
                // Showing the browser lists the styles for the current message, re-attaches the
                // image listener, lifts the preview window limit and starts the previews.
                refreshSyncNSortStyles();
                bindCurrentMessagePhoto(true);
                setPreviewsWindowLimit(Integer.MAX_VALUE);
                startStylesPreviews();
                // Runs last, after the previews have started; the view is used to post the delayed
                // permission request.
                checkLocationAllowed(view);
            }
        };
    }

    /**
     * Undoes the shown handler: the worker is stopped, every cached bitmap is released, and the
     * image listener is detached.
     */
    public Consumer<View> getOnStyleBrowserHiddenHandler() {
        return new Consumer<View>() {
            @Override
            public void call(View o) {
                stopStylesPreviews();
                clearStylesCache();
                bindCurrentMessagePhoto(false);
            }
        };
    }

    /**
     * Listens only to the message's image property, and does nothing when there is no current
     * message; hiding removes the listener from whichever message is current at that time.
     */
    final void bindCurrentMessagePhoto(boolean isAddListener) {
        if (loopContext.getDataModel().getCurrentMessage() != null) {
            if (isAddListener) {
                loopContext.getDataModel().getCurrentMessage().addPropertyChangeListener("image", messagePhotoPropertyChangeListener);
            } else {
                loopContext.getDataModel().getCurrentMessage().removePropertyChangeListener("image", messagePhotoPropertyChangeListener);
            }
        }
    }

    final void checkLocationAllowed(final View styleBrowserView) {
        // The stored flag decides whether to ask for location permission or to update the message
        // location at once.
        boolean isLocationEnabled = UserPreferences.getPreferencesFlagSet(loopContext.asContext(), "com.renreria.bambooloop.userpreferences.location.enabled");
        if (!isLocationEnabled) {
            // location use is not enabled yet: follow up once the style library animation has finished
            styleBrowserView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Message askLocation = new Message();
                    // Code 21 with the permission id in arg1 is sent through the same dispatcher
                    // as the other requests.
                    askLocation.what = 21;
                    askLocation.arg1 = R.id.user_locationPermission;
                    loopContext.getDispatcher().dispatchMessage(askLocation);
                }
            }, styleBrowserView.getContext().getResources().getInteger(R.integer.browser_to_style_lib_animation_duration) + 200);
        } else {
            // answered before: the card gets its place when the answer allows it (CreationModeHandler checks)
            loopContext.getDispatcher().dispatchMessage(CreationModeHandler.newModeMessage(R.id.creation_mode_updateMessageLocation));
        }
    }

    /**
     * BACK and MENU are consumed on both down and up so the view takes no default action; the
     * request is posted only on up, carrying the key's down time. Other keys are not consumed.
     */
    public View.OnKeyListener getOnStyleLibraryKeyPressHandler() {

        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean isProcessed = false;
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        Bundle data = new Bundle();
                        data.putLong(loopContext.asContext().getResources().getString(R.string.contextMenuCreationModeTouchDownKey), keyEvent.getDownTime());
                        postCreationModeRequest(R.id.creation_mode_style_lib_back_button_action, view, data);
                    }

                    isProcessed = true;
                } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        Bundle data = new Bundle();
                        data.putLong(loopContext.asContext().getResources().getString(R.string.contextMenuCreationModeTouchDownKey), keyEvent.getDownTime());
                        postCreationModeRequest(R.id.creation_mode_style_lib_menu_button_action, view, data);
                    }

                    isProcessed = true;
                }
                return isProcessed;
            }
        };
    }

    /**
     * The style argument is ignored; every style shares the one default bitmap.
     */
    private Bitmap getDefaultPreview(Style style) {
        return defaultPreview;
    }

    /**
     * Acquire and release calls on this counter must pair up; cache entries and
     * makeExitingTransition each keep their own reference.
     */
    final BitmapRefCounter getBitmapManager() {
        return (BitmapRefCounter) loopContext.asContext().getSystemService("loop_bitmap_man");
    }

    private MessageThumbProvider getMessageThumbProvider() {
        return (MessageThumbProvider) loopContext.asContext().getSystemService("bm_loop_msg_thumb_provider");
    }

    /**
     * Stops the worker, writes the cursor's style into the message, then gives the message a
     * snapshot before dispatching the given message. A rendered preview is used directly; if there
     * is none, a preview is rendered first. The lookup creates an empty entry when the style is
     * missing, so the fresh-render branch also covers an evicted preview.
     */
    final void syncCurrentAndRedispatch(final Message dispatchAfterSyncFinish) {
        stopStylesPreviews();
        setCurrentMessageStyle(getStylesCursor().getCurrent());
        PreviewEntry getPreviewForSelectedStyle = getStylesPreviews().get(getCurrentMessageStyle());
        final Bitmap selectedStylePreviewBitmap = getPreviewForSelectedStyle.bitmap;

        if (selectedStylePreviewBitmap != null) {
            getCurrentMessage().setSnapshot(selectedStylePreviewBitmap);
            loopContext.getMessageTaskRunner().clearImages(getCurrentMessage(), new Consumer<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // A false result from clearImages ends in a RuntimeException, and the
                    // follow-up message is not dispatched.
                    if (!aBoolean)
                        throw new RuntimeException("did not apply selected style");
                    loopContext.getDispatcher().dispatchMessage(dispatchAfterSyncFinish);
                }
            });
        } else {
            loopContext.getMessageTaskRunner().renderPreview(getCurrentMessage(), new Consumer<Bitmap>() {
                @Override
                public void call(Bitmap newSnapshot) {
                    getCurrentMessage().setSnapshot(newSnapshot);
                    loopContext.getDispatcher().dispatchMessage(dispatchAfterSyncFinish);
                }
            });
        }
    }

    private void makeExitingTransition(int destination) {
        makeExitingTransition(destination, null);
    }

    final void makeExitingTransition(final int destination, final Runnable beforeTransition) {
        // The finish message with code 101 is dispatched before the selection is written and
        // before the snapshot work starts.
        loopContext.getDispatcher().dispatchMessage(TransitionController.createFinishMessage(loopContext.asContext(), 101));

        stopStylesPreviews();
        setCurrentMessageStyle(getStylesCursor().getCurrent());
        PreviewEntry getPreviewForSelectedStyle = getStylesPreviews().get(getCurrentMessageStyle());
        final Bitmap selectedStylePreviewBitmap = getPreviewForSelectedStyle.bitmap;
        // A reference of its own keeps the preview bitmap alive even if the cache evicts it before
        // clearImages answers; it is released after navigation is posted, or before the exception
        // is thrown.
        if (selectedStylePreviewBitmap != null) {
            getBitmapManager().acquire(selectedStylePreviewBitmap);
        }

        if (selectedStylePreviewBitmap != null) {
            getCurrentMessage().setSnapshot(selectedStylePreviewBitmap);
            loopContext.getMessageTaskRunner().clearImages(getCurrentMessage(), new Consumer<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (!aBoolean) {
                        getBitmapManager().release(selectedStylePreviewBitmap);
                        throw new RuntimeException("did not apply selected style");
                    }
                    // Runs the caller's runnable before the navigation message, so for discard its
                    // request is dispatched first.
                    if (beforeTransition != null)
                        beforeTransition.run();
                    postNavigationMessage(loopContext, destination, selectedStylePreviewBitmap);
                    if (selectedStylePreviewBitmap != null)
                        getBitmapManager().release(selectedStylePreviewBitmap);
                }
            });
        } else {
            loopContext.getMessageTaskRunner().renderPreview(getCurrentMessage(), new Consumer<Bitmap>() {
                @Override
                public void call(Bitmap newSnapshot) {
                    getCurrentMessage().setSnapshot(newSnapshot);
                    if (beforeTransition != null)
                        beforeTransition.run();
                    // In the fresh-render branch no reference is taken, and the rendered snapshot
                    // goes directly to the navigation message.
                    postNavigationMessage(loopContext, destination, newSnapshot);
                }
            });
        }
    }

    /**
     * Reads the field directly, so it returns null before any cursor exists instead of building
     * one.
     */
    final Style getSelectedStyle() {
        return stylesCursor == null ? null : stylesCursor.getCurrent();
    }

    final Resources getResources() {
        return loopContext.asContext().getResources();
    }

    /**
     * The title and subtitle are fired with a null old value; the color goes through
     * updateSelectedStyleSubtitleColor, which fires only when it changes.
     */
    final void fireCurrentStyleChange() {
        firePropertyChange("selectedStyleTitle", null, getSelectedStyleTitle());
        firePropertyChange("selectedStyleSubtitle", null, getSelectedStyleSubtitle());
        updateSelectedStyleSubtitleColor();
    }

    /**
     * The normal label color is used when nothing is selected or the style is bought; otherwise
     * the unbought title color is used.
     */
    public int getSelectedStyleSubtitleColor() {
        return ((getSelectedStyle() == null) || isStyleBought(getSelectedStyle())
                ? loopContext.asContext().getResources().getColor(R.color.stack_metadata_label)
                : loopContext.asContext().getResources().getColor(R.color.style_unbought_title_color));
    }

    private void updateSelectedStyleSubtitleColor() {
        int _curValue = getSelectedStyleSubtitleColor();
        if (selectedStyleSubtitleColor != _curValue) {
            // Fires the old and new colors before storing the new one, so the event carries the
            // previous value.
            firePropertyChange("selectedStyleSubtitleColor", selectedStyleSubtitleColor, _curValue);
            selectedStyleSubtitleColor = _curValue;
        }
    }

    private boolean isStyleBought(Style style) {
        return loopContext.getStylePackManager().isStyleBought(style);
    }

    public String getSelectedStyleTitle() {
        return getSelectedStyle() == null ? null : getResources().getString(getSelectedStyle().getTitle());
    }

    /**
     * A bought style shows its pack's extended label, and an unbought one shows the buy-pack
     * string formatted with the pack's short label. Both branches require a pack whose extended
     * label is not -1; in any other case the result is null.
     */
    public String getSelectedStyleSubtitle() {
        String _title = null;
        if (getSelectedStyle() != null) {
            StylePack _stylePack = loopContext.getStylePackManager().getStylePack(getSelectedStyle());
            if (isStyleBought(getSelectedStyle())) {
                if ((_stylePack != null) && (_stylePack.getLabelExtended() != -1)) {
                    _title = getResources().getString(_stylePack.getLabelExtended());
                }
            } else {
                if ((_stylePack != null) && (_stylePack.getLabelExtended() != -1)) {
                    _title = getResources().getString(R.string.store_buy_pack_label, getResources().getString(_stylePack.getLabel()));
                }
            }
        }

        return _title;
    }

    public BiConsumer<View, Boolean> getOnScrollerInteractionHandler() {
        return new BiConsumer<View, Boolean>() {
            @Override
            public void call(View view, Boolean isScroll) {
                PerformanceManager _perf = getPerformanceManager();
                // Scrolling switches to ANIMATION; any other interaction returns to the normal
                // mode.
                if (isScroll) {
                    _perf.setMode(PerformanceMode.ANIMATION);
                } else {
                    _perf.setMode(PerformanceMode.NOTMAL);
                }
            }
        };
    }

    final PerformanceManager getPerformanceManager() {
        return (PerformanceManager) loopContext.asContext().getSystemService("com.renreria.bambooloop.PerformanceManager");
    }

    /**
     * The listener is detached before it is set to null, and all of that happens before
     * loopContext is cleared, because detaching reads loopContext. Eviction releases each cached
     * bitmap. Once loopContext is null, the handler ignores any later requests.
     */
    @Override
    public void dispose() {
        stopStylesPreviews();
        bindCurrentMessagePhoto(false);
        messagePhotoPropertyChangeListener = null;
        if (stylesPreviews != null) {
            stylesPreviews.evictAll();
            stylesPreviews = null;
        }
        if (stylesCursor != null) {
            stylesCursor.removeAllListeners();
            stylesCursor = null;
        }
        loopContext = null;
    }

    /**
     * A style's cached preview. The bitmap stays null until the preview worker has rendered it.
     */
    static final class PreviewEntry implements Supplier<Bitmap> {
        /**
         * When set, it holds one bitmap reference that the cache releases when the entry leaves.
         */
        Bitmap bitmap;

        @Override
        public Bitmap call() {
            return bitmap;
        }
    }

    /**
     * Previews by style within a byte budget. Every entry weighs one preview bitmap, since the
     * bitmap is set after the entry is cached. A missing style gets an empty entry, and the
     * reference taken on a preview bitmap is released when its entry leaves the cache.
     */
    final class StylesImagesCache extends LruCache<Style, PreviewEntry> {
        StylesImagesCache(int maxBytes) {
            // The max size is in bytes, matching sizeOf.
            super(maxBytes);
        }

        @Override
        protected PreviewEntry create(Style style) {
            return new PreviewEntry();
        }

        @Override
        protected int sizeOf(Style style, PreviewEntry entry) {
            // A fixed weight, so an empty entry reserves room for the bitmap it will get.
            return getPreviewCacheEntryWeight();
        }

        @Override
        protected void entryRemoved(boolean evicted, Style style, PreviewEntry oldEntry, PreviewEntry newEntry) {
            // Also runs when an entry is replaced or removed, not only when it is evicted, so
            // every way out releases the bitmap; empty entries release nothing.
            if (oldEntry.bitmap != null) {
                getBitmapManager().release(oldEntry.bitmap);
            }
        }
    }

    /**
     * Handles what 26: the style library's requests that need the selected style written into the
     * message first. arg1 11 is the re-tagged transition to writing and 13 the Done button; the
     * other values are the items of the image menu and of the close menu.
     */
    static class StyleBrowserHandler extends LoopContextHandler {
        /**
         * Held weakly so the handler does not keep the view model alive; once the view model is
         * collected, messages are dropped.
         */
        private WeakReference<StyleBrowserViewModel> viewModelReference;

        StyleBrowserHandler(StyleBrowserViewModel viewModel) {
            super(viewModel.loopContext);
            viewModelReference = new WeakReference<StyleBrowserViewModel>(viewModel);
        }

        @Override
        public void handleMessageInContext(final LoopHost loopContext, Message msg) {
            StyleBrowserViewModel viewModel = viewModelReference.get();
            // Ignores requests after dispose, or when there is no message to write into.
            if (viewModel == null || viewModel.loopContext == null || viewModel.getCurrentMessage() == null) {
                return;
            }
            switch (msg.arg1) {
                case 11:
                    // the transition to writing, played with the snapshot of the applied style
                    viewModel.makeExitingTransition(11, null);
                    break;
                case 13:
                    // The Done button leaves the same way as case 11, with 13 as the destination
                    // and no extra step.
                    viewModel.makeExitingTransition(13, null);
                    break;
                case R.id.creation_mode_image_photo_message:
                case R.id.creation_mode_image_browse_message:
                case R.id.creation_mode_image_blank_message: {
                    // handed on to the image commands of the writing tools
                    Message imageRequest = Message.obtain(msg);
                    // The copy keeps the original arg1, obj and data; only what is changed to 15.
                    imageRequest.what = 15;
                    // The follow-up goes out only after the selected style and its snapshot are in
                    // the message.
                    viewModel.syncCurrentAndRedispatch(imageRequest);
                    break;
                }
                case R.id.creation_mode_discard_current:
                    // Exits toward destination 3, dispatching the discard mode message from the
                    // runnable just before navigation.
                    viewModel.makeExitingTransition(3, new Runnable() {
                        @Override
                        public void run() {
                            loopContext.getDispatcher().dispatchMessage(
                                    CreationModeHandler.newModeMessage(R.id.creation_mode_discard_current));
                        }
                    });
                    break;
            }
        }
    }
}
