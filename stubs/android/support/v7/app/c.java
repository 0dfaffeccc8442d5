// Stands in for the Android support library's activity base (android.support.v7.app.c).
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.b.r;

public class c extends Activity {
    public r e() {
        return new r(getFragmentManager());
    }

    public a f() {
        return new a(this);
    }
}
