package net.sourceforge.jgrib;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Stands in for jgrib's GribRecord with its GDS and PDS objects (net.sourceforge.jgrib, which no
 * registry serves): one GRIB edition 1 record on a regular latitude/longitude grid with simple
 * grid-point packing and an optional bitmap. Other grids and packings raise NotSupportedException.
 */
public class GribRecord {

	/** What getValues gives for the points the bitmap leaves out. */
	public static final float MISSING = 9.999e20f;

	private final byte[] data;
	private final int bds;
	private final int bms;
	private final int decimalScale;
	private final int parameter;
	private final long time;
	private final PDS pds = new PDS();
	private final GDS gds = new GDS();
	private float[] values;

	GribRecord(byte[] data, int offset) throws NotSupportedException {
		this.data = data;
		int p = offset + 8;
		pds.tableVersion = uint(data, p + 3, 1);
		pds.centerId = uint(data, p + 4, 1);
		pds.subcenterId = uint(data, p + 25, 1);
		int flags = uint(data, p + 7, 1);
		parameter = uint(data, p + 8, 1);
		decimalScale = sint(data, p + 26, 2);
		int unit = unitMinutes(uint(data, p + 17, 1));
		int p1 = uint(data, p + 18, 1), p2 = uint(data, p + 19, 1), range = uint(data, p + 20, 1);
		// the valid time: the end of the period for accumulations and averages
		int step = range >= 2 && range <= 5 ? p2 : range == 10 ? uint(data, p + 18, 2) : p1;
		pds.accumulationHours = range >= 2 && range <= 5 ? (p2 - p1) * unit / 60.0 : 0;
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set((uint(data, p + 24, 1) - 1) * 100 + uint(data, p + 12, 1), uint(data, p + 13, 1) - 1,
				uint(data, p + 14, 1), uint(data, p + 15, 1), uint(data, p + 16, 1));
		c.add(Calendar.MINUTE, step * unit);
		time = c.getTimeInMillis();

		if ((flags & 0x80) == 0)
			throw new NotSupportedException("GRIB record without grid description not supported");
		int g = p + uint(data, p, 3);
		if (data[g + 5] != 0)
			throw new NotSupportedException("GRIB grid type " + uint(data, g + 5, 1) + " not supported, only regular lat/lon");
		gds.nx = uint(data, g + 6, 2);
		gds.ny = uint(data, g + 8, 2);
		gds.scanMode = uint(data, g + 27, 1);
		if (gds.nx == 0xffff || gds.ny == 0xffff || (gds.scanMode & 0x20) != 0)
			throw new NotSupportedException("GRIB thinned grids and column-wise scanning not supported");
		gds.lat1 = sint(data, g + 10, 3) / 1000.0;
		gds.lon1 = sint(data, g + 13, 3) / 1000.0;
		gds.lat2 = sint(data, g + 17, 3) / 1000.0;
		gds.lon2 = sint(data, g + 20, 3) / 1000.0;
		if ((data[g + 16] & 0x80) != 0) {
			gds.dx = uint(data, g + 23, 2) / 1000.0;
			gds.dy = uint(data, g + 25, 2) / 1000.0;
		} else {
			double span = (gds.scanMode & 0x80) != 0 ? gds.lon1 - gds.lon2 : gds.lon2 - gds.lon1;
			gds.dx = (span < 0 ? span + 360 : span) / Math.max(1, gds.nx - 1);
			gds.dy = Math.abs(gds.lat2 - gds.lat1) / Math.max(1, gds.ny - 1);
		}

		int s = g + uint(data, g, 3);
		if ((flags & 0x40) != 0) {
			if (uint(data, s + 4, 2) != 0)
				throw new NotSupportedException("GRIB predefined bitmaps not supported");
			bms = s + 6;
			s += uint(data, s, 3);
		} else {
			bms = -1;
		}
		bds = s;
		if ((data[bds + 3] & 0xd0) != 0)
			throw new NotSupportedException("GRIB packing not supported, only simple grid-point packing");
	}

	private static int unitMinutes(int unit) throws NotSupportedException {
		switch (unit) {
		case 0: return 1;
		case 1: return 60;
		case 2: return 1440;
		case 10: return 180;
		case 11: return 360;
		case 12: return 720;
		case 13: return 15;
		case 14: return 30;
		default: throw new NotSupportedException("GRIB time unit " + unit + " not supported");
		}
	}

	static int uint(byte[] b, int pos, int n) {
		int v = 0;
		for (int i = 0; i < n; i++)
			v = (v << 8) | (b[pos + i] & 0xff);
		return v;
	}

	/** Sign and magnitude, as GRIB 1 writes signed numbers. */
	private static int sint(byte[] b, int pos, int n) {
		int v = uint(b, pos, n), sign = 1 << (8 * n - 1);
		return (v & sign) != 0 ? -(v & (sign - 1)) : v;
	}

	/** The forecast valid time, UTC. */
	public Calendar getTime() {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(time);
		return c;
	}

	/** The NCEP name of the parameter, lower case. */
	public String getType() {
		// Names come from this fixed list whatever the centre and table version. jgrib instead
		// looks them up in parameter tables chosen by those.
		switch (parameter) {
		case 2: return "prmsl";
		case 7: return "hgt";
		case 11: return "tmp";
		case 33: return "ugrd";
		case 34: return "vgrd";
		case 49: return "uogrd";
		case 50: return "vogrd";
		case 61: return "apcp";
		case 71: return "tcdc";
		case 100: return "htsgw";
		case 101: return "wvdir";
		case 103: return "wvper";
		case 157: return "cape";
		default: return "var" + parameter;
		}
	}

	/** A new array on each call: lon, lat of each point, in the order of getValues. */
	public double[] getGridCoords() {
		double[] coords = new double[2 * gds.nx * gds.ny];
		double sx = (gds.scanMode & 0x80) != 0 ? -gds.dx : gds.dx;
		double sy = (gds.scanMode & 0x40) != 0 ? gds.dy : -gds.dy;
		for (int i = 0; i < gds.nx * gds.ny; i++) {
			coords[2 * i] = gds.lon1 + (i % gds.nx) * sx;
			coords[2 * i + 1] = gds.lat1 + (i / gds.nx) * sy;
		}
		return coords;
	}

	/** The values in GRIB units; points missing from the bitmap are MISSING. */
	public synchronized float[] getValues() {
		if (values == null) {
			int e = sint(data, bds + 4, 2), bits = uint(data, bds + 10, 1);
			int m = uint(data, bds + 6, 1), mantissa = uint(data, bds + 7, 3);
			// the reference value is an IBM single precision float
			double ref = mantissa * Math.pow(16, (m & 0x7f) - 64) / (1 << 24) * ((m & 0x80) != 0 ? -1 : 1);
			double scale = Math.pow(2, e), tenth = Math.pow(10, -decimalScale);
			float[] v = new float[gds.nx * gds.ny];
			long pos = (bds + 11) * 8L;
			for (int i = 0; i < v.length; i++) {
				if (bms >= 0 && (data[bms + i / 8] & (0x80 >> (i % 8))) == 0) {
					v[i] = MISSING;
					continue;
				}
				long x = 0;
				for (int b = 0; b < bits; b++, pos++)
					x = (x << 1) | ((data[(int) (pos >> 3)] >> (7 - (pos & 7))) & 1);
				v[i] = (float) ((ref + x * scale) * tenth);
			}
			values = v;
		}
		return values;
	}

	public GDS getGDS() {
		return gds;
	}

	public PDS getPDS() {
		return pds;
	}

	/** The grid description: sizes, steps (degrees) and corners. */
	public static class GDS {
		int nx, ny, scanMode;
		double dx, dy, lat1, lon1, lat2, lon2;

		public int getGridNX() { return nx; }
		public int getGridNY() { return ny; }
		public double getGridDX() { return dx; }
		public double getGridDY() { return dy; }
		public double getGridLat1() { return lat1; }
		public double getGridLat2() { return lat2; }
		public double getGridLon1() { return lon1; }
		public double getGridLon2() { return lon2; }
	}

	/** The product description: who made the record, and the accumulation period for DB. */
	public static class PDS {
		int centerId, subcenterId, tableVersion;
		double accumulationHours;

		public int getCenterId() { return centerId; }
		public int getSubcenterId() { return subcenterId; }
		public int getTableVersion() { return tableVersion; }
		/** Hours from P1 to P2 for accumulations and averages (time range 2 to 5), else 0. */
		public double getAccumulationHours() { return accumulationHours; }
	}
}
