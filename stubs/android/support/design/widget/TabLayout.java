// Stands in for the Android support library's TabLayout: a row of tabs that follows a ViewPager.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.b.v;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends LinearLayout {
    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(final ViewPager pager) {
        removeAllViews();
        v adapter = pager.getAdapter();
        for (int i = 0; i < adapter.b(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.c(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(16, 24, 16, 24);
            tab.setOnClickListener(view -> pager.setCurrentItem(page));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(pager.getCurrentItem());
        pager.a(new ViewPager.f() {
            // Scroll offsets are ignored: the support library's TabLayout slides an indicator with
            // them, while this stub only flags the selected tab.
            public void a(int position, float offset, int offsetPixels) {
            }

            public void b(int position) {
                select(position);
            }

            public void a(int state) {
            }
        });
    }

    private void select(int page) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == page);
    }
}
