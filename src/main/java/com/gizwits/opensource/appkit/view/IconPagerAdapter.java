package com.gizwits.opensource.appkit.view;

/**
 * viewpager指示图标同步
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
