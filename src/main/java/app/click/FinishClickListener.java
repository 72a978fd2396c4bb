package app.click;

import android.view.View;

import br.com.seldemex.android.apps.polygeomcalc.activities.MainActivity;

/**
 * Click listener that closes the given MainActivity. It keeps that activity for as long as the
 * listener itself is kept.
 */
public class FinishClickListener implements View.OnClickListener {
    /**
     * Parent Activity, to call finish() in the method onClick.
     */
    public final MainActivity activity;

    /**
     * Constructor with parameter.
     *
     * @param activity, current Activity
     */
    public FinishClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Finishes the Activity when the view is clicked.
     *
     * @param view, Widget that clicked.
     */
    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
