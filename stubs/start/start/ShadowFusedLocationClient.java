package start;

import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

/**
 * The phone's side of Play services' fused location provider (its client, zzbp in
 * play-services-location 21.0.1), which has no Google Play services to talk to under
 * Robolectric: it answers with the last fix of the phone's GPS, as the device's location
 * command sets it through Robolectric's location shadows.
 */
@Implements(className = "com.google.android.gms.internal.location.zzbp", isInAndroidSdk = false)
public class ShadowFusedLocationClient {

    private static Location lastFix() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(lastFix());
    }

    /** Delivers the last fix once, if there is one. */
    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Location fix = lastFix();
        if (fix != null) {
            new Handler(looper).post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(fix))));
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forResult(null);
    }
}
