/*
 * Loads, saves and deletes images addressed by Uri. A path resolver obtained from the Context maps
 * each Uri to a file path, and Uris with the "assets" scheme are read from the app's asset bundle
 * instead of the file system. Reads decode with one shared Options object. Writes compress to JPEG
 * in a temporary file and then rename it into place, holding a reference on the bitmap through the
 * ref-counter service while it is written. deleteBitmap removes any map entry for the deleted Uri
 * and releases that bitmap to the same ref counter.
 */
package com.renreria.bambooloop.imageloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.renreria.bambooloop.callbacks.BitmapFilter;
import com.renreria.bambooloop.popup.BitmapRefCounter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache implements BitmapFilter {
    private static final String logTag = BitmapCache.class.getSimpleName();
    private Context context;
    private UriPathResolver pathResolver;
    /**
     * Bitmaps keyed by Uri; the concurrent map lets several threads check and remove entries
     * without extra locking.
     */
    private ConcurrentHashMap<Uri,Bitmap> bitmapCache;
    private BitmapFactory.Options decodeOptions;

    public BitmapCache(Context context) {
        super();
        this.context = context;
        this.bitmapCache = new ConcurrentHashMap<Uri, Bitmap>();
        this.pathResolver = (UriPathResolver) context.getSystemService("loop_path_resolver");
        this.decodeOptions = createDecodeOptions();
    }

    /**
     * Options used by getBitmap: full 32-bit ARGB pixels, an immutable result, and inScaled false
     * so the decoded size matches the stored image with no density scaling. It is static and
     * returns a fresh object, so callers can change a copy and pass it to decodeBitmap.
     */
    public static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = false;
        options.inPreferQualityOverSpeed = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inScaled = false;
        return options;
    }

    /**
     * Asset Uris report success without touching anything, since assets cannot be deleted at
     * runtime. For files, the map entry is removed and released only when the file delete
     * succeeded, so a failed delete leaves the bitmap in place.
     */
    public final boolean deleteBitmap(final Uri uri) {
        if (isAssetUri(uri)) {
            return true;
        }
        String path = pathResolver.uriToPath(uri);
        File bitmapFile = new File(path);
        boolean result = bitmapFile.delete();
        if (result && this.bitmapCache.containsKey(uri)) {
            Bitmap bitmap = this.bitmapCache.remove(uri);
            getBitmapManager().release(bitmap);
        }
        return result;
    }

    public final Bitmap getBitmap(Uri uri) {
        if (uri == null) throw new NullPointerException("uri is null");
        return decodeBitmap(uri, decodeOptions);
    }

    /**
     * Returns null when the resolver gives no path, when the stream cannot be opened or decoded,
     * or when decoding runs out of memory. IOExceptions are logged with the Uri and other
     * exceptions are printed.
     */
    public final Bitmap decodeBitmap(Uri uri, BitmapFactory.Options options) {
        String path = pathResolver.uriToPath(uri);
        final boolean isAsset = isAssetUri(uri);
        Bitmap bitmap = null;
        if (path != null) {
            InputStream in = null;
            try {
                if (isAsset) {
                    in = this.context.getAssets().open(path);
                } else {
                    in = new FileInputStream(path);
                }
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch(OutOfMemoryError e) {
                // the bitmap stays null when it does not fit in memory
            } catch (IOException e) {
                Log.e(logTag, String.format("IOException has been thrown while loading %s.", uri), e);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch(Exception e) {
                }
            }
        }
        return bitmap;
    }

    private BitmapRefCounter getBitmapManager() {
        return (BitmapRefCounter) context.getSystemService("loop_bitmap_man");
    }

    public final boolean saveBitmap(final Uri uri, final Bitmap jpg) {
        // Saves at the top JPEG quality, 100 on Bitmap.compress's 0–100 scale.
        return accept(uri, jpg, 100);
    }

    /**
     * Writes the JPEG to the scheme-specific part plus ".tmp" in the app's private files
     * directory, then renames that file to the resolved path. If compression or the rename fails,
     * the temp file is deleted and false is returned, so a half-written image never sits at the
     * target path. The bitmap is acquired on entry and released before returning.
     */
    @Override
    public final boolean accept(final Uri uri, final Bitmap jpg, final int quality) {
        getBitmapManager().acquire(jpg);
        boolean result = true;
        if (jpg == null || jpg.isRecycled()) {
            throw new InvalidParameterException("bad or null jpg");
        }
        if (uri == null) {
            throw new InvalidParameterException("null uri");
        }
        FileOutputStream out = null;
        try {
            String fileName = uri.getSchemeSpecificPart() + ".tmp";
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            result = jpg.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Flushing before the rename makes sure the buffered bytes are in the temp file when
            // it is moved.
            out.flush();
            File tmpFile = context.getFileStreamPath(fileName);
            if (!result || !tmpFile.renameTo(new File(pathResolver.uriToPath(uri)))) {
                tmpFile.delete();
                result = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } catch(Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                out.close();
            } catch(Exception e) {}
        }
        getBitmapManager().release(jpg);
        return result;
    }

    private static Boolean isAssetUri(final Uri uri) {
        // The scheme is compared case-sensitively, so only the exact lowercase "assets" counts.
        return uri.getScheme().equals("assets");
    }
}
