/*
 * Builds a list of GRIB files found in several external-storage directories and returns the chosen
 * file's absolute path to the activity that started it. onCreate scans the preferred directory
 * first, then a fixed set of directory names, and skips any name equal to the preferred one
 * ignoring case so no directory is listed twice. updateFileList appends to two parallel lists in
 * the same order, so a list position indexes both the stored path and the shown label.
 * onListItemClick turns the stored relative path back into an absolute one and finishes with
 * RESULT_OK.
 */
package com.jalvono.paid;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.FileSizeHelper;

import unnamed.FileSizeComparator;
import unnamed.MinSizeGribFileFilter;

public class FileList extends ListActivity {

	public String szSelectedFile="";
	private static final String storageRoot
	                = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Relative paths, such as "/download/a.grb", kept in the same order as fileLabels so that a
	 * clicked position finds its path here.
	 */
	private List filePaths = new ArrayList();
	private List fileLabels = new ArrayList();
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list);


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored value of 0, which is also the value when the preference is unset, selects the
		// free title. Any other number selects the standard title.
		if ( Integer.parseInt(prefs.getString("jalvono_free_paid", "0") ) == 0){
			setTitle(getString(R.string.title_activity_file_list_free));
		} else {
			setTitle(getString(R.string.title_activity_file_list));
		}

		szSelectedFile = "";

		String grbDirectory =  prefs.getString("my_grib_directory", "download");
		updateFileList(grbDirectory);
		if (! grbDirectory .equalsIgnoreCase("Download")){
			updateFileList("Download");
		}
		if (! grbDirectory .equalsIgnoreCase("Downloads")){
			updateFileList("Downloads");
		}
		if (! grbDirectory .equalsIgnoreCase("My Documents")){
			updateFileList("My Documents");
		}
		if (! grbDirectory .equalsIgnoreCase("grb")){
			updateFileList("grb");
		}
		if (! grbDirectory .equalsIgnoreCase("GRIB")){
			updateFileList("GRIB");
		}
		// An empty name scans the storage root itself, because the path becomes storageRoot + "/".
		if (! grbDirectory .equalsIgnoreCase("")){
			updateFileList("");
		}

		// The adapter is built only after every scan, so it shows labels from all directories in
		// scan order.
		ArrayAdapter<String> fileList =
	            new ArrayAdapter<String>(this,R.layout.list_item2,fileLabels);
	        setListAdapter(fileList);

	}

	@Override
	protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}

	@SuppressLint("SimpleDateFormat")
	public void updateFileList(String s_directory) {
		// listFiles returns null when the path is not a directory or cannot be read. The check
		// below turns that case, and an empty result, into a no-op.
		File[] fileList = new File(storageRoot+"/"+s_directory).listFiles(new MinSizeGribFileFilter());

		if ((fileList == null) || (fileList.length <= 0))
			return;
		// Sorting happens per directory, so each directory's files form one sorted block in the
		// list.
		Arrays.sort(fileList, new FileSizeComparator(this) );
		for (int n=0; n<fileList.length; n++) {
			File file = fileList[n];
			// Strips the storage root prefix. For example, "/sdcard/download/a.grb" becomes
			// "/download/a.grb".
			String relativePath = file.getAbsolutePath().replaceFirst( storageRoot , "");
			filePaths.add(relativePath);

			final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:mm");

			final String lastModifiedDate= sdf.format(FileSizeHelper.getLastModified(file));
			// Integer division truncates the size. For example, 1536000 bytes gives 1500 kb, and
			// 1023 bytes gives 0 kb.
			final String fileSize = (int) (FileSizeHelper.getFileSize(file)/1024) + " kb";

			// Removing the file name from the relative path leaves the directory part. For
			// example, "/download/a.grb" becomes "/download/".
			fileLabels.add(getString(R.string.filelist_file) + relativePath.replace(file.getName(), "") + getString(R.string.filelist_name) + file.getName() + getString(R.string.filelist_size) + fileSize + getString(R.string.filelist_last_modified) + lastModifiedDate);
		}

	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Adds the storage root back so that the caller receives an absolute path under the
		// "FileName" extra.
		szSelectedFile = storageRoot + (String)filePaths.get(position);

		Intent i = new Intent();
		  i.putExtra("FileName",szSelectedFile);
		  setResult(RESULT_OK, i);
		  finish();

	}
}
