/*
 * Switches one view to a software layer so it draws without hardware acceleration.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("NewApi")
public class ViewUtil {
    public static void setSoftwareLayer(View v){
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
