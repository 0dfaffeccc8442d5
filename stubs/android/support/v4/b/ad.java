// Stands in for the Android support library's Up navigation helper (android.support.v4.b.ad).
package android.support.v4.b;

import android.app.Activity;
import android.content.Intent;

public class ad {
    // Goes up to the parent activity named in the manifest, or just finishes without one.
    public static void a(Activity activity) {
        Intent up = activity.getParentActivityIntent();
        if (up == null) {
            activity.finish();
        } else if (!activity.navigateUpTo(up)) {
            up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(up);
            activity.finish();
        }
    }
}
