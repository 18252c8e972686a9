/*
 * Runs drawing, thumbnail and storage work for messages by building task objects that share one
 * writing engine, URI resolver, bitmap cache and two single-thread executors made from the
 * performance manager's thread factories. Each request creates a task through createJob, sets its
 * options and listener, and starts it. Snapshot and file renders go through submitJob instead,
 * which queues them while the runner is paused. Queued jobs restart one at a time:
 * setPaused(false) starts the first, and the listener added to each queued job starts the next.
 * The secondary executor begins with a wait for the view to attach, so work sent there is held
 * until then.
 */
package com.renreria.bambooloop.imageloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.PerformanceManager;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.EditableMessage;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageImage;
import com.renreria.bambooloop.imageloading.bitmaptasks.MessageSaver;
import com.renreria.bambooloop.imageloading.bitmaptasks.ResultCallback;
import com.renreria.bambooloop.imageloading.messagetasks.DrawingSaveTask;
import com.renreria.bambooloop.imageloading.messagetasks.EditableSnapshotTask;
import com.renreria.bambooloop.imageloading.messagetasks.ImageBitmapTask;
import com.renreria.bambooloop.imageloading.messagetasks.ImageSaveTask;
import com.renreria.bambooloop.imageloading.messagetasks.MessageTask;
import com.renreria.bambooloop.imageloading.messagetasks.SnapshotTask;
import com.renreria.bambooloop.imageloading.messagetasks.StyleLoadTask;
import com.renreria.bambooloop.imageloading.messagetasks.StyledSnapshotTask;
import com.renreria.bambooloop.imageloading.messagetasks.VerifiedSnapshotTask;
import com.renreria.bambooloop.storage.cache.ThumbCache;
import com.renreria.bambooloop.imageloading.thumbnails.ThumbCacheProvider;
import com.renreria.bambooloop.signup.auth.AccountOperation;
import com.renreria.bambooloop.views.adapter.MessageThumbProvider;
import com.renreria.bambooloop.writing.core.WritingEngine;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageTaskRunner implements Disposable {
    private static final String LOG_TAG = MessageTaskRunner.class.getSimpleName();
    private Context context;
    private BitmapCache store;
    private FileUriResolver options;
    WritingEngine writingSession;
    DataStore callbacks;
    private Executor secondaryExecutor;
    private Executor primaryExecutor;
    /**
     * Changed through setPaused; while true, submitJob queues jobs instead of starting them.
     */
    boolean paused = false;
    /**
     * Created on the first deferred submit and drained head first by runNextJob; it stays null
     * while nothing has been deferred.
     */
    private Queue<Runnable> pendingJobs;
    private AccountOperation lifecycleHook = new ExecutorShutdown(this);
    // Never filled, so lookups in it always fail.
    private HashMap<Uri, MessageImage> savedImages;

    public MessageTaskRunner(
                             final LoopHost host,
                             DataStore callbacks,
                             WritingEngine engine,
                             BitmapCache cache,
                             final FileUriResolver options
    ) {
        // Photo-save callback; created but not registered anywhere.
        new ResultCallback<Uri, Boolean>() {
            @Override
            public void onResult(Uri key, Boolean value) {
                if (!value) {
                    throw new RuntimeException("Unable to save photo " + key.toString());
                }
                MessageTaskRunner.this.callbacks.saveImage(savedImages.get(key));
            }
        };
        this.writingSession = engine;
        this.callbacks = callbacks;
        this.context = host.asContext();
        // The engine is required: setUpStatics is called on it here, so a null engine throws
        // NullPointerException.
        this.writingSession.setUpStatics();
        this.store = cache;
        this.options = options;

        PerformanceManager manager = (PerformanceManager) host.asContext().getSystemService("com.renreria.bambooloop.PerformanceManager");
        // Each executor has one thread, so tasks on it run one at a time in the order they were
        // submitted.
        primaryExecutor = Executors.newSingleThreadExecutor(manager.createThreadFactory(1));
        secondaryExecutor = Executors.newSingleThreadExecutor(manager.createThreadFactory(2));
        // First task on the secondary executor: it polls every 100 ms until the writing view is
        // attached. Because that executor has one thread, every later task on it, including task
        // work and runOnWritingSession callbacks, waits behind this loop. Polling stops on an
        // interrupt, on executor shutdown, or once the runner is disposed.
        secondaryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing ever notifies this local object, so wait(100) acts as a 100 ms pause
                // between checks.
                Object signal = new Object();
                WritingEngine session;
                // Reading writingSession into a local once per pass means a dispose between the
                // null check and isViewAttached cannot cause a NullPointerException. The cast
                // holds because newSingleThreadExecutor returns an ExecutorService.
                while ((session = writingSession) != null && !session.isViewAttached()
                        && !((ExecutorService) secondaryExecutor).isShutdown()) {
                    try {
                        synchronized (signal) {
                            signal.wait(100);
                        }
                    } catch (InterruptedException e) {
                        // The interrupt flag is set again so the executor's thread still sees it
                        // after this task returns.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        });
    }

    public final void savePhoto(EditableMessage msg, Consumer<Boolean> callback) {
        // Same as the three-argument form with saveThumbnail set to true.
        savePhoto(msg, true, callback);
    }


    public final void savePhoto(
            EditableMessage msg,
            boolean saveThumbnail,
            Consumer<Boolean> activityCallback
    ) {
        DrawingSaveTask persist = createJob(DrawingSaveTask.class);
        // Both JPEG qualities are read from integer resources through the stored context on each
        // call, so a call after dispose throws NullPointerException.
        persist.setPhotoQuality(context.getResources().getInteger(R.integer.photo_jpg_quality));
        persist.setThumbnailQuality(context.getResources().getInteger(R.integer.thumbnail_jpg_quality));
        persist.setSaveThumbnail(saveThumbnail);
        // A null callback is allowed here and adds no listener; the other request methods hand
        // their callback to addListener unchecked.
        if (activityCallback != null) {
            persist.addListener(activityCallback);
        }
        persist.start(msg);
    }

    public final void queueMessageUpdate(EditableMessage msg) {
        // No listener is added, so the caller gets no result back; queueMessageRemoval works the
        // same way.
        ImageSaveTask ormRunner = createJob(ImageSaveTask.class);
        ormRunner.start(msg);
    }

    public final void queueMessageRemoval(EditableMessage msg) {
        ImageBitmapTask ormRunner = createJob(ImageBitmapTask.class);
        ormRunner.start(msg);
    }

    public final void loadThumbnail(EditableMessage msg, Consumer<Bitmap> callback) {
        final EditableSnapshotTask snapshotTask = createJob(EditableSnapshotTask.class);
        snapshotTask.addListener(callback);
        snapshotTask.start(msg);
    }

    public final void loadMessageThumbnail(Message msg, Consumer<Bitmap> callback) {
        final SnapshotTask snapshotTask = createJob(SnapshotTask.class);
        snapshotTask.addListener(callback);
        // The thumbnail quality resource is passed as the JPEG quality here. renderToFile passes its
        // quality argument the same way.
        snapshotTask.setQuality(context.getResources().getInteger(R.integer.thumbnail_jpg_quality));
        // Only this and renderToFile go through submitJob, so only they are deferred while paused.
        // All other task types start immediately.
        submitJob(snapshotTask, msg);
    }

    public final void renderToFile(Message msg, File output, boolean verifyOutput, int thumbnailWidth, int thumbnailHeight, int quality, Consumer<Bitmap> callback) {
        // Size, quality, output file and verify flag are all set before submitJob, so a job
        // deferred while paused keeps them until it starts.
        final VerifiedSnapshotTask decodeTask = createJob(VerifiedSnapshotTask.class);
        decodeTask.setSize(thumbnailWidth, thumbnailHeight);
        decodeTask.addListener(callback);
        decodeTask.setQuality(quality);
        decodeTask.setFile(output);
        decodeTask.setVerify(verifyOutput);
        submitJob(decodeTask, msg);
    }

    public final void renderPreview(EditableMessage editable, Consumer<Bitmap> previewCallback) {
        final StyledSnapshotTask render = createJob(StyledSnapshotTask.class);
        render.addListener(previewCallback);
        render.start(editable);
    }

    public final void clearImages(EditableMessage editable, final Consumer<Boolean> callback) {
        StyleLoadTask reset = createJob(StyleLoadTask.class);
        reset.addListener(callback);
        reset.start(editable);
    }

    private <T, M extends Message> void submitJob(MessageTask<T, M> job, M message) {
        // Worked case: pause the runner, then request thumbnails A and B, and both go to the
        // queue. setPaused(false) starts A. When A calls its listeners, this one sees paused is
        // false and starts B, and B's listener then finds the queue empty. If the runner is paused
        // again before A reports, A's listener does nothing and the next setPaused(false) resumes
        // the chain.
        if (paused) {
            // The raw Consumer ignores the value, so whatever value the task reports advances the
            // queue.
            job.addListener(new Consumer() {
                @Override
                public void call(Object value) {
                    if (!paused) {
                        runNextJob();
                    }
                }
            });
            if (pendingJobs == null) {
                pendingJobs = new LinkedList<Runnable>();
            }

            pendingJobs.add(new PendingJob<T, M>(job, message));
        } else {
            // A job started here gets no chaining listener, so finishing it does not start queued
            // jobs.
            job.start(message);
        }
    }

    final void runNextJob() {
        // Starts at most one job per call, taking the oldest first; the others wait for that job's
        // listener.
        if (!paused && pendingJobs != null && !pendingJobs.isEmpty()) {
            pendingJobs.poll().run();
        }
    }

    /**
     * The task class needs an accessible no-argument constructor; reflection failures are rethrown
     * unchecked. The resolver goes to setUriResolver and the bitmap cache to
     * setBitmapCache. The secondary executor is the work executor and the primary is passed as the
     * UI executor.
     */
    private <T extends MessageTask<?, ?>> T createJob(Class<T> jobClass) {
        T job;
        try {
            job = jobClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        job.setPainter(writingSession);
        job.setUriResolver(options);
        job.setBitmapCache(store);
        job.setExecutor(secondaryExecutor);
        job.setUiExecutor(primaryExecutor);
        return job;
    }

    public final void deleteMessageFiles(Message msg, DataStore callback) {
        MessageSaver create = new MessageSaver(store, callback, msg);
        create.setCallback(deleteCallback);
        // The deletion is queued on the primary executor, not the secondary one, so it does not
        // wait for the view to attach.
        primaryExecutor.execute(create);
    }

    private ResultCallback<Message, Boolean> deleteCallback = new ResultCallback<Message, Boolean>() {

        @Override
        public void onResult(Message key, Boolean value) {
            // A false result becomes a RuntimeException on whichever thread reports it.
            if (!value) {
                throw new RuntimeException("Could not delete message");
            }
        }
    };

    public final Pair<MessageThumbProvider, ThumbCache> createThumbnailProvider(LoopHost host) {
        // Each call builds and registers a new provider, and the same object fills both slots of
        // the pair.
        ThumbCacheProvider cacheProvider = new ThumbCacheProvider(context, primaryExecutor);
        host.getMessageFlagObservable().registerObserver(cacheProvider);
        return new Pair<MessageThumbProvider, ThumbCache>(cacheProvider, cacheProvider);
    }

    public final void setPaused(boolean value) {
        // Setting the same value again does nothing, so repeated unpausing cannot start extra
        // jobs.
        if (paused != value) {
            paused = value;
            if (!paused) {
                // Resuming starts only the head of the queue; the rest follow one by one through
                // the listeners added in submitJob.
                runNextJob();
            }
        }
    }

    public final boolean runOnWritingSession(Consumer<WritingEngine> onSessionAvailable) {
        // The engine is read now, not when the callback runs, so a later dispose does not change
        // what the callback receives; a call made after dispose hands it null. The callback runs
        // only after the attach wait and any earlier secondary work. Once the executor is shut
        // down, execute throws RejectedExecutionException.
        secondaryExecutor.execute(new CallbackRunnable(writingSession, onSessionAvailable));
        // Returns true whenever execute accepts the callback; a rejected callback throws instead
        // of returning false.
        return true;
    }

    @Override
    public void dispose() {
        // Dropping writingSession also ends the constructor's attach poll on its next check; the
        // executors keep running until ExecutorShutdown.shutDown stops them.
        context = null;
        store = null;
        options = null;
        callbacks = null;
        writingSession = null;
    }

    /**
     * Package-private so ExecutorShutdown can wait on and stop both executors.
     */
    final Executor getSecondaryExecutor() {
        return secondaryExecutor;
    }

    final Executor getPrimaryExecutor() {
        return primaryExecutor;
    }

}
