package app.plans.adapters;

import android.content.Context;

import b.k.a.d_2;
import b.k.a.i_2;
import b.k.a.m;

import java.util.ArrayList;
import java.util.List;

public class PlanPagerAdapter extends m {

    public List<d_2> fragments;
    public ArrayList<String> titles;

    public PlanPagerAdapter(Context context, i_2 fm, List<d_2> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int a() {
        return fragments.size();
    }

    @Override
    public CharSequence a(int position) {
        validatePosition(position);
        return titles.get(position);
    }

    @Override
    public d_2 c(int position) {
        return fragments.get(position);
    }

    // Does nothing.
    public static void validatePosition(int position) {
    }
}
