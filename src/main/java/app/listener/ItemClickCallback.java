package app.listener;

import android.view.View;

/**
 * Callback reporting a click on a View along with its position and id.
 */
public interface ItemClickCallback {
    void onItemClick(View v, int position, long id);
}
