/*
 * Bridges CameraX's request for a surface and the SurfaceView's own lifecycle. A request that
 * comes before the surface is valid waits in pending and is served by surfaceCreated, while one
 * that comes after is served at once.
 */
package app.daltemex

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.core.content.ContextCompat

/** Shows the camera's preview: hands CameraX the surface of a SurfaceView once it exists. */
class CameraPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val surfaceView = SurfaceView(context).also { addView(it) }
    /**
     * Set only while the surface is not valid yet; a later waiting request overwrites an earlier
     * one.
     */
    private var pending: SurfaceRequest? = null

    init {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                pending?.let { provide(it) }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })
    }

    val surfaceProvider = Preview.SurfaceProvider { request ->
        surfaceView.holder.setFixedSize(request.resolution.width, request.resolution.height)
        if (surfaceView.holder.surface.isValid) provide(request) else pending = request
    }

    private fun provide(request: SurfaceRequest) {
        // Cleared first so surfaceCreated cannot serve the same request a second time.
        pending = null
        // The completion listener is empty: nothing is done when CameraX is finished with the
        // surface.
        request.provideSurface(surfaceView.holder.surface, ContextCompat.getMainExecutor(context)) {}
    }
}
