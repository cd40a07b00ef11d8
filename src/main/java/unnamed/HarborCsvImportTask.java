/*
 * Imports the bundled harbor CSV asset into the tide database on a background thread. Each line
 * after the header is split on commas into a harbor record with 27 required columns and eight
 * optional trailing ones. All rows are inserted in one transaction, which is committed after the
 * last line. Progress messages carry a kind in their first string: "0" with one harbor name per
 * row when verbose, and "1" with the row total at the end. onProgressUpdate logs them on the UI
 * thread.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvono.tide.DB_Tides;
import com.jalvono.tide.HarborRec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HarborCsvImportTask extends AsyncTask<Void, String, Void> {
    /**
     * Database owner. It supplies the asset context, the verbose flag, and the transaction and
     * insert calls.
     */
    final DB_Tides tides;

    HarborCsvImportTask(DB_Tides tides) {
        this.tides = tides;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AssetManager assetManager;
        assetManager = tides.context.getAssets();
        InputStream csvStream = null;
        BufferedReader br = null;
        try {
            // The path is relative to the assets folder. If the file is missing, open throws
            // IOException, which is caught below, and no transaction is begun.
            csvStream = assetManager.open("tides_data/harbor.csv");
            br = new BufferedReader(new InputStreamReader(csvStream, "UTF-8"));
            String line = "";
            int count = 0;
            tides.beginTransaction();
            while ((line = br.readLine()) != null) {
                // Fields must not contain commas, since split does no quote handling. String.split
                // also drops trailing empty fields, which lowers fields.length.
                String[] fields = line.split(",");
                // While count is 0 the line is the header and is skipped. count includes the
                // header, so a header plus 10 data rows counts 11 and reports 10.
                if (count > 0) {
                    // A new HarborRec for every row, so a row with only 27 columns keeps no
                    // optional field of an earlier row.
                    HarborRec harbor = new HarborRec();
                    if (tides.verbose) {
                        publishProgress("0", fields[1]);
                    }
                    // Columns 0 to 26 are required. A shorter row throws
                    // ArrayIndexOutOfBoundsException and a non-numeric value throws
                    // NumberFormatException. Neither is caught by the IOException handler below.
                    harbor.setId(Integer.parseInt(fields[0]));
                    // Apostrophes become spaces in the name and the search name, so "d'Or" is
                    // stored as "d Or".
                    harbor.setName(fields[1].replaceAll("'", " "));
                    harbor.setNameSearch(fields[2].replaceAll("'", " "));
                    harbor.setLatitude(Double.parseDouble(fields[3]));
                    harbor.setLongitude(Double.parseDouble(fields[4]));
                    harbor.setZ0(Integer.parseInt(fields[5]));
                    harbor.setSa_a(Integer.parseInt(fields[6]));
                    harbor.setQ1_a(Integer.parseInt(fields[7]));
                    harbor.setO1_a(Integer.parseInt(fields[8]));
                    harbor.setK1_a(Integer.parseInt(fields[9]));
                    harbor.setN2_a(Integer.parseInt(fields[10]));
                    harbor.setM2_a(Integer.parseInt(fields[11]));
                    harbor.setS2_a(Integer.parseInt(fields[12]));
                    harbor.setMN4_a(Integer.parseInt(fields[13]));
                    harbor.setM4_a(Integer.parseInt(fields[14]));
                    harbor.setMS4_a(Integer.parseInt(fields[15]));
                    harbor.setSa_p(Integer.parseInt(fields[16]));
                    harbor.setQ1_p(Integer.parseInt(fields[17]));
                    harbor.setO1_p(Integer.parseInt(fields[18]));
                    harbor.setK1_p(Integer.parseInt(fields[19]));
                    harbor.setN2_p(Integer.parseInt(fields[20]));
                    harbor.setM2_p(Integer.parseInt(fields[21]));
                    harbor.setS2_p(Integer.parseInt(fields[22]));
                    harbor.setMN4_p(Integer.parseInt(fields[23]));
                    harbor.setM4_p(Integer.parseInt(fields[24]));
                    harbor.setMS4_p(Integer.parseInt(fields[25]));
                    harbor.setTZ(Integer.parseInt(fields[26]));
                    // Any row longer than 27 fields must carry all 35 (columns 27 to 34), because
                    // all eight optional values are read together.
                    if (fields.length > 27) {// the remaining columns are optional
                        harbor.setPV_h(Double.parseDouble(fields[27]));
                        harbor.setPM_h(Double.parseDouble(fields[28]));
                        harbor.setBM_h(Double.parseDouble(fields[29]));
                        harbor.setBV_h(Double.parseDouble(fields[30]));
                        harbor.setPV_t(Double.parseDouble(fields[31]));
                        harbor.setPM_t(Double.parseDouble(fields[32]));
                        harbor.setBM_t(Double.parseDouble(fields[33]));
                        harbor.setBV_t(Double.parseDouble(fields[34]));
                    }
                    // Goes into the transaction begun before the loop, which is committed once
                    // after the last line.
                    tides.insertHarborTransac(harbor);
                    count++;
                } else {
                    count++;
                }
            }
            // One commit for the whole file writes every row in a single transaction rather than
            // one per row.
            tides.commitTransaction();
            br.close();
            // count - 1 leaves out the header. An empty file (count 0) or a header-only file
            // (count 1) reports no total.
            if (count > 1) {
                publishProgress("1", Integer.toString(count - 1));
            }
        } catch (IOException e) {
            // Read failures are only printed. The task still returns null and reports no total.
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Runs on the UI thread once for each publishProgress call made in doInBackground.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        logProgress(values);
    }

    /**
     * values[0] is the message kind: "0" logs one harbor name, "1" logs the inserted total, and
     * any other kind is ignored.
     */
    protected void logProgress(String[] values) {
        if (values[0].equalsIgnoreCase("0")) {
            Log.v("JalvoNo_tides", "inserting into harbor : " + values[1]);
        } else if (values[0].equalsIgnoreCase("1")) {
            Log.v("JalvoNo_tides", "inserted " + values[1] + " rows into harbor : ");
        }
    }
}
