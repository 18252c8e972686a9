/*
 * Stands in for the device's media provider as it serves this app, which targets SDK 22 and so
 * runs in the legacy storage mode of newer Android versions: such an app may register a file it
 * wrote by its path (the _data column). Robolectric's FakeMediaProvider models only the scoped
 * mode and refuses any _data; this wraps it, inserting the row without the path and then setting
 * the path on it. Everything else, the check of the MIME type included, is the fake's own.
 */
package devicehost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

public final class MediaStoreHost extends ContentProvider {

    private final ContentProvider media;

    private MediaStoreHost(ContentProvider media) {
        this.media = media;
    }

    /** Puts itself in front of the media provider that Robolectric installed. */
    static void install() {
        ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreHost(media));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        row.remove(MediaStore.MediaColumns.DATA);
        Uri inserted = media.insert(uri, row);
        if (inserted != null && path != null) {
            ContentValues data = new ContentValues();
            data.put(MediaStore.MediaColumns.DATA, path);
            media.update(inserted, data, null, null);
        }
        return inserted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return media.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return media.getType(uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return media.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return media.update(uri, values, selection, selectionArgs);
    }
}
