// Stands in for the Android support library's fragment pager adapter (android.support.v4.b.v).
package android.support.v4.b;

public abstract class v {
    public final r manager;

    public v(r manager) {
        this.manager = manager;
    }

    public abstract m a(int position);

    public abstract int b();

    public abstract CharSequence c(int position);
}
