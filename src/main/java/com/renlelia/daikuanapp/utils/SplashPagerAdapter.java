/*
 * Serves a fixed list of SplashFragment pages to a ViewPager. Both the page count and each page
 * come straight from the list reference passed to the constructor. That list must not be null, and
 * positions must lie inside it.
 */
package com.renlelia.daikuanapp.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renlelia.daikuanapp.fragment.SplashFragment;

import java.util.List;

public class SplashPagerAdapter extends FragmentPagerAdapter {
    private List<SplashFragment> list;

    public SplashPagerAdapter(FragmentManager fm, List<SplashFragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
