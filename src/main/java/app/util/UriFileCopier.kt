package app.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class UriFileCopier {

    /**
     * Copies the content behind uri into a new "IMG_...jpg" file in the app's external Pictures
     * directory. If the content cannot be opened or copied, the new file is deleted and the
     * error is thrown.
     */
    fun copyToTempFile(context: Context, uri: Uri): File {
        var inputStream: InputStream? = null

        try {
            val contentResolver: ContentResolver = context.contentResolver
            inputStream = contentResolver.openInputStream(uri)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        val temp: File =
            File.createTempFile("IMG_", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))

        var out: FileOutputStream? = null

        try {
            out = FileOutputStream(temp)
            val buffer = ByteArray(1024)
            var read: Int

            // Copies 1 KB at a time until read returns 0 or -1 (end of stream).
            while (inputStream?.read(buffer)!!.also { read = it } > 0) {
                out.write(buffer, 0, read)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            temp.delete()
            throw e
        } finally {
            try {
                out?.close()
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return temp
    }
}
