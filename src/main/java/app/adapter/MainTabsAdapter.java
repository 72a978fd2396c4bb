package app.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.ShapeListFragment;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.util.Locale;

/**
 * Tab adapter with three tabs, each a new ShapeListFragment. Its titles come from a string array
 * resource.
 */
public class MainTabsAdapter extends FragmentPagerAdapter {
    /**
     * Tab titles.
     */
    public String[] titles;

    /**
     * The constructor calls class super as well.
     *
     * @param context, context to get resources in the Activity.
     * @param fm, the interface between the fragments and the activity.
     *
     */
    public MainTabsAdapter(Context context, FragmentManager fm) {
        // behavior 1: only the current fragment is resumed
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // Get Strings Arrays in string.xml file.
        this.titles = context.getResources()
                .getStringArray(R.array.main_title_tab);
    }

    /**
     * Tab pager needs amount of items.
     *
     * @return number of tabs.
     */
    @Override
    public int getCount() {
        // This count must not exceed the length of main_title_tab, or the title lookup below goes
        // past the end of the array.
        return 3;
    }

    /**
     * Makes titles of tabs as uppercase.
     *
     * @param position, position of ShapeListFragment.
     *
     * @return all Strings as Upper Case in locale indicated.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Get Default of the country
        Locale defaultLocale = Locale.getDefault();

        // The default locale decides the casing, so the same title can be uppercased differently
        // on devices set to different languages.
        return this.titles[position].toUpperCase(defaultLocale);
    }

    /**
     * It returns the ShapeListFragment for the tab.
     *
     * @param position, position of ShapeListFragment.
     *
     * @return the ShapeListFragment for the tab.
     */
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call; nothing here caches it.
        Fragment mFragment = new ShapeListFragment();

        // Arguments passed to ShapeListFragment
        Bundle mBundle = new Bundle();

        // First position is 0, increment 1 to get positions 1, 2 and 3
        mBundle.putInt("param_position_adapter", position + 1);
        mFragment.setArguments(mBundle);

        return mFragment;
    }
}
