/*
 * Draws an osmdroid map overlay that marks the map center with a target and shows a panel of
 * forecast values interpolated at that center from up to three gridded data sets. It can also show
 * a bottom box with the title and file name, and a nautical-mile scale bar. The constructor reads
 * the display preferences once, builds every paint and copies the grid coordinates. On each
 * non-shadow pass, draw recomputes the center, finds the grid cell around it in each grid and
 * blends that cell's four corner values: grid 1 feeds temperature, wind, pressure, humidity, rain,
 * CAPE and height, grid 2 feeds waves and grid 3 feeds currents. Per-frame text, widths, line
 * counts and one reusable path are held in fields that draw rewrites on every call.
 */
package com.jalvono.paid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import org.apache.log4j.Logger;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

@SuppressLint("SimpleDateFormat")
public class DisplayMapCenterValues extends Overlay {

	/**
	 * Log4j logger, written to only from the array-index catch at the end of draw, next to the
	 * Android log call.
	 */
	private Logger		log				= Logger.getLogger(DisplayMapCenterValues.class);

	private Context		context;
	/**
	 * Raw pixels, not scaled by density; both the value panel and the scale bar are inset from the
	 * view's left edge by this amount.
	 */
	private int			margin			= 10;
	/**
	 * Raw-pixel left offset of the title and file-name box from the view's left edge.
	 */
	private int			bottomInfoOffsetX = 45;
	/**
	 * These heights are in dp and are multiplied by density in draw; the result is how far below
	 * the view's top edge the first panel baseline sits.
	 */
	private int			panelHeightMode1 = 66;
	private int			panelHeightMode2 = 66;
	/**
	 * Replaced with a pixel value in draw before it is read, so this starting value never reaches
	 * the screen.
	 */
	private int			panelHeight		= panelHeightMode1;
	/**
	 * Both are recomputed on each draw; panelY then moves down one text line per line drawn, so
	 * after the loop it lies below the last line.
	 */
	private int			panelX			= 0;
	private int			panelY			= 0;
	/**
	 * A value of 1 selects panelHeightMode1 in draw; any other value selects panelHeightMode2.
	 */
	private int			displayMode		= 1;
	/**
	 * Per-frame scratch: lineCount starts at 2 for the latitude and longitude lines, rises by one
	 * for each value line added, and sets the height of the panel background.
	 */
	private int			lineCount;
	private String		lineText;
	private String		textBlock;
	/**
	 * Widest measured panel line in pixels, using the large value paint; this sets the width of
	 * the panel background.
	 */
	private float		maxTextWidth;
	private String		title			= "";
	/**
	 * Kept by reference; the cell search in draw reads latitudes from these arrays and longitudes
	 * from the trackNPath copies.
	 */
	private double[]	trackCoords1;
	private double[]	trackCoords2;
	private double[]	trackCoords3;
	/**
	 * draw only converts the projection and does nothing else unless this is greater than 2.
	 */
	private int			pointCount;
	/**
	 * Columns and rows of each grid; a count of zero is treated as an absent grid, and draw skips
	 * every value line that depends on it.
	 */
	private int			track1Columns;
	private int			track1Rows;
	private int			track3Columns;
	private int			track3Rows;
	private int			track2Columns;
	private int			track2Rows;
	private String		filePath;
	/**
	 * Optional; when showButton is non-null, draw shows one button and hides the other depending
	 * on whether the map center is inside the grid bounds.
	 */
	private ImageButton	showButton;
	private ImageButton	hideButton;

	// User preference settings
	private SharedPreferences	prefs;
	/**
	 * Read once in the constructor; central values and bottom info default to on, the scale bar
	 * and satellite colours default to off.
	 */
	private boolean				showCentralValues;
	private boolean				showMapScale;
	private boolean				showBottomInfo;
	private boolean				satelliteView;
	/**
	 * "dd" and "dms" choose decimal or degree-minute-second panel coordinates; any other value,
	 * including the default "ddm", keeps degrees and decimal minutes.
	 */
	private String				coordinateUnit;
	/**
	 * Display density multiplier; it converts every dp size in this class (text sizes, crosshair
	 * radius, panel height) to pixels.
	 */
	private float				density;
	private String				fontSize;
	/**
	 * Pixel text sizes derived from the font preference: 14 and 17 dp by default, 10 and 12 for
	 * tiny, 18 and 21 for big.
	 */
	private int					smallTextSize, largeTextSize;

	/**
	 * The bounds test in draw also needs this flag to be true before it computes any value lines.
	 */
	private boolean	enabled		= true;
	/**
	 * Configured once in the constructor; draw only changes scaleTextPaint's stroke width while it
	 * draws the scale bar.
	 */
	private Paint	crosshairPaint, infoTextPaint, valueTextPaint, scaleTextPaint, backgroundPaint, borderPaint;
	/**
	 * One path is rewound and rebuilt for each of the three boxes, so each box must be drawn to
	 * the canvas before the path is rebuilt for the next one.
	 */
	private Path	backgroundPath;
	private Point	centerPixel;
	private int		centerX, centerY;
	/**
	 * centerLongitude may be shifted by 360 in draw, but it is reloaded from the map center at the
	 * start of every draw, so the shift never accumulates.
	 */
	private float	crosshairRadius, centerLongitude, centerLatitude;
	private Projection	projection;
	/**
	 * Copies made in the constructor; the cell search and the longitude fractions read longitudes
	 * from these copies.
	 */
	private double	track1Path[], track2Path[], track3Path[];
	private GeoPoint	mapCenter, topLeftPoint, bottomRightPoint;
	private double[]	windSpeeds, windAngles;
	/**
	 * Each value array is indexed by point number, that is, by coordinate index / 2, in the layout
	 * of the grid it belongs to.
	 */
	private float[]		pressures, rainRates, humidities, temperatures, capeValues, heights, waveHeights, waveDirections, wavePeriods, currentU, currentV;
	/**
	 * Updated each time the value panel is drawn; the figures are logged only when logTiming is
	 * true.
	 */
	private long		lastDrawTime	= 0;
	private int			drawCount		= 0;
	private long		firstDrawTime	= 0;
	private boolean		logTiming		= false;

	/**
	 * Each trackCoords array holds interleaved longitude/latitude pairs, so a grid of columns x
	 * rows points needs columns * rows * 2 entries. Even index i is a longitude, i + 1 is its
	 * latitude, and i / 2 is that point's index in the value arrays; a 3 x 2 grid has 12
	 * coordinates and 6 values per field. The value arrays are kept by reference, and any of them
	 * may be null, which hides its line. Preferences are
	 * read only here, so a changed setting applies to a new instance.
	 */
	public DisplayMapCenterValues(Context ctx, int track1Columns, int track1Rows, int track2Columns, int track2Rows, int track3Columns, int track3Rows, double[] windAngles, double[] windSpeeds, float[] pressures, float[] rainRates, float[] humidities, float[] temperatures,
			float[] capeValues, float[] heights, float[] waveHeights, float[] waveDirections, float[] wavePeriods, float[] currentU, float[] currentV, double[] trackCoords1, double[] trackCoords2, double[] trackCoords3, int pointCount, int wavePointCount, int displayMode, String time, String title,
			String filePath, ImageButton showButton, ImageButton hideButton) {
		super(ctx);
		this.context = ctx;
		this.trackCoords1 = trackCoords1;
		this.trackCoords2 = trackCoords2;
		this.trackCoords3 = trackCoords3;
		this.windSpeeds = windSpeeds;
		this.windAngles = windAngles;
		this.pressures = pressures;
		this.rainRates = rainRates;
		this.humidities = humidities;
		this.temperatures = temperatures;
		this.capeValues = capeValues;
		this.heights = heights;
		this.waveHeights = waveHeights;
		this.waveDirections = waveDirections;
		this.wavePeriods = wavePeriods;
		this.currentU = currentU;
		this.currentV = currentV;
		this.pointCount = pointCount;
		this.track1Columns = track1Columns;
		this.track1Rows = track1Rows;
		this.track2Columns = track2Columns;
		this.track2Rows = track2Rows;
		this.track3Columns = track3Columns;
		this.track3Rows = track3Rows;
		this.displayMode = displayMode;
		this.title = title;
		this.filePath = filePath;
		this.showButton = showButton;
		this.hideButton = hideButton;

		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Each preference is read with a default, so a missing key falls back to the value given
		// here.
		showCentralValues = prefs.getBoolean("display_central_values", true);
		showMapScale = prefs.getBoolean("map_scale", false);
		showBottomInfo = prefs.getBoolean("display_bottom_info", true);
		satelliteView = prefs.getBoolean("satellite_view", false);
		coordinateUnit = prefs.getString("unit_coordinates", "ddm");
		density = ctx.getResources().getDisplayMetrics().density;
		// Preference values are compared with resource strings. A value that matches neither tiny
		// nor big keeps the 14/17 dp default: at density 2 that gives 28 and 34 px.
		fontSize = prefs.getString("font_size", ctx.getResources().getString(R.string.font_size_small_value));
		smallTextSize = (int) (14 * density);
		largeTextSize = (int) (17 * density);
		if (fontSize.equals(ctx.getResources().getString(R.string.font_size_tiny_value))) {
			// if tiny
			smallTextSize = (int) (10 * density);
			largeTextSize = (int) (12 * density);
		} else if (fontSize.equals(ctx.getResources().getString(R.string.font_size_big_value))) {
			// if big
			smallTextSize = (int) (18 * density);
			largeTextSize = (int) (21 * density);
		}
		crosshairPaint = new Paint();
		crosshairPaint.getStyle();
		crosshairPaint.setStyle(Style.STROKE);
		crosshairPaint.setStrokeWidth(2);
		crosshairPaint.setAntiAlias(true);
		// On satellite imagery, strokes and text are white; otherwise they are near-black. The
		// background paint below uses the opposite colour, so text stays readable on its box.
		if (satelliteView) {
			crosshairPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			crosshairPaint.setColor(Color.rgb(26, 26, 26));
		}

		infoTextPaint = new Paint();
		infoTextPaint.getStyle();
		infoTextPaint.setStyle(Style.FILL);
		infoTextPaint.setStrokeWidth(1);
		infoTextPaint.setAntiAlias(true);
		infoTextPaint.setTextSize(smallTextSize);
		if (satelliteView) {
			infoTextPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			infoTextPaint.setColor(Color.rgb(0, 0, 0));
		}

		scaleTextPaint = new Paint();
		scaleTextPaint.getStyle();
		scaleTextPaint.setStyle(Style.FILL);
		scaleTextPaint.setStrokeWidth(2);
		scaleTextPaint.setAntiAlias(true);
		scaleTextPaint.setTextSize(smallTextSize);
		if (satelliteView) {
			scaleTextPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			scaleTextPaint.setColor(Color.rgb(0, 0, 0));
		}

		valueTextPaint = new Paint();
		valueTextPaint.getStyle();
		valueTextPaint.setStyle(Style.FILL);
		valueTextPaint.setStrokeWidth(2);
		valueTextPaint.setAntiAlias(true);
		valueTextPaint.setTextSize(largeTextSize);
		if (satelliteView) {
			valueTextPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			valueTextPaint.setColor(Color.rgb(26, 26, 26));
		}

		backgroundPaint = new Paint();
		backgroundPaint.getStyle();
		backgroundPaint.setStyle(Style.FILL_AND_STROKE);
		backgroundPaint.setStrokeWidth(2);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStrokeJoin(Join.ROUND);
		backgroundPaint.setStrokeCap(Cap.ROUND);
		// setColor replaces the whole ARGB value, alpha included, so this alpha of 20 is
		// discarded; the setAlpha(200) after the colour gives the final fill at about 78 %
		// opacity.
		backgroundPaint.setAlpha(20);
		// A corner radius of 8 rounds the box corners; the border paint uses the same effect, so
		// the outline follows the fill.
		backgroundPaint.setPathEffect(new CornerPathEffect(8));		
		if (satelliteView == false) {
			backgroundPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			backgroundPaint.setColor(Color.rgb(0, 0, 0));
		}
		backgroundPaint.setAlpha(200);

		borderPaint = new Paint();
		borderPaint.getStyle();
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(1);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeJoin(Join.ROUND);
		borderPaint.setStrokeCap(Cap.ROUND);
		borderPaint.setPathEffect(new CornerPathEffect(8));
		if (satelliteView == true) {
			borderPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			borderPaint.setColor(Color.rgb(0, 0, 0));
		}

		// Shared by the info box, the scale box and the value panel; each is rebuilt from a rewind
		// in draw.
		backgroundPath = new Path();

		// Copy the grid coordinates of each track
		if ((track1Columns * track1Rows) > 0) {
			// The copy needs trackCoords1 to hold at least columns * rows * 2 entries; a shorter
			// array throws here, outside the catch in draw. A 3 x 2 grid copies indices 0 to 11.
			track1Path = new double[track1Columns * 2 * track1Rows];
			for (int i = 0; i <= track1Columns * 2 * track1Rows - 1; i++) {
				track1Path[i] = trackCoords1[i];
			}
		}
		if ((this.track2Columns * track2Rows) > 0) {
			// Same copy for grid 2; its length rule is also columns * rows * 2.
			track2Path = new double[this.track2Columns * 2 * track2Rows];
			for (int i = 0; i <= this.track2Columns * 2 * track2Rows - 1; i++) {
				track2Path[i] = this.trackCoords2[i];
			}
		}
		if ((this.track3Columns > 0) && (this.track3Rows > 0)) {
			// Grid 3 is copied only when both its column and row counts are positive.
			track3Path = new double[this.track3Columns * 2 * this.track3Rows];
			for (int i = 0; i <= this.track3Columns * 2 * this.track3Rows - 1; i++) {
				track3Path[i] = this.trackCoords3[i];
			}
		}

	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// All drawing happens on the non-shadow pass; the shadow pass returns without drawing.
		if (!shadow) {
			// Cached for this frame; the scale bar code fetches the projection again from mapView.
			projection = mapView.getProjection();

			// With 2 or fewer points, nothing is drawn.
			if (pointCount > 2) {


				try {
					// 10 dp; this radius also sets the tick heights of the scale bar.
					crosshairRadius = 10 * density;
					mapCenter = (GeoPoint) mapView.getMapCenter();

					// E6 microdegrees are divided into float degrees: 48500000 becomes 48.5.
					centerLatitude = mapCenter.getLatitudeE6() / 1E6f;
					centerLongitude = mapCenter.getLongitudeE6() / 1E6f;

					// The center is placed in the projection's pixel space, and subtracting half
					// the view size gives the left and top edges of the view in that same space.
					centerPixel = projection.toPixels(mapCenter, null);
					centerX = centerPixel.x;
					centerY = centerPixel.y;

					int mapViewLeft = centerX - mapView.getWidth() / 2;
					int mapViewTop = centerY - mapView.getHeight() / 2;

					// The target is a ring of radius r, a dot of radius r/10, and four ticks that
					// run from r out to 2r on each side.
					if (showCentralValues) {
						// Draw target
						canvas.drawCircle(centerX, centerY, crosshairRadius, crosshairPaint);
						canvas.drawCircle(centerX, centerY, crosshairRadius / 10, crosshairPaint);
						canvas.drawLine(centerX - 2 * crosshairRadius, centerY, centerX - crosshairRadius, centerY, crosshairPaint); // left
						canvas.drawLine(centerX + 2 * crosshairRadius, centerY, centerX + crosshairRadius, centerY, crosshairPaint); // right
						canvas.drawLine(centerX, centerY - 2 * crosshairRadius, centerX, centerY - crosshairRadius, crosshairPaint); // top
						canvas.drawLine(centerX, centerY + 2 * crosshairRadius, centerX, centerY + crosshairRadius, crosshairPaint); // bottom
					}

					// Filename infobox

					int infoTextX = mapViewLeft;
					// The bottom edge of the view in the same pixel space; the info box and the
					// scale bar are placed upward from it.
					int infoTextY = centerY + mapView.getHeight() / 2;

					if (showBottomInfo) {

						int infoLineCount = 1;
						float infoTextWidth = 0;

						String bottomText = "";
						String infoText = context.getString(R.string.information) + title;
						// The first width is the title line measured against 0; the file-name line
						// then raises it if wider.
						infoTextWidth = Math.max(infoTextPaint.measureText(infoText), 0);

						bottomText = bottomText + infoText + "\n";

						// The regex removes everything up to the last slash, so "/data/run/a.grb"
						// is shown as "a.grb".
						infoText = context.getString(R.string.file) + filePath.replaceAll(".*/", "");
						infoTextWidth = Math.max(infoTextPaint.measureText(infoText), infoTextWidth);

						bottomText = bottomText + infoText + "\n";
						// With one line counted, the first baseline sits smallTextSize + 7 px
						// above the bottom edge and the second baseline 5 px above it. At 28 px
						// text, they land at bottom − 35 and bottom − 5.
						int bottomTextY = infoTextY - (smallTextSize + 2) * infoLineCount - 5;
						int bottomTextX = infoTextX + bottomInfoOffsetX;

						// Background sized for the two text lines
						backgroundPath.rewind();
						// The box runs from smallTextSize + 2 above the first baseline down to
						// bottomTextY + smallTextSize + 6, which is 1 px above the view's bottom
						// edge, and is 2 px wider than the wider line.
						backgroundPath.setFillType(Path.FillType.EVEN_ODD);
						backgroundPath.moveTo(bottomTextX - 1, bottomTextY - smallTextSize - 2);
						backgroundPath.lineTo(bottomTextX + infoTextWidth + 1, bottomTextY - smallTextSize - 2);
						backgroundPath.lineTo(bottomTextX + infoTextWidth + 1, bottomTextY - smallTextSize + (smallTextSize + 3) * 2);
						backgroundPath.lineTo(bottomTextX - 1, bottomTextY - smallTextSize + (smallTextSize + 3) * 2);
						backgroundPath.close();
						canvas.drawPath(backgroundPath, backgroundPaint);
						canvas.drawPath(backgroundPath, borderPaint);

						// Draw text

						String[] textLines = bottomText.split("\n");
						// split drops the trailing empty string left by the final "\n", so exactly
						// two lines are drawn.
						for (String line : textLines) {
							canvas.drawText(line, bottomTextX, bottomTextY, infoTextPaint); // draw the text
							bottomTextY += smallTextSize + 2;
						}

					}

					// Map Scale
					if (showMapScale) {

						// Map scale
						//
						// Calculate screen coords of map corners
						//
						topLeftPoint = (GeoPoint) mapView.getProjection().fromPixels(0, 0);
						// The latitude span between the top-left and bottom-right corners chooses
						// the bar length and whether the bar is drawn at all.
						bottomRightPoint = (GeoPoint) mapView.getProjection().fromPixels(mapView.getWidth() - 1, mapView.getHeight() - 1);

						float fixedScaleWidthDeg = 16.666666f;

						// The label is degrees × 60 NM. A span under 0.4167° gives 1/60° (1 NM),
						// under 4.1667° gives 10 NM, under 41.667° gives 100 NM, and otherwise
						// 16.666666° gives 1000 NM. For example, a 3° span gives a 10 NM bar.
						if (Math.abs(topLeftPoint.getLatitudeE6() - bottomRightPoint.getLatitudeE6()) / 1e6f < 0.41666666f)
							fixedScaleWidthDeg = 0.016666668f;
						else if (Math.abs(topLeftPoint.getLatitudeE6() - bottomRightPoint.getLatitudeE6()) / 1e6f < 4.1666665f)
							fixedScaleWidthDeg = 0.16666667f;
						else if (Math.abs(topLeftPoint.getLatitudeE6() - bottomRightPoint.getLatitudeE6()) / 1e6f < 41.666668f)
							fixedScaleWidthDeg = 1.6666666f;

						// A point that many degrees north of the center; its vertical pixel gap
						// from the center becomes the bar length, so the bar covers the labelled
						// NM at the center's latitude.
						float fixedlatitude = centerLatitude + fixedScaleWidthDeg;
						float fixedlongitude = centerLongitude;

						GeoPoint vlat = new GeoPoint(fixedlatitude, fixedlongitude);
						Point point2 = mapView.getProjection().toPixels(vlat, null);

						// When the visible span is 0.0833° or less, no bar or box is drawn.
						if (Math.abs(topLeftPoint.getLatitudeE6() - bottomRightPoint.getLatitudeE6()) / 1e6f > 0.083333336f) {
							
							String scaleText;

							// "%,.0f" rounds away float noise, so 0.16666667 × 60 is shown as
							// "10".
							scaleText = String.format("%,.0f", fixedScaleWidthDeg * 60) + " NM";
							float scaleStartX = infoTextX + margin;
							// The baseline sits three small lines plus 10 px above the bottom
							// edge, so the box bottom stays smallTextSize + 4 px above the top of
							// the info box.
							float scalelineStartY = infoTextY - (smallTextSize + 2) * 3 - 10;

							float textScaleWidth = scaleTextPaint.measureText(scaleText);
							// Box width is 5 + bar pixels + label width + 4: a 120 px bar with a
							// 60 px label gives 189 px.
							float barLength = 5 + Math.abs(centerY - point2.y) + textScaleWidth + 4;

							backgroundPath.rewind();
							backgroundPath.setFillType(Path.FillType.EVEN_ODD);
							backgroundPath.moveTo(scaleStartX - 1, scalelineStartY - smallTextSize - 2);
							backgroundPath.lineTo(scaleStartX + barLength + 1, scalelineStartY - smallTextSize - 2);
							backgroundPath.lineTo(scaleStartX + barLength + 1, scalelineStartY + 3);
							backgroundPath.lineTo(scaleStartX - 1, scalelineStartY + 3);
							backgroundPath.close();
							canvas.drawPath(backgroundPath, backgroundPaint);
							canvas.drawPath(backgroundPath, borderPaint);

							scaleTextPaint.setStrokeWidth(2);

							// The horizontal bar lies r/2 above the baseline; the end ticks run
							// from the baseline up to r, and the middle tick from r/4 to 0.75r.
							canvas.drawLine(2 + scaleStartX, scalelineStartY - crosshairRadius / 2, scaleStartX + 2 + Math.abs(centerY - point2.y), scalelineStartY - crosshairRadius / 2, scaleTextPaint);
							canvas.drawLine(2 + scaleStartX, scalelineStartY, scaleStartX + 2, scalelineStartY - crosshairRadius, scaleTextPaint); // left
							canvas.drawLine(2 + scaleStartX + Math.abs(centerY - point2.y), scalelineStartY, scaleStartX + 2 + Math.abs(centerY - point2.y), scalelineStartY - crosshairRadius, scaleTextPaint); // right
							canvas.drawLine(2 + scaleStartX + Math.abs(centerY - point2.y) / 2, scalelineStartY - crosshairRadius / 4, scaleStartX + 2 + Math.abs(centerY - point2.y) / 2, scalelineStartY - 0.75f * crosshairRadius, scaleTextPaint);
							scaleTextPaint.setStrokeWidth(1);
							// The label starts 5 px past the bar's right end, on the same baseline
							// as the ticks.
							canvas.drawText(scaleText, scaleStartX + 2 + Math.abs(centerY - point2.y) + 5, scalelineStartY, scaleTextPaint);

						}
					}

					if (showCentralValues) {

						// Converts the dp height to pixels for the chosen display mode.
						if (displayMode == 1)
							panelHeight = (int) (panelHeightMode1 * density);
						else
							panelHeight = (int) (panelHeightMode2 * density);

						panelX = mapViewLeft + margin;
						// The first panel baseline sits panelHeight px below the view's top edge.
						panelY = mapViewTop + panelHeight;

						// Central values panel
						lineCount = 2; // Position text
						// Reset each frame, so the panel shrinks when value lines disappear.
						maxTextWidth = 0;

						// The first pass always uses degrees and decimal minutes, and only its
						// widths outlast it.
						lineText = "Lat :  " + GeoMath.convertLatitudeDectoDegMin(centerLatitude);
						maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
						textBlock = lineText + "\n";
						lineText = "Lon: " + GeoMath.convertLongitudeDectoDegMin(centerLongitude);
						maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
						textBlock = textBlock + lineText + "\n";

						// The second pass uses the unit preference. textBlock is reassigned at the
						// next step, so only these two lines begin the block, while maxTextWidth
						// keeps the wider of both passes.
						lineText = "Lat :  " + GeoMath.convertLatitudeDectoDegMin(centerLatitude);
						if (coordinateUnit.equals("dd"))
							lineText = "Lat :  " + GeoMath.convertLatitudeDectoDec(centerLatitude);
						else if (coordinateUnit.equals("dms"))
							lineText = "Lat :  " + GeoMath.convertLatitudeDectoDegMinSec(centerLatitude);
						maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
						textBlock = lineText + "\n";
						lineText = "Lon: " + GeoMath.convertLongitudeDectoDegMin(centerLongitude);
						if (coordinateUnit.equals("dd"))
							lineText = "Lon :  " + GeoMath.convertLongitudeDectoDec(centerLongitude);
						else if (coordinateUnit.equals("dms"))
							lineText = "Lon :  " + GeoMath.convertLongitudeDectoDegMinSec(centerLongitude);
						maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
						textBlock = textBlock + lineText + "\n";

						// Cell indexes and fractions start at zero each frame, so a grid that is
						// not searched leaves them at zero.
						int track1Increment = 1;
						double track1minLat = 0, track1maxLat = 0, track1minLong = 0, track1maxLong = 0;

						int index1Rounded = 0, index2Rounded = 0, index3Rounded = 0, index4Rounded = 0;
						double a = 0;
						double b = 0;
						int track2Index1 = 0, track2Index2 = 0, track2Index3 = 0, track2Index4 = 0;
						double track2A = 0;
						double track2B = 0;
						int track3Index1 = 0, track3Index2 = 0, track3Index3 = 0, track3Index4 = 0;
						double track3A = 0;
						double track3B = 0;

						// Values from track 1
						if ((track1Columns * track1Rows) > 0) {
							// Bounds come from the first and last points: the first longitude is
							// the minimum, the last is the maximum, and the two latitudes are
							// ordered. An increment of 0 means latitudes fall through the array.
							// Grid 1 sets the bounds if present, else grid 2, else grid 3.
							double track1Latitude1 = trackCoords1[1];
							double track1Latitude2 = trackCoords1[track1Columns * 2 * track1Rows - 1];

							track1minLong = trackCoords1[0];
							track1maxLong = trackCoords1[track1Columns * 2 * track1Rows - 2];
							track1minLat = Math.min(track1Latitude1, track1Latitude2);
							track1maxLat = Math.max(track1Latitude1, track1Latitude2);

							if (track1Latitude1 > track1Latitude2) {
								track1Increment = 0;
							} else {
								track1Increment = 1;
							}
							// For a grid in 0–360 longitudes, a negative center is moved into that
							// range: −10 becomes 350.
							if (track1minLong >= 0 && track1maxLong >= 180) {
								if (centerLongitude < 0) centerLongitude += 360;
							}
						} else {
							if ((this.track2Columns * track2Rows) > 0) {
								double track2Latitude1 = this.trackCoords2[1];
								double track2Latitude2 = this.trackCoords2[this.track2Columns * 2 * track2Rows - 1];

								track1minLong = this.trackCoords2[0];
								track1maxLong = this.trackCoords2[this.track2Columns * 2 * track2Rows - 2];
								track1minLat = Math.min(track2Latitude1, track2Latitude2);
								track1maxLat = Math.max(track2Latitude1, track2Latitude2);

								if (track2Latitude1 > track2Latitude2) {
									track1Increment = 0;
								} else {
									track1Increment = 1;
								}
								if (track1minLong >= 0 && track1maxLong >= 180) {
									if (centerLongitude < 0) centerLongitude += 360;
								}
							} else {
								if ((track3Columns * track3Rows) > 0) {
									double track3Latitude1 = this.trackCoords3[1];
									double track3Latitude2 = this.trackCoords3[track3Columns * 2 * track3Rows - 1];

									track1minLong = this.trackCoords3[0];
									track1maxLong = this.trackCoords3[track3Columns * 2 * track3Rows - 2];
									track1minLat = Math.min(track3Latitude1, track3Latitude2);
									track1maxLat = Math.max(track3Latitude1, track3Latitude2);

									if (track3Latitude1 > track3Latitude2) {
										track1Increment = 0;
									} else {
										track1Increment = 1;
									}
									if (track1minLong >= 0 && track1maxLong >= 180) {		
										if (centerLongitude < 0) centerLongitude += 360;
									}
								}
							}
						}

						// The comparisons are strict, so a center exactly on an edge counts as
						// outside. Outside, no value lines are added and the show button becomes
						// visible.
						if ((centerLatitude > track1minLat) && (centerLatitude < track1maxLat) && (centerLongitude > track1minLong) && (centerLongitude < track1maxLong) && (enabled)) {
							// Values from track 1
							if ((track1Rows * track1Columns) > 0) {
								// Find nearest neighbour indexes
								if (track1Increment == 1) {
									double track1LongPointer = track1Path[0];
									double track1LatPointer = trackCoords1[1];
									// The scan steps two coordinates at a time until it reaches
									// the first point whose longitude and latitude are both at
									// least the center's, or the last point if none is.
									int i1 = -2;
									do {
										i1 = i1 + 2;
										track1LongPointer = track1Path[i1];
										track1LatPointer = trackCoords1[i1 + 1];
										if (i1 >= track1Rows * 2 * track1Columns - 2) break;
									} while ((track1LongPointer < centerLongitude) || (track1LatPointer < centerLatitude));
									// The found point is index4, the point before it is index3,
									// one row back is index2, and one row plus one point back is
									// index1, each clamped to the array. With 3 columns and i1 =
									// 8: 8, 6, 2 and 0.
									index1Rounded = Math.min((track1Columns * track1Rows * 2) - 1, Math.max(0, i1 - (track1Columns + 1) * 2));
									index2Rounded = Math.min((track1Columns * track1Rows * 2) - 1, Math.max(0, i1 - track1Columns * 2));
									index3Rounded = Math.min((track1Columns * track1Rows * 2) - 1, Math.max(0, i1 - 2));
									index4Rounded = Math.min((track1Columns * track1Rows * 2) - 1, Math.max(0, i1));

								} else {
									double track1LongPointer = track1Path[0];
									double track1LatPointer = trackCoords1[1];
									// For falling latitudes, the scan instead stops at the first
									// point with longitude at least the center's and latitude at
									// most the center's.
									int i1 = -2;
									do {
										i1 = i1 + 2;
										track1LongPointer = track1Path[i1];
										track1LatPointer = trackCoords1[i1 + 1];
										if (i1 >= track1Rows * 2 * track1Columns - 2) {
											break;
										}
									} while ((track1LongPointer < centerLongitude) || (track1LatPointer > centerLatitude));
									index1Rounded = Math.min((track1Columns * track1Rows * 2) - 1, Math.max(0, i1 - (track1Columns + 1) * 2));
									index2Rounded = Math.min((track1Columns * track1Rows * 2) - 1, Math.max(0, i1 - track1Columns * 2));
									index3Rounded = Math.min((track1Columns * track1Rows * 2) - 1, Math.max(0, i1 - 2));
									index4Rounded = Math.min((track1Columns * track1Rows * 2) - 1, Math.max(0, i1));
								}

								// Interpolation
								double x1 = track1Path[index1Rounded];
								// a is the center's fractional longitude between index1 and
								// index2, and b the same between index3 and index4: with x1 = 10,
								// x3 = 12 and center 10.5, a is 0.25.
								double x2 = track1Path[index3Rounded];
								double x3 = track1Path[index2Rounded];
								double x4 = track1Path[index4Rounded];
								a = (centerLongitude - x1) / (x3 - x1);
								b = (centerLongitude - x2) / (x4 - x2);

							}

							// Values from track 2
							if ((this.track2Columns > 0) && (track2Rows > 0)) {
								// Grids 2 and 3 work out their own latitude direction from their
								// own first and last points, independent of the grid used for
								// bounds.
								int track2Increment = (this.trackCoords2[1] > this.trackCoords2[this.track2Columns * 2 * track2Rows - 1]) ? 0 : 1;
								// Find nearest neighbour indexes
								if (track2Increment == 1) {
									double track2LongPointer = track2Path[0];
									double track2LatPointer = this.trackCoords2[1];
									int i2 = -2;
									do {
										i2 = i2 + 2;
										track2LongPointer = track2Path[i2];
										track2LatPointer = this.trackCoords2[i2 + 1];
										if (i2 >= track2Rows * 2 * this.track2Columns - 2) break;
									} while ((track2LongPointer < centerLongitude) || (track2LatPointer < centerLatitude));
									track2Index1 = Math.min((this.track2Columns * track2Rows * 2) - 1, Math.max(0, i2 - (this.track2Columns + 1) * 2));
									track2Index2 = Math.min((this.track2Columns * track2Rows * 2) - 1, Math.max(0, i2 - this.track2Columns * 2));
									track2Index3 = Math.min((this.track2Columns * track2Rows * 2) - 1, Math.max(0, i2 - 2));
									track2Index4 = Math.min((this.track2Columns * track2Rows * 2) - 1, Math.max(0, i2));

								} else {
									double track2LongPointer = track2Path[0];
									double track2LatPointer = this.trackCoords2[1];
									int i2 = -2;
									do {
										i2 = i2 + 2;
										track2LongPointer = track2Path[i2];
										track2LatPointer = this.trackCoords2[i2 + 1];
										if (i2 >= track2Rows * 2 * this.track2Columns - 2) {
											break;
										}
									} while ((track2LongPointer < centerLongitude) || (track2LatPointer > centerLatitude));
									track2Index1 = Math.min((this.track2Columns * track2Rows * 2) - 1, Math.max(0, i2 - (this.track2Columns + 1) * 2));
									track2Index2 = Math.min((this.track2Columns * track2Rows * 2) - 1, Math.max(0, i2 - this.track2Columns * 2));
									track2Index3 = Math.min((this.track2Columns * track2Rows * 2) - 1, Math.max(0, i2 - 2));
									track2Index4 = Math.min((this.track2Columns * track2Rows * 2) - 1, Math.max(0, i2));
								}

								// Interpolation
								double x1 = track2Path[track2Index1];
								double x2 = track2Path[track2Index3];
								double x3 = track2Path[track2Index2];
								double x4 = track2Path[track2Index4];
								track2A = (centerLongitude - x1) / (x3 - x1);
								track2B = (centerLongitude - x2) / (x4 - x2);

							}

							// Values from track 3
							if ((track3Columns > 0) && (track3Rows > 0)) {
								int track3Increment = (this.trackCoords3[1] > this.trackCoords3[track3Columns * 2 * track3Rows - 1]) ? 0 : 1;
								// Find nearest neighbour indexes
								if (track3Increment == 1) {
									double track3LongPointer = track3Path[0];
									double track3LatPointer = this.trackCoords3[1];
									int i3 = -2;
									do {
										i3 = i3 + 2;
										track3LongPointer = track3Path[i3];
										track3LatPointer = this.trackCoords3[i3 + 1];
										if (i3 >= track3Rows * 2 * track3Columns - 2) break;
									} while ((track3LongPointer < centerLongitude) || (track3LatPointer < centerLatitude));
									track3Index1 = Math.min((track3Columns * track3Rows * 2) - 1, Math.max(0, i3 - (track3Columns + 1) * 2));
									track3Index2 = Math.min((track3Columns * track3Rows * 2) - 1, Math.max(0, i3 - track3Columns * 2));
									track3Index3 = Math.min((track3Columns * track3Rows * 2) - 1, Math.max(0, i3 - 2));
									track3Index4 = Math.min((track3Columns * track3Rows * 2) - 1, Math.max(0, i3));

								} else {
									double track3LongPointer = track3Path[0];
									double track3LatPointer = this.trackCoords3[1];
									int i3 = -2;
									do {
										i3 = i3 + 2;
										track3LongPointer = track3Path[i3];
										track3LatPointer = this.trackCoords3[i3 + 1];
										if (i3 >= track3Rows * 2 * track3Columns - 2) {
											break;
										}
									} while ((track3LongPointer < centerLongitude) || (track3LatPointer > centerLatitude));
									track3Index1 = Math.min((track3Columns * track3Rows * 2) - 1, Math.max(0, i3 - (track3Columns + 1) * 2));
									track3Index2 = Math.min((track3Columns * track3Rows * 2) - 1, Math.max(0, i3 - track3Columns * 2));
									track3Index3 = Math.min((track3Columns * track3Rows * 2) - 1, Math.max(0, i3 - 2));
									track3Index4 = Math.min((track3Columns * track3Rows * 2) - 1, Math.max(0, i3));
								}

								// Interpolation
								double x1 = track3Path[track3Index1];
								double x2 = track3Path[track3Index3];
								double x3 = track3Path[track3Index2];
								double x4 = track3Path[track3Index4];
								track3A = (centerLongitude - x1) / (x3 - x1);
								track3B = (centerLongitude - x2) / (x4 - x2);

							}

							// Values from track 1
							if ((track1Columns * track1Rows) > 0) {

								// Calculate temperature
								if (temperatures != null) {
									// Kelvin values are converted to Celsius before blending.
									double T1 = temperatures[index1Rounded / 2] - 273.15;
									double T2 = temperatures[index3Rounded / 2] - 273.15;
									double T3 = temperatures[index2Rounded / 2] - 273.15;
									double T4 = temperatures[index4Rounded / 2] - 273.15;

									// Blend index1→index2 by a and index3→index4 by b, then blend
									// the two by the latitude fraction from index1's to index3's
									// latitude. With corners 10, 20, 30, 40, a = b = 0.5 and
									// fraction 0.25: 15 and 35, then 20.
									double temperature = (T1 + (T3 - T1) * a + (T2 + (T4 - T2) * b - (T1 + (T3 - T1) * a)) * (centerLatitude - trackCoords1[index1Rounded + 1]) / (trackCoords1[index3Rounded + 1] - trackCoords1[index1Rounded + 1]));

									String unitTemp = prefs.getString("unit_tmp", context.getString(R.string.unit_standard_tmp));
									if (unitTemp.equals("Fahrenheit")) temperature = temperature * 1.8 + 32;
									// The range test is applied after any Fahrenheit conversion, so its upper
									// bound, 100 °C, is 212 in °F.
									if (temperature > -271 && temperature < (unitTemp.equals("Fahrenheit") ? 212 : 100))  {
										if (unitTemp.equals("Fahrenheit")) lineText = String.format("Tmp: %3d", (int) Math.round(temperature)) + " °F"; // in Degree Fahrenheit
										else
											lineText = String.format("Tmp: %3d", (int) Math.round(temperature)) + " °C"; // in Degree Celsius
										maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
										textBlock = textBlock + lineText + "\n";
										lineCount = lineCount + 1;
									}
								}

								// Calculate wind

								if (windSpeeds != null && windAngles != null) {
									// Wind is blended as components (speed × sin and speed × cos
									// of the angle, which Math.sin reads as radians), so
									// directions near north do not average through south.
									double x1 = windSpeeds[index1Rounded / 2] * Math.sin(windAngles[index1Rounded / 2]);
									double x2 = windSpeeds[index3Rounded / 2] * Math.sin(windAngles[index3Rounded / 2]);
									double x3 = windSpeeds[index2Rounded / 2] * Math.sin(windAngles[index2Rounded / 2]);
									double x4 = windSpeeds[index4Rounded / 2] * Math.sin(windAngles[index4Rounded / 2]);
									double windxComposante = (x1 + (x3 - x1) * a + (x2 + (x4 - x2) * b - (x1 + (x3 - x1) * a)) * (centerLatitude - trackCoords1[index1Rounded + 1])
											/ (trackCoords1[index3Rounded + 1] - trackCoords1[index1Rounded + 1]));

									x1 = windSpeeds[index1Rounded / 2] * Math.cos(windAngles[index1Rounded / 2]);
									x2 = windSpeeds[index3Rounded / 2] * Math.cos(windAngles[index3Rounded / 2]);
									x3 = windSpeeds[index2Rounded / 2] * Math.cos(windAngles[index2Rounded / 2]);
									x4 = windSpeeds[index4Rounded / 2] * Math.cos(windAngles[index4Rounded / 2]);
									double windyComposante = (x1 + (x3 - x1) * a + (x2 + (x4 - x2) * b - (x1 + (x3 - x1) * a)) * (centerLatitude - trackCoords1[index1Rounded + 1])
											/ (trackCoords1[index3Rounded + 1] - trackCoords1[index1Rounded + 1]));
									int windSpeed;
									int winddir = 0;
									// Multiplying by 3600 / 1852 converts metres per second to
									// knots, truncated: 10 m/s becomes 19 kt.
									windSpeed = (int) (Math.sqrt((windxComposante) * (windxComposante) + (windyComposante) * (windyComposante)) * 3600 / 1852);

									// The direction is atan(x/y) moved to its quadrant: x = 1, y =
									// −1 gives −45 + 180 = 135. When both components are 0, 0/0 is
									// NaN, which casts to 0. With x < 0 and y = 0, no branch
									// matches and the direction stays 0.
									if (windxComposante >= 0 && windyComposante >= 0)
										winddir = (int) (Math.atan(windxComposante / windyComposante) * 180 / Math.PI);
									else {
										if (windxComposante >= 0 && windyComposante < 0)
											winddir = (int) (Math.atan(windxComposante / windyComposante) * 180 / Math.PI + 180);
										else {
											if (windxComposante <= 0 && windyComposante < 0)
												winddir = (int) (Math.atan(windxComposante / windyComposante) * 180 / Math.PI + 180);
											else if (windxComposante <= 0 && windyComposante > 0) winddir = (int) (Math.atan(windxComposante / windyComposante) * 180 / Math.PI + 360);
										}
									}

									// The line is skipped when speed and direction are both 0, or
									// when the speed is 1000 kt or more.
									if ((!(winddir == 0 && windSpeed == 0)) && windSpeed < 1000) {

										String unitWindSpeed = prefs.getString("unit_windspeed", context.getString(R.string.unit_standard_windspeed));
										String unitWindDirection = prefs.getString("unit_winddirection", context.getString(R.string.unit_standard_winddirection));
										// strunit is computed while windSpeed still holds knots;
										// directionunit is computed after windSpeed has been
										// replaced by the converted value.
										String strunit = ConvertUnits.ConvertWindSpeedUnit(windSpeed, winddir, unitWindSpeed);
										windSpeed = ConvertUnits.ConvertWindSpeed(windSpeed, unitWindSpeed);
										String directionunit = ConvertUnits.ConvertWindDirection(windSpeed, winddir, unitWindDirection);

										// The line format depends on whether the direction
										// preference equals the mixed or the angle resource
										// string.
										if (unitWindDirection.equals(context.getString(R.string.unit_mixed_display))) {
											lineText = context.getString(R.string.wind) + String.format("%3d", windSpeed) + strunit + " " + directionunit;
										} else if (unitWindDirection.equals(context.getString(R.string.unit_angle_display))) {
											lineText = context.getString(R.string.wind) + String.format("%3d", windSpeed) + strunit + String.format("%3d", winddir) + "°";
										}

										maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
										textBlock = textBlock + lineText + "\n";
										lineCount = lineCount + 1;
									}
								}

								// Calculate pressure

								if (pressures != null) {
									// Dividing by 100 before blending gives hPa: 101325 becomes
									// 1013.25, which rounds to 1013. Only positive results are
									// shown.
									double x1 = pressures[index1Rounded / 2] / 100;
									double x2 = pressures[index3Rounded / 2] / 100;
									double x3 = pressures[index2Rounded / 2] / 100;
									double x4 = pressures[index4Rounded / 2] / 100;
									int press = (int) Math.round((x1 + (x3 - x1) * a + (x2 + (x4 - x2) * b - (x1 + (x3 - x1) * a)) * (centerLatitude - trackCoords1[index1Rounded + 1])
											/ (trackCoords1[index3Rounded + 1] - trackCoords1[index1Rounded + 1])));

									if (press > 0) {
										lineText = String.format(context.getString(R.string.pressure) + "%4d", press) + " hPa";
										maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
										textBlock = textBlock + lineText + "\n";
										lineCount = lineCount + 1;
									}
								}

								// Calculate Relative humidity

								if (humidities != null) {
									double x1 = humidities[index1Rounded / 2];
									double x2 = humidities[index3Rounded / 2];
									double x3 = humidities[index2Rounded / 2];
									double x4 = humidities[index4Rounded / 2];
									double humidity = (x1 + (x3 - x1) * a + (x2 + (x4 - x2) * b - (x1 + (x3 - x1) * a)) * (centerLatitude - trackCoords1[index1Rounded + 1]) / (trackCoords1[index3Rounded + 1] - trackCoords1[index1Rounded + 1]));

									// Shown only when positive, rounded to a whole percent.
									if (humidity > 0) {
										lineText = context.getString(R.string.humidity) + String.format("%.0f", humidity) + "%";
										maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
										textBlock = textBlock + lineText + "\n";
										lineCount = lineCount + 1;
									}
								}

								// Calculate Precipitations

								if (rainRates != null) {
									double x1 = rainRates[index1Rounded / 2];
									double x2 = rainRates[index3Rounded / 2];
									double x3 = rainRates[index2Rounded / 2];
									double x4 = rainRates[index4Rounded / 2];
									int rainRateInMillimeterPerHour = (int) Math.round(x1 + (x3 - x1) * a + (x2 + (x4 - x2) * b - (x1 + (x3 - x1) * a)) * (centerLatitude - trackCoords1[index1Rounded + 1])
											/ (trackCoords1[index3Rounded + 1] - trackCoords1[index1Rounded + 1]));

									// The rate is rounded to whole mm/h first, so anything under
									// 0.5 mm/h rounds to 0 and the line is not shown.
									if (rainRateInMillimeterPerHour > 0) {
										lineText = context.getString(R.string.precipitation) + String.format("%2d", rainRateInMillimeterPerHour) + " " + "mm/h";
										maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
										textBlock = textBlock + lineText + "\n";
										lineCount = lineCount + 1;
									}
								}

								// Calculate CAPE

								if (capeValues != null) {
									double x1 = capeValues[index1Rounded / 2];
									double x2 = capeValues[index3Rounded / 2];
									double x3 = capeValues[index2Rounded / 2];
									double x4 = capeValues[index4Rounded / 2];
									double capeValue = (x1 + (x3 - x1) * a + (x2 + (x4 - x2) * b - (x1 + (x3 - x1) * a)) * (centerLatitude - trackCoords1[index1Rounded + 1]) / (trackCoords1[index3Rounded + 1] - trackCoords1[index1Rounded + 1]));

									// Shown only when positive, with no decimals.
									if (capeValue > 0) {
										lineText = context.getString(R.string.CAPE) + String.format("%.0f", capeValue) + "j/Kg";
										maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
										textBlock = textBlock + lineText + "\n";
										lineCount = lineCount + 1;
									}
								}

								// Calculate height

								if (heights != null) {
									double x1 = heights[index1Rounded / 2];
									double x2 = heights[index3Rounded / 2];
									double x3 = heights[index2Rounded / 2];
									double x4 = heights[index4Rounded / 2];
									double heightMeters = (x1 + (x3 - x1) * a + (x2 + (x4 - x2) * b - (x1 + (x3 - x1) * a)) * (centerLatitude - trackCoords1[index1Rounded + 1]) / (trackCoords1[index3Rounded + 1] - trackCoords1[index1Rounded + 1]));

									// Shown only when positive, in whole metres.
									if (heightMeters > 0) {
										lineText = context.getString(R.string.height) + String.format("%.0f", heightMeters) + "m";
										maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
										textBlock = textBlock + lineText + "\n";
										lineCount = lineCount + 1;
									}
								}

							}

							// Calculate wave height

							double height = 0;
							// Wave values use grid 2's corner indexes and fractions. If any corner
							// is 100 or more, height stays 0 and no wave line is shown.
							if (waveHeights != null) {
								if ((this.track2Columns > 0) && (track2Rows > 0)) {
									double a1 = waveHeights[track2Index1 / 2];
									double a2 = waveHeights[track2Index2 / 2];
									double a3 = waveHeights[track2Index3 / 2];
									double a4 = waveHeights[track2Index4 / 2];
									double waveSeaswell = (a1 + (a2 - a1) * track2A);
									double waveLong = (a3 + (a4 - a3) * track2B);
									// Same blend as grid 1: across by track2A and track2B, then by
									// the latitude fraction between grid 2's index1 and index3.
									if (a1 < 100 && a3 < 100 && a2 < 100 && a4 < 100) height = (waveSeaswell + (waveLong - waveSeaswell) * (centerLatitude - this.trackCoords2[track2Index1 + 1])
											/ (this.trackCoords2[track2Index3 + 1] - this.trackCoords2[track2Index1 + 1]));
								}
							}

							// Calculate wave direction
							double waveDirection = 0;
							// A direction of 0 also marks "no direction" in the line choice below,
							// so a blended 0° is shown without a direction.
							if (this.waveDirections != null) {
								if ((this.track2Columns > 0) && (track2Rows > 0)) {
									double dir1 = this.waveDirections[track2Index1 / 2];
									double dir2 = this.waveDirections[track2Index2 / 2];
									double dir3 = this.waveDirections[track2Index3 / 2];
									double dir4 = this.waveDirections[track2Index4 / 2];
									// Angles are blended over their shorter difference (IEEEremainder gives
									// -180..180), so 350 and 10 meet at 0, not 180; the result is put back in 0..360.
									double directionSeaswell = (dir1 + Math.IEEEremainder(dir2 - dir1, 360) * track2A);
									double directionLong = (dir3 + Math.IEEEremainder(dir4 - dir3, 360) * track2B);
									if (dir1 < 1000 && dir3 < 1000 && dir2 < 1000 && dir4 < 1000) waveDirection = (directionSeaswell + Math.IEEEremainder(directionLong - directionSeaswell, 360) * (centerLatitude - this.trackCoords2[track2Index1 + 1])
											/ (this.trackCoords2[track2Index3 + 1] - this.trackCoords2[track2Index1 + 1]) + 360) % 360;
								}
							}

							// Calculate wave period
							double period = 0;
							if (this.wavePeriods != null) {
								if ((this.track2Columns > 0) && (track2Rows > 0)) {
									double period1 = this.wavePeriods[track2Index1 / 2];
									double period2 = this.wavePeriods[track2Index2 / 2];
									double period3 = this.wavePeriods[track2Index3 / 2];
									double period4 = this.wavePeriods[track2Index4 / 2];
									double periodSeaswell = (period1 + (period2 - period1) * track2A);
									double periodLong = (period3 + (period4 - period3) * track2B);
									// If any period corner is 100 or more, the period stays 0 and
									// is left out of the wave line.
									if (period1 < 100 && period3 < 100 && period2 < 100 && period4 < 100) period = (periodSeaswell + (periodLong - periodSeaswell) * (centerLatitude - this.trackCoords2[track2Index1 + 1])
											/ (this.trackCoords2[track2Index3 + 1] - this.trackCoords2[track2Index1 + 1]));
								}
							}

							if ((this.track2Columns > 0) && (track2Rows > 0)) {
								// A height is required; direction and period are each added when
								// positive. For example, 1.5 m, 270° and 8 s gives "1.5m/ 270°/
								// 8s".
								if (height > 0 && waveDirection == 0 && period == 0) lineText = context.getString(R.string.waveHeight) + String.format("%.1f", height) + "m";
								else if (height > 0 && waveDirection > 0 && period > 0)
									lineText = context.getString(R.string.waves) + String.format("%.1f", height) + "m/ " + String.format("%.0f", waveDirection) + "°/ " + String.format("%.0f", period) + "s";
								else if (height > 0 && waveDirection > 0 && period == 0)
									lineText = context.getString(R.string.waves) + String.format("%.1f", height) + "m/ " + String.format("%.0f", waveDirection) + "°/ ";
								else if (height > 0 && waveDirection == 0 && period > 0) lineText = context.getString(R.string.waves) + String.format("%.1f", height) + "m/ " + String.format("%.0f", period) + "s";

								if (height > 0) {
									maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
									textBlock = textBlock + lineText + "\n";
									lineCount = lineCount + 1;
								}
							}
							// Values from track 3 (currents)

							if (this.currentU != null && this.currentV != null && track3Columns * track3Rows > 0) {
								// Currents use grid 3's corner indexes and fractions, so this
								// block needs grid 3 to have been searched above.
								double x1 = this.currentU[track3Index1 / 2];
								double x2 = this.currentU[track3Index2 / 2];
								double x3 = this.currentU[track3Index3 / 2];
								double x4 = this.currentU[track3Index4 / 2];

								// convert no data sign to 0
								if (Math.abs(x1 - 1000f) < 0.01) x1 = 0;
								if (Math.abs(x2 - 1000f) < 0.01) x2 = 0;
								if (Math.abs(x3 - 1000f) < 0.01) x3 = 0;
								if (Math.abs(x4 - 1000f) < 0.01) x4 = 0;

								// Same blend as the other grids, using track3A, track3B and the
								// latitude fraction between grid 3's index1 and index3.
								double xuComposante = (x1 + (x2 - x1) * track3A + (x3 + (x4 - x3) * track3B - (x1 + (x2 - x1) * track3A)) * (centerLatitude - this.trackCoords3[track3Index1 + 1])
										/ (this.trackCoords3[track3Index3 + 1] - this.trackCoords3[track3Index1 + 1]));
								x1 = this.currentV[track3Index1 / 2];
								x2 = this.currentV[track3Index2 / 2];
								x3 = this.currentV[track3Index3 / 2];
								x4 = this.currentV[track3Index4 / 2];

								// convert no data sign to 0
								if (Math.abs(x1 - 1000f) < 0.01) x1 = 0;
								if (Math.abs(x2 - 1000f) < 0.01) x2 = 0;
								if (Math.abs(x3 - 1000f) < 0.01) x3 = 0;
								if (Math.abs(x4 - 1000f) < 0.01) x4 = 0;

								double yvComposante = (x1 + (x2 - x1) * track3A + (x3 + (x4 - x3) * track3B - (x1 + (x2 - x1) * track3A)) * (centerLatitude - this.trackCoords3[track3Index1 + 1])
										/ (this.trackCoords3[track3Index3 + 1] - this.trackCoords3[track3Index1 + 1]));

								// The speed is compared and scaled in the input units: ×
								// 1.94384449 converts m/s to knots, so 1 m/s is shown as 1.9 kt.
								double currentSpeed = Math.sqrt(xuComposante * xuComposante + yvComposante * yvComposante);

								int currentDirection = 0;
								// Uses the same quadrant scheme as the wind direction, including 0
								// when both components are 0.
								if (xuComposante >= 0 && yvComposante >= 0) currentDirection = (int) (Math.atan(xuComposante / yvComposante) * 180 / Math.PI);
								else if (xuComposante >= 0 && yvComposante < 0) currentDirection = (int) (Math.atan(xuComposante / yvComposante) * 180 / Math.PI + 180);
								else if (xuComposante <= 0 && yvComposante < 0) currentDirection = (int) (Math.atan(xuComposante / yvComposante) * 180 / Math.PI + 180);
								else if (xuComposante <= 0 && yvComposante > 0) currentDirection = (int) (Math.atan(xuComposante / yvComposante) * 180 / Math.PI + 360);

								// Speeds of 0.01 or less, for example when every corner held the
								// no-data value, add no line.
								if (currentSpeed > 0.01) {
									lineText = context.getString(R.string.current) + String.format("%,.1f", currentSpeed * 1.94384449) + "kt" + " " + String.format("%,.0f", (double) currentDirection) + "°";

									maxTextWidth = Math.max(valueTextPaint.measureText(lineText), maxTextWidth);
									textBlock = textBlock + lineText + "\n";
									lineCount = lineCount + 1;
								}
							}
							// Inside the bounds the show button is hidden and the hide button
							// shown; the branch below does the reverse.
							if (showButton != null) {
								this.showButton.setVisibility(View.GONE);
								this.hideButton.setVisibility(View.VISIBLE);
							}

						} else {
							if (showButton != null) {
								this.showButton.setVisibility(View.VISIBLE);
								this.hideButton.setVisibility(View.GONE);
							}
						}

						// The panel box starts largeTextSize + 2 above the first baseline, grows
						// largeTextSize + 3 per counted line, and is maxTextWidth + 2 wide.
						backgroundPath.rewind();
						backgroundPath.setFillType(Path.FillType.EVEN_ODD);
						backgroundPath.moveTo(panelX - 1, panelY - largeTextSize - 2);
						backgroundPath.lineTo(panelX + maxTextWidth + 1, panelY - largeTextSize - 2);
						backgroundPath.lineTo(panelX + maxTextWidth + 1, panelY - largeTextSize + lineCount * (largeTextSize + 3));
						backgroundPath.lineTo(panelX - 1, panelY - largeTextSize + lineCount * (largeTextSize + 3));
						backgroundPath.close();
						canvas.drawPath(backgroundPath, backgroundPaint);
						canvas.drawPath(backgroundPath, borderPaint);

						// Draw text

						String[] textLines = textBlock.split("\n");
						// Each line is drawn at panelX, and lines are spaced largeTextSize + 2
						// apart.
						for (String line : textLines) {
							canvas.drawText(line, panelX, panelY, valueTextPaint); // draw the text
							panelY += largeTextSize + 2;
						}

						// Records the time since the previous panel draw and since the first one;
						// this happens only on frames where the panel is drawn.
						long timeFromlastDraw = System.currentTimeMillis() - lastDrawTime;
						lastDrawTime = System.currentTimeMillis();
						drawCount++;
						if (drawCount == 1) firstDrawTime = lastDrawTime;
						long timefromInitialDraw = lastDrawTime - firstDrawTime;
						if (logTiming) Log.v("CentralValues", "countDraw :" + drawCount + " / timefromInitialDraw : " + timefromInitialDraw + " / timefromlastDraw = " + timeFromlastDraw);

					}
				} catch (ArrayIndexOutOfBoundsException e) {
					// An index past the end of any array stops the rest of this frame after
					// logging. Anything already drawn stays on screen, but the value panel is not
					// drawn.
					Log.e("DisplayMapCenterValues", "ArrayIndexOutOfBoundsException: " + e.getMessage());
					log.error("DisplayMapCenterValues , ParseException: " + e.getMessage());
				}
			}
		}
	}
}
