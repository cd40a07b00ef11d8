/*
 * Reads the sample files through GribFile and GribRecord and compares record count, parameter
 * names, times, grid shape, values, bitmap gaps and point coordinates with known contents. It also
 * checks that an edition 2 file and a non-GRIB file are refused with their own exceptions.
 */
package net.sourceforge.jgrib;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** Decodes the files made by src/test/resources/grib/make.sh to what it put in them. */
public class GribFileTest {

	static String path(String name) {
		// Resolves a test resource under /grib to a path on disk, because GribFile takes a file
		// name.
		return GribFileTest.class.getResource("/grib/" + name).getPath();
	}

	@Test
	public void decodesPlainAndBzip2() throws Exception {
		long t0 = 1704067200000L, t6 = t0 + 6 * 3600000L;
		// The plain and the bzip2 file must decode to the same records, so every assertion runs
		// once for each.
		for (String name : new String[] { "test.grb", "test.grb.bz2" }) {
			GribFile f = new GribFile(path(name));
			assertEquals(8, f.getRecordCount());
			assertArrayEquals(new String[] { "ugrd", "vgrd", "prmsl", "apcp", "htsgw" }, f.getTypeNames());
			GribRecord u6 = f.getRecord(4), p = f.getRecord(6), rain = f.getRecord(7), waves = f.getRecord(8);
			assertEquals(t0, f.getRecord(1).getTime().getTimeInMillis());
			assertEquals(t6, u6.getTime().getTimeInMillis());
			assertEquals(t6, rain.getTime().getTimeInMillis());
			// The rain record's valid time is the end of its 6-hour accumulation, which is t6, not
			// t0.
			assertEquals(6.0, rain.getPDS().getAccumulationHours(), 0);
			assertEquals(7, p.getPDS().getCenterId());
			assertEquals(2, p.getPDS().getTableVersion());
			assertEquals(4, u6.getGDS().getGridNX());
			assertEquals(3, u6.getGDS().getGridNY());
			assertEquals(1.0, u6.getGDS().getGridDY(), 1e-9);
			for (int i = 0; i < 12; i++) {
				// Record 4 holds 1 to 12 and record 2 holds 0 to -11. Pressure runs 100001, 100101
				// and onward. The wave bitmap leaves out points 1 and 6, and every other point is
				// i / 4.
				assertEquals(i + 1, u6.getValues()[i], 1e-3);
				assertEquals(-i, f.getRecord(2).getValues()[i], 1e-3);
				assertEquals(100001 + 100 * i, p.getValues()[i], 1e-2);
				assertEquals(i == 1 || i == 6 ? GribRecord.MISSING : i / 4f, waves.getValues()[i], 1e-3);
			}
			// rows run north to south, the waves' south to north; lon, lat interleaved
			assertArrayEquals(new double[] { -5, 50, -4, 50 }, java.util.Arrays.copyOf(u6.getGridCoords(), 4), 1e-9);
			assertArrayEquals(new double[] { -3, 48, -2, 48 }, java.util.Arrays.copyOfRange(u6.getGridCoords(), 20, 24), 1e-9);
			assertArrayEquals(new double[] { -2, 50 }, java.util.Arrays.copyOfRange(waves.getGridCoords(), 22, 24), 1e-9);
		}
	}

	@Test(expected = NotSupportedException.class)
	public void refusesGrib2() throws Exception {
		new GribFile(path("test2.grb"));
	}

	@Test(expected = NoValidGribException.class)
	public void refusesOtherFiles() throws Exception {
		// The file has no "GRIB" marker anywhere, so no record is found.
		File f = File.createTempFile("notgrib", ".grb");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("<html>no GRIB here</html>");
		w.close();
		new GribFile(f.getPath());
	}
}
