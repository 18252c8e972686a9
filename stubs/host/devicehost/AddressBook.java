/*
 * Stands in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * does not have: a few contacts with e-mail addresses, two of them with photos. It answers what the
 * app asks through ContactsContract: the e-mail rows (Email.CONTENT_URI, any of _id, contact_id,
 * display_name, data1 = address, data4 = display name) and a contact's photo
 * (Contacts/<id>/photo: a row with data15 when there is a photo, and the photo as a PNG stream).
 * Device.install() registers it.
 */
package devicehost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AddressBook extends ContentProvider {

    /** id, name, e-mail, photo colour (0: no photo). */
    static final Object[][] CONTACTS = {
            {1L, "Ada Lindqvist", "ada.lindqvist@example.com", Color.rgb(0xE0, 0x60, 0x30)},
            {2L, "Bruno Okafor", "bruno.okafor@example.com", Color.rgb(0x30, 0xA0, 0x60)},
            {3L, "Chiara Rossi", "chiara.rossi@example.com", 0},
    };

    private static final int EMAILS = 1, PHOTO = 2;
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        matcher.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
        return true;
    }

    private static Object[] contact(Uri photoUri) {
        long id = Long.parseLong(photoUri.getPathSegments().get(1));
        for (Object[] contact : CONTACTS) {
            if ((Long) contact[0] == id) {
                return contact;
            }
        }
        return null;
    }

    private static byte[] photo(Object[] contact) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor((Integer) contact[3]);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, selection arguments and sort order are ignored here, so every contact comes
        // back in table order, where the real contacts provider filters and sorts the rows.
        switch (matcher.match(uri)) {
            case EMAILS: {
                String[] columns = projection != null ? projection
                        : new String[] {"_id", "contact_id", "display_name", "data1", "data4"};
                MatrixCursor cursor = new MatrixCursor(columns);
                for (Object[] contact : CONTACTS) {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    row.add("_id", contact[0]).add("contact_id", contact[0]).add("display_name", contact[1])
                            .add("data1", contact[2]).add("data4", contact[1]);
                }
                return cursor;
            }
            case PHOTO: {
                String[] columns = projection != null ? projection : new String[] {"data15"};
                MatrixCursor cursor = new MatrixCursor(columns);
                Object[] contact = contact(uri);
                if (contact != null && (Integer) contact[3] != 0) {
                    cursor.newRow().add("data15", photo(contact));
                }
                return cursor;
            }
            default:
                return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] contact = matcher.match(uri) == PHOTO ? contact(uri) : null;
        if (contact == null || (Integer) contact[3] == 0) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(getContext().getCacheDir(), "contact_photo_" + contact[0] + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo(contact));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type for any URI here, where the real provider returns the type of each contacts
        // table.
        return null;
    }

    /**
     * Writes are dropped here: insert gives null, and delete and update report no rows, where the
     * real provider stores the changes.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
