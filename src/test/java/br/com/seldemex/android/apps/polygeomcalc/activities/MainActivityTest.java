/*
 * Robolectric tests that drive MainActivity through its tabbed pager, its expandable list and its
 * back handling. Each test starts a fresh activity with start(). Each test then checks visible
 * state or the intent the activity fires. shownList picks the list under test from the pager's
 * pages and lays it out so its rows exist as real views.
 */
package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.seldemex.android.apps.polygeomcalc.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs posted work, such as pager and adapter setup, before any
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The list of the shown (f2) tab. */
    private ExpandableListView shownList(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        ExpandableListView list = null;
        // The pager can hold several pages at once, so the list is picked by its adapter having
        // exactly 12 groups; if several match, the last one scanned wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ExpandableListView candidate = page.findViewById(R.id.expandable);
            if (candidate != null && candidate.getExpandableListAdapter() != null
                    && candidate.getExpandableListAdapter().getGroupCount() == 12) list = candidate;
        }
        assertNotNull(list);
        // Without an explicit measure and layout the list creates no row views, so getChildAt and
        // performItemClick would have nothing to act on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void startShowsThreeTabsOnTheAreaListWhoseGroupsOpen() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tab);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, tabs.getTabCount());
        // Index 1 is the middle of the three tabs, so the pager opens on it rather than on the
        // first.
        assertEquals(1, pager.getCurrentItem());

        ExpandableListView list = shownList(activity);
        list.expandGroup(0);
        list.expandGroup(1);
        // Group 0 stays collapsed after expandGroup, while group 1 opens and has children.
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        assertTrue(list.getExpandableListAdapter().getChildrenCount(1) > 0);
    }

    @Test
    public void childClickStartsTheFormulaScreenWithTypeGroupAndChild() {
        MainActivity activity = start();
        ExpandableListView list = shownList(activity);
        list.expandGroup(1);
        // Expanding adds child rows, so the list is laid out again before child views are looked
        // up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
        // getChildAt counts from the first visible row, so the first visible position is
        // subtracted from the flat position.
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FormulaActivity.class.getName(), started.getComponent().getClassName());
        // The extras carry the formula type, group and child. Group 1 and child 1 match the tapped
        // row.
        assertEquals(2, started.getIntExtra("param_formula_type", -1));
        assertEquals(1, started.getIntExtra("param_formula_group", -1));
        assertEquals(1, started.getIntExtra("param_formula_child", -1));
        // The second tap came before the press animation ended, so the screen opened once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backShowsTheExitSnackbarWhoseActionFinishes() {
        MainActivity activity = start();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.message_user_spp_exit), message.getText().toString());
        // The first back press only shows the snackbar and leaves the activity running; its action
        // button is what finishes it.
        assertFalse(activity.isFinishing());

        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(activity.isFinishing());
    }
}
