/*
 * Keeps at most one adapter page alive in a FrameLayout and replaces it whenever the current item
 * changes. showItem wraps every switch in the adapter's startUpdate/finishUpdate cycle, destroying
 * the old page before creating the new one. setAdapter shows page 0 when there is one;
 * setCurrentItem clamps the requested page, skips a page that is already showing, and reports a
 * real change through onPageSelected. No code here calls onPageScrolled or
 * onPageScrollStateChanged.
 */
package com.gizwits.opensource.appkit.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 懒加载的 ViewPager：只创建当前选中的页面，切换时销毁旧页面再创建新页面。
 * 支持库的 ViewPager 总会提前创建相邻页面，而各 Tab 在 onResume 里注册为数据接收者，
 * 所以不能提前创建。页面之间没有滑动，通过 setCurrentItem（如点击 Tab）切换。
 */
public class LazyViewPager extends FrameLayout {

    private PagerAdapter mAdapter;
    /** 当前页及其在适配器中的对象 */
    private int mCurItem;
    /**
     * Stays null until the first page is created; setCurrentItem uses it to tell "page 0 shown"
     * apart from "no page yet", since mCurItem starts at 0 either way.
     */
    private Object mCurObject;
    private OnPageChangeListener mOnPageChangeListener;

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FragmentStatePagerAdapter adds its fragments to the container's id.
        if (getId() == View.NO_ID) {
            setId(ViewCompat.generateViewId());
        }
    }

    /**
     * 设置适配器并创建第一页
     */
    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        // An empty adapter creates no page and leaves mCurObject null.
        if (mAdapter.getCount() > 0) {
            showItem(0);
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 切换到第 item 页（超出范围时取最近的一页），并通知监听者
     */
    public void setCurrentItem(int item) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // Clamps into 0..count-1: with 3 pages, -2 becomes 0 and 5 becomes 2.
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        // If the adapter was empty when set and later has pages, mCurItem is still 0 but
        // mCurObject is null, so item 0 is still created here.
        if (item == mCurItem && mCurObject != null) {
            return;
        }
        showItem(item);
        if (mOnPageChangeListener != null) {
            // Reached only after the new page exists, so the listener never hears about a page
            // that was not actually switched.
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /**
     * 只保留当前页，任何值都按 0 处理
     */
    public void setOffscreenPageLimit(int limit) {
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /** 销毁当前页，创建第 item 页 */
    private void showItem(int item) {
        // With fragment adapters, startUpdate and finishUpdate bracket a single transaction that
        // finishUpdate commits.
        mAdapter.startUpdate(this);
        if (mCurObject != null) {
            // Destroying before instantiating keeps only one page alive at any time.
            mAdapter.destroyItem(this, mCurItem, mCurObject);
        }
        mCurItem = item;
        mCurObject = mAdapter.instantiateItem(this, item);
        // Marks the new page as the visible one; fragment adapters use this to set the fragment's
        // menu and visibility hints.
        mAdapter.setPrimaryItem(this, item, mCurObject);
        mAdapter.finishUpdate(this);
    }

    /**
     * 页面切换监听，与 ViewPager.OnPageChangeListener 相同
     */
    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
