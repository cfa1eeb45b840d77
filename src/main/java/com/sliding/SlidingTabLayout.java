/*
 * Builds one centred white TextView per page of a ViewPager's adapter and draws a bar under the
 * selected tab that slides between tabs while the pager scrolls. setViewPager must run after the
 * pager has its adapter. The page listener stores position and offset and then redraws; onDraw
 * reads those two fields to place the bar. setDistributeEvenly only affects tabs made by a later
 * setViewPager call, while setCustomTabColorizer redraws at once.
 */
package com.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager, written for this app from its callers: one tab per page, titled by
 * the adapter; a tap selects that page, and a line under the selected tab follows the pager.
 */
public class SlidingTabLayout extends LinearLayout {

    /**
     * Gives the bar's colour for the selected position; without a colorizer the bar is white.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private boolean distributeEvenly;
    private TabColorizer tabColorizer;
    private final Paint indicatorPaint = new Paint();
    private int selectedPosition;
    /**
     * Fraction from 0 to 1 of the way toward the next tab, as reported by onPageScrolled.
     */
    private float selectionOffset;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // A selection jumps the bar straight to that page with no offset.
            onPageScrolled(position, 0, 0);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default, so without this the bar would never be drawn.
        setWillNotDraw(false);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // When even, width 0 with weight 1 splits the strip equally between tabs; otherwise
            // each tab is as wide as its title.
            addView(tab, distributeEvenly ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Places the bar on the current page without waiting for a scroll; the offset keeps
        // whatever value it last had.
        selectedPosition = viewPager.getCurrentItem();
        // One listener, so a strip given a pager again does not follow it twice.
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Guards against a position past the tabs, such as an empty adapter.
        if (selectedPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(selectedPosition);
        float left = tab.getLeft(), right = tab.getRight();
        if (selectionOffset > 0 && selectedPosition + 1 < getChildCount()) {
            View next = getChildAt(selectedPosition + 1);
            // Interpolates each edge separately. A tab spanning 0 to 100 and a next tab spanning
            // 100 to 250, at offset 0.5, give a bar from 50 to 175.
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        indicatorPaint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(selectedPosition) : Color.WHITE);
        // Three density-independent pixels, for example 9 px at density 3, drawn along the strip's
        // bottom edge.
        float thickness = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - thickness, right, getHeight(), indicatorPaint);
    }
}
