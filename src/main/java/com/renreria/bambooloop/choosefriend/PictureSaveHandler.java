/*
 * Writes, replaces and deletes the user's profile picture in response to dispatcher messages. The
 * full photo is stored as a JPEG at a fixed blob path. A round PNG thumbnail is stored under a
 * fresh random name kept in user preferences, and the previous thumbnail is removed once the new
 * one is written. Message 24 with the delete id removes both files, while message 8 saves a camera
 * shot and leaves the camera screen, or saves a library pick and updates the picture view. Views
 * are looked up through the host cast to an Activity.
 */
package com.renreria.bambooloop.choosefriend;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Message;
import android.widget.ImageView;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.popup.DialogHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

final class PictureSaveHandler extends LoopContextHandler {

    public PictureSaveHandler(LoopHost context)
    {
        super(context, true);
    }
    
    @Override
    public final void handleMessageInContext(LoopHost context, Message message)
    {
    	FileUriResolver pathResolver = ((FileUriResolver) context.asContext().getSystemService("loop_path_resolver"));
        // Built for every message, even ones that no case handles.
        String path = pathResolver.uriToPath(FileUriResolver.buildBlobUri("profile", null, context.asContext().getResources().getString(R.string.profile_picture_fname)));

        switch(message.what) {
        case 24:
            switch(message.arg1) {
            case R.id.account_picture_delete_message:
                File del = new File(path);
                // Nothing happens when no picture file exists, so the thumbnail and preferences
                // are left as they are.
                if (del.exists()) {
                    del.delete();
                    ImageView pictureimg = (ImageView) ((Activity) context.asContext()).findViewById(R.id.account_picture);
                    pictureimg.setImageResource(R.drawable.img_missing_photo_large);
                    //Also remove thumbnail
                    saveThumbnail(context, null);
                }
                break;
            }
            break;
        case 8:
            switch (message.arg1) {
            case R.id.take_picture_from_account_settings:
                // A null bitmap is ignored and no transition happens, so the camera screen stays
                // open.
                if (message.obj != null) {
                    // retrieve the bitmap and save it as a jpeg
                    Bitmap bitmap = (Bitmap) message.obj;
                    saveJpeg(bitmap, path);
                    saveThumbnail(context, bitmap);
                    // The transition runs whatever the save results were, since they are not
                    // checked in this branch.
                    Message transitionMessage = TransitionController.createTransitionMessage(218, 
                        (Activity) context.asContext(), null);
                    context.getDispatcher().dispatchMessage(transitionMessage);
                }
                break;
            case R.id.select_picture_from_account_settings:
                if (message.obj != null) {
                    Bitmap bitmap = (Bitmap) message.obj;
                    boolean result = saveJpeg(bitmap, path);
                    // |= always runs saveThumbnail and makes result true if either write
                    // succeeded, so a failed JPEG with a written thumbnail still shows the new
                    // bitmap.
                    result |= saveThumbnail(context, bitmap);
                    if (result) {
                        ImageView pictureimg = (ImageView) ((Activity) context.asContext()).findViewById(R.id.account_picture);
                        pictureimg.setImageBitmap(bitmap);
                    } else {
                        // arg2 decides whether a failure is reported; with 0, both writes can fail
                        // without any message.
                        if (message.arg2 != 0) {
                            Message errorMessage = DialogHandler.createSimpleAlertMessage(R.string.error_loading_image_file_ok, DialogInterface.BUTTON_POSITIVE,
                                    R.string.error_loading_image_file_message, R.id.creation_mode_error_loading_image_file);
                            context.getDispatcher().dispatchMessage(errorMessage);
                        }
                    }
                }
                break;
            }
            break;
        }
    }
    
    /**
     * Returns true on success and also when clearing with a null bitmap; the photochanged flag is
     * set and the old thumbnail deleted only when the result is true.
     */
    private boolean saveThumbnail(LoopHost context, Bitmap bitmap) {
        UserPreferences prefs = (UserPreferences) context.asContext().getSystemService("loop_user_preferences");
        FileUriResolver pathResolver = ((FileUriResolver) context.asContext().getSystemService("loop_path_resolver"));
        // Read before any write, because the new name replaces it in preferences.
        String oldFile = prefs.getUserData("com.renreria.bambooloop.ud.photo.name");
        boolean result = true;
        if (bitmap != null) {
            FileOutputStream out = null;
            int thumbnailSide = context.asContext().getResources().getInteger(R.integer.account_picture_thumbnail_side);
            // The thumbnail canvas is square. A white oval is drawn first, and SRC_IN then keeps
            // source pixels only inside the oval, so the photo, scaled to fill the square, appears
            // as a circle with transparent corners.
            Bitmap photo = Bitmap.createBitmap(thumbnailSide, thumbnailSide, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(photo);
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF dst = new RectF(0.0f, 0.0f, thumbnailSide, thumbnailSide);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(dst, paint);
            paint.setFilterBitmap(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, src, dst, paint);
            try {
                // A random name keeps the new file apart from the old one, which is deleted only
                // after this write succeeds.
                String fName = UUID.randomUUID().toString() + ".png";
                Uri fUri = FileUriResolver.buildBlobUri("profile", null, fName);
                out = new FileOutputStream(pathResolver.uriToFile(fUri));
                result = photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The stored name changes only when compress succeeded, so a failed write leaves
                // preferences pointing at the old file.
                if (result) prefs.setUserData("com.renreria.bambooloop.ud.photo.name", fName);
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {
                try {
                    // Closing errors are swallowed, so the return value reflects only the compress
                    // result or an IOException.
                    out.close();
                } catch(Exception ignored) {}
                // Only the temporary thumbnail is recycled; the caller's bitmap stays usable,
                // since the select branch shows it afterwards.
                photo.recycle();
            }
        } else {
            // Clearing the name leaves result true, so the old thumbnail file is deleted below.
            prefs.setUserData("com.renreria.bambooloop.ud.photo.name", null);
        }

        if (result) {
            // flag the change and delete the old thumbnail
            prefs.setPreferencesFlag("com.renreria.bambooloop.useraction.photochanged", true);
            if (oldFile != null) {
                File fil = pathResolver.uriToFile(FileUriResolver.buildBlobUri("profile", null, oldFile));
                fil.delete();
            }
        }
        return result;
    }
    
    /**
     * Save a jpeg
     * 
     * @param bitmap
     * @param fileName
     */
    private static boolean saveJpeg(Bitmap bitmap, String fileName) {
        FileOutputStream out = null;
        boolean result = false;
        if (bitmap != null) {
            try {
                    out = new FileOutputStream(fileName);
                    result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
            } finally {
                    try {
                            out.close();
                    } catch(Exception ignored) {}
            }
        }
        // False for a null bitmap, a failed compress, or an IOException while opening or writing.
        return result;
    }
}
