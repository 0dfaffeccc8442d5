// Stands in for the Android support library's loader (android.support.v4.c.l).
package android.support.v4.c;

import android.content.Context;

public abstract class l<D> {
    protected final Context context;

    public l(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract D load();
}
