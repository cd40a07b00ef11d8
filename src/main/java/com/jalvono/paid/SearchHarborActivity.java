/*
 * Lets the user search harbours by name. onCreate opens the tide database and attaches a
 * HarborSearchWatcher to the text field and a HarborClickListener to the list; both receive the
 * activity and work through its public fields and static accessors. The database stays open for
 * the activity's lifetime and is closed in onDestroy.
 */
package com.jalvono.paid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import com.jalvono.tide.DB_Tides;

import unnamed.HarborClickListener;
import unnamed.HarborSearchWatcher;

/**
 * Finds harbours by name: the list follows what is typed, and a tap opens the harbour's tides.
 */
public class SearchHarborActivity extends Activity {
	/**
	 * Opened in onCreate and closed in onDestroy; helpers must not use it after that.
	 */
	public DB_Tides harborDatabase;
	public String searchText = "";
	public int searchLength;
	private EditText searchField;
	private ListView listView;
	/**
	 * Starts empty and is replaced whole through setHarborList.
	 */
	private ArrayList<String> harborList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchharboractivity);
		harborDatabase = new DB_Tides(this);
		searchField = (EditText) findViewById(R.id.harbor_search_field);
		listView = (ListView) findViewById(R.id.harbor_search_list);
		// The watcher and listener receive the activity itself, not the views.
		searchField.addTextChangedListener(new HarborSearchWatcher(this));
		listView.setOnItemClickListener(new HarborClickListener(this));
	}

	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy, at the end of the activity's lifetime.
		harborDatabase.close();
		super.onDestroy();
	}

	public static EditText getSearchField(SearchHarborActivity activity) {
		return activity.searchField;
	}

	public static ArrayList<String> getHarborList(SearchHarborActivity activity) {
		return activity.harborList;
	}

	/**
	 * Replaces only the list reference; this method does not touch the ListView.
	 */
	public static void setHarborList(SearchHarborActivity activity, ArrayList<String> harborList) {
		activity.harborList = harborList;
	}

	public static ListView getListView(SearchHarborActivity activity) {
		return activity.listView;
	}
}
