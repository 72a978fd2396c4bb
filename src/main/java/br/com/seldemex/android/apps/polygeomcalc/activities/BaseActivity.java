package br.com.seldemex.android.apps.polygeomcalc.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

import app.settings.SettingsStore;

import br.com.seldemex.android.apps.polygeomcalc.R;

/**
 * Base of the app's activities: applies the chosen language and holds the ads calls.
 */
public class BaseActivity extends AppCompatActivity {

    public InterstitialAd interstitial;

    /**
     * "sys" keeps the system's language; any other stored code replaces it.
     */
    @Override
    protected void attachBaseContext(Context base) {
        String locale = new SettingsStore(base).getLocale();
        if (!locale.equals("sys")) {
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(new Locale(locale));
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }

    public void initAds() {
        MobileAds.initialize(this);
    }

    public void loadInterstitial(String adUnitId) {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(adUnitId);
        interstitial.loadAd();
    }

    public void showInterstitialIfLoaded() {
        if (interstitial != null && interstitial.isLoaded()) interstitial.show();
    }

    /**
     * Opens this app's store page: the market link, then the web link, then the Google Play link.
     */
    public void openAppLink() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_web_polygeom))));
            } catch (ActivityNotFoundException ee) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.app_link_google_play))));
                } catch (ActivityNotFoundException eee) {
                    // no app can open the link
                }
            }
        }
    }
}
