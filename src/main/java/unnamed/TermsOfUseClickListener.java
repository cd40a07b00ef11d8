/*
 * Opens the terms-of-use screen on click from the splash screen. The splash activity is not
 * finished, so it stays beneath the new screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.jalvono.paid.ShowTermsOfUseActivity;
import com.jalvono.paid.SplashActivity;

public class TermsOfUseClickListener implements View.OnClickListener {
    final SplashActivity activity;

    public TermsOfUseClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent termsActivityIntent = new Intent(SplashActivity.getContext(activity), ShowTermsOfUseActivity.class);
        activity.startActivity(termsActivityIntent);

    }
}
