/*
 * Accepts names ending in .grb, .grb.bz2 or .grb.gz, case-sensitive, whatever the directory.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class GrbExtensionFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
        return (name.endsWith(".grb") || name.endsWith(".grb.bz2") || name.endsWith(".grb.gz")  );
    }
}
