package com.jalvono.paid;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * The date spinner of the map: one item per forecast time of the open GRIB file, in UTC.
 */
public class DateSpinner {

	private static final DateTimeFormatter FORMAT = DateTimeFormat.forPattern("EEE dd MMM yyyy - HH:mm 'UTC'").withZoneUTC();

	/**
	 * Fills the spinner with the forecast times in the DB, and with the given time between them
	 * when it falls between two. Returns the position of the given time, or of the nearest end
	 * when it lies outside.
	 */
	public static int populateDatesSpinner(Spinner spinner, DB db, long millis) {
		millis -= millis % 60000;
		ArrayList<String> items = new ArrayList<String>();
		int position = -1;
		for (DateTime time : db.getDateTimes()) {
			if (position < 0 && time.getMillis() >= millis) {
				position = items.size();
				if (time.getMillis() > millis && position > 0)
					items.add(convertLongDateToDateInString(millis));
			}
			items.add(convertLongDateToDateInString(time.getMillis()));
		}
		if (position < 0)
			position = Math.max(0, items.size() - 1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(spinner.getContext(), android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return position;
	}

	public static long convertDateInStringToLong(String text) {
		return FORMAT.parseMillis(text);
	}

	public static String convertLongDateToDateInString(long millis) {
		return FORMAT.print(millis);
	}
}
