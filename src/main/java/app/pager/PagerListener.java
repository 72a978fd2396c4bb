package app.pager;

import androidx.viewpager.widget.ViewPager;

/**
 * Class that implements required ViewPager listener.
 */
public class PagerListener implements ViewPager.j {
}
