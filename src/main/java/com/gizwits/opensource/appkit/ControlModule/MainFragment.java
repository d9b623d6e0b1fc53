package com.gizwits.opensource.appkit.ControlModule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.opensource.adapter.GridDeviceAdapter;
import com.gizwits.opensource.appkit.view.MyGridView;
import com.gizwits.opensource.bean.SubDevice;
import com.gizwits.opensource.listener.ControlListener;
import com.gizwits.opensource.listener.GetSubDeviceListener;
import com.gizwits.opensource.listener.GridClickListener;
import com.gizwits.opensource.listener.ReceiveSubDeviceListener;
import com.youhone.giz.chlorop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主页：网关的子设备九宫格，点击开关灯，长按编辑（GridDeviceAdapter 以请求码102打开 EditLightActivity）。
 */
public class MainFragment extends GosDeviceControlModuleFragment implements ReceiveSubDeviceListener {

	/** 子设备的开关数据点 */
	private static final String ON_OFF = "OnOff";
	private static final int REQUEST_EDIT_LIGHT = 102;

	private MyGridView deviceGrid;
	private GridDeviceAdapter mAdapter;
	private List<SubDevice> mDevices = new ArrayList<SubDevice>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		deviceGrid = (MyGridView) view.findViewById(R.id.grid_device);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		mAdapter = new GridDeviceAdapter(getActivity(), mDevices, screenWidth, this);
		mAdapter.setOnItemClickListener(new GridClickListener() {

			@Override
			public void onItemClick(SubDevice subDevice, boolean isChecked) {
				subDevice.setOnoff(isChecked);
				ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
				command.put(ON_OFF, isChecked);
				subDevice.getGizDevice().write(command, 0);
			}
		});
		deviceGrid.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list arrives in onGetSubDevice.
		if (mGetSubDeviceListener != null) {
			mGetSubDeviceListener.toGetSubDevice();
		}
	}

	@Override
	public void onGetSubDevice(List<GizWifiSubDevice> deviceList) {
		List<GizWifiSubDevice> lights = new ArrayList<GizWifiSubDevice>();
		mDevices.clear();
		for (GizWifiSubDevice item : deviceList) {
			if (item.getSubProductKey().equalsIgnoreCase("YOUR_SUB_PRODUCT_KEY")) {
				lights.add(item);
				mDevices.add(new SubDevice(item));
			}
		}
		// Their reports come to didReceiveData; the query asks each for its on/off state.
		setDeviceList(lights);
		if (mGetSubDeviceListener != null) {
			mGetSubDeviceListener.toQuerySubDeviceInfo(lights);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int sn) {
		super.didReceiveData(result, device, dataMap, sn);
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result && getDataFromDataMap()
				&& receiveDataMap.get(ON_OFF) != null) {
			for (SubDevice item : mDevices) {
				if (item.getGizDevice() == device) {
					item.setOnoff((Boolean) receiveDataMap.get(ON_OFF));
				}
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
		// Offline cells are dimmed.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The light's stored name or image may have changed; a deleted light goes with the list
		// asked for again in onResume.
		if (requestCode == REQUEST_EDIT_LIGHT && mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private ControlListener mControlListener;

	public void setControlListener(ControlListener mControlListener) {
		this.mControlListener = mControlListener;
	}

	private GetSubDeviceListener mGetSubDeviceListener;

	public void setGetSubDeviceListener(GetSubDeviceListener mGetSubDeviceListener) {
		this.mGetSubDeviceListener = mGetSubDeviceListener;
	}

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private int iconId;

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
