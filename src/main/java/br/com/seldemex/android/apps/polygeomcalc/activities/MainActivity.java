/*
 * Main screen: a tabbed pager beside a navigation drawer whose item choices are carried out only
 * after the drawer finishes closing. The menu listener only records selectedMenuId; the
 * ActionBarDrawerToggle's onDrawerClosed then starts an activity, shows a dialog or opens an
 * outside link, and resets the id. The activity also receives callbacks from its dialogs and from
 * scrolling: image selection opens CalcAuxDialog, finished calculation work shows an interstitial,
 * a language change rebuilds the screen, and onScrolled launches FormulaActivity. Back with the
 * drawer closed shows an exit snackbar instead of leaving.
 */
package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.seldemex.android.apps.polygeomcalc.R;

import app.adapter.MainTabsAdapter;
import app.click.ActivityHolder;
import app.click.FinishClickListener;
import app.dialog.CalcAuxDialog;
import app.dialog.CreditsDialog;
import app.dialog.ImageSelectDialog;
import app.dialog.LanguageDialog;
import app.dialog.RateAppDialog;
import app.dialog.ShareAppDialog;
import app.listener.ScrollCallback;
import app.pager.PagerListener;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import com.google.android.gms.ads.MobileAds;

public class MainActivity
    extends
        BaseActivity
    implements
        ShareAppDialog.OnShareAppListener,
        RateAppDialog.OnRateAppListener,
        ScrollCallback,
        LanguageDialog.LanguageDialogListener,
        ImageSelectDialog.ImageSelectListener,
        CalcAuxDialog.OnCalcAuxChangeListener,
        CalcAuxDialog.OnCalcAuxEndListener{

    /**
     * Created in onCreate; onPostCreate and onConfigurationChanged both forward to it, so it must
     * exist by then.
     */
    public ActionBarDrawerToggle drawerToggle;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    /**
     * Id of the drawer item last tapped, 0 when none; set by onNavigationItemSelected, then
     * consumed and reset to 0 in onDrawerClosed.
     */
    public int selectedMenuId = 0;

    /**
     * Records the choice and starts closing the drawer; the action itself runs in onDrawerClosed
     * once the drawer has shut. Returning true marks the item as selected in the NavigationView.
     */
    public final NavigationView.OnNavigationItemSelectedListener onNavigationItemSelected = new NavigationView.OnNavigationItemSelectedListener(){
        @Override
        public boolean onNavigationItemSelected(@NonNull final MenuItem menuItem){
            selectedMenuId = menuItem.getItemId();
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
    };

    @Override
    public void onImageSelected(int choice){
        // Passes the chosen image index to CalcAuxDialog as "arg_choice_dialog". The interstitial
        // loaded here is the one onAuxEnd shows when the dialog reports finished work.
        CalcAuxDialog dialog = new CalcAuxDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_choice_dialog", choice);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), null);

        loadInterstitial(getResources().getString(R.string.admob_interstitial_calc_aux_id));
    }

    @Override
    public void onShareConfirmed(){
        // The message is the web link, a blank line, then the share text; createChooser makes the
        // user pick the target app each time.
        final String message = getResources().getString(R.string.app_link_web_polygeom) + "\n\n" + getResources().getString(R.string.app_share_message_send);
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.navigation_share_app)));
    }

    @Override
    public void onAuxChange(){
        // Reopens the image picker; the new choice comes back through onImageSelected.
        new ImageSelectDialog().show(getSupportFragmentManager(), null);
    }

    @Override
    public void onBackPressed(){
        // An open drawer is closed first. With it closed, back shows the exit snackbar, and since
        // super is never called, back alone does not leave the screen.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
        else{
            final String message = getResources().getString(R.string.message_user_spp_exit),
                         action  = getResources().getString(R.string.system_exit);

            // Text and action sizes come from integer resources; the action button runs a
            // FinishClickListener holding this activity.
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), message, Snackbar.LENGTH_SHORT)
                .setActionTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary))
                .setAction(action, new FinishClickListener(MainActivity.this));
            ((TextView)snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text))
                .setTextSize(getResources().getInteger(R.integer.SnackbarTextSizeText));

            final TextView actionText = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
            actionText.setTextSize(getResources().getInteger(R.integer.SnackbarTextSizeAction));
            // Style 1 is Typeface.BOLD, applied on top of the current typeface.
            actionText.setTypeface(actionText.getTypeface(), 1);
            snackbar.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's indicator in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Content transitions must be requested before any content is set, so this runs before
        // super.onCreate and setContentView. They back the shared-element launch in onScrolled.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(onNavigationItemSelected);

        // The two zeros stand for the open and close accessibility description resource ids, so no
        // resource is given.
        drawerToggle = new ActionBarDrawerToggle(
            MainActivity.this,
            drawerLayout,
            toolbar,
            0,
            0){

            // Drawer opened
            @Override
            public void onDrawerOpened(View drawerView){
                super.onDrawerOpened(drawerView);
                // Asks for the options menu to be rebuilt for the open-drawer state.
                MainActivity.this.supportInvalidateOptionsMenu();
            }

            // Drawer closed: runs the action of the selected menu item
            @Override
            public void onDrawerClosed(View drawerView){
                super.onDrawerClosed(drawerView);
                MainActivity.this.supportInvalidateOptionsMenu();

                // Runs the action for the recorded item. A close with no tap leaves selectedMenuId
                // at 0, which matches no case and falls to default.
                switch(selectedMenuId){
                    case R.id.action_navigation_metric_system:
                        startActivity(new Intent(MainActivity.this, MetricSystemActivity.class));
                        break;
                    case R.id.action_navigation_calculator:
                        new ImageSelectDialog().show(getSupportFragmentManager(), null);
                        break;
                    case R.id.action_navigation_table_notables_angles:{
                        final Intent intent = new Intent(MainActivity.this, LearnActivity.class);
                        // Choice 0 makes LearnActivity show fragments[0]; the next case sends 1
                        // for fragments[1].
                        intent.putExtra("tag_learn_choice", 0);
                        startActivity(intent);
                        break;
                    }
                    case R.id.action_navigation_trigonometric_relations:{
                        final Intent intent = new Intent(MainActivity.this, LearnActivity.class);
                        intent.putExtra("tag_learn_choice", 1);
                        startActivity(intent);
                        break;
                    }
                    case R.id.action_navigation_physics:
                        // Tries the market link, then the web link, then the Google Play link. When
                        // no app opens any of them, nothing happens.
                        try{
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_market_physics))));
                        }catch(Exception e){
                            try{
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_web_physics))));
                            }catch(Exception ee){
                                try{
                                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_google_play))));
                                }catch(Exception eee){
                                    // no app can open the link
                                }
                            }
                        }
                        break;
                    // Same three-step fallback as the case above, with this app's own market and
                    // web links and the shared Google Play link last.
                    case R.id.action_navigation_transitbrtrafficsigns:
                        try{
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_market_transitbr_trafficsigns))));
                        }catch(Exception e){
                            try{
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_web_transitbr_trafficsigns))));
                            }catch(Exception ee){
                                try{
                                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_google_play))));
                                }catch(Exception eee){
                                    // no app can open the link
                                }
                            }
                        }
                        break;
                    case R.id.action_navigation_mpte:
                        try{
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_market_mpte))));
                        }catch(Exception e){
                            try{
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_web_mpte))));
                            }catch(Exception ee){
                                try{
                                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_google_play))));
                                }catch(Exception eee){
                                    // no app can open the link
                                }
                            }
                        }
                        break;
                    case R.id.action_navigation_arithmium:
                        try{
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_market_arithmium))));
                        }catch(Exception e){
                            try{
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_web_arithmium))));
                            }catch(Exception ee){
                                try{
                                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_google_play))));
                                }catch(Exception eee){
                                    // no app can open the link
                                }
                            }
                        }
                        break;
                    case R.id.action_navigation_more_apps:
                        try{
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_publisher_market))));
                        }catch(Exception e){
                            try{
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_publisher_web))));
                            }catch(Exception ee){
                                try{
                                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_google_play))));
                                }catch(Exception eee){
                                    // no app can open the link
                                }
                            }
                        }
                        break;
                    case R.id.action_navigation_language:
                        // The tag lets onLanguageChanged find and dismiss this dialog.
                        new LanguageDialog().show(getSupportFragmentManager(), "tag_dialog_locale");
                        break;
                    case R.id.action_navigation_rate_app:
                        new RateAppDialog().show(getSupportFragmentManager(), null);
                        break;
                    case R.id.action_navigation_share_app:
                        new ShareAppDialog().show(getSupportFragmentManager(), null);
                        break;
                    case R.id.action_navigation_credits:
                        new CreditsDialog().show(getSupportFragmentManager(), null);
                        break;
                    default:
                        break;
                }
                // Cleared so that the next drawer close without a tap runs nothing.
                selectedMenuId = 0;
            }
        };

        // Registers the toggle as a drawer listener
        drawerLayout.addDrawerListener(drawerToggle);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new MainTabsAdapter(this, getSupportFragmentManager()));
        // Opens on the second tab, index 1, rather than the first.
        pager.setCurrentItem(1);
        pager.setPageTransformer(true, new PagerListener());
        TabLayout tabs = findViewById(R.id.tab);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        // The tabs take their count and titles from the pager's adapter.
        tabs.setupWithViewPager(pager);

        // Initializes the mobile ads SDK
        MobileAds.initialize(this, new ActivityHolder(this));

        initAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toggle consumes the home button tap to open or close the drawer; any other item goes
        // to the superclass.
        boolean handled = drawerToggle.onOptionsItemSelected(item);

        return (handled || super.onOptionsItemSelected(item));
    }

    @Override
    public void onLanguageChanged(){
        // Finds the language dialog by the tag given when it was shown in onDrawerClosed and
        // dismisses it. recreate then rebuilds the activity and reloads its resources.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_dialog_locale");
        if(fragment != null)
            ((DialogFragment)fragment).dismiss();

        recreate();
    }

    @Override
    public void onAuxEnd(boolean isWorkDone){
        // The interstitial is shown only when the calculation dialog reports finished work; the ad
        // was loaded in onImageSelected.
        if(isWorkDone) showInterstitialIfLoaded();
    }

    @Override
    public void onRateConfirmed(){
        openAppLink();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state, which is
        // known only after the instance state is restored.
        drawerToggle.syncState();
    }

    @Override
    public void onScrolled(View sharedElement, int TYPE_FORMULA, int TYPE_SUBFORMULA, int FORMULA){
        // The three ints go to FormulaActivity as type, group and child extras. On API 21 and
        // above with a non-null view, that view is shared with the new screen under the
        // transition_name_image name; otherwise the screen opens without a transition.
        Intent intent = new Intent(MainActivity.this, FormulaActivity.class);
        intent.putExtra("param_formula_type", TYPE_FORMULA);
        intent.putExtra("param_formula_group", TYPE_SUBFORMULA);
        intent.putExtra("param_formula_child", FORMULA);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
           sharedElement != null){
            ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation(
                    MainActivity.this,
                    sharedElement,
                    getResources().getString(R.string.transition_name_image));
            startActivity(intent, options.toBundle());
        }
        else startActivity(intent);
    }
}
