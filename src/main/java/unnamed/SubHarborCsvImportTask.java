/*
 * Imports the bundled sub-harbor CSV asset into the tide database on a background thread, in the
 * same way as the harbor import. Each data line has 14 columns: id, name, search name, the id of a
 * principal harbor, latitude, longitude and eight decimal values. All rows are inserted in one
 * transaction, committed after the last line. Progress kinds "0" (one name, when verbose) and "1"
 * (row total) are logged by onProgressUpdate.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvono.tide.DB_Tides;
import com.jalvono.tide.Sub_HarborRec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SubHarborCsvImportTask extends AsyncTask<Void, String, Void> {
    final DB_Tides tides;

    SubHarborCsvImportTask(DB_Tides tides) {
        this.tides = tides;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AssetManager assetManager;
        assetManager = tides.context.getAssets();
        InputStream csvStream = null;
        BufferedReader br = null;
        try {
            csvStream = assetManager.open("tides_data/sub_harbor.csv");
            br = new BufferedReader(new InputStreamReader(csvStream, "UTF-8"));
            String line = "";
            int count = 0;
            // One record object serves every row. Each row sets all 14 fields, so no value from an
            // earlier row carries over.
            Sub_HarborRec harbor = new Sub_HarborRec();
            tides.beginTransaction();
            while ((line = br.readLine()) != null) {
                String[] fields = line.split(",");
                // While count is 0 the line is the header and is skipped. count includes the
                // header line, which the reported count leaves out.
                if (count > 0) {
                    if (tides.verbose) {
                        publishProgress("0", fields[1]);
                    }
                    // A row shorter than 14 fields, or one with a non-numeric value, throws an
                    // unchecked exception that the IOException handler does not catch.
                    harbor.setId(Integer.parseInt(fields[0]));
                    harbor.setName(fields[1].replaceAll("'", " "));
                    harbor.setNameSearch(fields[2].replaceAll("'", " "));
                    harbor.setId_principal(Integer.parseInt(fields[3]));
                    harbor.setLatitude(Double.parseDouble(fields[4]));
                    harbor.setLongitude(Double.parseDouble(fields[5]));
                    harbor.setPV_h(Double.parseDouble(fields[6]));
                    harbor.setPM_h(Double.parseDouble(fields[7]));
                    harbor.setBM_h(Double.parseDouble(fields[8]));
                    harbor.setBV_h(Double.parseDouble(fields[9]));
                    harbor.setPV_t(Double.parseDouble(fields[10]));
                    harbor.setPM_t(Double.parseDouble(fields[11]));
                    harbor.setBM_t(Double.parseDouble(fields[12]));
                    harbor.setBV_t(Double.parseDouble(fields[13]));
                    tides.insertSub_HarborTransac(harbor);
                    count++;
                } else {
                    count++;
                }
            }
            tides.commitTransaction();
            br.close();
            // count - 1 drops the header, so only a file with at least one data row reports a
            // total.
            if (count > 1) {
                publishProgress("1", Integer.toString(count - 1));
            }
        } catch (IOException e) {
            // A missing asset or a read failure is printed, and the task returns without a total.
            e.printStackTrace();
        }
        return null;

    }

    @Override
    protected void onProgressUpdate(String... values) {
        logProgress(values);
    }

    /**
     * Kind "0" logs one sub-harbor name and kind "1" logs the inserted total. Any other kind is
     * ignored.
     */
    protected void logProgress(String[] values) {
        if (values[0].equalsIgnoreCase("0")) {
            Log.v("JalvoNo_tides", "inserting into sub_harbor : " + values[1]);
        } else if (values[0].equalsIgnoreCase("1")) {
            Log.v("JalvoNo_tides", "inserted " + values[1] + " rows into sub_harbor");
        }
    }
}
