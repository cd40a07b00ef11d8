/*
 * Reruns the harbor search on every text change and rebinds the list view. It stores both the
 * query length and the query text on the activity; the text is later used by the item-click
 * listener to map a row back to a harbor id.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.jalvono.paid.SearchHarborActivity;

public class HarborSearchWatcher implements TextWatcher {
    final SearchHarborActivity activity;

    public HarborSearchWatcher(SearchHarborActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.searchLength = SearchHarborActivity.getSearchField(activity).getText().length();

        // Show an empty list to erase the previous search results
        SearchHarborActivity.getHarborList(activity).clear();

        // Start searching
        activity.searchText = SearchHarborActivity.getSearchField(activity).getText().toString();
        // The query result replaces the cleared list, and a new adapter is created on every change
        // to bind the list view to those results.
        SearchHarborActivity.setHarborList(activity, activity.harborDatabase.getHarborLike(activity.searchText));
        SearchHarborActivity.getListView(activity).setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, SearchHarborActivity.getHarborList(activity)));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
