package app.listener;

import android.view.View;

/**
 * Callback reporting a View's horizontal and vertical scroll offsets plus the previous vertical
 * offset.
 */
public interface ScrollCallback {
    void onScrolled(View v, int scrollX, int scrollY, int oldScrollY);
}
