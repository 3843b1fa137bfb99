/*
 * Serves a fixed list of fragments as ViewPager pages through FragmentPagerAdapter. The list is
 * held by reference, positions index straight into it, and the overridden instantiate, position
 * and destroy methods only delegate to the superclass.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.edges;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class EdgeFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public EdgeFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance each time; FragmentPagerAdapter calls this only when no
        // fragment for the position is already attached.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
