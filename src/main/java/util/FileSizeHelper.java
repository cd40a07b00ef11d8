/*
 * Static pass-throughs to java.io.File for a file's length in bytes and its last-modified time.
 */
package util;

import java.io.File;

/**
*
* Size and date of a file.
*/
public class FileSizeHelper {

	public static long getFileSize(File file) {
		return file.length();
	}

	public static long getLastModified(File file) {
		return file.lastModified();
	}
}
