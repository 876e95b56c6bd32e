/*
 * Turns a content or file Uri into a filesystem path where one can be found. getFilePath first
 * sorts document Uris by provider authority. Downloads and media documents become content Uris
 * whose _data column getDataColumn reads. Other content Uris are queried directly, and file Uris
 * return their own path. Every unmatched case ends in null.
 */
package app.subscription

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Helper class to Resolve URI path
 */
class UriPathResolver {
    /**
     * Queries only the _data column and returns its value from the first row. It gives null when
     * the Uri is null or the query finds no cursor or no row. The finally block closes the cursor
     * even if getColumnIndexOrThrow throws.
     */
    private fun getDataColumn(
        context: Context, uri: Uri?, selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var cursor: Cursor? = null
        var column = "_data"
        val projection = arrayOf(column)
        try {
            uri?.let {
                cursor = context.contentResolver.query(it, projection, selection, selectionArgs, null)
            }
            if (cursor != null && cursor?.moveToFirst() == true) {
                val column_index: Int = cursor!!.getColumnIndexOrThrow(column)
                return cursor!!.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    fun getFilePath(context: Context, uri: Uri): String? {
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {

            // A document Uri from any other authority skips the content and file branches and
            // returns null.
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // The document id has the form "type:path". For example, "primary:Download/a.pdf"
                // gives the external storage root plus "/Download/a.pdf", and other volumes fall
                // through to null.
                val split = docId.split(":".toRegex()).toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                // The document id must parse as a number, or the lookup returns null.
                val id = DocumentsContract.getDocumentId(uri).toLongOrNull() ?: return null
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    id
                )
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                // An unknown type leaves contentUri null, so getDataColumn returns null without
                // querying.
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                val selection = "_id=?"
                // The part after the colon is the media row id, matched through the _id selection.
                val selectionArgs = arrayOf(split[1])
                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
        }  // MediaStore (and general)
        else if ("content".equals(uri.scheme, ignoreCase = true)) {
            return getDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            // File Uris already carry their path, so no query is needed.
            return uri.path
        }
        return null
    }
}
