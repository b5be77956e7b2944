/*
 * Shows one ViewPager page per entry of the fragment list the caller passes in. The page count and
 * the page lookup both read that same list, so the list order is the tab order.
 */
package com.cyvivia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器
 */
public class TabAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    public TabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
