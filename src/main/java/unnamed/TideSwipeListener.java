/*
 * Steps the tide screen's date by one day on horizontal swipes, forward on a left swipe and back
 * on a right swipe, but only in mode 1. In any other mode a swipe only shows a toast. Each step
 * updates the date text, replaces the previous swipe toast with one naming the new date, and
 * refreshes the tides.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.jalvono.paid.OnSwipeTouchListener;
import com.jalvono.paid.R;
import com.jalvono.tide.TideShowActivity;

public class TideSwipeListener extends OnSwipeTouchListener {
    final TideShowActivity activity;

    public TideSwipeListener(TideShowActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSwipeLeft() {
        if (activity.mode == 1) {
            // addDays changes the shared mutable date in place, so the date text, the toast and
            // the refresh all see the new day.
            activity.date.addDays(1);
            TideShowActivity.updateDateText(activity);
            // Cancelling the stored toast before a new one is stored keeps rapid swipes from
            // queueing a toast for every day passed.
            if (TideShowActivity.getToast(activity) != null) {
                TideShowActivity.getToast(activity).cancel();
            }
            TideShowActivity.setToast(activity, Toast.makeText(activity.getApplicationContext(), activity
                            .getString(R.string.tide_Swipe_message) + activity.date.toString("EEEE dd-MMMM-yyyy"), Toast.LENGTH_SHORT
                    )
            );

            TideShowActivity.getToast(activity).show();
            TideShowActivity.refreshTides(activity);
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.tide_In_average_mode), Toast
                    .LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public void onSwipeRight() {
        if (activity.mode == 1) {
            // Same steps as onSwipeLeft, with the date moved back one day.
            activity.date.addDays(-1);
            TideShowActivity.updateDateText(activity);
            if (TideShowActivity.getToast(activity) != null) {
                TideShowActivity.getToast(activity).cancel();
            }
            TideShowActivity.setToast(activity, Toast.makeText(activity.getApplicationContext(), activity
                            .getString(R.string.tide_Swipe_message) + activity.date.toString("EEEE dd-MMMM-yyyy"), Toast.LENGTH_SHORT
                    )
            );
            TideShowActivity.getToast(activity).show();
            TideShowActivity.refreshTides(activity);
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.tide_In_average_mode), Toast
                    .LENGTH_SHORT
            ).show();
        }
    }
}
