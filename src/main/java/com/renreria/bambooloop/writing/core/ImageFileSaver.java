/*
 * Writes a Bitmap to a file path as JPEG or PNG through one shared compress routine, which reports
 * success as a boolean instead of throwing. It can also register an existing file as a row in the
 * MediaStore external images table.
 */
package com.renreria.bambooloop.writing.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileSaver {

    public static boolean saveJpeg(final Bitmap bitmap, final String filePath, final int quality) {
        return compressToFile(bitmap, filePath, CompressFormat.JPEG, quality);
    }

    public static boolean savePng(final Bitmap bitmap, final String filePath) {
        // Quality is passed as 0 because Bitmap.compress ignores the quality value for lossless
        // PNG.
        return compressToFile(bitmap, filePath, CompressFormat.PNG, 0);
    }

    /**
     * Returns true only when the file opened, compress reported success and the first close did
     * not throw. Open or write failures print a stack trace and return false.
     */
    private static boolean compressToFile(final Bitmap bitmap, final String filePath, final CompressFormat format, int quality) {
        FileOutputStream imageFileOutputStream = null;
        boolean imageCompressed = false;

        try {
            imageFileOutputStream = new FileOutputStream(new File(filePath));
            final boolean compressed = bitmap.compress(format, quality, imageFileOutputStream);
            imageFileOutputStream.close();
            // Assigned after close so that a failing close leaves the result false even if
            // compress succeeded.
            imageCompressed = compressed;
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            // This second close covers the paths where compress or the first close threw. Any
            // exception from it is discarded.
            try {
                imageFileOutputStream.close();
            } catch(Exception e) {
                // does not matter
            }
        }

        return imageCompressed;
    }

    /**
     * Only the MIME type and absolute path are stored. The result is whatever URI the resolver's
     * insert returns.
     */
    public static Uri insertImage(ContentResolver cr, File f, String mimeType) {
        ContentValues values = new ContentValues(2);

        values.put(Images.Media.MIME_TYPE, mimeType);
        values.put(Images.Media.DATA, f.getAbsolutePath());

        return cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
