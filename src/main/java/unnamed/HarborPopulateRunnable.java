/*
 * Fills the harbor and sub-harbor tables from the bundled CSV files when each table is empty, then
 * records in preferences that population has run.
 */
package unnamed;

import android.content.SharedPreferences;

import com.jalvono.tide.DB_Tides;

public class HarborPopulateRunnable implements Runnable {
    final DB_Tides tides;
    final SharedPreferences preferences;

    public HarborPopulateRunnable(DB_Tides tides, SharedPreferences mPrefs) {
        this.tides = tides;
        preferences = mPrefs;
    }

    @Override
    public void run() {
        if (tides.getHarborCount() == 0) {
            new HarborCsvImportTask(tides).execute();
        }
        if (tides.getSub_HarborCount() == 0) {
            new SubHarborCsvImportTask(tides).execute();
        }
        // The flag is written as soon as the imports are started, not when they finish, because
        // execute returns at once.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("harbor_populated", true);
        editor.commit();
    }
}
