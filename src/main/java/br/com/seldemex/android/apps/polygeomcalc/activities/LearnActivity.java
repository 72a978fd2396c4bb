/*
 * Shows one of two teaching fragments in a container under a toolbar with an up arrow. The integer
 * extra "tag_learn_choice" (default 0) indexes the fragments array, so it must be 0 or 1. Leaving
 * by back or by the up arrow first tries to show an interstitial ad loaded in onCreate.
 */
package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.seldemex.android.apps.polygeomcalc.R;

import app.fragment.NotableAnglesFragment;
import app.fragment.TrigonometricRelationsFragment;

public class LearnActivity extends BaseActivity{
    /**
     * Index order is the contract with callers: 0 is NotableAnglesFragment and 1 is
     * TrigonometricRelationsFragment, matching the extras MainActivity sends.
     */
    public final Fragment[] fragments = new Fragment[]{
            new NotableAnglesFragment(),
            new TrigonometricRelationsFragment()};

    @Override
    public void onBackPressed(){
        showInterstitialIfLoaded();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learn);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int choice = 0;
        Intent intent = getIntent();
        if(intent != null)
            choice = intent.getIntExtra("tag_learn_choice", 0);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment into the container,
        // so a new one is added only on first creation.
        if(fm.findFragmentById(R.id.container) == null)
            fm.beginTransaction().replace(R.id.container, fragments[choice]).commit();

        initAds();
        loadInterstitial(getResources().getString(R.string.admob_interstitial_learn_id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The up arrow is routed through onBackPressed so it gets the same ad attempt as back.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }
}
