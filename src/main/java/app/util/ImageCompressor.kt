package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import io.reactivex.Observable
import logging.Logger
import java.io.ByteArrayOutputStream
import java.io.IOException

object ImageCompressor {

    /** The form BikeEditPresenter and TheftReportViewModel call it in. */
    val instance: ImageCompressor get() = this

    /**
     * Decodes the file and shrinks it when it exceeds 1024x700. EXIF rotation is applied only to
     * shrunk images. The result is PNG bytes wrapped in Observable.just.
     */
    fun loadCompressedImage(file: String?): Observable<ByteArray> {
        var temp_image = BitmapFactory.decodeFile(file)
            ?: return Observable.error(IOException("Cannot decode image file"))
        var height = temp_image.height
        var width = temp_image.width
        val max_height = 700
        val max_width = 1024;
        if (height > max_height || width > max_width) {
            // Float division. The factor is above 1, since one side is over its limit. For
            // example, 4000x1400 gives width factor 3.9 and height factor 2, so the result is
            // 1024x358.
            var factor_height = height.toFloat() / max_height
            var factor_width = width.toFloat() / max_width
            var factor: Float
            if (factor_height > factor_width) {
                factor = factor_height
                width = (width / factor).toInt()
                height = max_height
            } else {
                factor = factor_width
                height = (height / factor).toInt()
                width = max_width
            }

            //resize
            temp_image = Bitmap.createScaledBitmap(temp_image, width, height, false)

            try {
                var ei = ExifInterface(file!!)
                val orientation: Int = ei.getAttributeInt("Orientation", 0)

                // Rotate according to the EXIF orientation value
                var matrix_rotation = Matrix()
                // EXIF orientation values 6, 3 and 8 mean 90, 180 and 270 degree turns. Any other
                // value leaves the matrix as identity.
                when (orientation) {
                    6 -> matrix_rotation.postRotate(90f)
                    3 -> matrix_rotation.postRotate(180f)
                    8 -> matrix_rotation.postRotate(270f)
                }
                temp_image = Bitmap.createBitmap(temp_image, 0, 0, temp_image.getWidth(), temp_image.getHeight(), matrix_rotation, true)
            } catch (ioException: IOException) {
                Logger.d(ioException)
            }

        }

        val outputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect.
        temp_image.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        return Observable.just(outputStream.toByteArray())
    }
}
