/*
 * Every public call reads the asset anew and parses it into rows of exactly three fields. Names
 * and coordinates come from the same rows, so index i of both arrays refers to one region.
 */
package com.jalvono.util;

import android.util.Log;

import com.jalvono.paid.JalvoNoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
*
* The region files offered by the JalvoNo server for Iridium requests, read from the region list that
* ships with the app (assets): one region a line, "name;coordinates;size in kb".
*/
public class RegionsFilesListDownload {

	private static Logger log = Logger.getLogger(RegionsFilesListDownload.class);

	public static CharSequence[] readRegionfileNames(String fileName) {
		return readColumn(fileName, 0);
	}

	public static CharSequence[] readRegionfileCoordinates(String fileName) {
		return readColumn(fileName, 1);
	}

	// size in kb of the region's file, 0 when the region is not in the list
	public static double getRegionfileSize(String fileName, String regionName) {
		// The first row with that exact name wins, and a size that is not a number throws
		// NumberFormatException.
		for (String[] region : readRegions(fileName)) {
			if (region[0].equals(regionName)) {
				return Double.parseDouble(region[2]);
			}
		}
		return 0;
	}

	private static CharSequence[] readColumn(String fileName, int column) {
		List<String[]> regions = readRegions(fileName);
		CharSequence[] values = new CharSequence[regions.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = regions.get(i)[column];
		}
		return values;
	}

	private static List<String[]> readRegions(String fileName) {
		List<String[]> regions = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(JalvoNoApp.getAppContext().getAssets().open(fileName), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] region = line.split(";");
				// split drops trailing empty fields, so "a;b;" has only two and is skipped, like
				// any line with extra separators.
				if (region.length == 3) {
					regions.add(region);
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e("RegionsFilesListDownload", "IOException: " + e.getMessage(), e);
			log.error("RegionsFilesListDownload readRegions IOException: " + e.getMessage());
		}
		return regions;
	}
}
