/*
 * Moves files between the app's assets, external storage, and app folders on external storage.
 * Asset copies run either directly or through AssetCopyTask, which receives its boolean flags as
 * "true" and "false" strings. deleteOldFiles reads a retention period in days from preferences and
 * removes old .grb and .bz2 files from fixed directories, showing a toast for each result. The
 * importFileType overloads move matching files from "download" and the preferred directory into an
 * app directory by renaming them. importNavionicsRouteFile copies kmz files into jalvono/route,
 * unpacks each one, and renames its doc.kml.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

import util.FileSizeHelper;

import unnamed.GribFileFilter;
import unnamed.PatternFilenameFilter;
import unnamed.KmzFileFilter;
import unnamed.AssetCopyTask;

public class FileUtil {
	private static Logger logger = Logger.getLogger(FileUtil.class);
    /**
     * Assigned only by the two copy methods, so getContext returns null until one of them has run.
     */
    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    public static Logger getLogger() {
        return logger;
    }

	/**
	 * appContext is set first because copyAssetsDirectory reads it. The async path passes the
	 * directory name and two flags as strings, in the order destination choice, then overwrite.
	 */
	public static void copyDirectoryFromAssets(String directory, boolean to_jalvono, boolean useAsync, boolean b_overwrite) {

		appContext = JalvoNoApp.getAppContext();
		String s_overwrite = "false";

		if (b_overwrite) {
			s_overwrite = "true" ;
		}

        if (useAsync){
        	AssetCopyTask ca = new AssetCopyTask();
        	if (to_jalvono) {
        		ca.execute(directory, "true", s_overwrite);
        	} else {
        		ca.execute(directory, "false", s_overwrite);
        	}


        } else {
        	copyAssetsDirectory(directory, to_jalvono, b_overwrite);
        }
	}

	private static void copyAssetsDirectory(String directory, boolean to_jalvono, boolean b_overwrite) {
		// mkdir creates one level only, so the jalvono parent must exist before its subdirectory
		// is made.
		if (to_jalvono) {
			File jalvono_dir = new File(Environment.getExternalStorageDirectory()+"/jalvono");
			if(!jalvono_dir.exists()) {
				jalvono_dir.mkdir();
			}
		}

		File asset_dir;
		if (to_jalvono) {
			asset_dir = new File(Environment.getExternalStorageDirectory()+"/jalvono/"+directory);
		} else {
			asset_dir = new File(Environment.getExternalStorageDirectory()+"/"+directory);
		}
		// Stays true when the target directory already exists. If mkdir fails, no file is copied.
		boolean success = true;
		if(!asset_dir.exists()) {
			success = asset_dir.mkdir();
		}

		String[] filenames = null;

        // AssetManager.list returns the entry names directly under the asset directory. If it
        // throws, filenames keeps its null value.
        try {

        	//=============Gets a list of assets files================
            filenames = appContext.getAssets().list(directory);

        } catch (IOException e) {

            Log.e("com.jalvono.paid.GribView","IOException: " + e.getMessage(), e);
            logger.error("GribView copyDirectoryFromAssets IOException: "+ e.getMessage());

        }

        if(success){
        	//=============Copy all asset files=======================
        	for(int x = 0; x < filenames.length; x++)
        	{
        		String filePath = "";
        		if (to_jalvono) {
	        		filePath = Environment
	        		.getExternalStorageDirectory().toString().concat("/jalvono/")
	        		+ directory +"/"+ filenames[x];
        		} else {
	        		filePath = Environment
	        		.getExternalStorageDirectory().toString().concat("/")
	        		+ directory +"/"+ filenames[x];
        		}

                try {
                	File output_file = new File(filePath);
                	// Copies when the target is missing or when overwriting was requested.
                	// Otherwise the existing file is left alone.
                	if(!output_file.exists() || b_overwrite) {
	                    InputStream in = appContext.getAssets().open(directory+ "/" + filenames[x]);
	                    OutputStream out = new FileOutputStream(output_file);
	
	                    // Transfer bytes from in to out
	                    byte[] buf = new byte[1024];
	                    int len;
	                    // Copies in chunks of up to 1024 bytes until read reports the end of the
	                    // stream.
	                    while ((len = in.read(buf)) > 0) {
	                        out.write(buf, 0, len);
	                    }
	                    in.close();
	                    out.close();
	                    System.out.println("File " + filenames[x] + " copied.");
                	} else {
                		System.out.println("File " + filenames[x] + " already exists.");
                	}
                } catch(FileNotFoundException e) {
                    Log.e("com.jalvono.paid.GribView","FileNotFoundException: " + e.getMessage(), e);
                    logger.error("GribView copyDirectoryFromAssets FileNotFoundException: "+ e.getMessage());

                } catch(IOException e) {
                    Log.e("com.jalvono.paid.GribView","IOException: " + e.getMessage(), e);
                    logger.error("GribView copyDirectoryFromAssets IOException: "+ e.getMessage());
                }
        	}
        }
	}


	/**
	 * Copies one asset file. Unlike the directory copy, this method never overwrites an existing
	 * file and has no async option.
	 */
	public static void copyFileFromAsset(String directory, String filename, boolean to_jalvono) {

		appContext = JalvoNoApp.getAppContext();
		if (to_jalvono) {
			File jalvono_dir = new File(Environment.getExternalStorageDirectory()+"/jalvono");
			if(!jalvono_dir.exists()) {
				jalvono_dir.mkdir();
			}
		}

		File asset_dir;
		if (to_jalvono) {
			asset_dir = new File(Environment.getExternalStorageDirectory()+"/jalvono/"+directory);
		} else {
			asset_dir = new File(Environment.getExternalStorageDirectory()+"/"+directory);
		}
		boolean success = true;
		if(!asset_dir.exists()) {
			success = asset_dir.mkdir();
		}

        if(success){
        	//=============Copy asset file =======================
        		String filePath = "";
        		if (to_jalvono) {
	        		filePath = Environment
	        		.getExternalStorageDirectory().toString().concat("/jalvono/")
	        		+ directory +"/"+ filename;
        		} else {
	        		filePath = Environment
	        		.getExternalStorageDirectory().toString().concat("/")
	        		+ directory +"/"+ filename;
        		}

                try {
                	File output_file = new File(filePath);
                	if(!output_file.exists()) {
	                    InputStream in = appContext.getAssets().open(directory+ "/" + filename);
	                    OutputStream out = new FileOutputStream(output_file);
	
	                    // Transfer bytes from in to out
	                    byte[] buf = new byte[1024];
	                    int len;
	                    while ((len = in.read(buf)) > 0) {
	                        out.write(buf, 0, len);
	                    }
	                    in.close();
	                    out.close();
	                    System.out.println("File " + filename + " copied.");
                	} else {
                		System.out.println("File " + filename + " already exists.");
                	}
                } catch(FileNotFoundException e) {
                    Log.e("com.jalvono.paid.GribView","FileNotFoundException: " + e.getMessage(), e);
                    logger.error("GribView copyDirectoryFromAssets FileNotFoundException: "+ e.getMessage());

                } catch(IOException e) {
                    Log.e("com.jalvono.paid.GribView","IOException: " + e.getMessage(), e);
                    logger.error("GribView copyDirectoryFromAssets IOException: "+ e.getMessage());
                }
        }


	}


	public static void deleteOldFiles(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(JalvoNoApp.getAppContext());

		// An empty preference value skips deletion entirely. An unset value falls back to 90 days.
		if (prefs.getString("days_before_deletion", "90").length() > 0 ){
			long l_days_before_deletion = Long.parseLong(prefs.getString("days_before_deletion", "90"));

			// The empty name targets the storage root itself. The remaining names are fixed
			// directories checked one after another.
			FileUtil.deleteOldFilesIn("", l_days_before_deletion);

			FileUtil.deleteOldFilesIn("download", l_days_before_deletion);

			FileUtil.deleteOldFilesIn("Downloads", l_days_before_deletion);

			FileUtil.deleteOldFilesIn("My Documents", l_days_before_deletion);

			FileUtil.deleteOldFilesIn("grb", l_days_before_deletion);

			FileUtil.deleteOldFilesIn("GRIB", l_days_before_deletion);
		}
	}

	private static void deleteOldFilesIn(String s_directory, long l_days_before_deletion){
		Context appContext = JalvoNoApp.getAppContext();

		String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		File[] fileList = new File(storageRoot+"/"+s_directory).listFiles(new GribFileFilter());
		// The days value is a long, so the product is computed in long arithmetic. For example, 90
		// days gives 7,776,000,000 ms, which exceeds the int range.
		long retention_ms = l_days_before_deletion*24*60*60*1000; // retention period in ms
        long then = System.currentTimeMillis() - retention_ms;

		if ((fileList != null) && ( fileList.length > 0) ) {
			for (int n=0; n<fileList.length; n++) {
				File file = fileList[n];
				// A file must be older than the cutoff and end in .grb or .bz2 to be deleted. The
				// extension test applies on top of the listing filter.
				if (( FileSizeHelper.getLastModified(file) < then )  && ( file.getName().endsWith(".grb") || file.getName().endsWith(".bz2")) )  {
					if (file.delete()){
						Toast.makeText(appContext, appContext.getString(R.string.file_deleted)+file.getName() , Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(appContext, appContext.getString(R.string.file_not_deleted)+file.getName() , Toast.LENGTH_LONG).show();

					}

				}
			}
		}
	}

	/**
	 * Scans "download" first, then the preferred directory, which is scanned only when its name
	 * differs from "download" ignoring case.
	 */
	public static void importFileType(Activity a, String s_description, String s_filename, String s_filename_exclude, String s_jalvono_directory){

		importFileTypeFromDirectory(a, s_description, s_filename, s_filename_exclude, s_jalvono_directory, "download");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(JalvoNoApp.getAppContext());
		String grbDirectory =  prefs.getString("my_grib_directory", "download");
		if (! grbDirectory.equalsIgnoreCase("download")){
			importFileTypeFromDirectory(a, s_description, s_filename, s_filename_exclude, s_jalvono_directory, grbDirectory);
		}
	}

	/**
	 * Same scan order as the five-argument overload, with a fixed exclude name passed in place of
	 * a caller-supplied one.
	 */
	public static void importFileType(Activity a, String s_description, String s_filename, String s_jalvono_directory){

		importFileTypeFromDirectory(a, s_description, s_filename, "crapfilenametoexclude.crap", s_jalvono_directory, "download");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(JalvoNoApp.getAppContext());
		String grbDirectory =  prefs.getString("my_grib_directory", "download");
		if (! grbDirectory.equalsIgnoreCase("download")){
			importFileTypeFromDirectory(a, s_description,  s_filename, "crapfilenametoexclud.crap", s_jalvono_directory, grbDirectory);
		}

	}

	/**
	 * Uses the description as the file name pattern as well, with a fixed exclude name.
	 */
	public static void importFileType(Activity a, String s_description, String s_jalvono_directory){

		importFileTypeFromDirectory(a, s_description, s_description, "crapfilenametoexclude.crap", s_jalvono_directory, "download");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(JalvoNoApp.getAppContext());
		String grbDirectory =  prefs.getString("my_grib_directory", "download");
		if (! grbDirectory.equalsIgnoreCase("download")){
			importFileTypeFromDirectory(a, s_description,  s_description, "crapfilenametoexclude.crap", s_jalvono_directory, grbDirectory);
		}
	}

	/**
	 * Moves each file accepted by the pattern filter from s_directory into s_jalvono_directory and
	 * shows a short toast for each success or failure. Missing source directories or empty
	 * listings return without doing anything.
	 */
	public static void importFileTypeFromDirectory(Activity a, String s_description, String s_filename, String s_filename_exclude, String s_jalvono_directory, String s_directory){


		String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		File[] fileList = new File(storageRoot+"/"+s_directory).listFiles(new PatternFilenameFilter(s_description, s_filename, s_filename_exclude));

		if ((fileList == null) || (fileList.length <= 0))
			return;

		boolean b_success = false;
		File file;
		String szFilename = "";
		for (int n=0; n<fileList.length; n++) {
			file = fileList[n];
			szFilename = file.getName() ;

			File file_from = new File(Environment.getExternalStorageDirectory()+"/"+s_directory, szFilename);
			File jalvono_dir = new File(Environment.getExternalStorageDirectory()+"/"+s_jalvono_directory);

	        // mkdir creates only one level, so s_jalvono_directory's parent must already exist.
	        if (!jalvono_dir.exists()){
	        	jalvono_dir.mkdir();
	        }
			File file_to = new File(Environment.getExternalStorageDirectory()+"/"+s_jalvono_directory, szFilename);
				// renameTo moves the file, so the source is gone on success. It reports failure by
				// returning false rather than throwing.
				b_success=file_from.renameTo(file_to);

				String szToast1 = a.getString(R.string.import_1) + szFilename + a.getString(R.string.import_2);
				String szToast2 = a.getString(R.string.import_error_1) + szFilename + a.getString(R.string.import_error_2);
				if (b_success)
				{
					Toast toast = Toast.makeText(JalvoNoApp.getAppContext(), szToast1, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(JalvoNoApp.getAppContext(), szToast2, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
		}
	}


	/**
	 * FileOutputStream truncates dst before the bytes are copied, so an existing destination is
	 * replaced entirely.
	 */
	public static void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}

	/**
	 * Copies each kmz into jalvono/route and extracts it there. The doc.kml it contains is
	 * renamed after the kmz.
	 */
	public static void importNavionicsRouteFile(Activity a){

		String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		String directory="Navionics/data/kmz";

		File[] fileList = new File(storageRoot+"/"+directory).listFiles(new KmzFileFilter());

		if ((fileList == null) || (fileList.length <= 0))
			return;

		boolean b_success = false;
		File file;
		String szFilename = "";
		for (int n=0; n<fileList.length; n++) {
			file = fileList[n];
			szFilename = file.getName() ;

			// check if source kmz is newer than existing kmz file in jalvono route directory

			File file_from = new File(Environment.getExternalStorageDirectory()+"/"+directory, szFilename);

			File jalvono_dir = new File(Environment.getExternalStorageDirectory()+"/"+"jalvono/route/");
	        if (!jalvono_dir.exists()){
	        	jalvono_dir.mkdir();
	        }


			File file_to = new File(Environment.getExternalStorageDirectory()+"/jalvono/route/", szFilename);

			// Skips the file when the copy already present is at least as new as the source. For
			// example, a destination modified at 200 and a source at 150 is skipped, while a
			// source at 250 is copied again.
			if (file_to.exists() && (FileSizeHelper.getLastModified(file_to) >= FileSizeHelper.getLastModified(file_from) ) ) {
				Log.d("com.jalvono.paid.FileUtil.importNavionicsRouteFile", file_to.getName()+ " already in jalvono/route directory and up to date");
				logger.debug(file_to.getName()+ "already in jalvono/route directory and up to date");


			} else {
				try {
					copy( file_from, file_to);

					Log.d("com.jalvono.paid.FileUtil.importNavionicsRouteFile", "file " + file_to.getName()+ "  copied to jalvono/route directory");
					logger.info("file " + file_from.getName()+ " copied to jalvono/route directory");
				} catch (IOException e) {
					e.printStackTrace();
					// A failed copy skips extraction and renaming for this file only. The loop
					// moves on to the next kmz.
					continue;
				}
				unzipFile(storageRoot + "/jalvono/route", fileList[n].getName() );
				File doc_kml = new File(storageRoot + "/jalvono/route", "doc.kml");
				// For example, "trip.kmz" gives "trip.kml". Each kmz unpacks to the same doc.kml,
				// so the rename keeps one kmz from overwriting another's route.
				File doc_new_name = new File(storageRoot + "/jalvono/route", szFilename.replace(".kmz", ".kml") );
				// rename doc.kml to old filename in order to keep the .kmz filename
				if (doc_kml.exists()) {
					doc_kml.renameTo(doc_new_name);
				}
			}
		}
	}
	/**
	 * Extracts every entry under storage_route, creating directories as needed, and copies file
	 * contents one byte at a time. Returns true after the last entry, or false after printing the
	 * stack trace of any IOException.
	 */
	private static boolean unzipFile(String storage_route, String file_name) {
        try  {
            FileInputStream fin = new FileInputStream(storage_route+"/"+file_name);
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {

                // Entries whose resolved path falls outside storage_route are skipped and not
                // written.
                if (!isInsideDirectory(storage_route, ze.getName())) {
                    continue;
                }

                if(ze.isDirectory()) {
                	File unzip_dir = new File(storage_route+"/"+ ze.getName());
                	if(!unzip_dir.exists()) {
                		unzip_dir.mkdirs();
                	}

                } else {
                    // Creates parent directories first, because an entry's directories may not
                    // appear as separate entries before its files.
                    new File(storage_route+"/"+ ze.getName()).getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(storage_route+"/"+ ze.getName());
                    for (int c = zin.read(); c != -1; c = zin.read()) {
                        fout.write(c);
                    }

                    zin.closeEntry();
                    fout.close();
                }

            }
            zin.close();
            return true;
        } catch(IOException e) {
        	e.printStackTrace();
        	return false;
        }
    }

	/**
	 * Canonical paths resolve ".." segments and symbolic links. For example, with base "/x/route",
	 * the entry "../a.kml" resolves to "/x/a.kml" and is rejected. Appending the separator keeps a
	 * sibling such as "/x/route2" from passing the prefix test.
	 */
	private static boolean isInsideDirectory(String base_dir, String entry_name) throws IOException {
		String basePath = new File(base_dir).getCanonicalPath();
		String targetPath = new File(base_dir, entry_name).getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

}
