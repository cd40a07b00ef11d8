/*
 * Draws 500 hPa height contours. The constructor computes the segments once and wraps each in a
 * TrackOverlayRenderer built with this overlay. On each draw the shared path is rewound, every
 * renderer is asked to draw, the path is stroked, and the levels are labelled.
 */
package com.jalvono.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.views.MapView;

import unnamed.TrackOverlayRenderer;

/**
 * Contours of the 500 hPa geopotential height every 60 gpm, labelled in gpm. Each contour segment
 * has a TrackOverlayRenderer, which projects it once and adds it to the shared path on each draw.
 */
public class HGT500MapOverlay extends GridOverlay {

	private final List<double[]>				segments;
	private final List<TrackOverlayRenderer>	renderers	= new ArrayList<TrackOverlayRenderer>();
	private final Path							path		= new Path();
	private final Point							startPoint	= new Point(), linePoint = new Point();

	public HGT500MapOverlay(Context ctx, int nx, int ny, float[] heights, double[] coords, int n) {
		super(ctx, nx, coords, n, heights);
		paint.setColor(Color.rgb(160, 70, 0));
		// Contours every 60 gpm, computed once from the heights given at construction.
		segments = contours(60);
		for (double[] s : segments) {
			TrackOverlayRenderer renderer = new TrackOverlayRenderer(this);
			renderer.setPoints(Arrays.asList(geoPoint(s[1], s[2]), geoPoint(s[3], s[4])), 1.0);
			renderers.add(renderer);
		}
	}

	/**
	 * These getters return the overlay's own path and points, not copies, so whatever is added to
	 * the path during the renderers' draw calls is stroked by this draw.
	 */
	public static Path getPath(HGT500MapOverlay overlay) {
		return overlay.path;
	}

	public static Point getStartPoint(HGT500MapOverlay overlay) {
		return overlay.startPoint;
	}

	public static Point getLinePoint(HGT500MapOverlay overlay) {
		return overlay.linePoint;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return;
		// Rewinding clears last frame's segments, so the path does not grow with every redraw.
		path.rewind();
		for (TrackOverlayRenderer renderer : renderers)
			renderer.draw(canvas, mapView, shadow, mapView.getProjection());
		// drawLabels leaves the paint on FILL, so the stroke style has to be set again on every
		// draw.
		paint.setStyle(Style.STROKE);
		canvas.drawPath(path, paint);
		// A divisor of 1 writes the level in gpm, for example 5520.
		drawLabels(canvas, mapView, segments, 1);
	}
}
