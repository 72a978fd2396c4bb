package app.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Class that implements required ViewPager listener.
 */
public class PagerListener implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
    }
}
