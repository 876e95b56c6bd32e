package start;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.Executor;

/**
 * Stand-in for the phone's camera (there is none under Robolectric), answering the app's CameraX
 * calls: the camera provider binds the use cases to a camera whose controls accept every request
 * (torch on or off), and a picture taken is a plain photo (one colour, 640x480 JPEG) written where
 * the app asked. Everything above CameraX is the app's own code. The shadows are listed in the
 * start's and tests' configuration together with the instrumented CameraX packages ({@link #PACKAGES}).
 */
public final class Camera {
    public static final String[] PACKAGES = {"androidx.camera.core", "androidx.camera.lifecycle"};

    private Camera() {
    }

    /** Any call on the camera or its controls succeeds at once. */
    private static Object device(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (result == ListenableFuture.class) return Futures.immediateFuture(null);
            if (result.isInterface() && result.getName().startsWith("androidx.camera")) return device(result);
            if (result == boolean.class) return false;
            if (result == int.class) return 0;
            return null;
        });
    }

    @Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider$Companion", isInAndroidSdk = false)
    public static class ShadowProviderAccess {
        private static ProcessCameraProvider provider;

        @Implementation
        protected ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
            if (provider == null) {
                provider = ReflectionHelpers.callConstructor(ProcessCameraProvider.class,
                        ReflectionHelpers.ClassParameter.from(ReflectionHelpers.loadClass(Camera.class.getClassLoader(),
                                "androidx.camera.lifecycle.LifecycleCameraProviderImpl"), null));
            }
            return Futures.immediateFuture(provider);
        }
    }

    @Implements(value = ProcessCameraProvider.class, isInAndroidSdk = false)
    public static class ShadowProvider {
        @Implementation
        protected androidx.camera.core.Camera bindToLifecycle(LifecycleOwner owner, androidx.camera.core.CameraSelector selector, UseCase... useCases) {
            return (androidx.camera.core.Camera) device(androidx.camera.core.Camera.class);
        }

        @Implementation
        protected void unbindAll() {
        }
    }

    @Implements(value = ImageCapture.class, isInAndroidSdk = false)
    public static class ShadowImageCapture {
        @Implementation
        protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor, ImageCapture.OnImageSavedCallback callback) {
            File file = options.getFile();
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(70, 130, 90));
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(file))));
        }
    }
}
