/*
 * Static file helpers: a blocking byte copy, an asynchronous wrapper that runs the copy on
 * AsyncTask's executor and reports through a callback, and a deletion of the plain files directly
 * inside a directory.
 */
package com.renreria.bambooloop.util;

import android.os.AsyncTask;
import android.util.Log;

import com.renreria.bambooloop.binding.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File area operations
 */
public class FileUtils {

    protected static final String TAG = FileUtils.class.getSimpleName();

    //--------------------------------------------------------------------------
    public static void copyFile(final File src, final File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        // The nested finally blocks close the output and then the input even when a read or write
        // throws, and the input still closes if opening dst fails.
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1; FileOutputStream replaces any
                // existing content of dst.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void copyFileAsync(final File src, final File dst, final Consumer<File> callback) {

        // AsyncTask.execute queues on AsyncTask's shared serial executor, so copies run one after
        // another off the calling thread and the callback is called on that background thread.
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    copyFile(src, dst);
                } catch (IOException e) {
                    Log.e(TAG, "File copying failed because of a " + e.getMessage(), e);
                    if (callback != null) {
                        // null tells the callback the copy failed, while success passes dst; with
                        // no callback the copy still runs.
                        callback.call(null); // copy failed
                    }
                    return;
                }
                // success
                if (callback != null) {
                    callback.call(dst);
                }
            }
        });
    }
    //--------------------------------------------------------------------------
    public static void deleteFiles(File directory) {

        if (!directory.exists()) {
            return;
        }
        File[] list = directory.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (list == null) {
            return;
        }
        // Only direct children that are not directories are removed; subdirectories and their
        // contents stay, and delete results are ignored.
        for (int i = 0; i < list.length; i++) {
            if (!list[i].isDirectory()) {
                list[i].delete();
            }
        }
    }
}
