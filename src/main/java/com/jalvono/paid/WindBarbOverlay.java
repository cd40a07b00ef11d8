/*
 * Draws a wind barb at each kept grid node. values is null, so this class replaces draw entirely.
 * Each node's speed is converted to knots and counted in fives; the fives become 50-knot pennants,
 * then full barbs and a final half barb, placed inward from the outer end of the shaft.
 */
package com.jalvono.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;

import org.osmdroid.views.MapView;

/**
 * A wind barb at the grid nodes, thinned to keep them apart: the shaft points to where the wind
 * comes from (angles in radians clockwise from north), and the speed (m/s) is rounded to 5 kt:
 * a pennant for 50 kt, a full barb for 10 and a half barb for 5; calm is a circle. Coloured by
 * ConvertUnits.getWindColor; 1000 kt or more is no data.
 */
public class WindBarbOverlay extends GridOverlay {

	private final double[]	windAngles, windSpeeds;

	/**
	 * ny, mapWidth and mapHeight are not kept.
	 */
	public WindBarbOverlay(Context ctx, int nx, int ny, int mapWidth, int mapHeight, double[] windAngles, double[] windSpeeds, double[] coords, int n) {
		super(ctx, nx, coords, n, null);
		this.windAngles = windAngles;
		this.windSpeeds = windSpeeds;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return;
		// The shaft is 24 dp, a barb 9 dp, and barbs are 4 dp apart.
		float length = 24 * density, barb = 9 * density, gap = 4 * density;
		int step = thinning(mapView, 36);
		for (int i = 0; i < Math.min(n, Math.min(windAngles.length, windSpeeds.length)); i++) {
			// Converts m/s to knots: 10 m/s is about 19.44 kt.
			double knots = windSpeeds[i] * 3600 / 1852;
			// The negated test also skips NaN.
			if (!(knots < 1000) || !shown(i, step)) continue;
			Point p = node(mapView, i);
			// getWindColor receives the speed in m/s truncated to an int, not knots.
			paint.setColor(ConvertUnits.getWindColor((int) windSpeeds[i]));
			paint.setStyle(Style.STROKE);
			// 19.44 / 5 rounds to 4 fives, that is 20 kt, which draws two full barbs.
			int fives = (int) Math.round(knots / 5);
			// Below 2.5 kt the count rounds to 0, and a circle is drawn instead of a shaft.
			if (fives == 0) {
				canvas.drawCircle(p.x, p.y, gap, paint);
				continue;
			}
			// (sx, sy) toward where the wind comes from; barbs on its clockwise side (-sy, sx)
			float sx = (float) Math.sin(windAngles[i]), sy = (float) -Math.cos(windAngles[i]);
			// (ex, ey) is the outer end of the shaft; d is how far back from it the next mark
			// goes.
			float ex = p.x + sx * length, ey = p.y + sy * length, d = 0;
			canvas.drawLine(p.x, p.y, ex, ey, paint);
			paint.setStyle(Style.FILL_AND_STROKE);
			// Each pennant uses 10 fives and a triangle 1.5 gaps long along the shaft, so 65 kt
			// gives one pennant, one full barb and one half barb.
			for (; fives >= 10; fives -= 10, d += 1.5f * gap) {
				Path pennant = new Path();
				pennant.moveTo(ex - sx * d, ey - sy * d);
				pennant.lineTo(ex - sx * d - sy * barb, ey - sy * d + sx * barb);
				pennant.lineTo(ex - sx * (d + 1.5f * gap), ey - sy * (d + 1.5f * gap));
				pennant.close();
				canvas.drawPath(pennant, paint);
			}
			// A full barb uses two fives; a single five left over draws a half-length barb.
			for (; fives >= 1; fives -= 2, d += gap) {
				float size = fives >= 2 ? barb : barb / 2;
				// A half barb that would sit at the very end of the shaft is moved one gap inward.
				if (fives == 1 && d == 0) d = gap;
				// Direction (sx - sy, sy + sx) is the shaft direction plus its clockwise
				// perpendicular, a 45° slant. Its length is √2, so the 0.7 factor makes the barb
				// roughly size long.
				canvas.drawLine(ex - sx * d, ey - sy * d, ex - sx * d + (sx - sy) * size * 0.7f, ey - sy * d + (sy + sx) * size * 0.7f, paint);
			}
		}
	}
}
