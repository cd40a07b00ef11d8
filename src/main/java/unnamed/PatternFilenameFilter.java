/*
 * Accepts a name only when it ends with the suffix, contains the required text and lacks the
 * excluded text. For example, (".grb", "wind", "old") accepts "wind_eu.grb" but rejects
 * "wind_old.grb".
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public class PatternFilenameFilter implements FilenameFilter {
    final String suffix;
    final String contains;
    final String excludes;
    
    public PatternFilenameFilter(String suffix, String contains,  String excludes){
        this.suffix = suffix;
        this.contains = contains;
        this.excludes = excludes;
    }
    public boolean accept(File dir, String filename){
        return filename.endsWith(suffix) && filename.contains(contains) && !filename.contains(excludes); 
    }
}
