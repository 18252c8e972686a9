/*
 * Stands in for Android's activity manager starting services, which Robolectric only records: a
 * service of the app that is started (GCMBroadcastReceiver starts GCMIntentService with each GCM
 * intent) is created and handed the intent, as the system does. The start is still recorded for
 * ShadowApplication.getNextStartedService.
 */
package systemhost;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceHost extends ShadowContextImpl {

    private static int startId;

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName component = super.startService(service);
        ComponentName target = service.getComponent();
        if (target != null && RuntimeEnvironment.getApplication().getPackageName().equals(target.getPackageName())) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(target.getClassName());
                Robolectric.buildService(serviceClass, service).create().startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return component;
    }
}
