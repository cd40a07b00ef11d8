/*
 * Accepts only names ending in lowercase ".kmz"; the directory is ignored.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class KmzFileFilter implements FilenameFilter{
    public boolean accept(File dir, String filename){
        return filename.endsWith(".kmz");
    }
}
