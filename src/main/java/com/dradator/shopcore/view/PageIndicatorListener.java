/*
 * Page-change listener that keeps a VideoAndPicsDialog's page counter in step with its ViewPager
 * and forwards each selected page to the builder's optional callback, ignoring scroll events.
 */
package com.dradator.shopcore.view;

import androidx.viewpager.widget.ViewPager;

public final class PageIndicatorListener implements ViewPager.OnPageChangeListener {
    public final VideoAndPicsDialog dialog;

    public PageIndicatorListener(VideoAndPicsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        // The index is stored before the callback runs, so the callback sees the new page; e.g.
        // selecting position 2 of 5 pages shows "3/5".
        dialog.currentIndex = position;
        this.dialog.indicatorView.setText(String.format("%d/%d", position + 1, this.dialog.adapter.getCount()));
        if (dialog.builder.pageChangeCallback != null) {
            dialog.builder.pageChangeCallback.onPageSelected(dialog.currentIndex);
        }

    }
}
