/*
 * Base class for the GRIB map layers. The constructor stores the grid, clamps n to the coordinate
 * pairs actually present and takes the half cell size from the spacing of the first nodes. The
 * default draw fills a rectangle around each node whose color is not 0; subclasses either override
 * color or replace draw. Pressure and height layers use contours and then drawLabels, while arrow
 * and barb layers use thinning, shown, node and drawArrow. The paint and point fields are shared
 * mutable state, so each draw sets the paint style it needs and reads a projected point before
 * projecting the next one.
 */
package com.jalvono.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * What the GRIB map layers share: n grid nodes in rows of nx, their interleaved lon/lat
 * coordinates (longitudes may run past 180) and one value per node. It projects nodes and cells,
 * thins symbols so they do not overlap, and finds contour lines. By default it fills each node's
 * cell with color(value); a color of 0 leaves the cell empty.
 */
abstract class GridOverlay extends Overlay {

	/** Points missing from the GRIB bitmap decode to a large positive number. */
	static final float	MISSING	= 1e20f;

	/**
	 * nx is the number of nodes in one row; n is the number of usable nodes after clamping.
	 */
	final int			nx, n;
	final double[]		coords;
	final float[]		values;
	final float			density;
	final Paint			paint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused by node and drawLabels, so every projection overwrites the previous one.
	 */
	final Point			point	= new Point();
	private final double	halfLon, halfLat;

	GridOverlay(Context ctx, int nx, double[] coords, int n, float[] values) {
		super(ctx);
		this.nx = nx;
		this.coords = coords;
		// Clamped so that coords[2 * i + 1] stays in range: n = 100 with 150 coordinates gives 75,
		// and null coords give 0, so every loop draws nothing.
		this.n = coords == null ? 0 : Math.min(n, coords.length / 2);
		this.values = values;
		density = ctx.getResources().getDisplayMetrics().density;
		boolean satelliteView = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("satellite_view", false);
		paint.setColor(satelliteView ? Color.WHITE : Color.rgb(26, 26, 26));
		paint.setStrokeWidth(1.5f * density);
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// Half the longitude step between nodes 0 and 1, for example 350.0 and 350.5 give 0.25.
		// This assumes a regular grid and is 0 when there is only one column.
		halfLon = nx > 1 && this.n > 1 ? Math.abs(coords[2] - coords[0]) / 2 : 0;
		// Half the latitude step between node 0 and node nx, the first node of the second row. The
		// abs makes it the same for rows running north or south.
		halfLat = nx > 0 && this.n > nx ? Math.abs(coords[2 * nx + 1] - coords[1]) / 2 : 0;
	}

	/**
	 * Returning 0 makes draw skip every cell, so the base layer paints nothing unless a subclass
	 * overrides this.
	 */
	int color(float value) {
		return 0;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Layers built with null values draw nothing here, so they must override draw.
		if (shadow || values == null) return;
		Point a = new Point(), b = new Point();
		paint.setStyle(Style.FILL);
		// Bounded by both n and the length of values, so a short values array cannot overflow.
		for (int i = 0; i < Math.min(n, values.length); i++) {
			int color = color(values[i]);
			if (color == 0) continue;
			double lon = coords[2 * i], lat = coords[2 * i + 1];
			// a is the north-west corner and b the south-east corner of the cell, which spans the
			// node plus or minus half a step.
			toPixels(mapView, lat + halfLat, lon - halfLon, a);
			toPixels(mapView, lat - halfLat, lon + halfLon, b);
			paint.setColor(color);
			canvas.drawRect(a.x, a.y, b.x, b.y, paint);
		}
	}

	/**
	 * Replaces only the alpha byte: 0xff3366cc with alpha 150 (0x96) becomes 0x963366cc.
	 */
	static int translucent(int color, int alpha) {
		return (color & 0xffffff) | (alpha << 24);
	}

	/** osmdroid clips longitudes above 180, so they are taken 360 lower. */
	static GeoPoint geoPoint(double lat, double lon) {
		// For example 359.5 becomes -0.5.
		return new GeoPoint(lat, lon > 180 ? lon - 360 : lon);
	}

	static Point toPixels(MapView mapView, double lat, double lon, Point out) {
		return mapView.getProjection().toPixels(geoPoint(lat, lon), out);
	}

	/**
	 * Returns the shared point, which the next node or toPixels call on it overwrites.
	 */
	Point node(MapView mapView, int i) {
		return toPixels(mapView, coords[2 * i + 1], coords[2 * i], point);
	}

	/** Every how many rows and columns a symbol is drawn, so that symbols stay minDp apart. */
	int thinning(MapView mapView, float minDp) {
		// With fewer than two columns there is no horizontal spacing to measure, so every node is
		// drawn.
		if (nx < 2 || n < 2) return 1;
		int x0 = node(mapView, 0).x;
		// The pixel gap between the first two nodes, at least 1 to avoid dividing by zero. With
		// minDp 30, density 2 (60 px) and a 25 px gap, ceil(2.4) gives 3, so every third row and
		// column is kept.
		int spacing = Math.max(1, Math.abs(node(mapView, 1).x - x0));
		return Math.max(1, (int) Math.ceil(minDp * density / spacing));
	}

	boolean shown(int i, int step) {
		// A node is kept when both its column and its row are multiples of step: with nx = 10 and
		// step 3, i = 33 (row 3, column 3) is shown and i = 34 is not.
		return step == 1 || (i % nx % step == 0 && i / nx % step == 0);
	}

	/** An arrow centred on p toward the bearing (radians clockwise from north). */
	void drawArrow(Canvas canvas, Point p, double bearing, float length) {
		// Screen y grows downward, so bearing 0 gives dx = 0 and dy = -length/2, pointing up. The
		// shaft runs from p - d to p + d, so it is centred on p.
		float dx = (float) Math.sin(bearing) * length / 2, dy = (float) -Math.cos(bearing) * length / 2;
		float tx = p.x + dx, ty = p.y + dy;
		canvas.drawLine(p.x - dx, p.y - dy, tx, ty, paint);
		// The two head strokes go back 0.6 of the half-length from the tip and sideways 0.35 along
		// the perpendicular (-dy, dx), one on each side.
		canvas.drawLine(tx, ty, tx - 0.6f * dx - 0.35f * dy, ty - 0.6f * dy + 0.35f * dx, paint);
		canvas.drawLine(tx, ty, tx - 0.6f * dx + 0.35f * dy, ty - 0.6f * dy - 0.35f * dx, paint);
	}

	/**
	 * Segments {level, lat1, lon1, lat2, lon2} where the values cross a multiple of interval,
	 * found cell by cell with linear interpolation along the cell edges. A cell with a missing
	 * corner has none; a cell crossed on all four edges gets two segments.
	 */
	List<double[]> contours(double interval) {
		List<double[]> segments = new ArrayList<double[]>();
		int count = Math.min(n, values.length);
		// Each cell needs its lower-right corner i + nx + 1 below count, and nx > 1 is needed for
		// any cell to exist.
		for (int i = 0; nx > 1 && i + nx + 1 < count; i++) {
			// A node in the last column has no node to its right and so starts no cell.
			if (i % nx == nx - 1) continue;
			// The corners are listed in order around the cell, so corners e and e + 1 always form
			// an edge.
			int[] corners = { i, i + 1, i + nx + 1, i + nx };
			double low = Math.min(Math.min(values[i], values[i + 1]), Math.min(values[i + nx], values[i + nx + 1]));
			double high = Math.max(Math.max(values[i], values[i + 1]), Math.max(values[i + nx], values[i + nx + 1]));
			// MISSING is so large that any missing corner pushes high to it; the negated test also
			// skips NaN values.
			if (!(high < MISSING)) continue;
			// Starts at the first multiple of interval at or above low: values from 101150 to
			// 101650 with interval 400 give levels 101200 and 101600.
			for (double level = Math.ceil(low / interval) * interval; level <= high; level += interval) {
				double[] segment = new double[5];
				segment[0] = level;
				int k = 1;
				for (int e = 0; e < 4; e++) {
					int p = corners[e], q = corners[(e + 1) % 4];
					// An edge is crossed only when its ends lie on opposite sides of the level,
					// and a value equal to the level counts as not below. Because the ends then
					// differ, the division below is never by zero.
					if ((values[p] < level) == (values[q] < level)) continue;
					// The fraction of the way from p to q: p = 101000, q = 101400 and level 101200
					// give t = 0.5.
					double t = (level - values[p]) / (values[q] - values[p]);
					// Latitude comes before longitude, matching {level, lat1, lon1, lat2, lon2}.
					segment[k++] = coords[2 * p + 1] + t * (coords[2 * q + 1] - coords[2 * p + 1]);
					segment[k++] = coords[2 * p] + t * (coords[2 * q] - coords[2 * p]);
					// A segment is complete after two crossings. It is copied because the array is
					// reused, and with four crossings edges 0 and 1 pair up, then edges 2 and 3.
					if (k == 5) {
						segments.add(Arrays.copyOf(segment, 5));
						k = 1;
					}
				}
			}
		}
		return segments;
	}

	/** Writes level / divisor on the contour segments, at most one label of a level per 150 dp. */
	void drawLabels(Canvas canvas, MapView mapView, List<double[]> segments, double divisor) {
		// Holds {level, x, y} for every label drawn in this call.
		List<double[]> placed = new ArrayList<double[]>();
		paint.setStyle(Style.FILL);
		for (double[] s : segments) {
			// Projects the segment's lat/lon midpoint into the shared point.
			Point p = toPixels(mapView, (s[1] + s[3]) / 2, (s[2] + s[4]) / 2, point);
			boolean free = true;
			// A spot is taken only by an earlier label of the same level within 150 dp, so labels
			// of different levels can still overlap.
			for (double[] l : placed)
				free &= l[0] != s[0] || Math.hypot(l[1] - p.x, l[2] - p.y) > 150 * density;
			if (!free) continue;
			placed.add(new double[] { s[0], p.x, p.y });
			// For example, level 101200 with divisor 100 is written as "1012".
			canvas.drawText(String.valueOf(Math.round(s[0] / divisor)), p.x, p.y, paint);
		}
	}
}
