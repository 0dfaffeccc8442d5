// Stands in for the Android support library's ViewPager: shows the current page's fragment inside itself.
package android.support.v4.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.b.m;
import android.support.v4.b.v;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {
    public interface f {
        void a(int position, float offset, int offsetPixels);

        void b(int position);

        void a(int state);
    }

    private final ArrayList<f> listeners = new ArrayList<>();
    private v adapter;
    private m[] pages;
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(v adapter) {
        this.adapter = adapter;
        pages = new m[adapter.b()];
        current = -1;
        show(0);
    }

    public v getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void a(f listener) {
        listeners.add(listener);
    }

    public void setCurrentItem(int item) {
        item = Math.max(0, Math.min(item, pages.length - 1));
        if (item == current) return;
        show(item);
        // Only selection is reported; unlike the support ViewPager, the scroll callbacks never
        // fire.
        for (f listener : new ArrayList<>(listeners)) listener.b(item);
    }

    // Detaches the page shown and attaches (or adds, made once) the page asked for.
    private void show(int item) {
        FragmentManager fm = adapter.manager.manager;
        FragmentTransaction transaction = fm.beginTransaction();
        if (current >= 0) {
            m old = pages[current];
            old.setMenuVisibility(false);
            old.setUserVisibleHint(false);
            // Only the shown page stays attached, where the support ViewPager keeps a neighbour on
            // each side by default.
            transaction.detach(old);
        }
        String tag = "pager:" + getId() + ":" + item;
        m page = pages[item];
        if (page == null) page = (m) fm.findFragmentByTag(tag);
        if (page == null) {
            page = adapter.a(item);
            transaction.add(getId(), page, tag);
        } else {
            transaction.attach(page);
        }
        pages[item] = page;
        page.setMenuVisibility(true);
        page.setUserVisibleHint(true);
        transaction.commit();
        current = item;
    }
}
