/*
 * A plain record that the CSV import fills through its setters, that DB_Tides writes and reads,
 * and whose constants Tide uses. The constituent setters write a and p at fixed indexes, so each
 * constituent's index must match its place in Tide.NAMES.
 */
package com.jalvono.tide;

/**
 * One row of tides_data/harbor.csv: a harbour with the harmonic constants of its tide.
 * Z0 and the amplitudes are in centimetres above chart datum, the phases in degrees, referred to
 * the time zone TZ (hours east of Greenwich). PV/PM/BM/BV are the mean high and low waters of
 * springs and neaps (heights in metres, times in minutes); for a secondary harbour they are the
 * corrections to its principal harbour.
 */
public class HarborRec {
	public int id;
	public String name;
	public String nameSearch;
	public double latitude;
	public double longitude;
	/**
	 * Tide.harmonic starts its sum from this mean level, and Tide.coefficients measures high
	 * waters above it.
	 */
	public int z0;
	// amplitudes and phases in the order of Tide.NAMES: Sa, Q1, O1, K1, N2, M2, S2, MN4, M4, MS4
	public int[] a = new int[10];
	public int[] p = new int[10];
	/**
	 * Tide.harmonic adds tz hours to the instant before it computes the astronomical arguments.
	 */
	public int tz;
	/**
	 * These stay 0 when not set; Tide.springNeap takes pvH and bvH both 0 to mean no values were
	 * given and derives them from z0, M2 and S2.
	 */
	public double pvH, pmH, bmH, bvH, pvT, pmT, bmT, bvT;

	public int getId() { return id; }

	public void setId(int id) { this.id = id; }
	public void setName(String name) { this.name = name; }
	public void setNameSearch(String nameSearch) { this.nameSearch = nameSearch; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public void setZ0(int z0) { this.z0 = z0; }
	public void setTZ(int tz) { this.tz = tz; }

	public void setSa_a(int v) { a[0] = v; }
	public void setQ1_a(int v) { a[1] = v; }
	public void setO1_a(int v) { a[2] = v; }
	public void setK1_a(int v) { a[3] = v; }
	public void setN2_a(int v) { a[4] = v; }
	public void setM2_a(int v) { a[5] = v; }
	public void setS2_a(int v) { a[6] = v; }
	public void setMN4_a(int v) { a[7] = v; }
	public void setM4_a(int v) { a[8] = v; }
	public void setMS4_a(int v) { a[9] = v; }

	public void setSa_p(int v) { p[0] = v; }
	public void setQ1_p(int v) { p[1] = v; }
	public void setO1_p(int v) { p[2] = v; }
	public void setK1_p(int v) { p[3] = v; }
	public void setN2_p(int v) { p[4] = v; }
	public void setM2_p(int v) { p[5] = v; }
	public void setS2_p(int v) { p[6] = v; }
	public void setMN4_p(int v) { p[7] = v; }
	public void setM4_p(int v) { p[8] = v; }
	public void setMS4_p(int v) { p[9] = v; }

	public void setPV_h(double v) { pvH = v; }
	public void setPM_h(double v) { pmH = v; }
	public void setBM_h(double v) { bmH = v; }
	public void setBV_h(double v) { bvH = v; }
	public void setPV_t(double v) { pvT = v; }
	public void setPM_t(double v) { pmT = v; }
	public void setBM_t(double v) { bmT = v; }
	public void setBV_t(double v) { bvT = v; }
}
