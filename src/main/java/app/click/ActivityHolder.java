package app.click;

import br.com.seldemex.android.apps.polygeomcalc.activities.BaseActivity;

import d.b.b.a.a.w.c_2;

/**
 * Holds the activity that registered this callback and adds no behaviour of its own.
 */
public class ActivityHolder implements c_2 {

    /**
     * Activity that registered this callback.
     */
    public final BaseActivity activity;

    public ActivityHolder(BaseActivity activity) {
        this.activity = activity;
    }
}
