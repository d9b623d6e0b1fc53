/*
 * Shows the user's devices and unbinds the ones ticked in the list. Work is driven by a
 * main-thread Handler: GETLIST clears the lists and asks the SDK for bound devices (or logs in
 * anonymously), the SDK's didDiscovered callback fills mAllDeviceList and posts UPDATALIST, and
 * updateUI filters and orders that list into mDeviceList for the adapter. Deleting posts one
 * UNBOUND message per selected row, and didUnbindDevice counts the replies so that after the last
 * one it posts GETLIST again.
 */
package com.gizwits.opensource.appkit.DeviceModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.opensource.appkit.CommonModule.GosDeploy;
import com.gizwits.opensource.appkit.ControlModule.GosDeviceControlActivity;
import com.gizwits.opensource.appkit.ControlModule.GosDeviceModuleBaseCompactActivity;
import com.youhone.giz.chlorop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备列表
 */
public class DeviceManagerActivity extends GosDeviceModuleBaseCompactActivity implements View.OnClickListener {
	/**
	 * `what` codes for the handler below; UNBOUND messages carry the device's did in obj.
	 */
	protected static final int GETLIST = 0;// 获取设备
	protected static final int UPDATALIST = 1;// 刷新设备
	protected static final int UNBOUND = 99;// 解绑设备
	private ListView deviceList;// 设备列表
	private Button delete_device;// 删除设备
	private DeviceManagerAdapter mAdapter;
	/**
	 * Raw devices from the SDK; mDeviceList is the filtered, ordered subset that the adapter shows
	 * and whose indexes match the adapter's selection map.
	 */
	List<GizWifiDevice> mAllDeviceList;
	List<GizWifiDevice> mDeviceList;
	public ProgressDialog progressDialog; // 提示框
	String uid;
	String token;
	private List<String> ProductKeyList;
	private ProgressDialog dialog;// 进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so the inflated views
		// use it.
		setTheme(R.style.AppThemeNoBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		setActionBar(true, true, R.string.device_manager_title);
		// 添加多个产品key
		ProductKeyList = GosDeploy.setProductKeyList();
		// 获取保存信息
		if (spf == null)
			spf = getSharedPreferences("set", Context.MODE_PRIVATE);
		// Empty defaults mean no stored login, and GETLIST then skips getBoundDevices.
		uid = spf.getString("Uid", "");
		token = spf.getString("Token", "");
		initView();
		// Posted after initView because the handler uses the lists, the adapter and progressDialog
		// that initView creates.
		handler.sendEmptyMessage(GETLIST);
		GosMessageHandler.getSingleInstance().StartLooperWifi(this);
	}

	@Override
	protected void onResume() {
		// A copy: the handler and didDiscovered clear this list, which must not empty the SDK's own.
		mAllDeviceList = new ArrayList<GizWifiDevice>(GizWifiSDK.sharedInstance().getDeviceList());
		super.onResume();
	}

	private void initView() {
		mDeviceList = new ArrayList<GizWifiDevice>();
		mAllDeviceList = new ArrayList<GizWifiDevice>();
		deviceList = (ListView) findViewById(R.id.device_manager_list);
		delete_device = (Button) findViewById(R.id.delete_device);
		// Both dialogs are built once and dismissed right away, so later code can call show and
		// dismiss on the same instances.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loadingtext), true, true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.dismiss();
		dialog = ProgressDialog.show(this, "", getString(R.string.forget_dia_content), true, true);
		dialog.dismiss();
		mAdapter = new DeviceManagerAdapter(this, mDeviceList);
		deviceList.setAdapter(mAdapter);
		delete_device.setOnClickListener(this);

	}

	/**
	 * 建立 handler
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created on the activity's thread, so SDK callbacks that post here
			// have their list and UI work done on that thread.
			switch (msg.what) {

			// Empties both lists and the visible list before the request, so the next
			// didDiscovered fills from scratch.
			case GETLIST:
				mAllDeviceList.clear();
				mDeviceList.clear();
				mAdapter.notifyDataSetChanged();
				progressDialog.show();
				if (!uid.isEmpty() && !token.isEmpty()) {
					// 用户已经登录，获得绑定的设备列表
					GizWifiSDK.sharedInstance().getBoundDevices(uid, token, ProductKeyList);
				}
				// 未登录时匿名登录
				if (GosDeviceControlActivity.loginStatus == 0 && GosDeploy.setAnonymousLogin()) {
					// loginStatus is set to 3 before the call, so another GETLIST does not start a
					// second anonymous login while status is no longer 0.
					GosDeviceControlActivity.loginStatus = 3;
					GizWifiSDK.sharedInstance().userLoginAnonymous();
				}
				break;
			case UPDATALIST:/* 刷新设备 */
				progressDialog.dismiss();
				updateUI();
				break;
			case UNBOUND:
				progressDialog.show();
				// One unbind request per message; replies arrive in didUnbindDevice.
				GizWifiSDK.sharedInstance().unbindDevice(uid, token, msg.obj.toString());
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();// back button
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
		// Replaces the stored list with the SDK's snapshot and posts the UI update instead of
		// touching views from the callback.
		mAllDeviceList.clear();
		for (GizWifiDevice gizWifiDevice : deviceList) {
			mAllDeviceList.add(gizWifiDevice);
		}
		System.out.println("12列表长度" + mAllDeviceList.size());
		handler.sendEmptyMessage(UPDATALIST);
	}

	/**
	 * count is fixed when deletion starts, deleteCount counts replies, and hasWrong remembers any
	 * failure, so the completion check works however the replies are ordered.
	 */
	private int count = 0;// 记录选中设备数量
	private int deleteCount = 0;// 删除设备进度
	private boolean hasWrong = false;// 判定是否有删除出错

	@Override
	protected void didUnbindDevice(GizWifiErrorCode result, String did) {
		progressDialog.dismiss();
		// Counted for failures too, so a failed unbind still moves deletion toward completion.
		deleteCount++;
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS != result) {

			toastError(result);
			hasWrong = true;

		} else {
			// The success toast is shown once, on the reply that completes the batch, and only if
			// no earlier reply failed.
			if ((deleteCount >= count) && !hasWrong) {
				Toast.makeText(DeviceManagerActivity.this, getString(R.string.delete_device_succeed), Toast.LENGTH_SHORT)
						.show();
			}
		}

		// After the last reply the progress dialog is closed and the list is reloaded from the
		// SDK.
		if (deleteCount >= count) {
			System.out.println("删除完成");
			dialog.dismiss();
			handler.sendEmptyMessage(GETLIST);
		}
	}

	/**
	 * 更新设备界面
	 */
	private void updateUI() {
		// didDiscovered also arrives without GETLIST (the refresh loop), so start from an empty list.
		mDeviceList.clear();
		// Online or controlled devices come first and only if bound; every other device follows,
		// bound or not. For example, with A online and bound, B online and unbound and C offline,
		// the list becomes [A, C] and B is left out.
		for (GizWifiDevice device : mAllDeviceList) {
			if (GizWifiDeviceNetStatus.GizDeviceOnline == device.getNetStatus()
					|| GizWifiDeviceNetStatus.GizDeviceControlled == device.getNetStatus()) {
				if (device.isBind()) {
					mDeviceList.add(device);
				}
			}
		}
		for (GizWifiDevice device : mAllDeviceList) {
			if (GizWifiDeviceNetStatus.GizDeviceOnline != device.getNetStatus()
					&& GizWifiDeviceNetStatus.GizDeviceControlled != device.getNetStatus()) {
				mDeviceList.add(device);
			}
		}

		// A new adapter resets the shared selection map to false for each position of the new
		// list, which clears old ticks.
		mAdapter = new DeviceManagerAdapter(this, mDeviceList);
		deviceList.setAdapter(mAdapter);
	}

	public void showTipsDialog(String tipsInfo, DialogInterface.OnClickListener positiveListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(tipsInfo);
		builder.setTitle(getResources().getString(R.string.dialog_title));
		// The confirm listener is attached to the negative-button slot; the neutral button has no
		// listener and only closes the dialog.
		builder.setNegativeButton(getResources().getString(R.string.dialog_btn_positive), positiveListener);
		builder.setNeutralButton(getResources().getString(R.string.dialog_btn_negative), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_device:
			showTipsDialog(getResources().getString(R.string.dialog_delete_device_msg),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Captured before any message is sent, because didUnbindDevice
							// compares deleteCount with it.
							count = mAdapter.getSelectedCount();
							deleteCount = 0;
							hasWrong = false;
							HashMap<Integer, Boolean> list = mAdapter.getIsSelected();
							// Map keys and mDeviceList indexes line up because the adapter's map
							// was built from this list; each true entry posts that device's did.
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i) == true) {
									Message msg = new Message();
									msg.what = UNBOUND;
									msg.obj = mDeviceList.get(i).getDid();
									handler.sendMessage(msg);
								}
							}
							dialog.dismiss();
						}
					});
			break;

		default:
			break;
		}
	}

}
