package app.camera.compat;

import androidx.camera.core.impl.P_2;
import androidx.camera.core.internal.compat.quirk.ImageCaptureRotationOptionQuirk;
import androidx.camera.core.internal.utils.ImageUtil;

public class CameraCompatChecker {

    public boolean needsJpegRotationFix() {
        ImageCaptureRotationOptionQuirk quirk = androidx.camera.core.internal.compat.quirk.a_2.b(ImageCaptureRotationOptionQuirk.class);
        // A missing quirk counts as needing the fix; otherwise the quirk decides through g(P_2.i).
        return quirk == null || quirk.g(P_2.i);
    }
    public boolean canCropJpeg(androidx.camera.core.f_2 image) {
        // Cropping also requires the format to pass ImageUtil.j.
        return needsJpegRotationFix() && ImageUtil.j(image.getFormat());
    }
}
