/*
 * Shows a 24-hour TimePicker in a preference dialog and keeps the chosen time as an "HH:mm"
 * string. onSetInitialValue loads either the persisted string or the XML default read by
 * onGetDefaultValue, and writes the default through when nothing is restored. onBindDialogView
 * splits the string to set the picker, and onDialogClosed formats the picker back, saving only on
 * a positive close that the change listener accepts.
 */
package com.jalvono.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
*
* A preference that picks a time of day with a TimePicker and stores it as "HH:mm".
*/
@SuppressWarnings("deprecation")
public class TimePreference extends DialogPreference {

	private TimePicker picker;
	private String time = "00:00";

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		picker.setIs24HourView(true);
		return picker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		String[] hourMinute = time.split(":");
		// The value must hold two numeric parts around ':', e.g. "07:30" sets hour 7 and minute
		// 30.
		picker.setCurrentHour(Integer.parseInt(hourMinute[0]));
		picker.setCurrentMinute(Integer.parseInt(hourMinute[1]));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// %02d pads both fields, so 7 h 5 min is stored as "07:05", the form the split in
			// onBindDialogView reads back.
			String value = String.format("%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
			if (callChangeListener(value)) {
				time = value;
				persistString(value);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		time = restoreValue ? getPersistedString(time) : (String) defaultValue;
		if (!restoreValue) {
			persistString(time);
		}
	}
}
