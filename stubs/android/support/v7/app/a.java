// Stands in for the Android support library's action bar (android.support.v7.app.a).
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class a {
    private final Activity activity;

    a(Activity activity) {
        this.activity = activity;
    }

    public void a(boolean showUp) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(showUp);
    }

    public void a(CharSequence title) {
        activity.setTitle(title);
    }
}
