// Stands in for the Android support library's list fragment (android.support.v4.b.aa).
package android.support.v4.b;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class aa extends m {
    private ListView list;
    private ListAdapter adapter;

    // The subclass's own layout holds @android:id/list and, optionally, @android:id/empty.
    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        list = (ListView) view.findViewById(android.R.id.list);
        View empty = view.findViewById(android.R.id.empty);
        if (empty != null) list.setEmptyView(empty);
        if (adapter != null) list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> a(list, row, position, id));
    }

    public void a(ListView list, View row, int position, long id) {
    }

    /**
     * Gives null before onViewCreated in this stub, unlike the support ListFragment, which throws.
     */
    public ListView a() {
        return list;
    }

    public void a(ListAdapter adapter) {
        this.adapter = adapter;
        if (list != null) list.setAdapter(adapter);
    }
}
