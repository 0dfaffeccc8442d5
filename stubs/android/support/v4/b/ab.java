// Stands in for the Android support library's loader manager (android.support.v4.b.ab).
package android.support.v4.b;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.c.l;
import android.util.SparseArray;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ab {
    public interface a<D> {
        l<D> a(int id, Bundle args);

        void a(l<D> loader, D data);

        void a(l<D> loader);
    }

    private static class Entry {
        l loader;
        a callback;
        Object data;
        boolean loaded;
        Entry replaced;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Entry> entries = new SparseArray<>();

    // Starts the loader for this id, or reuses it and hands its result on again.
    public <D> void a(int id, Bundle args, a<D> callback) {
        Entry entry = entries.get(id);
        if (entry == null) {
            b(id, args, callback);
        } else {
            entry.callback = callback;
            deliver(id, entry);
        }
    }

    // Replaces the loader for this id by a new one from the callback.
    public <D> void b(int id, Bundle args, a<D> callback) {
        Entry entry = new Entry();
        entry.loader = callback.a(id, args);
        entry.callback = callback;
        Entry current = entries.get(id);
        entry.replaced = current != null && !current.loaded ? current.replaced : current;
        entries.put(id, entry);
        deliver(id, entry);
    }

    // Loads and delivers on a later turn of the main thread, unless a restart replaced the entry.
    // Once the new result is handed on, the result of the loader it replaced (a cursor) is closed.
    private void deliver(int id, Entry entry) {
        handler.post(() -> {
            if (entries.get(id) != entry) return;
            if (!entry.loaded) {
                entry.data = entry.loader.load();
                entry.loaded = true;
            }
            entry.callback.a(entry.loader, entry.data);
            Entry old = entry.replaced;
            entry.replaced = null;
            if (old != null && old.data instanceof Cursor && old.data != entry.data) ((Cursor) old.data).close();
        });
    }
}
