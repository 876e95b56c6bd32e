/*
 * Reorders session output configs so preview surfaces come first, MediaCodec surfaces come last
 * and all others fall between. This happens only on devices whose quirks include the surface order
 * quirk, which is looked up once at construction.
 */
package app.camera.compat;

import android.media.MediaCodec;

import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.internal.compat.quirk.SurfaceOrderQuirk;

import java.util.Collections;
import java.util.List;

import androidx.camera.core.Preview;

public class SurfaceOrderSorter {

    private final boolean hasSurfaceOrderQuirk;

    public SurfaceOrderSorter() {
        hasSurfaceOrderQuirk = androidx.camera.core.internal.compat.quirk.DeviceQuirks.get(SurfaceOrderQuirk.class) != null;
    }

    private int surfaceOrder(DeferrableSurface surface) {
        if (surface.getContainerClass() == MediaCodec.class) {
            // MediaCodec surfaces are ordered last.
            return 2;
        } else if (surface.getContainerClass() == Preview.class) {
            // Preview surfaces are ordered first.
            return 0;
        } else {
            return 1;
        }
    }

    public void sortSurfaces(List<SessionConfig.OutputConfig> list) {
        // Sort surfaces if the workaround is needed.
        if (hasSurfaceOrderQuirk) {
            // Collections.sort is stable, so outputs of equal rank keep their relative order; for
            // example, ranks [2,0,1] become [0,1,2]. The subtraction cannot overflow because ranks
            // are only 0 to 2.
            Collections.sort(list, (o1, o2) ->
                    surfaceOrder(o1.getSurface()) - surfaceOrder(o2.getSurface()));
        }
    }
}
