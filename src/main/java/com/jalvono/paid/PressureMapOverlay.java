/*
 * Draws isobars from mean sea level pressure in Pa. The segments are computed once in the
 * constructor, then stroked as one path and labelled in hPa on every draw.
 */
package com.jalvono.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

import org.osmdroid.views.MapView;

/** Isobars every 4 hPa from the mean sea level pressure (Pa), labelled in hPa. */
public class PressureMapOverlay extends GridOverlay {

	private final List<double[]>	isobars;

	public PressureMapOverlay(Context ctx, int nx, int ny, float[] pressures, double[] coords, int n) {
		super(ctx, nx, coords, n, pressures);
		// An interval of 400 Pa is 4 hPa.
		isobars = contours(400);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return;
		// Each segment becomes its own moveTo/lineTo subpath, because contour segments are not
		// joined.
		Path path = new Path();
		for (double[] s : isobars) {
			// The shared point is read into the path before the second toPixels overwrites it.
			Point p = toPixels(mapView, s[1], s[2], point);
			path.moveTo(p.x, p.y);
			p = toPixels(mapView, s[3], s[4], point);
			path.lineTo(p.x, p.y);
		}
		paint.setStyle(Style.STROKE);
		canvas.drawPath(path, paint);
		// Divisor 100 turns Pa into hPa labels: 101200 becomes 1012.
		drawLabels(canvas, mapView, isobars, 100);
	}
}
