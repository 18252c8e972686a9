/*
 * Turns the JPEG bytes of a camera capture into a bitmap of the configured output size and stores
 * it on the data model's current message. onPictureTaken decodes a downsampled copy and writes the
 * raw bytes to a cache file so the EXIF rotation can be read. Depending on two switches it then
 * moves that file into a public pictures folder and requests a media scan, or deletes it. Last, it
 * rotates, mirrors for the front camera, scales and crops the photo into the output bitmap, then
 * hands it on through onPhotoSaved.
 */
package com.renreria.bambooloop.viewmodels.creationmode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.viewmodels.LoopViewModel.BitmapNavigationRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CameraPictureCallback implements Camera.PictureCallback, Disposable {
	
	private static final String TAG = CameraPictureCallback.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	/**
	 * Names have one-second resolution, so two captures within the same second get the same file
	 * name.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss'.jpg'", Locale.getDefault());
	
	private LoopHost appContext;
	
	private int outputWidth;
	private int outputHeight;
	
	private boolean saveInGalleryEnabled;
	private int cameraId;
	
	/**
	 * Fraction of the photo's short side trimmed off before scaling; 0.1 keeps 90% of it.
	 */
	private float paddingFraction;
	
	public CameraPictureCallback(LoopHost appContext, 
								 int width,
								 int height,
								 float paddingFraction,
								 int cameraId) {
		this.appContext = appContext;
		this.outputWidth = width;
		this.outputHeight = height;
		this.cameraId = cameraId;
		this.saveInGalleryEnabled = true;
		this.paddingFraction = paddingFraction;
	}
	
	/**
	 * If this property is set to false no photo will be saved in external phone gallery 
	 * even if this option is set up in UserPreferences
	 * Default value is true
	 * @param enabled set to true if want to enable this option
	 */
	public void setSaveInGalleryEnabled(boolean enabled) {
		this.saveInGalleryEnabled = enabled;
	}
	
	public void setCameraId(int id) {		
		this.cameraId = id;
	}
	
	protected void onPhotoSaved(Bitmap drawing) {
		// The current message must be non-null here, because its bitmap is replaced before the
		// thumbnail load starts.
		appContext.getDataModel().getCurrentMessage().setImageBitmap(drawing);
		appContext.getMessageTaskRunner().loadThumbnail(appContext.getDataModel().getCurrentMessage(),
				new BitmapNavigationRequest(appContext, 21));
	}
	
	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding at a power-of-two sample size keeps the bitmap near the output size rather than
		// at full sensor resolution.
		options.inSampleSize = getSampleSize(data);
		
		final Context context = appContext.asContext();
		Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length, options);

		File cacheDir = context.getExternalCacheDir();
		
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		
		// The raw bytes go to a file because the EXIF orientation is read from a path, and the
		// read must come before the file is moved or deleted below.
		final File file = new File(cacheDir, format.format(Calendar.getInstance().getTime()));

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch(Exception e) {
				// ignore
			}
		}
		
		// Returns 0 if the file cannot be read.
		final int orientation = getExifRotation(file.getAbsolutePath());
		
		UserPreferences userPrefs = UserPreferences.getInstance(context);
		
		// Both the setter switch and the user preference must be on; otherwise the cache copy is
		// deleted.
		if(saveInGalleryEnabled && userPrefs.isSavePhotosInGalleryEnabled()) {
			File imageDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
					context.getString(R.string.app_gallery_forlder));
			imageDir.mkdir();
			final File outputFile = new File(imageDir, file.getName());
			// If the move fails, the cache copy is deleted instead.
			if (!file.renameTo(outputFile)) {
				file.delete();
			}
			
			//scan photo file, so it will be added in external photo gallery
			context.sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
		} else {
			file.delete();
		}

		final int w = photo.getWidth();
		final int h = photo.getHeight();
		final boolean isLandscape = w > h;

		final Matrix matrix = new Matrix();
		matrix.setRotate(orientation, w / 2f, h / 2f);

		final float scaleFactor;
		if( isLandscape ) {
			// Scaling maps the padded short side onto outputWidth. A 1000x750 landscape decode
			// with padding 0.1 and outputWidth 480 gives 480 / 675, about 0.711.
			scaleFactor = outputWidth / (h - h * paddingFraction);
		} else {
			scaleFactor = outputWidth / (w - w * paddingFraction);
		}
		
		// Fix for the horizontally mirrored front-facing camera
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			// Mirroring about x = 0 pushes the image to negative x; the following translate moves
			// it back by the width it has after rotation, h for 90 or 270 degrees and w otherwise.
			matrix.postScale(-1, 1);
			// Fix the translation to focus on the visible part of the image (no black areas).
			int fixedOrientation =  (orientation + 360) % 360;
			if(fixedOrientation == 0 || fixedOrientation == 180){
				matrix.postTranslate(w, 0);
			} else if(fixedOrientation == 90 || fixedOrientation == 270){
				matrix.postTranslate(h, 0);
			}
		}
		
		// Applied after rotation and mirroring, so it scales the already placed image.
		matrix.postScale(scaleFactor, scaleFactor);
		
		final int tx;
		final int ty;
		final float bitmapTargetW;
		final float bitmapTargetH;
		
		Bitmap currentBitmap = null;
		if (appContext.getDataModel().getCurrentMessage() != null) {
			currentBitmap = appContext.getDataModel().getCurrentMessage().getImageBitmap();
		}
		final Bitmap drawing;
		if( isLandscape ) {
			// In landscape the output height is measured along the photo's width. Continuing the
			// example with outputHeight 640, the crop is about 900x675, centred at tx 50 and ty
			// 37.
			bitmapTargetW = outputHeight / scaleFactor;
			bitmapTargetH = outputWidth / scaleFactor;
			tx = (w - (int) bitmapTargetW) / 2;
			ty = (h - (int) bitmapTargetH) / 2;
			drawing = getTransformedBitmap(photo, tx, ty, bitmapTargetW, bitmapTargetH, matrix, currentBitmap);
		} else {
			bitmapTargetW = outputWidth / scaleFactor;
			bitmapTargetH = outputHeight / scaleFactor;
			tx = (w - (int) bitmapTargetW) / 2;
			ty = (h - (int) bitmapTargetH) / 2;
			drawing = getTransformedBitmap(photo, tx, ty, bitmapTargetW, bitmapTargetH, matrix, currentBitmap);
		}

		// Safe to free here because the drawing is a separate bitmap that already holds the drawn
		// pixels.
		photo.recycle();
		
		onPhotoSaved(drawing);
	}
	
	private int getExifRotation(String filename) {
		try {
			final ExifInterface exif = new ExifInterface(filename);
			// Unknown or missing tags, and values other than the three rotations, give 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			int rotation = 0;
			if (orientation != -1) {
				switch(orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotation = 270;
						break;
					default:
						break;
				}
			}
			
			return rotation;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	private int getSampleSize(final byte[] data) {
		
		final BitmapFactory.Options dbo = new BitmapFactory.Options();
		dbo.inJustDecodeBounds = true;
		dbo.inScaled = false;
		BitmapFactory.decodeByteArray(data, 0, data.length, dbo);

		int w = dbo.outWidth;
		int h = dbo.outHeight;

		int sampleSize = 1;

		// Halves while the next halving still exceeds both output sides. A 4000x3000 image with
		// output 480x640 goes to 2000x1500, then 1000x750, and stops because 500 is not above 640,
		// giving 4.
		while (w / 2 > outputHeight && h / 2 > outputWidth) {
			w /= 2;
			h /= 2;
			sampleSize <<= 1;
		}
		
		return sampleSize;
	}
	
	private Bitmap getTransformedBitmap(final Bitmap source, final int cx, final int cy, final float targetWidth, 
			final float targetHeight, final Matrix transform, final Bitmap destination) {

		// rect picks the centred crop from the source; bitmapRect is the same area in
		// untransformed coordinates before the matrix places it.
		final Rect rect = new Rect(cx, cy, cx + Math.round(targetWidth), cy + Math.round(targetHeight));

		final RectF bitmapRect = new RectF(0, 0, targetWidth, targetHeight);
		
		final RectF mappedRect = new RectF();
		// The mapped bounds give the output size and its offset; mirroring, for example, gives
		// them a negative left edge.
		transform.mapRect(mappedRect, bitmapRect);
		final int mappedWidth = Math.round(mappedRect.width());
		final int mappedHeight = Math.round(mappedRect.height());

		Bitmap newBitmap = null;
		if (destination != null) {
			// A bitmap of matching size is drawn over and reused; any other is recycled and
			// replaced.
			if (destination.getWidth() != targetWidth || destination.getHeight() != targetHeight) {
				if (!destination.isRecycled()) {
					destination.recycle();
				}
				newBitmap = Bitmap.createBitmap(mappedWidth, mappedHeight, Bitmap.Config.ARGB_8888);
			} else {
				newBitmap = destination;
			}
		} else {
			newBitmap = Bitmap.createBitmap(mappedWidth, mappedHeight, Bitmap.Config.ARGB_8888);
		}

		newBitmap.setDensity(source.getDensity());

		final Paint p = new Paint();
		p.setFilterBitmap(true);
		p.setAntiAlias(true);
		final Canvas c = new Canvas();
		// The bitmap is set first: setBitmap resets the canvas matrix.
		c.setBitmap(newBitmap);
		// Shifting by the mapped top-left corner moves the transformed content to the bitmap's
		// origin so nothing lands outside it.
		c.translate(-mappedRect.left, -mappedRect.top);
		c.concat(transform);
		c.drawBitmap(source, rect, bitmapRect, p);
		// Detaches the canvas so it no longer points at the returned bitmap.
		c.setBitmap(null);

		return newBitmap;
	}
	
	@Override
	public void dispose() {
		// Any capture that arrives after this fails when it reaches the host.
		appContext = null;
	}
}
