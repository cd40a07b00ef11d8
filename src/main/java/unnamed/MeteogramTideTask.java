/*
 * Fills the tide columns of a meteogram table from a background task. computeTides runs off the UI
 * thread and replaces the activity's tide-point list with one point per forecast time, at the
 * activity's latitude and longitude. onPostExecute then calls updateTideTable, which writes each
 * day's coefficients and each time's icon, height and percentage into the table. The two steps
 * share state only through MeteogramActivity's static accessors, and the table update expects a
 * complete point list.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvono.paid.R;
import com.jalvono.meteogram.MeteogramActivity;
import com.jalvono.tide.TidePoint;

import java.util.ArrayList;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MeteogramTideTask extends AsyncTask<Void, Void, Integer> {
    
    final MeteogramActivity activity;

    public MeteogramTideTask(MeteogramActivity activity){
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return computeTides(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        updateTideTable(result);
    }

    /**
     * Point i always belongs to date-time i, which the size check in updateTideTable relies on;
     * the returned 1 is passed along but never read.
     */
    protected Integer computeTides(Void... params) {
        MeteogramActivity.setTidePoints(activity,new ArrayList<TidePoint>());
        for (int i=0; i<MeteogramActivity.getDateTimes(activity).size(); i++) {
            TidePoint tp;
            tp = new TidePoint(MeteogramActivity.getDateTimes(activity).get(i), MeteogramActivity.getLatitude(activity), MeteogramActivity.getLongitude(activity));
            MeteogramActivity.getTidePoints(activity).add(tp);
        }
        return 1;
    }

    /**
     * Walks the date-times with i and the table rows with j, putting a header row before each new
     * day's time rows. For example, times Mon 06:00, Mon 12:00 and Tue 00:00 fill rows 0 (Mon
     * coefficients), 1, 2, 3 (Tue coefficients) and 4. Nothing is written unless a harbor is
     * nearby and both lists have the same length.
     */
    protected void updateTideTable(Integer result) {
        if (MeteogramActivity.isHarborNearby(activity)) {
            DateTimeFormatter dfTable = DateTimeFormat.forPattern("EEE dd");
            String dateText=""; //to keep track of which date is currently written in the text view
            TidePoint tp;
            if(MeteogramActivity.getTidePoints(activity).size() == MeteogramActivity.getDateTimes(activity).size()) {
                for (int i=0, j=0; i<MeteogramActivity.getDateTimes(activity).size(); i++) {
                    String newText = dfTable.withZone(MeteogramActivity.getTimeZone(activity)).withLocale(MeteogramActivity.getLocale(activity)).print(MeteogramActivity.getDateTimes(activity).get(i));//get date in right format
                    if (!dateText.equals(newText)) { //subtable for a new day
                        dateText=newText;

                        tp = MeteogramActivity.getTidePoints(activity).get(i); //get the first tidepoint of the current day

                        int k=i;
                        // Scans forward from point i for the first point whose tide time, printed
                        // in UTC, gives the same day label; if none matches, tp ends as the last
                        // point read.
                        while (!(dfTable.withZone(DateTimeZone.UTC).withLocale(MeteogramActivity.getLocale(activity)).print(tp.getTideDateTime())).equalsIgnoreCase(newText) && k<MeteogramActivity.getTidePoints(activity).size()) {
                            tp = MeteogramActivity.getTidePoints(activity).get(k);
                            k++;
                        }

                        ArrayList<Integer> coeffList = tp.getCoeffTidesList();
                        // The first coefficient is read unconditionally, so the list must not be
                        // empty; a second one, if present, goes on a new line.
                        String coeffText = "" + Integer.toString(coeffList.get(0));
                        if (coeffList.size() > 1) {
                            coeffText = coeffText + "\n" + Integer.toString(coeffList.get(1));
                        }

                        TableRow row = (TableRow)MeteogramActivity.getTable(activity).getChildAt(j); //the line j of the table
                        TextView textView = (TextView) row.getChildAt(MeteogramActivity.getTideIconIndex(activity) + 1); //get the text view for the tide coefficients
                        textView.setText(coeffText);
                        j++;
                    }

                    TableRow row = (TableRow)MeteogramActivity.getTable(activity).getChildAt(j); //the line j of the table

                    ImageView iconView = (ImageView) row.getChildAt(MeteogramActivity.getTideIconIndex(activity)); //get the image view containing the tide icon
                    String tideIconName = MeteogramActivity.getTideIcon(activity, MeteogramActivity.getTidePoints(activity).get(i)); //get the icon name
                    // getIdentifier returns 0 when no drawable has that name, and that case falls
                    // back to the generic tide icon.
                    int res = MeteogramActivity.getContext(activity).getResources().getIdentifier(tideIconName, "drawable", MeteogramActivity.getContext(activity).getPackageName());
                    if (res !=0) {
                        iconView.setImageResource(res); //find the drawable (icon) from name and display it
                        iconView.setContentDescription(tideIconName);
                    } else {
                        iconView.setImageResource(R.drawable.tide);
                        iconView.setContentDescription("unknown tide icon");
                    }

                    TextView textView = (TextView) row.getChildAt(MeteogramActivity.getTideIconIndex(activity) + 1); //get the text view containing the height
                    // Two lines: height with one decimal and grouping, then the percentage with no
                    // decimals, so 3.46 and 62.4 give "3.5 m" and "62%".
                    textView.setText(String.format("%1$,.1f", MeteogramActivity.getTidePoints(activity).get(i).getTideHeight())+" m\n"+ String.format("%1$,.0f", MeteogramActivity.getTidePoints(activity).get(i).getHlPct())+"%");

                    j++;
                }
            }
        }
    }

}
