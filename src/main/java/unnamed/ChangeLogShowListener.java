/*
 * Dialog button handler that asks the stored change log for its full-log dialog and shows it,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.jalvono.paid.ChangeLog;

public class ChangeLogShowListener implements DialogInterface.OnClickListener{
    final ChangeLog changeLog;

    public ChangeLogShowListener(ChangeLog changeLog){
        this.changeLog = changeLog;
    }

    public void onClick(DialogInterface dialog, int which) {
        changeLog.getFullLogDialog().show();
    }

}
