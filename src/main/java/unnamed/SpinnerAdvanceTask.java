/*
 * Runs on the UI thread for each playback tick, moving the date spinner to the next entry and
 * wrapping to the first after the last, so playback loops.
 */
package unnamed;

class SpinnerAdvanceTask implements Runnable {
	
	final PlaybackTimerTask task;
	
	SpinnerAdvanceTask(PlaybackTimerTask owner)
	{
		this.task = owner;
	}
	
	   @Override
	   public void run()
	   {
		   advanceSpinner();
	   }
	   private void advanceSpinner()
	   {
			int max = task.owner.view.dateSpinner.getCount();
			int current = task.owner.view.dateSpinner.getSelectedItemPosition();
			if (current < (max-1))
			{
				task.owner.view.dateSpinner.setSelection(current + 1);
			}
			else
			{
				task.owner.view.dateSpinner.setSelection(0);
			}
	   }
}
