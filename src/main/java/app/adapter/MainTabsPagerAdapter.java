/*
 * Supplies the six main tabs to a ViewPager: titles come from tabTitles by index, and getItem
 * creates a new fragment for each position in the same order as the titles.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.audio.AppsFragment;
import app.audio.ContentsFragment;
import app.audio.ControlsFragment;
import app.audio.MirrorFragment;
import app.audio.TrackpadFragment;
import app.audio.TvFragment;

public final class MainTabsPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order must match getItem's switch and the count of 6.
     */
    private final String[] tabTitles = new String[]{"Tv", "Control", "Trackpad", "Apps", "Content", "Screen Mirror"};

    @Override
    public int getCount() {
        // Kept equal to the length of tabTitles.
        return 6;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TvFragment();
            case 1:
                return new ControlsFragment();
            case 2:
                return new TrackpadFragment();
            case 3:
                return new AppsFragment();
            case 4:
                return new ContentsFragment();
            // Position 5, and any other value, falls through to MirrorFragment.
            default:
                return new MirrorFragment();
        }
    }

    public MainTabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
