/*
 * Toggles date playback. It flips the play flag in preferences and stores the action time, then
 * either starts a shared timer that fires a PlaybackTimerTask every second after a one-second
 * delay, or cancels that timer. The button image is swapped to match.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

import com.jalvono.paid.GribView;
import com.jalvono.paid.R;

import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PlayToggleClickListener implements View.OnClickListener {

	final GribView view;

	public PlayToggleClickListener(GribView grb)
	{
		view = grb;
	}
	
	public void onClick(View v) {
		ImageButton playToggle = (ImageButton) view.findViewById(R.id.playToggle);
		
		// invert state of play
		boolean isPlaying = !GribView.getPrefs(view).getBoolean("play", false);
		
		GribView.getPrefsEditor(view).putBoolean("play", isPlaying);
		GribView.getPrefsEditor(view).putLong("user_action_timestamp", 
				new DateTime(DateTimeZone.UTC).getMillis());
		GribView.getPrefsEditor(view).commit();
		
		if (isPlaying)
		{
			// change button image
			playToggle.setImageDrawable(view.getResources().getDrawable(R.drawable.player_pause));
			
			// start refresh timer
			GribView.setRefreshTimer(new Timer());
			// The timer runs its task on its own thread, so each tick hands the spinner step over
			// to the UI thread.
			GribView.getRefreshTimer().scheduleAtFixedRate(new PlaybackTimerTask(this),1000,1000);
		}
		else // pause
		{
			// stop refresh timer
			if (GribView.getRefreshTimer() != null) GribView.getRefreshTimer().cancel();
			
			// change button image
			playToggle.setImageDrawable(view.getResources().getDrawable(R.drawable.player_play));
		}
	}

}
