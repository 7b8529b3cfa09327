/*
 * Supplies pager fragments and tab titles from two maps, title to fragment and position to title,
 * which getItem and getPageTitle chain together. getCount counts distinct titles, so re-adding a
 * title replaces its fragment. Positions must run from 0 to count minus 1 without gaps, or getItem
 * returns null.
 */
package dev.valnotra.ideal.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;

public class EventPagerAdapter extends FragmentStatePagerAdapter {

    HashMap<String, Fragment> hash_fragments = new HashMap<String, Fragment>();
    HashMap<Integer, String> hash_titles = new HashMap<Integer, String>();

    public EventPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return hash_fragments.get(hash_titles.get(position));
    }

    /**
     * Returns the live map, so changes made through it affect the adapter.
     */
    public HashMap<Integer, String> getHashTitles() {
        return hash_titles;
    }

    @Override
    public int getCount() {
        return hash_fragments.size();
    }

    public void addFragment(Fragment fragment, String title, int position) {
        hash_fragments.put(title, fragment);
        hash_titles.put(position, title);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return hash_titles.get(position);
    }
}
