/*
 * Draws each overlay into an offscreen 400 x 400 bitmap over a MapView of the same size, then
 * counts non-transparent pixels inside geographic boxes to check that data cells are painted and
 * no-data cells are not. setUp fills the shared coordinate grid and fixes the map's size, zoom and
 * centre. draw leaves its result in the bitmap field, so ink only means something right after a
 * draw of the overlay under test. text instead records the strings an overlay writes, for the
 * values panel.
 */
package com.jalvono.paid;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each GRIB layer drawn on a 400 x 400 map at zoom 5 over a 5 x 5 grid, 2° apart (lat 49 to 41,
 * lon 0 to 8), whose two western columns hold each layer's no-data value.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapOverlaysTest {

	static final int	NX		= 5, N = 25;
	/**
	 * Interleaved longitude, latitude pairs, point i at 2i and 2i+1, rows running north to south:
	 * point 7 is column 2, row 1, so lon 4, lat 47.
	 */
	final double[]		coords	= new double[2 * N];
	MapView				mapView;
	Bitmap				bitmap;

	@Before
	public void setUp() {
		for (int i = 0; i < N; i++) {
			coords[2 * i] = 2 * (i % NX);
			coords[2 * i + 1] = 49 - 2 * (i / NX);
		}
		mapView = new MapView(RuntimeEnvironment.getApplication());
		// Measure and layout give the view the same 400 pixel size as the bitmap draw uses; the
		// centre 45, 4 is the grid's middle point, row 2 and column 2.
		mapView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		mapView.layout(0, 0, 400, 400);
		mapView.getController().setZoom(5);
		mapView.getController().setCenter(new GeoPoint(45.0, 4.0));
	}

	/**
	 * Columns 0 and 1 get the missing value, every other column base plus perColumn times its
	 * index: field(0, 3, 0) gives 0 at lon 0 and 2 and 3 at lon 4, 6 and 8.
	 */
	float[] field(float missing, float base, float perColumn) {
		float[] values = new float[N];
		for (int i = 0; i < N; i++)
			values[i] = i % NX < 2 ? missing : base + perColumn * (i % NX);
		return values;
	}

	/** Draws the overlay alone on a transparent bitmap with the map centre in the middle. */
	void draw(Overlay overlay) {
		// A new transparent bitmap for every call, so ink left by the previous overlay never
		// counts for the next one.
		bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// toPixels gives projected pixel coordinates; shifting the canvas by 200 minus the centre
		// puts the map centre at pixel 200, 200, and ink applies the same shift when it reads
		// back.
		Point c = mapView.getProjection().toPixels(mapView.getMapCenter(), null);
		canvas.translate(200 - c.x, 200 - c.y);
		overlay.draw(canvas, mapView, false);
	}

	/** Pixels drawn between the two corners. */
	int ink(double north, double west, double south, double east) {
		Point c = mapView.getProjection().toPixels(mapView.getMapCenter(), null);
		Point a = mapView.getProjection().toPixels(new GeoPoint(north, west), null), b = mapView.getProjection().toPixels(new GeoPoint(south, east), null);
		int count = 0;
		// The north-west corner must come first, as the loops run from a up to b; a pixel counts
		// when its alpha, the top 8 bits of the ARGB value, is non-zero, and every pixel read must
		// lie inside the bitmap.
		for (int x = a.x; x <= b.x; x++)
			for (int y = a.y; y <= b.y; y++)
				if ((bitmap.getPixel(x + 200 - c.x, y + 200 - c.y) >>> 24) != 0) count++;
		return count;
	}

	/** The lines of text the overlay draws. */
	static String text(Overlay overlay, MapView mapView) {
		StringBuilder text = new StringBuilder();
		// Only the drawText(String, float, float, Paint) overload is caught, one line per call;
		// everything else the overlay draws lands on a throwaway bitmap.
		overlay.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String line, float x, float y, Paint paint) {
				text.append(line).append('\n');
			}
		}, mapView, false);
		return text.toString();
	}

	void assertDrawsOnlyWhereDataIs(Overlay overlay) {
		draw(overlay);
		String name = overlay.getClass().getSimpleName();
		// The data box, lat 43 to 47 and lon 5 to 7, lies between data points; the empty box runs
		// from west of the grid to lon 2.5, a quarter of the way from the last missing column
		// toward the first data column at lon 4.
		assertTrue(name + " draws its data", ink(47, 5, 43, 7) > 0);
		assertEquals(name + " draws no missing values", 0, ink(50, -1, 40, 2.5));
	}

	@Test
	public void layersDrawTheirDataAndSkipMissingValues() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		// Each layer gets its own no-data value: 0 for the first four, 100 for wave height, 1000
		// for the second wave array and the first current array, and this large value for
		// pressure, height, the second current array and wind speed.
		float huge = 9.999e20f;
		assertDrawsOnlyWhereDataIs(new RainMapOverlay(ctx, NX, NX, field(0, 3, 0), coords, N));
		assertDrawsOnlyWhereDataIs(new CloudCoverMapOverlay(ctx, NX, NX, field(0, 80, 0), coords, N));
		assertDrawsOnlyWhereDataIs(new AirTemperatureMapOverlay(ctx, NX, NX, field(0, 290, 0), coords, N));
		assertDrawsOnlyWhereDataIs(new CAPEMapOverlay(ctx, NX, NX, field(0, 600, 0), coords, N));
		assertDrawsOnlyWhereDataIs(new WaveHeightMapOverlay(ctx, NX, NX, field(100, 2, 0), coords, N));
		// isobar at 1008 hPa between the third and fourth columns; 500 hPa contour 5520 gpm on the fourth
		assertDrawsOnlyWhereDataIs(new PressureMapOverlay(ctx, NX, NX, field(huge, 100000, 300), coords, N));
		assertDrawsOnlyWhereDataIs(new HGT500MapOverlay(ctx, NX, NX, field(huge, 5400, 40), coords, N));
		assertDrawsOnlyWhereDataIs(new WaveArrowOverlay(ctx, NX, NX, field(100, 2, 0), field(1000, 270, 0), coords, N));
		assertDrawsOnlyWhereDataIs(new CurrentArrowOverlay(ctx, NX, NX, field(1000, 0.5f, 0), field(huge, 0.2f, 0), coords, N));
		double[] angles = new double[N], speeds = new double[N];
		for (int i = 0; i < N; i++) {
			angles[i] = 2 * Math.PI;
			speeds[i] = i % NX < 2 ? huge : 15;
		}
		assertDrawsOnlyWhereDataIs(new WindBarbOverlay(ctx, NX, NX, 400, 400, angles, speeds, coords, N));
	}

	@Test
	public void centreTargetAndValuesPanel() {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		MapCenterTargetOverlay target = new MapCenterTargetOverlay(ctx);
		// The target is drawn at the map centre, so a small box around 45, 4 has ink until
		// disableDrawing.
		draw(target);
		assertTrue(ink(45.2, 3.8, 44.8, 4.2) > 0);
		target.disableDrawing();
		draw(target);
		assertEquals(0, ink(45.2, 3.8, 44.8, 4.2));

		// with a show and a hide button given, inside the grid the first is hidden
		ImageButton show = new ImageButton(ctx), hide = new ImageButton(ctx);
		// The pressure and temperature fields use their data value as the missing value too, so
		// every grid point holds data.
		double[] angles = new double[N], speeds = new double[N];
		java.util.Arrays.fill(speeds, 10);
		float[] pressures = field(101000, 101000, 0), temperatures = field(290, 290, 0);
		DisplayMapCenterValues values = new DisplayMapCenterValues(ctx, NX, NX, 0, 0, 0, 0, angles, speeds, pressures, null, null, temperatures, null, null, null, null, null, null, null, coords, null, null, N, 0, 1, "", "2024-01-01", "/grib/test.grb", show, hide);
		draw(values);
		assertTrue(ink(45.2, 3.8, 44.8, 4.2) > 0);
		assertEquals(View.GONE, show.getVisibility());
		assertEquals(View.VISIBLE, hide.getVisibility());
		// Lon 20 lies east of the grid's last column at lon 8, so the buttons swap.
		mapView.getController().setCenter(new GeoPoint(45.0, 20.0));
		draw(values);
		assertEquals(View.VISIBLE, show.getVisibility());
		assertEquals(View.GONE, hide.getVisibility());
	}

	@Test
	public void waveDirectionsEitherSideOfNorthBlendAsAngles() {
		float[] directions = new float[N];
		for (int i = 0; i < N; i++)
			directions[i] = i % NX % 2 == 0 ? 350 : 10;
		DisplayMapCenterValues values = new DisplayMapCenterValues(RuntimeEnvironment.getApplication(), 0, 0, NX, NX, 0, 0, null, null, null, null, null, null, null, null, field(100, 2, 0), directions, null, null, null, null, coords, null, N, 0, 1, "", "2024-01-01", "/grib/test.grb", null, null);
		// a quarter of the way from 350 (lon 4) to 10 (lon 6)
		mapView.getController().setCenter(new GeoPoint(46.0, 4.5));
		// Lat 46 lies between two rows holding the same values, so only longitude counts: blending
		// as angles gives 350 + 0.25 × 20 = 355, where a plain weighted mean of the numbers would
		// give 350 − 0.25 × 340 = 265.
		assertTrue(text(values, mapView).contains("2.0m/ 355°/ "));
	}
}
