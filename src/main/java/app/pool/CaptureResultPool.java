package app.pool;

import androidx.camera.core.f_2;
import androidx.camera.core.impl.q;
import androidx.camera.core.impl.s_2;
import androidx.camera.core.impl.u_2;
import androidx.camera.core.impl.w_2;
import androidx.camera.core.impl.x_2;

import z.I_2;

public final class CaptureResultPool extends ObjectPool<f_2> {

    public CaptureResultPool(int maxSize, EvictListener<f_2> evictListener) {
        super(maxSize, evictListener);
    }

    /**
     * Converged means focus is locked or passively focused, with h() and d() both CONVERGED.
     */
    private boolean isFocusConverged(I_2 result) {
        w_2 state = x_2.a(result);
        if (state.k() != s_2.LOCKED_FOCUSED && state.k() != s_2.PASSIVE_FOCUSED) {
            return false;
        }
        if (state.h() != q.CONVERGED) {
            return false;
        }
        if (state.d() != u_2.CONVERGED) {
            return false;
        }
        return true;
    }

    public void offerIfConverged(f_2 result) {
        if (isFocusConverged(result.n0())) {
            super.release(result);
        } else {
            // Unconverged results go straight to the listener, so evictListener must be non-null
            // here.
            evictListener.onEvicted(result);
        }
    }
}
