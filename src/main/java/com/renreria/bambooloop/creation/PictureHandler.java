/*
 * Works with the camera and runs a pick-then-crop flow for gallery pictures, driven by activity
 * results (what 7). pickPicture starts a chooser under request code 1 with a bundle holding the
 * output size and a callback id. Result 1 turns the picked uri into a crop intent that writes into
 * a cache file and starts it under code 2, passing the same bundle along. Result 2 takes the
 * bitmap from the returned extras or from that file, deletes the file, and dispatches what 8
 * carrying the callback id, the result code and the bitmap. The camera controller is created only
 * by getCamera, so calls that need a camera do nothing until then.
 */
package com.renreria.bambooloop.creation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.popup.DialogHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Handles the camera and picking pictures from the gallery, cropping them
 * before handing them on.
 */
public class PictureHandler extends LoopContextHandler {
	private static final String TAG = PictureHandler.class.getSimpleName();
	/**
	 * Stays null until getCamera runs; until then takePicture does nothing and
	 * getCameraOrientation gives -1.
	 */
	private CameraController camera;
	// Nothing to do when the shutter fires
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public final void onShutter() {
		}
	};
	/**
	 * Both camera flags are read once in the constructor from the package manager's system
	 * features.
	 */
	private boolean hasFrontCamera;
	private boolean hasCamera;
	/**
	 * Default crop output size from resources; case 1 uses it when the bundle has no outputWidth
	 * or outputHeight.
	 */
	private int croppedWidth;
	private int croppedHeight;

	public PictureHandler(LoopHost host) {
		super(host);
		PackageManager packageManager = host.asContext().getPackageManager();
		hasFrontCamera = packageManager.hasSystemFeature("android.hardware.camera.front");
		hasCamera = packageManager.hasSystemFeature("android.hardware.camera");
		croppedWidth = host.asContext().getResources().getInteger(R.integer.cropped_image_width);
		croppedHeight = host.asContext().getResources().getInteger(R.integer.cropped_image_height);
		addSubscription(7); // activity results
	}

	public final CameraController getCamera() {
		if (camera == null) {
			camera = new CameraController();
		}
		return camera;
	}

	public final boolean hasFrontCamera() {
		return hasFrontCamera;
	}

	public final boolean hasCamera() {
		return hasCamera;
	}

	public final void takePicture(Camera.PictureCallback callback) {
		if (camera != null) {
			camera.takePicture(shutterCallback, callback);
		}
	}

	/**
	 * -1 means no controller exists yet, or it exists but is not open.
	 */
	public final int getCameraOrientation() {
		return camera != null && camera.isOpen() ? camera.getOrientation() : -1;
	}

	// Id of the camera to switch to, or the default one when no camera is in use
	public final int getNextCameraId() {
		// With a controller, the back camera switches to the front and any other id switches to
		// the back; with none, the default id is used. getCameraId is read even when the
		// controller is not open.
		int defaultId = CameraController.getDefaultCameraId();
		return camera != null ? camera.getCameraId() == CameraController.getBackCameraId()
				? CameraController.getFrontCameraId() : CameraController.getBackCameraId() : defaultId;
	}

	/**
	 * Request code 1 sends the result to case 1 of handleMessageInContext, which reads these three
	 * bundle keys back under the same names.
	 */
	public static void pickPicture(LoopHost host, int width, int height, int callbackMessageId) {
		String title = host.asContext().getResources().getString(R.string.get_picture_chooser_title);
		Intent intent = new Intent("android.intent.action.GET_CONTENT", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.addCategory("android.intent.category.OPENABLE");
		Bundle bundle = new Bundle();
		bundle.putInt("outputWidth", width);
		bundle.putInt("outputHeight", height);
		bundle.putInt("selectPictureCallbackMessageId", callbackMessageId);
		host.startIntent(Intent.createChooser(intent, title), 1, bundle);
	}

	// Finds the media store entry of a file uri by matching the ends of its path
	private static Uri resolveMediaUri(Uri uri, ContentResolver resolver) {
		// The uri must have at least one path segment. For /a/b/c.jpg the patterns are
		// "/a/b/c.jpg", "%/b/c.jpg" and "%/c.jpg". They are queried in that order until one
		// matches, so the most exact matching pattern decides.
		Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		List pathSegments = uri.getPathSegments();
		String[] patterns = new String[pathSegments.size()];
		int last = pathSegments.size() - 1;
		patterns[last] = File.separator + (String) pathSegments.get(last);
		for (int i = last - 1; i >= 0; i--) {
			patterns[i] = File.separator + (String) pathSegments.get(i) + patterns[i + 1];
			// patterns[i] is built from the unprefixed patterns[i + 1] first, and only afterwards
			// does patterns[i + 1] get its "%". So every entry except the first ends up with a
			// wildcard.
			patterns[i + 1] = "%" + patterns[i + 1];
		}
		String[] projection = {"_id"};
		int length = patterns.length;
		Uri result = null;
		// Stops at the first pattern that matches; if none matches, null is returned and the
		// caller shows the loading error.
		for (int i = 0; i < length && result == null; i++) {
			Cursor cursor = resolver.query(contentUri, projection, "_data LIKE ?", new String[]{patterns[i]}, null);
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
				result = Uri.parse(contentUri.toString() + "/" + id);
			}
			cursor.close();
		}
		return result;
	}

	// Whether the path points to a file inside one of the cache directories
	private static boolean isInCacheDir(Context context, String path) {
		if (path == null) {
			return false;
		}
		try {
			// Canonical paths resolve ".." and links before the comparison. The added separator
			// keeps a sibling such as /x/cache2/f from passing as inside /x/cache.
			String filePath = new File(path).getCanonicalPath();
			File[] dirs = {context.getExternalCacheDir(), context.getCacheDir()};
			for (File dir : dirs) {
				if (dir != null && filePath.startsWith(dir.getCanonicalPath() + File.separator)) {
					return true;
				}
			}
		} catch (IOException e) {
			// An unresolvable path is logged and counts as outside the cache directories.
			Log.e(TAG, "Could not resolve path of cropped image", e);
		}
		return false;
	}

	private static void showLoadingError(LoopHost host) {
		host.getDispatcher().dispatchMessage(DialogHandler.createSimpleAlertMessage(R.string.error_loading_image_file_ok, -1,
				R.string.error_loading_image_file_message, R.id.creation_mode_error_loading_image_file));
	}

	@Override
	public void handleMessageInContext(LoopHost host, Message message) {
		// Only activity results are handled; every other what is ignored.
		switch (message.what) {
		case 7: // activity result
			switch (message.arg1) {
			case 1: { // picture picked, crop it
				int resultCode = message.arg2;
				Intent result = (Intent) message.obj;
				Bundle data = message.getData();
				// Only RESULT_OK starts the crop; any other code ends here with nothing
				// dispatched. A size in the bundle overrides the resource default. The aspect
				// ratio equals the output size, so the crop frame matches it.
				if (resultCode == Activity.RESULT_OK) {
					Uri imageUri = result.getData();
					Context context = host.asContext();
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setType("image/*");
					int width = this.croppedWidth;
					int height = this.croppedHeight;
					if (data != null) {
						width = data.getInt("outputWidth", width);
						height = data.getInt("outputHeight", height);
					}
					Bundle extras = new Bundle();
					extras.putString("crop", "true");
					extras.putInt("aspectX", width);
					extras.putInt("aspectY", height);
					extras.putInt("outputX", width);
					extras.putInt("outputY", height);
					extras.putBoolean("scale", true);
					extras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					extras.putBoolean("scaleUpIfNeeded", true);
					boolean resolved = false;
					// Content uris go to the crop as they are, and file uris are mapped to their
					// media store entry. Any other scheme, or a file with no match, shows the
					// loading error instead of cropping.
					if (imageUri.getScheme().equalsIgnoreCase("content")) {
						resolved = true;
					} else if (imageUri.getScheme().equalsIgnoreCase("file")) {
						imageUri = resolveMediaUri(imageUri, context.getContentResolver());
						resolved = imageUri != null;
					}
					if (!resolved) {
						showLoadingError(host);
					} else {
						intent.putExtras(extras);
						intent.setData(imageUri);
						Context cacheContext = host.asContext();
						File externalCacheDir = cacheContext.getExternalCacheDir();
						// The external cache is preferred and the internal one is the fallback.
						// isInCacheDir accepts both, so case 2 can read the file from either.
						File cacheDir = externalCacheDir == null ? cacheContext.getCacheDir() : externalCacheDir;
						// The millisecond timestamp gives each crop its own output file.
						String fileName = "browse_" + System.currentTimeMillis() + ".jpg";
						Uri outputUri = Uri.fromFile(new File(cacheDir, fileName));
						intent.putExtra("output", outputUri);
						// The output uri is also kept in the bundle, so case 2 can still find the
						// file when the crop result has no "output" extra.
						data.putParcelable("outputImageUri", outputUri);
						intent.addFlags(5);
						try {
							// Request code 2 sends the crop result to case 2 with this same
							// bundle. A missing crop activity is logged and shows the loading
							// error.
							host.startIntent(intent, 2, data);
						} catch (ActivityNotFoundException e) {
							Log.e(TAG, "cropImage() Activity no found: com.android.camera.action.CROP");
							showLoadingError(host);
						}
					}
				}
				return;
			}
			case 2: { // picture cropped
				int resultCode = message.arg2;
				Intent result = (Intent) message.obj;
				Bundle data = message.getData();
				Bitmap bitmap;
				if (resultCode == Activity.RESULT_OK) {
					Object returned;
					// Order of sources: a Bitmap under "data" in the result extras; failing that,
					// the "output" extra; failing that, the uri saved in the bundle.
					if (result != null && result.getExtras() != null) {
						returned = result.getExtras().get("data");
					} else {
						returned = null;
					}
					if (returned != null && returned instanceof Bitmap) {
						bitmap = (Bitmap) returned;
					} else {
						Uri outputUri;
						if (result != null && result.hasExtra("output")) {
							outputUri = (Uri) result.getExtras().get("output");
						} else if (data != null && data.containsKey("outputImageUri")) {
							outputUri = (Uri) data.getParcelable("outputImageUri");
						} else {
							outputUri = null;
						}
						// Only a file inside a cache directory is decoded and then deleted, so
						// temporary crops do not pile up. Any other path gives a null bitmap.
						if (outputUri != null && isInCacheDir(host.asContext(), outputUri.getPath())) {
							bitmap = BitmapFactory.decodeFile(outputUri.getPath());
							new File(outputUri.getPath()).delete();
						} else {
							bitmap = null;
						}
					}
				} else {
					// A cancelled or failed crop still dispatches the message below, with a null
					// bitmap and the non-OK code.
					bitmap = null;
				}
				// arg1 keeps its default 0 when there is no bundle, and getInt also returns 0 when
				// the key is missing. The receiver tells success from failure by arg2, the result
				// code, and by whether obj is null.
				Message pictureMessage = new Message();
				pictureMessage.what = 8; // picture selected
				if (data != null) {
					pictureMessage.arg1 = data.getInt("selectPictureCallbackMessageId");
				}
				pictureMessage.arg2 = resultCode;
				pictureMessage.obj = bitmap;
				host.getDispatcher().dispatchMessage(pictureMessage);
				return;
			}
			default:
				return;
			}
		default:
			break;
		}
	}
}
