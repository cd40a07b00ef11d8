/*
 * Keeps what a build of tide markers needs: the DB_Tides it opened, plus the view box and date of
 * the last update and the list of tides. updateTidesOverlay records these and starts
 * TidesOverlayBuildTask with the zoom level. The static helpers expose the box query, the tide
 * computation, the icon lookup and the private fields to other classes.
 */
package com.jalvono.tide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.joda.time.MutableDateTime;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import unnamed.TidesOverlayBuildTask;

/**
 * The tide markers of the map: one per harbour in the map's view, showing the tide state at the
 * overlay's date when zoomed in. A tap on a marker opens the tide screen for it.
 */
public class TidesOverlay {
	private static final String TAG = "JalvoNo_tides";
	private static final Logger logger = Logger.getLogger(TidesOverlay.class);
	/**
	 * Static, so every instance shares the last MapView passed to the constructor.
	 */
	private static MapView mapView;

	public boolean debug;
	public boolean enabled = true;
	private Context context;
	private final DB_Tides tides;
	private ArrayList<HarborRec> harborList = new ArrayList<HarborRec>();
	private final ArrayList<Tide.HLTide> tideList = new ArrayList<Tide.HLTide>();
	private MutableDateTime tideDate;
	private BoundingBox box;
	private ItemizedIconOverlay<OverlayItem> itemOverlay;

	public TidesOverlay(Context context, MapView mapView) {
		this.context = context;
		TidesOverlay.mapView = mapView;
		tides = new DB_Tides(context);
		// opened at once, so the harbours are imported when the map starts
		tides.getWritableDatabase();
	}

	/**
	 * Rebuilds the markers for the harbours now in the map's view, with their tides at date.
	 */
	public void updateTidesOverlay(MutableDateTime date, Context owner) {
		// The owner replaces the context kept from construction, so icons come from its resources.
		context = owner;
		tideDate = date;
		tideList.clear();
		// The box is taken now, so later map moves do not change which harbours this build uses.
		box = mapView.getBoundingBox();
		new TidesOverlayBuildTask(this).execute(mapView.getZoomLevel());
	}

	public void removeOverlayItems() {
		// Needs setItemOverlay to have been called first, because itemOverlay starts unset.
		itemOverlay.removeAllItems();
	}

	public static ArrayList<HarborRec> getHarborsInView(TidesOverlay overlay) {
		// Uses the box from the last updateTidesOverlay; before any update it is unset.
		BoundingBox box = overlay.box;
		return overlay.tides.getHarborsInBox(box.getLatSouth(), box.getLonWest(), box.getLatNorth(), box.getLonEast());
	}

	public static Tide.HLTide computeTide(TidesOverlay overlay, int harborId, MutableDateTime date) {
		// A new Tide is made for each harbour, and each reads its records from the database.
		return new Tide(overlay.tides, harborId).state(date.toDateTime());
	}

	// the icon of the tide state, named as the meteogram names them
	public static Drawable getTideIcon(TidesOverlay overlay, Tide.HLTide tide) {
		// Example: pct 43 while rising gives ceil(4.3) × 10 = 50, so "tide_50_r"; pct 0 while
		// falling is raised to 10, so "tide_10_d".
		String name = tide.type == 1 ? "tide_high" : tide.type == -1 ? "tide_low"
				: "tide_" + (int) Math.max(10, Math.min(100, Math.ceil(tide.pct / 10) * 10)) + (tide.type == 2 ? "_r" : "_d");
		// getIdentifier returns 0 when no drawable has that name, so every name built above must
		// exist as a drawable.
		return overlay.context.getResources().getDrawable(
				overlay.context.getResources().getIdentifier(name, "drawable", overlay.context.getPackageName()));
	}

	/**
	 * These static accessors expose the private fields to other classes.
	 */
	public static ArrayList<HarborRec> getHarborList(TidesOverlay overlay) {
		return overlay.harborList;
	}

	public static void setHarborList(TidesOverlay overlay, ArrayList<HarborRec> harborList) {
		overlay.harborList = harborList;
	}

	public static ArrayList<Tide.HLTide> getTideList(TidesOverlay overlay) {
		return overlay.tideList;
	}

	public static MutableDateTime getTideDate(TidesOverlay overlay) {
		return overlay.tideDate;
	}

	public static boolean isDebug(TidesOverlay overlay) {
		return overlay.debug;
	}

	public static boolean isEnabled(TidesOverlay overlay) {
		return overlay.enabled;
	}

	public static Context getContext(TidesOverlay overlay) {
		return overlay.context;
	}

	public static MapView getMapView() {
		return mapView;
	}

	public static ItemizedIconOverlay<OverlayItem> getItemOverlay(TidesOverlay overlay) {
		return overlay.itemOverlay;
	}

	public static void setItemOverlay(TidesOverlay overlay, ItemizedIconOverlay<OverlayItem> itemOverlay) {
		overlay.itemOverlay = itemOverlay;
	}

	public static String getTag() {
		return TAG;
	}

	public static Logger getLogger() {
		return logger;
	}
}
