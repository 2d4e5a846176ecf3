/*
 * Pages through six intro screens and creates a new IntroScreenFragment for each position. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, and the others stay at
 * started.
 */
package com.synelix.vume.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.synelix.vume.fragments.IntroScreenFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private static final int PAGE_COUNT = 6;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return IntroScreenFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
