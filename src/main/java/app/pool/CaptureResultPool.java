/*
 * Pools captured images, keeping only those whose capture metadata shows focus locked or passively
 * focused, with converged exposure and white balance. Images that fail the check go to the evict
 * listener instead of the pool, so each offered image is handed off either way.
 */
package app.pool;

import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.CameraCaptureMetaData.AeState;
import androidx.camera.core.impl.CameraCaptureMetaData.AfState;
import androidx.camera.core.impl.CameraCaptureMetaData.AwbState;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.CameraCaptureResults;

import androidx.camera.core.ImageInfo;

public final class CaptureResultPool extends ObjectPool<ImageProxy> {

    public CaptureResultPool(int maxSize, EvictListener<ImageProxy> evictListener) {
        super(maxSize, evictListener);
    }

    private boolean isFocusConverged(ImageInfo result) {
        CameraCaptureResult state = CameraCaptureResults.retrieveCameraCaptureResult(result);
        // Any single unconverged state rejects the image; for example, AF passively focused and AE
        // converged but AWB not yet converged returns false.
        if (state.getAfState() != AfState.LOCKED_FOCUSED && state.getAfState() != AfState.PASSIVE_FOCUSED) {
            return false;
        }
        if (state.getAeState() != AeState.CONVERGED) {
            return false;
        }
        if (state.getAwbState() != AwbState.CONVERGED) {
            return false;
        }
        return true;
    }

    public void offerIfConverged(ImageProxy result) {
        if (isFocusConverged(result.getImageInfo())) {
            super.release(result);
        } else {
            evictListener.onEvicted(result);
        }
    }
}
