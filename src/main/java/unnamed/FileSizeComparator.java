/*
 * Orders File objects by the size reported by FileSizeHelper, largest first, for use as a raw
 * Comparator.
 */
package unnamed;

import com.jalvono.paid.FileList;

import java.io.File;
import java.util.Comparator;

import util.FileSizeHelper;

public class FileSizeComparator implements Comparator{
    
    final FileList fileList;  
    
    public FileSizeComparator(FileList fileList){
      this.fileList = fileList;
    }
    public int compare(Object o1, Object o2){
        return this.compareSizes((File)o1, (File)o2);
    }

    // descending order
    public int compareSizes(File f1, File f2){
        return Long.valueOf(FileSizeHelper.getFileSize(f2)).compareTo(Long.valueOf(FileSizeHelper.getFileSize(f1)));
    }
}
