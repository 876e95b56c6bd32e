package exif

/** Reads a photo's EXIF tags (orientation). */
typealias ExifReader = androidx.exifinterface.media.ExifInterface
