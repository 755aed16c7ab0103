/*
 * Builds a horizontally scrolling row of text tabs for a ViewPager. setViewPager makes one
 * TextView per adapter page, sends each click to the pager's setCurrentItem, and registers a page
 * listener. Both paths meet in markSelected, which restyles every tab and scrolls the chosen one
 * into view. setViewPager needs the pager's adapter already set, and each call appends another set
 * of tabs and another listener.
 */
package com.ralmetra.routerinfo.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a {@link ViewPager}: one tab per page, titled by the adapter's page titles. A click
 * on a tab shows its page, and the selected tab is marked and follows swipes.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The scroll view's only child. markSelected indexes its children by page position, so it must
     * hold nothing but the tabs, in page order.
     */
    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fills the strip from the pager's adapter, which must be set before.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Turns 12 dp into pixels, e.g. 24 px at density 2.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            // The listener needs a final copy of the loop index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        // Clicks end up here too, because a click only changes the pager's current item.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelected(position);
            }
        });
        // Marks the tab for the page that is already showing, since no page-change event fires for
        // it.
        markSelected(viewPager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            tab.setBackgroundColor(i == position ? 0xFFCFD8DC : 0x00000000);
        }
        // getChildAt returns null for a position with no tab, which skips the scroll.
        View selected = mTabStrip.getChildAt(position);
        if (selected != null) {
            smoothScrollTo(selected.getLeft(), 0);
        }
    }
}
