/*
 * Feeds a ViewPager from a caller-supplied fragment list and optional titles, resuming only the
 * current fragment. Because getItemPosition always answers POSITION_NONE, every
 * notifyDataSetChanged makes the pager rebuild its pages from the list as it then stands.
 */
package app.console;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

// FragmentPageAdapter: 多 Tab 页面适配器，负责维护页面和标题。
public final class FragmentPageAdapter extends FragmentPagerAdapter {
    public List<String> titles;
    public List<Fragment> fragments;

    public FragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> localFragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        ArrayList<Fragment> list = localFragments;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (list == null) {
            list = new ArrayList<>();
        }
        // The list is kept by reference, so changes the caller makes show up after
        // notifyDataSetChanged.
        fragments = list;
    }

    public final void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // After a recreate the pager shows the restored fragment, not the one in the list: the
        // caller's list then holds what is shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getItemPosition(Object object) {
        // Reporting every item as gone forces the pager to re-instantiate all pages on each data
        // change.
        return POSITION_NONE;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Positions without a title, or no titles at all, fall back to the base class, which
        // returns null.
        if (this.titles != null && position < this.titles.size()) {
            return this.titles.get(position);
        }
        return super.getPageTitle(position);
    }
}
