package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public final class RateAppListener implements View.OnClickListener {
    final SharedPreferences.Editor editor;
    final Context context;
    final String packageName;
    final Dialog dialog; 

    public RateAppListener(SharedPreferences.Editor editor, Context context, String packageName, Dialog dialog){
       this.editor = editor;
       this.context = context;
       this.packageName = packageName;
       this.dialog = dialog;
    }

    /**
     * A null editor skips only the flag; the store page still opens and the dialog is still
     * dismissed. The flag is committed before the activity starts.
     */
    public void onClick(View v) {
        if(editor != null){
               editor.putBoolean("dontshowagain", true);
               editor.commit();
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        dialog.dismiss();
    }
}
