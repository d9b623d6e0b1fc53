/*
 * Hosts the app's four main tabs (home, scenario, add, info) in a pager with an icon tab
 * indicator. The four tab fragments live in static fields: getNewInstance creates them and
 * attaches the control listeners, and onCreateView later reads them through initDatas, which
 * recreates any that are missing. FragmentAdapter serves pages and icons from the list that
 * initDatas builds, so list order sets each tab's position. Page changes are reported to the menu
 * listener, and ScanFragment can switch tabs back through setPager.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gizwits.opensource.appkit.view.IconPagerAdapter;
import com.gizwits.opensource.appkit.view.IconTabPageIndicator;
import com.gizwits.opensource.appkit.view.LazyViewPager;
import com.gizwits.opensource.listener.ChangeMenuListener;
import com.gizwits.opensource.listener.ControlListener;
import com.gizwits.opensource.listener.GetSubDeviceListener;
import com.gizwits.opensource.listener.SetCurrentPager;
import com.youhone.giz.chlorop.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * ControlFragment类
 * 主要UI界面，Tab实现，通过ViewPager控制页面显示与切换
 */

public class ControlFragment extends Fragment implements SetCurrentPager {

	/** Tab页面的Fragment */
	public static Fragment mainFragment;
	/**
	 * Static, so every ControlFragment instance shares these tab objects rather than owning its
	 * own.
	 */
	public static Fragment scenarioFragment;
	public static Fragment scanFragment;
	public static Fragment infoFragment;

	/** Tab页面列表 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	/** TabViewPager */
	private LazyViewPager mViewPager;
	/** TabPage索引 */
	private IconTabPageIndicator mIndicator;

	/** ViewPager适配器 */
	private FragmentAdapter mAdapter;
	/** 控制Fragment监听 */
	private ChangeMenuListener mMenuListener;


	/**
	 * 设置控制Fragment监听
	 *
	 * @param mMenuListener
	 */
	public void setChangeMenuListener(ChangeMenuListener mMenuListener) {
		this.mMenuListener = mMenuListener;
	}

	/**
	 * 实例化控制Fragment
	 *
	 * @param mControlListener 控制回调监听
	 * @return 返回ControlFragment
	 */
	public ControlFragment getNewInstance(ControlListener mControlListener, GetSubDeviceListener mGetSubDeviceListener) {
		// The statics are replaced on the calling instance, and the returned fragment picks them
		// up in initDatas, so the listeners set here stay attached to the tabs it shows.
		ControlFragment mfragment = new ControlFragment();
		initFragments();// 初始化Fragment
		((MainFragment) mainFragment).setControlListener(mControlListener);
		((MainFragment) mainFragment).setGetSubDeviceListener(mGetSubDeviceListener);
		((ScenarioFragment) scenarioFragment).setControlListener(mControlListener);
		((ScanFragment) scanFragment).setControlListener(mControlListener);
		((InfoFragment) infoFragment).setControlListener(mControlListener);
		return mfragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_control, container, false);

		// Runs before the pager is built so the activity's overflow menu setting is forced before
		// any menu appears.
		setOverflowShowingAlways();
		mViewPager = (LazyViewPager) view.findViewById(R.id.view_pager);
		mIndicator = (IconTabPageIndicator) view.findViewById(R.id.indicator);

		initDatas(view);
		// Child fragment manager, because the tab fragments are nested inside this fragment.
		mAdapter = new FragmentAdapter(mTabs, getChildFragmentManager());
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mAdapter);
		// Binding the indicator starts the UI on tab 0 (home).
		mIndicator.setViewPager(mViewPager, 0);

		// Lets the scan tab ask this fragment to switch pages through setPager.
		if (scanFragment != null) {
			((ScanFragment) scanFragment).setCurrentPagerListener(this);
		}

		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the scenario tab (position 1) gets menu 2. For example, swiping to info (3)
				// reports menu 1.
				if (position == 1) {
					// mMenuListener must be set through setChangeMenuListener before the user
					// changes page.
					mMenuListener.onChangeMenu(2);
				} else {
					mMenuListener.onChangeMenu(1);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		return view;
	}

	/** 初始化Fragments */
	private void initFragments() {
		mainFragment = new MainFragment();
		scenarioFragment = new ScenarioFragment();
		scanFragment = new ScanFragment();
		infoFragment = new InfoFragment();

	}

	/**
	 * Rebuilds mTabs in a fixed order (main, scenario, scan, info). The adapter's switch
	 * statements rely on that order to cast each position.
	 */
	private void initDatas(View view) {

		try {
			// Covers a view being built when getNewInstance has not filled the statics. Fresh
			// fragments made here carry no control listeners.
			if (mainFragment == null || scenarioFragment == null ||
					scanFragment == null || infoFragment == null) {
				initFragments();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "出现异常，请尝试重启", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}
		// If the tabs still cannot be made, the host activity is closed instead of showing a pager
		// with gaps.
		if (mainFragment == null || scenarioFragment == null ||
				scanFragment == null || infoFragment == null) {
			Toast.makeText(getActivity(), "出现异常，请尝试重启", Toast.LENGTH_SHORT).show();
			getActivity().finish();
			return;
		}

		// A view built again on the same instance starts from no tabs.
		mTabs.clear();
		// Each tab gets its own Bundle. The "title" argument repeats the title also set through
		// setTitle.
		Bundle pmargs = new Bundle();
		pmargs.clear();
		pmargs.putString("title", "主页");
		mainFragment.setArguments(pmargs);
		((MainFragment) mainFragment).setIconId(R.drawable.tab_main);
		((MainFragment) mainFragment).setTitle("主页");
		mTabs.add(mainFragment);

		Bundle deviceargs = new Bundle();
		deviceargs.putString("title", "情景");
		scenarioFragment.setArguments(deviceargs);
		((ScenarioFragment) scenarioFragment).setIconId(R.drawable.tab_scenario);
		((ScenarioFragment) scenarioFragment).setTitle("情景");
		mTabs.add(scenarioFragment);

		Bundle filterargs = new Bundle();
		filterargs.putString("title", "添加");
		scanFragment.setArguments(filterargs);
		((ScanFragment) scanFragment).setIconId(R.drawable.tab_scan);
		((ScanFragment) scanFragment).setTitle("添加");
		mTabs.add(scanFragment);

		Bundle infoargs = new Bundle();
		infoargs.putString("title", "信息");
		infoFragment.setArguments(infoargs);
		((InfoFragment) infoFragment).setIconId(R.drawable.tab_info);
		((InfoFragment) infoFragment).setTitle("信息");
		mTabs.add(infoFragment);
	}

	/**
	 * 强制显示省略按钮
	 */
	private void setOverflowShowingAlways() {
		try {
			ViewConfiguration config = ViewConfiguration.get(getActivity());
			// Reflection on ViewConfiguration's private permanent-menu-key flag. Forcing it false
			// makes the framework treat the device as having no hardware menu key. Any failure
			// only prints the stack trace.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** ViewPagerAdapter */
	class FragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

		/**
		 * Holds the same list object as mTabs, not a copy, so later changes to mTabs show through
		 * getCount.
		 */
		private List<Fragment> mFragments;

		/**
		 * @param fragments
		 * @param fm
		 */
		public FragmentAdapter(List<Fragment> fragments, FragmentManager fm) {
			super(fm);
			this.mFragments = fragments;
		}

		@Override
		public Fragment getItem(int i) {
			return mFragments.get(i);
		}

		@Override
		public int getIconResId(int index) {
			// Maps a position to the icon set in initDatas. Any index outside 0 to 3 is returned
			// unchanged.
			switch (index) {
				case 0:
					index = ((MainFragment) mFragments.get(index)).getIconId();
					break;
				case 1:
					index = ((ScenarioFragment) mFragments.get(index)).getIconId();
					break;
				case 2:
					index = ((ScanFragment) mFragments.get(index)).getIconId();
					break;
				case 3:
					index = ((InfoFragment) mFragments.get(index)).getIconId();
					break;
			}
			return index;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			// Positions outside 0 to 3 give a null title.
			switch (position) {
				case 0:
					title = ((MainFragment) mFragments.get(position)).getTitle();
					break;
				case 1:
					title = ((ScenarioFragment) mFragments.get(position)).getTitle();
					break;
				case 2:
					title = ((ScanFragment) mFragments.get(position)).getTitle();
					break;
				case 3:
					title = ((InfoFragment) mFragments.get(position)).getTitle();
					break;

			}
			return title;
		}

	}

	@Override
	public void setPager(int index) {
		// Switches to the requested position when index - 1 is no more than the tab count. With 4
		// tabs, any index up to 5 passes.
		if (index - 1 <= mTabs.size()) {
			mViewPager.setCurrentItem(index);
		}

	}

}
