/*
 * Hosts two scenario-creation tabs, timed and delayed, in a lazy pager, sends the scenario a tab
 * builds to the shared central-control device, and closes when the device reports success. Both
 * fragments report back through onAddScenario, which encodes the scenario with ProtocolUtils,
 * writes it under the "data" key and shows the progress dialog. didCentralReceiveData then reads
 * bytes 2 and 3 of the reply to tell add or modify success from failure. The device comes from the
 * static GosDeviceModuleBaseCompactActivity.device, and its listener is pointed at this screen in
 * onCreate and onResume.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.opensource.appkit.utils.ByteUtils;
import com.gizwits.opensource.appkit.utils.ProtocolUtils;
import com.gizwits.opensource.appkit.view.IconPagerAdapter;
import com.gizwits.opensource.appkit.view.IconTabPageIndicator;
import com.gizwits.opensource.appkit.view.LazyViewPager;
import com.gizwits.opensource.bean.Scenario;
import com.gizwits.opensource.listener.AddScenarioListener;
import com.youhone.giz.chlorop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 添加情景
 */
public class AddScenarioActivity extends GosDeviceControlModuleBaseActivity implements AddScenarioListener
{
	private LazyViewPager mViewPager;
	private IconTabPageIndicator mIndicator;
	private FragmentAdapter mAdapter;
	private TextView titleText;
	/**定时情景*/
	private Fragment timingScenarioFragment;
	/**延时情景*/
	private Fragment delayScenarioFragment;
	/**
	 * Tab order fixes page positions: index 0 is the timed fragment and index 1 the delayed one.
	 * The adapter's casts and the title switch in onPageSelected rely on this order.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private GizWifiCentralControlDevice mDevice;
	/** 进度对话框 */
	public ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate and setContentView so the no-action-bar style
		// applies to the window.
		setTheme(R.style.AppThemeNoBar);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_scenario);
		setActionBar(true, true, "添加情景");
		setTitle("");
		titleText = (TextView) findViewById(R.id.scenario_title);
		
		// initFragments must run before initDatas, which casts and configures the fragments it
		// creates. Both must finish before the adapter is built from mTabs.
		initFragments();
		initDatas();

		mViewPager = (LazyViewPager) findViewById(R.id.scenario_pager);
		mIndicator = (IconTabPageIndicator) findViewById(R.id.scenario_indicator);
		mAdapter = new FragmentAdapter(mTabs, getSupportFragmentManager());
        mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(mAdapter);		
		
		// Starts the indicator on page 0, the timed scenario tab.
		mIndicator.setViewPager(mViewPager, 0);

		// The cast requires the shared device to be a central-control device. If it is null, only
		// a toast is shown, and onAddScenario later refuses to write.
		mDevice = (GizWifiCentralControlDevice) GosDeviceModuleBaseCompactActivity.device;
		if (mDevice == null) {
			Toast.makeText(AddScenarioActivity.this, "出现异常", Toast.LENGTH_SHORT).show();
		}else {
			mDevice.setListener(gizWifiCentralControlDeviceListener);
		}
		setProgressDialog();
		
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Position 1 is the delayed tab in mTabs order; any other position, including 0,
				// shows the timed title.
				if(position==1){
					titleText.setText("添加延时情景");
				}else{
					titleText.setText("添加定时情景");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	/** Activity销毁的时候释放设备引用 */
	protected void onDestroy() {
		mDevice = null;
		super.onDestroy();
	};


	/**
	 * 初始化选项卡界面
	 */
	private void initFragments()
	{
		timingScenarioFragment = new TimingScenarioFragment();
		((TimingScenarioFragment) timingScenarioFragment).setAddScenarioListener(this);
		delayScenarioFragment = new DelayScenarioFragment();
		((DelayScenarioFragment) delayScenarioFragment).setAddScenarioListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas()
	{
		((TimingScenarioFragment) timingScenarioFragment).setIconId(R.drawable.tab_scenario);
		((TimingScenarioFragment) timingScenarioFragment).setTitle("定时情景");
		((DelayScenarioFragment) delayScenarioFragment).setIconId(R.drawable.tab_scenario);
		((DelayScenarioFragment) delayScenarioFragment).setTitle("延时情景");

		mTabs.add(timingScenarioFragment);
		mTabs.add(delayScenarioFragment);
	}


	/**
	 * 初始化Dialog 信息
	 */
	@Override
	public void setProgressDialog() {
		// The dialog is created hidden and stays hidden until onAddScenario calls show. Touches
		// outside it cannot close it, so it stays up until a reply cancels it.
		progressDialog = new ProgressDialog(this);
		String loadingText = getString(R.string.loadingtext);
		progressDialog.setMessage(loadingText);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.dismiss();
	}


	@Override
	public void onResume(){
		JPushInterface.onResume(this);
		if (mDevice != null) {
			// 把当前设备的状态监听置为当前界面
			mDevice.setListener(gizWifiCentralControlDeviceListener);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	/**
	 * Title按钮事件监听
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		/** 识别手势返回键 并销毁当前Activity */
		if (item.getItemId() == android.R.id.home){
			// The home arrow acts like the back key; no result is set, so the caller receives the
			// default canceled result.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * 处理添加/修改情景的设备回复
	 */
	@Override
	protected void didCentralReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn)
	{
		// deviceDataMap is assigned before getDataFromDataMap is called, and receiveDataMap is
		// read only after that call returns true.
		super.didCentralReceiveData(result, device, dataMap, sn);
		System.out.println("收到情景返回");
		deviceDataMap = dataMap;
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result)
		{
			if (getDataFromDataMap()) {
				byte[] receive = (byte[]) receiveDataMap.get("data");
				ByteUtils.printByte(receive);
				// At least four bytes are needed because bytes 2 and 3 are read. Byte 2 selects
				// add (0x31) or modify (0x51), and byte 3 gives the outcome, 0x01 for success and
				// 0x00 for failure. Example: a reply with byte 2 = 0x51 and byte 3 = 0x01 shows
				// the modify-success toast, sets RESULT_OK and finishes. Any other combination
				// leaves the dialog showing.
				if(receive!=null&&receive.length>3){
					if(receive[2]==0x31&&receive[3]==0x01){
						progressDialog.cancel();
						Toast.makeText(AddScenarioActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
						// RESULT_OK tells the calling screen that a scenario was stored before
						// this screen closes.
						setResult(RESULT_OK);
						finish();
					}else if(receive[2]==0x31&&receive[3]==0x00){
						// On failure the activity stays open so the user can change the scenario
						// and send it again.
						progressDialog.cancel();
						Toast.makeText(AddScenarioActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
					}else if(receive[2]==0x51&&receive[3]==0x01){
						progressDialog.cancel();
						Toast.makeText(AddScenarioActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					}else if(receive[2]==0x51&&receive[3]==0x00){
						progressDialog.cancel();
						Toast.makeText(AddScenarioActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	@Override
	public void onAddScenario(Scenario mScenario) {
		System.out.println("添加的类型=="+mScenario.getScenarioType());
		ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
		command.put("data", ProtocolUtils.getInstance().addScenario(mScenario));
		// onCreate only shows a toast when the shared device is null and leaves the tabs usable.
		if (mDevice == null) {
			myToast(R.string.device_no_ready);
			return;
		}
		// Written under the "data" key with sn 0. The dialog shown next is dismissed only by a
		// matching reply in didCentralReceiveData, because no timeout is scheduled here.
		mDevice.write(command, 0);
		progressDialog.show();
	}
	
	/**
	 * Pager adapter over the mTabs list, which it holds by reference, so pages follow the same
	 * order.
	 */
	class FragmentAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter
	{
		private List<Fragment> mFragments;

		public FragmentAdapter(List<Fragment> fragments, FragmentManager fm)
		{
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int i)
		{
			return mFragments.get(i);
		}

		@Override
		public int getIconResId(int index) 
		{
			// Positions other than 0 and 1 fall back to the index itself. Positions 0 and 1 are
			// cast to the timed and delayed fragment types, matching mTabs order.
			int iid = index;
            switch (index) 
            {
                case 0:
                	iid = ((TimingScenarioFragment) mFragments.get(index)).getIconId();
                    break;
                case 1:
                	iid = ((DelayScenarioFragment) mFragments.get(index)).getIconId();
                    break;
            }
            
			return iid;
		}

		@Override
		public int getCount()
		{
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int i)
		{
			// Positions other than 0 and 1 get a null title.
			String title = null;
            switch (i) 
            {
                case 0:
                	title = ((TimingScenarioFragment) mFragments.get(i)).getTitle();
                    break;
                case 1:
                	title = ((DelayScenarioFragment) mFragments.get(i)).getTitle();
                    break;
            }
            
			return title;
		}
	}
}
