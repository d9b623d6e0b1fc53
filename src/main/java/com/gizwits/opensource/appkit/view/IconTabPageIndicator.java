/*
 * Shows one equal-width tab per page of a LazyViewPager's adapter, each with its title and an icon
 * when the adapter is an IconPagerAdapter, and keeps the highlighted tab in step with the pager. A
 * tab click calls the pager's setCurrentItem; the pager calls back onPageSelected, which recolours
 * the tabs and passes the event on to mListener. setViewPager must be called before setCurrentItem
 * or notifyDataSetChanged, because both read mViewPager without a null check.
 */
package com.gizwits.opensource.appkit.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youhone.giz.chlorop.R;

/**
 * 带图标的 Tab 指示器：每页一个 Tab（图标 + 标题），点击 Tab 切换页面，选中的 Tab 高亮
 */
public class IconTabPageIndicator extends LinearLayout implements PageIndicator {

    private LazyViewPager mViewPager;
    /**
     * Optional outside listener; every callback checks it for null, so leaving it unset only drops
     * the forwarding.
     */
    private ViewPager.OnPageChangeListener mListener;

    public IconTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(LazyViewPager view) {
        mViewPager = view;
        // The indicator takes the pager's page changes and forwards them to mListener.
        view.setOnPageChangeListener(this);
        // Builds the tabs straight away so the row matches the adapter's page count and current
        // page.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(LazyViewPager view, int initialPosition) {
        setViewPager(view);
        // Runs after setViewPager so the tabs already exist when setCurrentItem colours them.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        // Colours by the pager's own current item rather than by item, because the pager clamps
        // the value: with 3 pages, item 7 selects tab 2. It also covers the case where the pager
        // returns early because that page is already showing and so fires no onPageSelected.
        selectTab(mViewPager.getCurrentItem());
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * 按适配器重建 Tab：标题取 getPageTitle，图标取 IconPagerAdapter.getIconResId
     */
    @Override
    public void notifyDataSetChanged() {
        // Old tabs are removed first, so calling this again does not duplicate them. The pager
        // must already have an adapter, since getCount is called on it directly.
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i that each tab's click listener captures.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            // Padding is in pixels, not dp.
            tab.setPadding(0, 8, 0, 8);
            tab.setText(adapter.getPageTitle(i));
            if (adapter instanceof IconPagerAdapter) {
                // The icon goes in the top slot, above the title.
                tab.setCompoundDrawablesWithIntrinsicBounds(0, ((IconPagerAdapter) adapter).getIconResId(i), 0, 0);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        selectTab(mViewPager.getCurrentItem());
    }

    /** 选中的 Tab 用主色，其余用灰色 */
    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // setSelected also switches selector drawables; a position outside the tab range
            // leaves every tab grey.
            tab.setSelected(i == position);
            tab.setTextColor(ContextCompat.getColor(getContext(), i == position ? R.color.main_color : R.color.gray));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Recolours before forwarding, so an outside listener already sees the new tab
        // highlighted.
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
