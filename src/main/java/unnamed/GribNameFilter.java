/*
 * Accepts files whose names end in .grb, .bz2 or .gz. The match is case-sensitive and ignores the
 * directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class GribNameFilter implements FilenameFilter {

	@Override
	public boolean accept(File pathname, String filename) {
		
		return (filename.endsWith(".grb") || filename.endsWith(".bz2") || filename
				.endsWith(".gz"));
	}
}
