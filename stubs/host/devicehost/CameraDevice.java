/*
 * Stands in for the device's cameras (android.hardware.Camera) where Robolectric's camera shadow,
 * which this extends, falls short: the device has a back camera (id 0, sensor at 90 degrees) and a
 * front camera (id 1, at 270), and takePicture delivers real JPEG data of the chosen picture size
 * (a plain test scene), with the EXIF orientation of the rotation set in the parameters, to the
 * JPEG callback instead of an empty array.
 */
package devicehost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {

    @RealObject
    private Camera camera;

    private static void installCameras() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            addCameraInfo(0, back);
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            front.orientation = 270;
            addCameraInfo(1, front);
        }
    }

    @Implementation
    protected static int getNumberOfCameras() {
        installCameras();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        installCameras();
        ShadowCamera.getCameraInfo(cameraId, info);
    }

    /** As a camera does, the rotation asked for in the parameters goes into the JPEG's EXIF orientation tag. */
    private static byte[] withRotation(byte[] jpeg, String degrees) {
        int rotation = degrees == null ? 0 : Integer.parseInt(degrees);
        if (rotation <= 0) {
            return jpeg;
        }
        try {
            File file = File.createTempFile("camera", ".jpg");
            Files.write(file.toPath(), jpeg);
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(rotation == 90
                    ? ExifInterface.ORIENTATION_ROTATE_90 : rotation == 180 ? ExifInterface.ORIENTATION_ROTATE_180
                    : ExifInterface.ORIENTATION_ROTATE_270));
            exif.saveAttributes();
            byte[] rotated = Files.readAllBytes(file.toPath());
            file.delete();
            return rotated;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            Camera.Size size = camera.getParameters().getPictureSize();
            Bitmap scene = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scene);
            canvas.drawColor(Color.rgb(0x30, 0x70, 0xC0));
            Paint sun = new Paint(Paint.ANTI_ALIAS_FLAG);
            sun.setColor(Color.YELLOW);
            canvas.drawCircle(size.width / 2f, size.height / 2f, Math.min(size.width, size.height) / 4f, sun);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            scene.compress(Bitmap.CompressFormat.JPEG, 90, data);
            scene.recycle();
            jpeg.onPictureTaken(withRotation(data.toByteArray(), camera.getParameters().get("rotation")), camera);
        }
    }
}
