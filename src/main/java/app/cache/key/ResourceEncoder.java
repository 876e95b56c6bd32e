/*
 * Writes data to a target file under options and returns whether it succeeded.
 */
package app.cache.key;

import java.io.File;

public interface ResourceEncoder<T> {
  boolean encode(T data, File targetFile, Options options);
}
