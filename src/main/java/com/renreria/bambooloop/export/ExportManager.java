/*
 * Builds the list of share destinations and sends a rendered message to the one the user picks.
 * loadDestinations must run first: it pairs destination ids and names from resources with a preset
 * export configuration and marks each as available when it is built in or an installed app accepts
 * JPEG shares. exportMessage creates the output file and has the host render the message into it,
 * after which ShareBitmapCallback hands the bitmap to an export task. shareVia builds the share
 * text and dispatches the file by destination name, returning a numeric code. The helper runnables
 * and callbacks read the host through the package-visible activity field, which dispose clears.
 */
package com.renreria.bambooloop.export;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.popup2.MenuConfig;
import com.renreria.bambooloop.writing.core.ImageFileSaver;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * This class represents the export manager, which, as the name suggests, manages the export process to all permitted
 * exterior endpoints.
 */
public class ExportManager implements Disposable {

    /**
     * Names that isDestinationAvailable treats as available without checking installed apps.
     */
    private static String[] builtInDestinations = new String[]{"email", "photoStream", "facebookSDK"};

    private ExportOptions[] destinations;
    private MenuConfig menuConfig;
    /**
     * Package-visible so the export helper classes can reach the host; it is null after dispose,
     * so no export may run afterwards.
     */
    LoopHost activity;
    private LoopContextHandler exportHandler;
    private static String logTag = ExportManager.class.getSimpleName();

    public ExportManager(LoopHost context) {
        this.activity = context;
        this.exportHandler = new ExportHandler(this);
    }

    /**
     * Linear scan returning the first destination with the id, or null; destinations is only set
     * by loadDestinations, which must have run.
     */
    public final ExportOptions getDestinationById(int id) {
        ExportOptions destination = null;
        for (int i = 0; i < destinations.length; i++) {
            if (destinations[i].getId() == id) {
                destination = destinations[i];
                break;
            }
        }
        return destination;
    }

    private ExportOptions getDestinationByName(String name) {
        ExportOptions destination = null;
        for (int i = 0; i < destinations.length; i++) {
            if (destinations[i].getName().equalsIgnoreCase(name)) {
                destination = destinations[i];
                break;
            }
        }
        return destination;
    }

    /**
     * Built-in names are always available. Other names match when any resolved activity's package
     * name contains them, so a substring counts, e.g. com.tumblr matches any resolved package
     * whose name contains it.
     */
    private boolean isDestinationAvailable(String name, List<ResolveInfo> pendingIntents) {
        boolean isBuiltIn = false;
        String[] builtIns = builtInDestinations;
        int count = builtIns.length;
        int index = 0;
        while (true) {
            if (index >= count) {
                break;
            } else if (builtIns[index].equals(name)) {
                isBuiltIn = true;
                break;
            } else {
                index++;
            }
        }
        if (isBuiltIn) {
            return true;
        }
        for (ResolveInfo cfg : pendingIntents) {
            if (cfg.activityInfo.packageName.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public final void loadDestinations() {
        ExportConfig config;
        // Presets keyed by destination name; their quality, JPEG preference and mode decide how
        // the image is rendered and where createExportFile writes it.
        HashMap<String, ExportConfig> configs = new HashMap<String, ExportConfig>();
        config = new ExportConfig();
        config.setNote("email");
        config.setActive(false);
        config.setImageEnabled(true);
        config.setJpegPreferred(true);
        config.setQuality(100);
        config.setFormat("vnd.android.cursor.dir/email");
        config.setMode(ExportConfig.MODE_FULL);
        configs.put("email", config);
        config = new ExportConfig();
        config.setNote("photoStream");
        config.setActive(false);
        config.setImageEnabled(true);
        config.setJpegPreferred(true);
        config.setQuality(80);
        config.setSize(0, 0);
        config.setMode(ExportConfig.MODE_QUAD);
        configs.put("photoStream", config);
        config = new ExportConfig();
        config.setNote("mms");
        config.setActive(false);
        config.setImageEnabled(true);
        config.setJpegPreferred(true);
        config.setQuality(100);
        config.setMode(ExportConfig.MODE_FULL);
        configs.put("mms", config);
        config = new ExportConfig();
        config.setNote("copy");
        config.setActive(false);
        config.setImageEnabled(true);
        config.setJpegPreferred(true);
        config.setQuality(100);
        config.setMode(0);
        configs.put("copy", config);
        config = new ExportConfig();
        config.setNote("facebookSDK");
        config.setActive(false);
        config.setImageEnabled(true);
        configs.put("facebookSDK", config);
        config = new ExportConfig();
        config.setNote("com.google.android.apps.plus");
        config.setActive(true);
        config.setImageEnabled(true);
        config.setMode(ExportConfig.MODE_FULL);
        configs.put("com.google.android.apps.plus", config);
        config = new ExportConfig();
        config.setNote("defaultIntent");
        config.setActive(true);
        configs.put("defaultIntent", config);
        Resources r = this.activity.asContext().getResources();
        // Ids and names come from two resource arrays read by the same index, so the ids array
        // must be at least as long as the names array.
        TypedArray arr = r.obtainTypedArray(R.array.export_destinations_ids);
        int numDestinations = arr.length();
        int[] ids = new int[arr.length()];
        for (int i = 0; i < numDestinations; i++) {
            ids[i] = arr.getResourceId(i, 0);
        }
        arr.recycle();
        String[] descriptor = r.getStringArray(R.array.export_destinations);
        this.destinations = new ExportOptions[descriptor.length];
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/jpeg");
        // Lists apps that accept a JPEG share.
        List<ResolveInfo> pendingIntents = this.activity.asContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (int i = 0; i < descriptor.length; i++) {
            int id = ids[i];
            String name = descriptor[i];
            // A name with no preset, such as an app package name, falls back to the defaultIntent
            // preset, which is active with no other settings.
            if (configs.containsKey(name)) {
                config = configs.get(name);
            } else {
                config = configs.get("defaultIntent");
            }
            this.destinations[i] = new ExportOptions(id, name, config, isDestinationAvailable(name, pendingIntents));
        }
        // getDestinationByName returns null for an unknown name, so every name adjusted below must
        // appear in the export_destinations array. The native Facebook app entry is hidden when
        // the SDK destination is included.
        if (getDestinationByName("facebookSDK").isIncluded()) {
            getDestinationByName("com.facebook.katana").setIncluded(false);
        }
        // MMS is only offered when the stock messaging package can take a JPEG share.
        getDestinationByName("mms").setIncluded(isDestinationAvailable("com.android.mms", pendingIntents));
        // Busy destinations get the hashtag appended in shareVia.
        getDestinationByName("com.google.android.apps.plus").setBusy(true);
        getDestinationByName("com.instagram.android").setBusy(true);
        getDestinationByName("com.twitter.android").setBusy(true);
        getDestinationByName("com.tumblr").setBusy(true);
    }

    /**
     * Created on first request and reused afterwards.
     */
    public final MenuConfig getMenuConfig() {
        if (this.menuConfig == null) {
            this.menuConfig = new ExportMenuPolicy(this);
        }
        return this.menuConfig;
    }

    public final LoopContextHandler getExportHandler() {
        return this.exportHandler;
    }

    /**
     * Rendering is handed to the host's task runner with the option's format, size and quality,
     * and the result arrives in ShareBitmapCallback; the file is null when createExportFile
     * produced none.
     */
    public final void exportMessage(Message content, ExportOptions option, Consumer<Integer> callback) {
        File exportFile = createExportFile(option);
        ShareBitmapCallback shareBitmapCallback = new ShareBitmapCallback(this, callback, content, exportFile, option);
        this.activity.getMessageTaskRunner().renderToFile(content, exportFile, option.isJpegPreferred(), option.getWidth(), option.getHeight(), option.getQuality(), shareBitmapCallback);
    }

    /**
     * Returns 6 without trying when there is no connected network. Otherwise authentication and
     * upload are started on the UI thread and the calling thread waits on a lock until the waiter
     * reports that it is done.
     */
    private int exportToFacebook(Uri uri, Bitmap image, CharSequence text, ExportOptions options) {
        NetworkInfo info = ((ConnectivityManager) this.activity.asContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            final Object lock = new Object();
            ExportResultWaiter waiter = new ExportResultWaiter(lock);
            FacebookShareRunnable runnable = new FacebookShareRunnable(this, uri, options, text, waiter, image);
            this.activity.runOnUiThread(new FacebookAuthRunnable(this, runnable, waiter));
            // block the calling thread until the upload reports its result
            synchronized (lock) {
                // An interrupt does not end the wait; it is remembered and the interrupt flag is
                // restored once the result has arrived.
                boolean interrupted = false;
                while (!waiter.isDone()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
            // A waiter result of 0 is returned as 0; any other result becomes 2.
            return waiter.getResult() == 0 ? 0 : 2;
        }
        return 6;
    }

    /**
     * Builds the share text, then picks a channel by destination name and returns a code: 0 when
     * the share was handed off, 4 when the photo stream insert fails, 5 for an inactive
     * destination, 7 when there is no file URI, or the code from exportToFacebook.
     */
    public final int shareVia(Message message, Uri uri, Bitmap bitmap, ExportOptions options) {
        int result = 0;
        boolean isEmail = options.getName().equals("email");
        // Email text is HTML, so it uses a separator from resources and is converted with
        // Html.fromHtml below; other channels use a plain newline.
        String newLine = isEmail ? this.activity.asContext().getResources().getString(R.string.export_extra_text_nl) : "\n";
        String text = "";
        String description = "";
        // A ready destination gets the credit line, a separator, the location if any and the
        // creation date and time, e.g. credit, newline, then date and time when there is no
        // location.
        if (options.isReady()) {
            if (message.getTimeCreated() != null) {
                DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(this.activity.asContext());
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this.activity.asContext());
                description = dateFormat.format(message.getTimeCreated()) + " " + timeFormat.format(message.getTimeCreated());
            }
            if (isEmail) {
                text = text + this.activity.asContext().getResources().getString(R.string.export_made_with_bamboo_loop_html);
            } else {
                text = text + this.activity.asContext().getResources().getString(R.string.export_made_with_bamboo_loop);
            }
            text = text + newLine;
            if (message.getLocation() != null) {
                text = text + message.getLocation().toString() + " ";
            }
            text = text + description;
        }
        if (options.isBusy()) {
            // The separator goes in only when some text already exists, so a busy destination that
            // is not ready gets just the hashtag.
            text = text + ("".equals(text) ? "" : newLine);
            text = text + this.activity.asContext().getResources().getString(R.string.export_hashtag);
        }
        CharSequence shareText = text;
        if (isEmail) {
            shareText = Html.fromHtml(text);
        }
        // Facebook is checked first because it can post the bitmap without a file; every other
        // channel needs a URI.
        if (options.getName().equals("facebookSDK")) {
            result = this.exportToFacebook(uri, bitmap, shareText, options);
        } else if (uri != null) {
            if (options.getName().equals("email")) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.putExtra("android.intent.extra.TEXT", shareText);
                intent.setType(options.getMimeType());
                this.activity.asContext().startActivity(intent);
            } else if (options.getName().equals("copy")) {
                // The copy is posted to the UI thread and this method returns 0 without waiting
                // for it.
                this.activity.runOnUiThread(new ClipboardCopyRunnable(this, this.activity, uri));
            } else if (options.getName().equals("mms")) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.putExtra("sms_body", shareText);
                intent.putExtra("android.intent.extra.TEXT", shareText);
                intent.putExtra("android.intent.extra.SUBJECT", shareText);
                intent.setType(options.getMimeType());
                intent.setPackage("com.android.mms");
                this.activity.asContext().startActivity(intent);
            } else if (options.getName().equals("photoStream")) {
                // The file at the URI path is inserted through ImageFileSaver; a null result means
                // the insert failed.
                File file = new File(uri.getPath());
                if (ImageFileSaver.insertImage(this.activity.asContext().getContentResolver(), file, options.getMimeType()) == null) {
                    result = 4;
                }
            } else if (options.isActive()) {
                String packageName = options.getName();
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.putExtra("android.intent.extra.TEXT", shareText);
                intent.putExtra("android.intent.extra.SUBJECT", shareText);
                intent.setType(options.getMimeType());
                intent.setPackage(packageName);
                this.activity.asContext().startActivity(intent);
            } else {
                result = 5;
            }
        } else {
            result = 7;
        }
        return result;
    }

    /**
     * Picks the directory from the option's mode: MODE_QUAD the app folder in public Pictures,
     * MODE_FULL the external cache, 0 an app folder at the external storage root,
     * MODE_PRIVATE_CACHE the internal cache. Returns null when images are disabled, for MODE_DUAL
     * or any other mode, or when creating the file throws.
     */
    private File createExportFile(ExportOptions options) {
        File temp = null;
        if (options.isImageEnabled()) {
            int mode = options.getMode();
            String ext = options.isJpegPreferred() ? ".jpeg" : ".png";
            try {
                File dir;
                if (mode == ExportConfig.MODE_QUAD) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), this.activity.asContext().getResources().getString(R.string.app_gallery_forlder));
                    // An existing directory is fine here; if it cannot be created, createTempFile
                    // throws and the catch below leaves the result null.
                    dir.mkdirs();
                    temp = File.createTempFile("export", ext, dir);
                } else if (mode == ExportConfig.MODE_FULL) {
                    temp = File.createTempFile("export", ext, this.activity.asContext().getExternalCacheDir());
                } else if (mode == 0) {
                    dir = new File(Environment.getExternalStorageDirectory(), this.activity.asContext().getResources().getString(R.string.app_gallery_forlder));
                    dir.mkdirs();
                    temp = File.createTempFile("export", ext, dir);
                } else if (mode == ExportConfig.MODE_PRIVATE_CACHE) {
                    temp = File.createTempFile("export", ext, this.activity.asContext().getCacheDir());
                } else if (mode == ExportConfig.MODE_DUAL) {
                    temp = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Clears the host reference; the helper runnables read it through this manager, so none may
     * run after disposal.
     */
    @Override
    public void dispose() {
        activity = null;
    }
}
