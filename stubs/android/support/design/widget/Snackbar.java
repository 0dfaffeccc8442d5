// Stands in for the Android support library's Snackbar: shows its text as a toast.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {
    private final View view;
    private final CharSequence text;
    private final int duration;

    private Snackbar(View view, CharSequence text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar a(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    // Snackbar's short length is -1; long (0) and indefinite (-2) show as a long toast.
    public void a() {
        Toast.makeText(view.getContext(), text, duration == -1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
