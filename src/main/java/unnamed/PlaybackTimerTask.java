package unnamed;

import java.util.TimerTask;

/**
 * Timer ticks run off the UI thread, so the spinner change is posted instead.
 */
class PlaybackTimerTask extends TimerTask {
	
	final PlayToggleClickListener owner;
	
	PlaybackTimerTask(PlayToggleClickListener owner)
	{
		super();
		this.owner = owner;
	}
	
	   @Override
	   public void run()
	   {
	      // advance the date spinner on the UI thread
	      owner.view.runOnUiThread(new SpinnerAdvanceTask(this));
	   }
	}
