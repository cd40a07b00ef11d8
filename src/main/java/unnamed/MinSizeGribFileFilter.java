/*
 * Accepts files ending in .grb, .bz2 or .gz whose size from FileSizeHelper is above 20, so empty
 * or nearly empty downloads are left out.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

import util.FileSizeHelper;

public class MinSizeGribFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {

		boolean grbFile = (file.getName().endsWith(".grb")
				|| file.getName().endsWith(".bz2") || file
				.getName().endsWith(".gz"));

		boolean sizeOk = FileSizeHelper.getFileSize(file) > 20;
		
		return (grbFile && sizeOk);

	}

}
