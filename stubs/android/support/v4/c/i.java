// Stands in for the Android support library's cursor loader (android.support.v4.c.i).
package android.support.v4.c;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class i extends l<Cursor> {
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] args;
    private final String order;

    public i(Context context, Uri uri, String[] projection, String selection, String[] args, String order) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.args = args;
        this.order = order;
    }

    /**
     * Queries without a content observer, unlike CursorLoader, which reloads when data changes.
     */
    @Override
    public Cursor load() {
        return context.getContentResolver().query(uri, projection, selection, args, order);
    }
}
