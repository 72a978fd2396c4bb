/*
 * Exercises each item of the main screen's navigation drawer under Robolectric and checks what it
 * leads to. The learning screens open as new activities. Links to other apps open as view intents,
 * falling back to a browser. The rate, share and credits dialogs are checked, and picking a
 * language recreates the screen. The helpers work in a fixed pattern: tap opens the drawer, plays
 * its slide, fires the menu item, then slides again until the drawer is shut. started pops the
 * next launched intent, checks its class and builds that screen from it. dialog finds a shown
 * dialog fragment by class. Several tests reuse one activity, so launched intents are consumed in
 * the order of the taps.
 */
package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.dialog.CreditsDialog;
import app.dialog.LanguageDialog;
import app.dialog.RateAppDialog;
import app.dialog.ShareAppDialog;
import br.com.seldemex.android.apps.polygeomcalc.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Two seconds of simulated main-looper time lets delayed posts finish, such as dialog
     * dismissals, press animations and toasts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Plays the drawer's slide: its frames advance in computeScroll, which drawing calls. */
    private static void slide(MainActivity activity) {
        // Sixty steps of 16 ms cover about one second of simulated time, enough for a full open or
        // close. The last idle then runs whatever the drawer posts once it settles.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawerLayout.computeScroll();
        }
        idle();
    }

    /** Opens the drawer, taps the item and lets the drawer close, which runs the item's action. */
    private static MainActivity tap(MainActivity activity, int itemId) {
        activity.drawerLayout.openDrawer(GravityCompat.START);
        slide(activity);
        // These asserts make sure the item is fired on a fully open drawer. The later one makes
        // sure the close finished, because the item's action runs only after the close.
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Flag 0 invokes the item's selection as a user tap on it would.
        activity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        slide(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        return activity;
    }

    /**
     * Builds a fresh main screen for tests that need only one tap.
     */
    private static MainActivity tap(int itemId) {
        return tap(Robolectric.buildActivity(MainActivity.class).setup().get(), itemId);
    }

    /**
     * Returns null when no fragment of that class is attached. The tests use this to confirm a
     * dialog was dismissed. The cast assumes that the fragment's dialog is an AlertDialog.
     */
    private static <T extends DialogFragment> AlertDialog dialog(MainActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return (AlertDialog) ((DialogFragment) f).getDialog();
        return null;
    }

    /**
     * The recycler is forced to exactly 1080 by 4000 px, so its adapter binds rows and
     * getChildAt(0), getChildAt(1) return real row views.
     */
    private static RecyclerView laidOut(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call sees the next launch.
     * The screen is built from that same intent, so it reads the extras the main screen sent.
     */
    private static <T extends Activity> T started(MainActivity activity, Class<T> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return screen;
    }

    @Test
    public void metricSystemShowsFiveUnitTablesAndUpReturns() {
        MetricSystemActivity screen = started(tap(R.id.action_navigation_metric_system), MetricSystemActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tab);
        // Five tabs, and the fifth (index 4) is MASS. The first page's table holds 7 units, with
        // km in its first row.
        assertEquals(5, tabs.getTabCount());
        assertEquals("MASS", tabs.getTabAt(4).getText().toString());

        ViewPager pager = screen.findViewById(R.id.pager);
        // Child 0 of the pager is the first page the adapter created; its recycler is laid out by
        // hand so rows exist.
        RecyclerView table = laidOut(pager.getChildAt(0).findViewById(R.id.recycler));
        assertEquals(7, table.getAdapter().getItemCount());
        View km = table.getChildAt(0);
        assertEquals("km", ((TextView) km.findViewById(R.id.txv_symbol)).getText().toString());
        // The info text joins three lines with newlines: the name, the relation to the metre, and
        // the power of ten.
        assertEquals("kilometre\n1 km = 1000 m\n10³ m", ((TextView) km.findViewById(R.id.txv_info)).getText().toString());

        // android.R.id.home is the toolbar's up button. Selecting it has to finish the screen.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void notableAnglesShowsTheAngleTable() {
        LearnActivity screen = started(tap(R.id.action_navigation_table_notables_angles), LearnActivity.class);
        // -1 is only the fallback for a missing extra. 0 is what the notable-angles item sends.
        assertEquals(0, screen.getIntent().getIntExtra("tag_learn_choice", -1));
        assertEquals("Notable angles", screen.getTitle().toString());
        RecyclerView table = laidOut(screen.findViewById(R.id.recycler));
        assertEquals(5, table.getAdapter().getItemCount());
        View row = table.getChildAt(0);
        // The first row has to have a drawable loaded in each of its five image columns.
        for (int id : new int[]{R.id.imv_image_degree, R.id.imv_image_radian, R.id.imv_image_sin, R.id.imv_image_cos, R.id.imv_image_tan})
            assertNotNull(((ImageView) row.findViewById(id)).getDrawable());
    }

    @Test
    public void trigonometricRelationsRowTapAnimatesAndToasts() {
        LearnActivity screen = started(tap(R.id.action_navigation_trigonometric_relations), LearnActivity.class);
        assertEquals("Trigonometric relations", screen.getTitle().toString());
        RecyclerView list = laidOut(screen.findViewById(R.id.recycler));
        assertEquals(6, list.getAdapter().getItemCount());
        // The two-second idle lets the row's press animation run to its end, and the toast is
        // shown after that.
        list.getChildAt(0).performClick();
        idle();
        assertEquals("Trigonometric relation", ShadowToast.getTextOfLatestToast());

        // Leaving the list before the press animation ends still shows the toast, without a crash.
        int toasts = ShadowToast.shownToastCount();
        list.getChildAt(1).performClick();
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            screen.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void otherAppsOpenTheirStoreLinks() {
        // items and links are parallel arrays: index i pairs a drawer item with the string
        // resource its intent must carry.
        int[] items = {R.id.action_navigation_physics, R.id.action_navigation_transitbrtrafficsigns,
                R.id.action_navigation_mpte, R.id.action_navigation_arithmium, R.id.action_navigation_more_apps};
        int[] links = {R.string.app_link_market_physics, R.string.app_link_market_transitbr_trafficsigns,
                R.string.app_link_market_mpte, R.string.app_link_market_arithmium, R.string.app_link_publisher_market};
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One activity serves all five taps, and each tap's intent is popped before the next tap.
        for (int i = 0; i < items.length; i++) {
            Intent intent = shadowOf(tap(activity, items[i])).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(activity.getString(links[i]), intent.getDataString());
        }

        // Without a store app the market link fails and the web link opens in a browser.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.app_link_web_physics)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // The data Uri is compared rather than the whole intent, because the started intent is
        // built by the app and not by this test.
        assertEquals(web.getData(), shadowOf(tap(activity, R.id.action_navigation_physics)).getNextStartedActivity().getData());

        // With no app for any of the links, nothing opens and the screen goes on.
        assertNull(shadowOf(tap(activity, R.id.action_navigation_more_apps)).getNextStartedActivity());
    }

    @Test
    public void rateAppRatesOrOnlyCloses() {
        MainActivity activity = tap(R.id.action_navigation_rate_app);
        // The negative button must dismiss the dialog and start nothing.
        dialog(activity, RateAppDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(dialog(activity, RateAppDialog.class));
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity, R.id.action_navigation_rate_app);
        AlertDialog rate = dialog(activity, RateAppDialog.class);
        assertEquals("Rate", rate.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link for rating is built from the app's own package name.
        assertEquals("market://details?id=br.com.seldemex.android.apps.polygeomcalc", intent.getDataString());

        // With no app for any of the store links, rating opens nothing and the screen goes on.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(activity, R.id.action_navigation_rate_app);
        dialog(activity, RateAppDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareAppSendsTheLinkAndMessage() {
        MainActivity activity = tap(R.id.action_navigation_share_app);
        dialog(activity, ShareAppDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT. Its text is the web link, a
        // blank line, then the share message.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.app_link_web_polygeom) + "\n\n" + activity.getString(R.string.app_share_message_send),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void creditsShowsItsTextAndBackCloses() {
        MainActivity activity = tap(R.id.action_navigation_credits);
        AlertDialog credits = dialog(activity, CreditsDialog.class);
        // The credits text is the first child of the dialog's scroll view scv_dialog.
        TextView text = (TextView) ((ViewGroup) credits.findViewById(R.id.scv_dialog)).getChildAt(0);
        assertEquals(activity.getString(R.string.credits_message), text.getText().toString());
        credits.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(dialog(activity, CreditsDialog.class));
    }

    @Test
    public void languageChoiceRecreatesTheScreenInThatLanguage() {
        // The controller is kept because the recreated activity is read back from it after the
        // language is applied.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = tap(controller.get(), R.id.action_navigation_language);
        ListView list = dialog(activity, LanguageDialog.class).getListView();
        // The dialog lists 18 languages, and position 0 is checked while no choice has been made.
        assertEquals(18, list.getCount());
        assertEquals(0, list.getCheckedItemPosition());
        // Position 2 is clicked with its own item id. The choice takes effect only when the
        // positive button is pressed next.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        dialog(activity, LanguageDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        // The drawer menu and the tab titles of the recreated screen must now show the chosen
        // language's texts.
        assertEquals("Sistema métrico", recreated.navigationView.getMenu().findItem(R.id.action_navigation_metric_system).getTitle().toString());
        assertEquals("ÁREA", ((TabLayout) recreated.findViewById(R.id.tab)).getTabAt(1).getText().toString());
        // Opening the dialog again shows position 2 checked, so the choice outlived the
        // recreation.
        assertEquals(2, dialog(tap(recreated, R.id.action_navigation_language), LanguageDialog.class).getListView().getCheckedItemPosition());
    }
}
