/*
 * Extracts JPEG bytes from a captured image. It copies the first plane's buffer directly, unless
 * the configured quirks include the incorrect JPEG metadata quirk, which then does the conversion.
 */
package app.camera.compat;

import androidx.camera.core.impl.Quirks;
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class JpegMetadataFixer {

    private final IncorrectJpegMetadataQuirk mQuirk;

    public JpegMetadataFixer(Quirks imageCaptureConfig) {
        mQuirk = imageCaptureConfig.get(IncorrectJpegMetadataQuirk.class);
    }

    public byte[] getJpegBytes(androidx.camera.core.ImageProxy image) {
        if (mQuirk == null) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.capacity()];
            ((Buffer) buffer).rewind();
            buffer.get(bytes);
            return bytes;
        }
        return mQuirk.jpegImageToJpegByteArray(image);
    }
}
