package app.camera.compat;

import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.internal.compat.quirk.ImageCaptureRotationOptionQuirk;
import androidx.camera.core.internal.utils.ImageUtil;

public class CameraCompatChecker {

    public boolean needsJpegRotationFix() {
        ImageCaptureRotationOptionQuirk quirk = androidx.camera.core.internal.compat.quirk.DeviceQuirks.get(ImageCaptureRotationOptionQuirk.class);
        // A missing quirk counts as needing the fix; otherwise the quirk decides through isSupported(CaptureConfig.OPTION_ROTATION).
        return quirk == null || quirk.isSupported(CaptureConfig.OPTION_ROTATION);
    }
    public boolean canCropJpeg(androidx.camera.core.ImageProxy image) {
        // Cropping also requires the format to pass ImageUtil.isJpegFormats.
        return needsJpegRotationFix() && ImageUtil.isJpegFormats(image.getFormat());
    }
}
