/*
 * Receives the ads SDK's initialization-complete callback while keeping the registering
 * BaseActivity reachable through a final field.
 */
package app.click;

import br.com.seldemex.android.apps.polygeomcalc.activities.BaseActivity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class ActivityHolder implements OnInitializationCompleteListener {

    /**
     * Activity that registered this callback.
     */
    public final BaseActivity activity;

    public ActivityHolder(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The ads SDK calls this once initialization finishes; the status argument is not read here.
     */
    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
    }
}
