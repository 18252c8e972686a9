/*
 * Base Handler that holds its LoopHost weakly and keeps a list of message types it wants from the
 * host's LoopDispatcher. The constructor registers it for lifecycle messages. When one names the
 * host's own context, the subclass hook runs, then pause removes the stored subscriptions from the
 * dispatcher, resume re-adds them and destroy detaches completely. Other messages go to
 * handleMessageInContext, and nothing is handled while the host is gone or busy.
 */
package com.renreria.bambooloop.dispatch;

import android.os.Handler;
import android.os.Message;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.LoopHost;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class LoopContextHandler extends Handler {

    private static final String TAG = LoopContextHandler.class.getSimpleName();

    private static final boolean DEBUG = false;

    private ArrayList<Integer> subscriptions = new ArrayList<>();
    private WeakReference<LoopHost> loopContextReference;
    private boolean paused;

    public LoopContextHandler(LoopHost loopContext, boolean autoSubscripion) {
        loopContextReference = new WeakReference<>(loopContext);
        // Without auto subscription the handler starts paused, so addSubscription only records
        // types until the first resume event registers them.
        paused = !autoSubscripion;
        loopContext.getDispatcher().addHandler(R.id.loop_event_app_lifecycle, this);
    }
    public LoopContextHandler(LoopHost loopContext) {
        this(loopContext, false);
    }

    @Override
    public final void handleMessage(Message msg){
        LoopHost loopContext = getLoopContext();
        // Messages arriving while the host is collected or busy are dropped, not deferred.
        if (loopContext != null && !loopContext.isBusy()) {
            switch(msg.what) {
                case R.id.loop_event_app_lifecycle:
                    // Lifecycle messages carry the activity in obj, so events for other activities
                    // are skipped.
                    if ( isForMyContext(msg) ) {
                        handleAppLifecycleMessageInContext(loopContext, msg);
                        switch(msg.arg1) {
                            case R.id.loop_event_app_lifecycle_pause:
                                unsubscribe();
                                break;
                            case R.id.loop_event_app_lifecycle_resume:
                                subscribe();
                                break;
                            case R.id.loop_event_app_lifecycle_destroy:
                                unsubscribeAndDetach();
                                break;
                        }
                    }
                    break;
                default:
                    handleMessageInContext(loopContext, msg);
                    break;
            }
        }
    }

    private boolean isForMyContext(Message msg) {
        return getLoopContext().asContext().equals(msg.obj);
    }

    private void subscribe() {
        for(int i : subscriptions) {
            getLoopContext().getDispatcher().addHandler(i, this);
        }
        paused = false;
    }
    private void unsubscribe() {
        for(int i : subscriptions) {
            getLoopContext().getDispatcher().removeHandler(i, this);
        }
        paused = true;
    }

    public LoopHost getLoopContext() {
        return loopContextReference.get();
    }

    public void handleAppLifecycleMessageInContext(LoopHost loopContext, Message msg) {
    }

    public abstract void handleMessageInContext(LoopHost loopContext, Message msg);

    /**
     * Returns true only when the type is new and the handler is active, meaning it was registered
     * at once; e.g. while paused, adding type 5 stores it and returns false, and the next resume
     * registers it.
     */
    public boolean addSubscription(int what) {
        boolean needsSubscription = false;
        Integer iWhat = what;
        if (!subscriptions.contains(iWhat)) {
            subscriptions.add(iWhat);
            if (!paused) {
                getLoopContext().getDispatcher().addHandler(what, this);
            }
            needsSubscription = !paused;
        }
        return needsSubscription;
    }
    /**
     * Returns whether the handler is active, whether or not the type was stored.
     */
    public boolean removeSubscription(int what) {
        boolean hasSubscription = !paused;
        // Boxed so that ArrayList.remove(Object) is chosen below rather than remove(int index).
        Integer iWhat = what;
        if (subscriptions.contains(iWhat)) {
            if (!paused) {
                getLoopContext().getDispatcher().removeHandler(what, this);
            }
            subscriptions.remove(iWhat);
        }
        return hasSubscription;
    }

    /**
     * After this the handler gets no more lifecycle events, so a later resume cannot resubscribe
     * it; pending dispatcher messages for its types are discarded as well.
     */
    protected void unsubscribeAndDetach() {
        unsubscribe();
        LoopDispatcher dispatcher = getLoopContext().getDispatcher();
        for ( int sub : subscriptions ) {
            dispatcher.discardPending(sub);
        }
        subscriptions.clear();
        getLoopContext().getDispatcher().removeHandler(R.id.loop_event_app_lifecycle, this);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "@" + this.hashCode();
    }

}
