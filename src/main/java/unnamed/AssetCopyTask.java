/*
 * Copies the files of one asset folder onto external storage on a background thread.
 * doInBackground passes its parameters straight to copyAssetDirectory. That method takes the
 * folder name, a flag for placing the copy under a fixed parent folder, and an overwrite flag. It
 * creates the destination folder, lists the assets and streams each one across. Failures are
 * logged and never thrown, and the returned string is the same whatever happened.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.jalvono.paid.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopyTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return copyAssetDirectory(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Needs at least three parameters. Only the text "false" (any case) in the second turns the
     * parent folder off, and only "true" in the third turns overwriting on, so ("maps", "yes",
     * "no") copies into the parent folder without overwriting.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    protected String copyAssetDirectory(String... params) {
        boolean result = true;
        String fromAssetDirectory = params[0];
        boolean addSubFolder=true;
        if (params[1].equalsIgnoreCase("false"))
            addSubFolder=false;
        boolean overwrite=false;
        if (params[2].equalsIgnoreCase("true"))
            overwrite=true;
        File dir = null;
        // The jalvono parent is created first because mkdir creates only one level.
        if (addSubFolder) {
            File jalvonoDir = new File(Environment.getExternalStorageDirectory() + "/jalvono");
            if (!jalvonoDir.exists()) {
                jalvonoDir.mkdir();
            }
        }

        if (addSubFolder)
            dir = new File(Environment.getExternalStorageDirectory() + "/jalvono/" + fromAssetDirectory);
        else
            dir = new File(Environment.getExternalStorageDirectory() + "/" + fromAssetDirectory);
        // If creating the destination folder fails, result becomes false and no file is copied.
        if (!dir.exists()) {
            result = dir.mkdir(); // create destination directory
        }
        String[] files = null;
        AssetManager assetManager = null;
        try {
            // The asset manager comes from the shared context held by FileUtil, which must be set
            // before the task runs.
            assetManager = FileUtil.getContext().getAssets();
            files = assetManager.list(fromAssetDirectory); //get list folder file
        } catch (IOException e) {
            Log.e("com.jalvono.paid.GribView", "IOException: " + e.getMessage(), e);
            FileUtil.getLogger().error("GribView copyDirectoryFromAssets IOException: " + e.getMessage());
        }
        if (result) {
            String dest;

            for (int i = 0; i < files.length; i++) {
                if (addSubFolder){
                    // The destination path follows the same rule as dir, so each file lands in the
                    // folder created above.
                    dest = Environment.getExternalStorageDirectory().toString().concat("/jalvono/") + fromAssetDirectory + "/" + files[i];
                }else{
                    dest = Environment.getExternalStorageDirectory().toString().concat("/") +fromAssetDirectory + "/" + files[i];
                }
                try {
                    File destFile = new File(dest);
                    // An existing file is skipped unless overwrite is on; a missing file is always
                    // written.
                    if(!destFile.exists() || overwrite==true) {
                        assetManager = FileUtil.getContext().getAssets();
                        InputStream in = assetManager.open(fromAssetDirectory+"/" + files[i]);
                        OutputStream out = new FileOutputStream(destFile);
                        int read;
                        byte[] buffer = new byte[1024];
                        // Copies in 1024-byte chunks until read reports no more data.
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                        in.close();
                        out.close();
                        System.out.println("File " + files[i] + " copied.");
                    }else{
                        System.out.println("File " + files[i] + " already exists.");
                    }
                } catch (FileNotFoundException e) {
                    Log.e("com.jalvono.paid.GribView", "FileNotFoundException: " + e.getMessage(), e);
                    FileUtil.getLogger().error("GribView copyDirectoryFromAssets FileNotFoundException: " + e.getMessage());
                } catch (IOException e) {
                    Log.e("com.jalvono.paid.GribView", "IOException: " + e.getMessage(), e);
                    FileUtil.getLogger().error("GribView copyDirectoryFromAssets IOException: " + e.getMessage());
                }
            }
        }
        return "toto";
    }
}
