/*
 * Static fields hold one region for the whole process, so a change reaches every reader at once.
 */
package com.jalvono.paid;

/**
*
* The custom request region, in whole degrees: top latitude, left longitude, bottom latitude,
* right longitude. GribRequest asks for it instead of the visible map when custom_region is set.
*/
public class latlonglimitsOverlay {
	public static int mLat1, mLong1, mLat2, mLong2;
}
