// Stands in for the Android support library's CursorAdapter.
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorAdapter extends android.widget.CursorAdapter {
    public CursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    public void a(Cursor cursor) {
        swapCursor(cursor);
    }
}
