package com.jalvono.meteogram;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.jalvono.paid.R;

/**
 * The meteogram settings. The font size and the harbour distance are read with getInt, so their
 * lists are not persisted as strings: each choice is stored as an int.
 */
public class SetMeteogramParametersActivity extends PreferenceActivity implements OnPreferenceChangeListener {

	private static final String[] INT_KEYS = { "raw_font_size", "max_dist_to_harbor" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.meteogram_preferences);
		for (String key : INT_KEYS) {
			ListPreference pref = (ListPreference) findPreference(key);
			pref.setValue(String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getInt(key, Integer.parseInt(pref.getValue()))));
			pref.setOnPreferenceChangeListener(this);
		}
	}

	public boolean onPreferenceChange(Preference pref, Object newValue) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(pref.getKey(), Integer.parseInt((String) newValue)).commit();
		return true;
	}
}
