/*
 * Draws a track of GeoPoints into an overlay's path. setPoints stores each point's microdegree
 * latitude and longitude as a Point and clears the projected flag. The first draw then converts
 * those points in place to projected pixels, once. Every draw turns them into screen pixels, moves
 * the path to the first point, adds a line to each point and closes the path. Fewer than two
 * points draw nothing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Point;

import com.jalvono.paid.HGT500MapOverlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

public class TrackOverlayRenderer {
	
	final HGT500MapOverlay overlay;
	
	public double scale;
	int[][] coords;
	ArrayList points;
	boolean projected;
	
	public TrackOverlayRenderer(HGT500MapOverlay ol)
	{
		overlay = ol;
		scale = 0.0D;
		coords = new int[0][2];
		points = new ArrayList();
		projected = false;
	}
	
	public void setPoints(List geoPoints, double scale)
	{
		this.coords = new int[geoPoints.size()][2];
		this.points = new ArrayList(geoPoints.size());
		
		Iterator i = geoPoints.iterator();
		int j = 0;
		
		while (i.hasNext()) {
			GeoPoint p = (GeoPoint)i.next();
			this.coords[j][0] = p.getLatitudeE6();
			this.coords[j][1] = p.getLongitudeE6();
			this.points.add(new Point(p.getLatitudeE6(),p.getLongitudeE6()));
			j++;
		}
		this.projected = false;
		this.scale = scale;
	}
	
	public void draw (Canvas canvas, MapView mapView, boolean shadow,
			Projection projection)
	{
				int l = this.points.size();
				if (l >= 2) {
					int i;
					// Projection happens once per point set, because the points are overwritten in
					// place and a second pass would project values that are already projected.
					if (!this.projected) {
						for (i = 0; i < l; ++i) {
							Point point = (Point) this.points.get(i);
							projection.toProjectedPixels(point.x, point.y, point);
						}
						this.projected = true;
					}
				
					Point point = projection.toPixelsFromProjected((Point) this.points
							.get(0), HGT500MapOverlay.getStartPoint(overlay));
					HGT500MapOverlay.getPath(overlay).moveTo(point.x, point.y);
					for (i = 0; i < l; ++i) {
							Point point1 = (Point) this.points.get(i);
							Point pixels = mapView.getProjection().toPixelsFromProjected(point1, HGT500MapOverlay.getLinePoint(overlay));
							HGT500MapOverlay.getPath(overlay).lineTo(pixels.x, pixels.y);
							point.x = pixels.x;
							point.y = pixels.y;
					}
					HGT500MapOverlay.getPath(overlay).close();
				}
	}
		}
