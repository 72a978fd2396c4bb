/*
 * Shows the metric system tabs from MetricTabsAdapter in a pager, using the same page transformer
 * as the main screen, under a toolbar with an up arrow. Back and up both go through onBackPressed,
 * which tries an interstitial loaded in onCreate before the screen closes.
 */
package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.seldemex.android.apps.polygeomcalc.R;

import app.adapter.MetricTabsAdapter;
import app.pager.PagerListener;

import com.google.android.material.tabs.TabLayout;

public class MetricSystemActivity extends BaseActivity{
    @Override
    public void onBackPressed(){
        // The ad attempt comes before super.onBackPressed, which finishes the activity.
        showInterstitialIfLoaded();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_metric_system);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new MetricTabsAdapter(this, getSupportFragmentManager()));
        // The true flag draws pages in reverse order while the transformer animates them.
        pager.setPageTransformer(true, new PagerListener());
        TabLayout tabs = findViewById(R.id.tab);
        tabs.setupWithViewPager(pager);

        initAds();
        loadInterstitial(getResources().getString(R.string.admob_interstitial_learn_id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toolbar's up arrow is handled as back, so it gets the same ad attempt.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }
}
