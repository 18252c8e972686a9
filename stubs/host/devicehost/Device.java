/*
 * Sets up, for a test or the start run, the parts of the device that Robolectric keeps per test
 * and a shadow cannot supply by itself: the contacts provider (AddressBook), the camera features
 * (back and front camera, which CameraDevice provides) and the Google services framework package
 * (com.google.android.gsf) that GCM needs on a device, and the media provider as it serves this
 * app (MediaStoreHost). Call Device.install() before
 * starting an activity. The GL, writing library, camera and TextureView stand-ins are shadows
 * listed in robolectric.properties and need no call.
 */
package devicehost;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    private Device() {
    }

    public static void install() {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        MediaStoreHost.install();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        gsf.applicationInfo = new ApplicationInfo();
        gsf.applicationInfo.packageName = gsf.packageName;
        shadowOf(packageManager).installPackage(gsf);
    }
}
