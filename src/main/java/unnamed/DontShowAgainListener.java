/*
 * Click handler that stores the "dontshowagain" flag and then closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

public final class DontShowAgainListener implements View.OnClickListener {
   
    final SharedPreferences.Editor editor;
    final Dialog dialog;

    public DontShowAgainListener(SharedPreferences.Editor editor, Dialog dialog){
        this.editor = editor;
        this.dialog = dialog;
    }

    /**
     * With a null editor nothing is saved, but the dialog is still dismissed; commit writes the
     * flag synchronously.
     */
    public void onClick(View v) {
        if(editor != null){
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        dialog.dismiss();
    }

}
