// Stands in for the Android support library's DialogFragment.
package android.support.v4.app;

import android.app.Dialog;
import android.support.v4.b.r;

public class DialogFragment extends android.app.DialogFragment {
    public Dialog a() {
        return getDialog();
    }

    public void a(r manager, String tag) {
        show(manager.manager, tag);
    }
}
