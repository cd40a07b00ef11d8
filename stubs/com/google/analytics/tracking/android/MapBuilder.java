package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
*
* Stand-in for the Google Analytics v3 MapBuilder, which no registry serves: builds the event's fields.
*/
public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		// Real MapBuilder keys these as &ec, &ea, &el, &ev.
		builder.map.put("category", category);
		builder.map.put("action", action);
		builder.map.put("label", label);
		builder.map.put("value", value == null ? null : value.toString());
		return builder;
	}

	public Map<String, String> build() {
		return map;
	}
}
