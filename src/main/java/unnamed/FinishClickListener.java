/*
 * Dialog button handler that calls finish() on the held GribView, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.jalvono.paid.GribView;

public class FinishClickListener implements	DialogInterface.OnClickListener {

	final GribView view;
	
		public FinishClickListener(GribView finishView) {
			view = finishView;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {



			view.finish();

		}
	}
