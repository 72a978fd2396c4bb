package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import b.b.k.c_2;
import b.s.z;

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
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.tabs.TabLayout;

import d.b.b.a.e.a.ci2;
import d.b.b.a.e.a.jl2;
import d.b.b.a.e.a.nk2;
import d.b.b.a.e.a.ok2;
import d.b.b.a.e.a.pa;
import d.b.b.a.e.a.pk2;
import d.b.b.a.e.a.qk2;
import d.b.b.a.e.a.s;
import d.b.b.a.e.a.ua;
import d.b.b.a.e.a.xm;
import d.b.b.b.h0.o;
import d.b.b.b.h0.p;

import java.util.ArrayList;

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

    public c_2 drawerToggle;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    /**
     * 0 means no pending drawer action. It is cleared back to 0 after every drawer close.
     */
    public int selectedMenuId = 0;

    public final NavigationView.OnNavigationItemSelectedListener onNavigationItemSelected = new NavigationView.OnNavigationItemSelectedListener(){
        @Override
        public boolean onNavigationItemSelected(@NonNull final MenuItem menuItem){
            return false;
        }
    };

    /**
     * The choice reaches CalcAuxDialog as "arg_choice_dialog". The calc-aux interstitial is loaded
     * now so that onAuxEnd can show it later.
     */
    @Override
    public void onImageSelected(int choice){
        CalcAuxDialog dialog = new CalcAuxDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_choice_dialog", choice);
        dialog.Y(bundle);
        dialog.i0(v(), null);

        loadInterstitial(getResources().getString(R.string.admob_interstitial_calc_aux_id));
    }

    @Override
    public void onShareConfirmed(){
        // The web link comes first, then a blank line, then the share text.
        final String message = getResources().getString(R.string.app_link_web_polygeom) + "\n\n" + getResources().getString(R.string.app_share_message_send);
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // A chooser lets the user pick the target app, titled with the share menu label.
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.navigation_share_app)));
    }

    @Override
    public void onAuxChange(){
        ((b.l.a.c_2)new ImageSelectDialog()).i0(v(), null);
    }

    @Override
    public void onBackPressed(){
        // 8388611 is Gravity.START
        if(drawerLayout.n(8388611)) drawerLayout.b(8388611);
        else{
            final String message = getResources().getString(R.string.message_user_spp_exit),
                         action  = getResources().getString(R.string.system_exit);

            // -1 is Snackbar.LENGTH_SHORT.
            final Snackbar snackbar = Snackbar.h(findViewById(R.id.coordinator), message, -1);
            final int actionColor = b.h.e.a_2.a(MainActivity.this, R.color.colorPrimary);
            final FrameLayout snackbarView = snackbar.c;
            ((SnackbarContentLayout)snackbarView.getChildAt(0)).getActionView().setTextColor(actionColor);
            ((TextView)snackbar.c.findViewById(R.id.snackbar_text))
                .setTextSize(getResources().getInteger(R.integer.SnackbarTextSizeText));

            final TextView actionText = (TextView)snackbar.c.findViewById(R.id.snackbar_action);
            actionText.setTextSize(getResources().getInteger(R.integer.SnackbarTextSizeAction));
            // Style 1 is Typeface.BOLD.
            actionText.setTypeface(actionText.getTypeface(), 1);

            // Exit action of the snackbar
            final FinishClickListener exitListener = new FinishClickListener(MainActivity.this);
            final TextView actionView = ((SnackbarContentLayout)snackbar.c.getChildAt(0)).getActionView();
            // The exit action is shown only when its label is non-empty. Otherwise the action view
            // is hidden, its click handler is removed and the action flag is cleared.
            if(!TextUtils.isEmpty(action)){
                snackbar.t = true;
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(action);
                actionView.setOnClickListener(new o(snackbar, exitListener));
            }
            else{
                actionView.setVisibility(View.GONE);
                actionView.setOnClickListener(null);
                snackbar.t = false;
            }

            // Shows the snackbar through its manager
            final p manager = p.b();
            final int duration = snackbar.e;
            // -2 is Snackbar.LENGTH_INDEFINITE and stays indefinite whatever the accessibility
            // settings.
            int timeout = -2;
            if(duration != -2){
                // On API 29+ the accessibility recommended timeout is used. Flags 1|2 declare
                // icons and text, and 4 adds controls when the action is present.
                if(Build.VERSION.SDK_INT >= 29){
                    final int contentFlags = snackbar.t ? 4 : 0;
                    timeout = snackbar.s.getRecommendedTimeoutMillis(duration, contentFlags | 1 | 2);
                }
                else timeout = snackbar.t && snackbar.s.isTouchExplorationEnabled() ? -2 : duration;
            }
            final p.b_2 callback = snackbar.n_2;
            // The checks and updates of manager.c and manager.d are done under one lock so other
            // snackbar calls cannot interleave with them.
            synchronized(manager.a){
                if(manager.c(callback)){
                    manager.c.b = timeout;
                    // Messages queued with this record as token are dropped before rescheduling,
                    // so a timer based on the older timeout cannot fire.
                    manager.b.removeCallbacksAndMessages(manager.c);
                    manager.g(manager.c);
                }
                else{
                    if(manager.d(callback)) manager.d.b = timeout;
                    else manager.d = new p.c_2(timeout, callback);

                    // manager.c is cleared and h() runs only when c is already null or a(c, 4)
                    // returns false.
                    if(manager.c == null || !manager.a(manager.c, 4)){
                        manager.c = null;
                        manager.h();
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        drawerToggle.a.c();
        drawerToggle.f();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Window features must be requested before content is added, so this stays ahead of
        // setContentView. Content transitions are what let onScrolled run a shared-element
        // animation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        E(toolbar);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer);
        navigationView = (NavigationView)findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(onNavigationItemSelected);

        drawerToggle = new c_2(
            MainActivity.this,
            drawerLayout,
            toolbar,
            0,
            0){

            // Drawer opened
            @Override
            public void c(View drawerView){
                e(1.0F);
                if(e) a.d(g);
                MainActivity.this.y();
            }

            // Drawer closed: runs the action of the selected menu item
            @Override
            public void d(View drawerView){
                e(0.0F);
                if(e) a.d(f);
                MainActivity.this.y();

                switch(selectedMenuId){
                    case R.id.action_navigation_metric_system:
                        startActivity(new Intent(MainActivity.this, MetricSystemActivity.class));
                        break;
                    case R.id.action_navigation_calculator:
                        ((b.l.a.c_2)new ImageSelectDialog())
                            .i0(MainActivity.this.v(), null);
                        break;
                    case R.id.action_navigation_table_notables_angles:{
                        final Intent intent = new Intent(MainActivity.this, LearnActivity.class);
                        // Extra values index LearnActivity.fragments.
                        intent.putExtra("tag_learn_choice", 0);
                        startActivity(intent);
                        break;
                    }
                    case R.id.action_navigation_trigonometric_relations:{
                        final Intent intent = new Intent(MainActivity.this, LearnActivity.class);
                        // Index 1 is the trigonometric relations fragment in
                        // LearnActivity.fragments.
                        intent.putExtra("tag_learn_choice", 1);
                        startActivity(intent);
                        break;
                    }
                    case R.id.action_navigation_physics:
                        // Tries the market link, then the web link, then the Google Play link. The
                        // last attempt has no catch, so its failure propagates from this callback.
                        try{
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_market_physics))));
                        }catch(Exception e){
                            try{
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_web_physics))));
                            }catch(Exception ee){
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_google_play))));
                            }
                        }
                        break;
                    case R.id.action_navigation_transitbrtrafficsigns:
                        try{
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_market_transitbr_trafficsigns))));
                        }catch(Exception e){
                            try{
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_web_transitbr_trafficsigns))));
                            }catch(Exception ee){
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_google_play))));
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
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_google_play))));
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
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_google_play))));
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
                                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_google_play))));
                            }
                        }
                        break;
                    case R.id.action_navigation_language:
                        ((b.l.a.c_2)new LanguageDialog())
                            .i0(MainActivity.this.v(), "tag_dialog_locale");
                        break;
                    case R.id.action_navigation_rate_app:
                        ((b.l.a.c_2)new RateAppDialog())
                            .i0(MainActivity.this.v(), null);
                        break;
                    case R.id.action_navigation_share_app:
                        ((b.l.a.c_2)new ShareAppDialog())
                            .i0(MainActivity.this.v(), null);
                        break;
                    case R.id.action_navigation_credits:
                        ((b.l.a.c_2)new CreditsDialog())
                            .i0(MainActivity.this.v(), null);
                        break;
                    default:
                        break;
                }
                selectedMenuId = 0;
            }
        };

        // Registers the toggle as a drawer listener
        if(drawerLayout.u == null) drawerLayout.u = new ArrayList<>();
        drawerLayout.u.add(drawerToggle);

        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(new MainTabsAdapter(this, v()));
        // Opens on page 1. It is set before setupWithViewPager, so the tabs start on that page.
        pager.setCurrentItem(1);
        pager.w(true, new PagerListener());
        TabLayout tabs = (TabLayout)findViewById(R.id.tab);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setupWithViewPager(pager);

        // Initializes the mobile ads SDK
        ActivityHolder activity = new ActivityHolder(this);
        // The body runs only while mobileAdsSettings.c is false. The flag is set early inside the
        // lock, so a RemoteException thrown after that point is only logged and the block is not
        // retried on this instance.
        ok2 mobileAdsSettings = ok2.c();
        synchronized(mobileAdsSettings.a){
            if(!mobileAdsSettings.c){
                try{
                    // pa.b_4 is created on first use.
                    if(pa.b_4 == null) pa.b_4 = new pa();
                    pa.b_4.b(this, null);

                    mobileAdsSettings.b(this);
                    mobileAdsSettings.c = true;

                    ok2.a_2 initCallback = mobileAdsSettings.new a_2(activity, null);
                    mobileAdsSettings.b_4.P1(initCallback);
                    mobileAdsSettings.b_4.Z1(new ua());
                    mobileAdsSettings.b_4.G0();
                    mobileAdsSettings.b_4.j7(null, new d.b.b.a.c.b_2<>(new nk2(mobileAdsSettings, this)));
                    // The request configuration is sent only when e.a or e.b differs from -1. A
                    // failure there is logged and initialization continues.
                    if(mobileAdsSettings.e.a != -1 || mobileAdsSettings.e.b != -1)
                        try{
                            mobileAdsSettings.b_4.Q6(new jl2(mobileAdsSettings.e));
                        }catch(RemoteException e){z.f3("Unable to set request configuration parcel.", e);}

                    s.a(this);
                    // The fallback callback is posted only when both conditions hold.
                    if(!((Boolean)ci2.j.f.a(s.v2)).booleanValue() &&
                       !mobileAdsSettings.a().endsWith("0")){
                        z.B3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        mobileAdsSettings.f = new pk2(mobileAdsSettings);
                        xm.b.post(new qk2(mobileAdsSettings, activity));
                    }
                }catch(RemoteException e){z.j3("MobileAdsSettingManager initialization failed", e);}
            }
        }

        // initAds runs on every onCreate, whether or not the block above ran.
        initAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled = false;

        // Only the home item is considered, and only while drawerToggle.e is true. Anything else,
        // including a null item, goes to super.
        if(drawerToggle.e &&
           item != null &&
           item.getItemId() == android.R.id.home){
            drawerToggle.g();
            handled = true;
        }

        return (handled || super.onOptionsItemSelected(item));
    }

    @Override
    public void onLanguageChanged(){
        // Looks up the locale dialog by the tag it was shown with before recreate() rebuilds the
        // activity.
        Fragment fragment = v().c("tag_dialog_locale");
        if(fragment != null)
            ((b.l.a.c_2)fragment).g0(false, false);

        recreate();
    }

    @Override
    public void onAuxEnd(boolean isWorkDone){
        // The interstitial is shown only when the dialog reports finished work.
        if(isWorkDone) showInterstitialIfLoaded();
    }

    @Override
    public void onRateConfirmed(){
        openAppLink();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        drawerToggle.f();
    }

    /**
     * These parameters become the "param_formula_type", "param_formula_group" and
     * "param_formula_child" extras.
     */
    @Override
    public void onScrolled(View sharedElement, int TYPE_FORMULA, int TYPE_SUBFORMULA, int FORMULA){
        Intent intent = new Intent(MainActivity.this, FormulaActivity.class);
        intent.putExtra("param_formula_type", TYPE_FORMULA);
        intent.putExtra("param_formula_group", TYPE_SUBFORMULA);
        intent.putExtra("param_formula_child", FORMULA);

        // The shared-element transition is used only on API 21+ with a non-null view. The
        // transition name must match a view's transitionName in FormulaActivity.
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
