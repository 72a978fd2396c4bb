package app.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.MetricSystemFragment;

import br.com.seldemex.android.apps.polygeomcalc.R;

import java.util.Locale;

/**
 * Tab adapter with five tabs, each a new MetricSystemFragment. Its titles come from a string array
 * resource.
 */
public class MetricTabsAdapter extends FragmentPagerAdapter {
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
    public MetricTabsAdapter(Context context, FragmentManager fm) {
        // behavior 1: only the current fragment is resumed
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // Get Strings Arrays in string.xml file.
        this.titles = context.getResources()
                .getStringArray(R.array.metric_system_tab_title);
    }

    /**
     * Tab pager needs amount of items.
     *
     * @return number of tabs.
     */
    @Override
    public int getCount() {
        // metric_system_tab_title must hold at least five entries, or the title lookup below goes
        // past the end of the array.
        return 5;
    }

    /**
     * Makes titles of tabs as uppercase.
     *
     * @param position, position of MetricSystemFragment.
     *
     * @return all Strings as Upper Case in locale indicated.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Get Default of the country
        Locale defaultLocale = Locale.getDefault();

        // The default locale decides the casing, so a title can be uppercased differently on
        // devices set to different languages.
        return this.titles[position].toUpperCase(defaultLocale);
    }

    /**
     * It returns the MetricSystemFragment for the tab.
     *
     * @param position, position of MetricSystemFragment.
     *
     * @return the MetricSystemFragment for the tab.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment metricFragment = new MetricSystemFragment();

        // Arguments passed to MetricSystemFragment
        Bundle mBundle = new Bundle();

        // The position is passed unchanged, 0 to 4. The shape tabs, by contrast, pass position +
        // 1.
        mBundle.putInt("arg_metric_system_option", position);
        metricFragment.setArguments(mBundle);

        return metricFragment;
    }
}
