// Stands in for the Android support library's fragment manager (android.support.v4.b.r).
package android.support.v4.b;

import android.app.FragmentManager;
import android.os.Bundle;

public class r {
    public final FragmentManager manager;

    public r(FragmentManager manager) {
        this.manager = manager;
    }

    public ak a() {
        return new ak(manager.beginTransaction());
    }

    // The fragment kept in the bundle under this key, or null when the bundle has none.
    public m a(Bundle bundle, String key) {
        return (m) manager.getFragment(bundle, key);
    }
}
