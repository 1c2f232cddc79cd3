/*
 * Serves a list of fragments to a ViewPager by position and can ask every chart fragment in it to
 * redraw. The list is kept by reference, not copied, so its size at each call decides the page
 * count.
 */
package com.fentaro.airquality;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through the chart fragments it is given.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Redraws the charts of every page.
     */
    public void invalidate() {
        // Only hourly and daily chart fragments are redrawn; any other fragment is skipped without
        // error.
        for (Fragment fragment : fragments) {
            if (fragment instanceof HourlyChartFragment) {
                ((HourlyChartFragment) fragment).invalidate();
            } else if (fragment instanceof DailyChartFragment) {
                ((DailyChartFragment) fragment).invalidate();
            }
        }
    }
}
