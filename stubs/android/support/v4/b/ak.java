// Stands in for the Android support library's fragment transaction.
package android.support.v4.b;

import android.app.FragmentTransaction;

public class ak {
    private final FragmentTransaction transaction;

    ak(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public ak b(int containerId, m fragment, String tag) {
        transaction.replace(containerId, fragment, tag);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
