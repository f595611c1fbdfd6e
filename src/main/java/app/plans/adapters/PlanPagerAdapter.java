/*
 * Supplies a pager with its pages from a list of fragments and its tab titles from a parallel list
 * of strings, matched by position.
 */
package app.plans.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlanPagerAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments;
    public ArrayList<String> titles;

    public PlanPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The page count comes only from the fragments, so titles needs at least this many entries
        // or getPageTitle fails for the later pages.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        validatePosition(position);
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // Does nothing.
    public static void validatePosition(int position) {
    }
}
