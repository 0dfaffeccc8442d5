// Stands in for the Android support library's cursor adapter with short names (android.support.v4.widget.f).
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

public abstract class f extends CursorAdapter {
    protected Context d;

    public f(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        d = context;
    }

    public abstract View a(Context context, Cursor cursor, ViewGroup parent);

    public abstract void a(View view, Context context, Cursor cursor);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return a(context, cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        a(view, context, cursor);
    }
}
