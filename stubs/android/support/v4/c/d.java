// Stands in for the Android support library's permission check (android.support.v4.c.d).
package android.support.v4.c;

import android.content.Context;

public class d {
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
