/*
 * List adapter for device rows that also tracks which rows are ticked for deletion. The selection
 * state lives in a static map from row position to Boolean, which is shared by every instance and
 * reset to false for each position whenever an instance is built or given a new list. getView
 * binds name, MAC and an online or offline colour, and a tap on the row flips that position in the
 * map and the checkbox. The activity reads the map and getSelectedCount to decide which devices to
 * unbind.
 */
package com.gizwits.opensource.appkit.DeviceModule;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.youhone.giz.chlorop.R;

import java.util.HashMap;
import java.util.List;

/**
 * 设备列表适配器
 */
public class DeviceManagerAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Static, so a new adapter instance replaces the selection state of the previous one rather
	 * than keeping its own.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private List<GizWifiDevice> deviceList;

	public DeviceManagerAdapter(Context context, List<GizWifiDevice> deviceList) {
		this.context = context;
		this.deviceList = deviceList;
		initData();
	}

	// 初始化 设备数据
	public void setDevices(List<GizWifiDevice> deviceList) {
		this.deviceList = deviceList;
		initData();
	}

	// 初始化 isSelected的数据
	private void initData() {
		// Fills keys 0 to size-1 with false; a null list leaves the map as it was.
		if (deviceList != null) {
			getIsSelected().clear();
			for (int i = 0; i < deviceList.size(); i++) {
				getIsSelected().put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder clickHolder;
		final GizWifiDevice mDevice = deviceList.get(position);
		// Row views are recycled through the ViewHolder tag, so every field set below has to be
		// set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.device_manager_item, parent, false);
			clickHolder = new ViewHolder();

			clickHolder.linearLayout1 = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
			clickHolder.cb = (CheckBox) convertView.findViewById(R.id.checkBox);
			clickHolder.dName = (TextView) convertView.findViewById(R.id.tvDeviceName);
			clickHolder.dMac = (TextView) convertView.findViewById(R.id.tvDeviceMac);
			clickHolder.imgDevice = (ImageView) convertView.findViewById(R.id.imgLeft);
			convertView.setTag(clickHolder);
		} else {
			clickHolder = (ViewHolder) convertView.getTag();
		}

		clickHolder.dName.setText(deviceList.get(position).getProductName());
		clickHolder.dMac.setText(mDevice.getMacAddress());
		if (mDevice.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOnline
				|| mDevice.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled) {
			clickHolder.dName.setTextColor(ContextCompat.getColor(context, R.color.main_color));
			clickHolder.dMac.setTextColor(ContextCompat.getColor(context, R.color.main_color));
			clickHolder.imgDevice.setBackgroundResource(R.drawable.device_icon_blue);
		} else {
			clickHolder.dName.setTextColor(ContextCompat.getColor(context, R.color.gray));
			clickHolder.dMac.setTextColor(ContextCompat.getColor(context, R.color.gray));
			clickHolder.imgDevice.setBackgroundResource(R.drawable.device_icon_gray);
		}

		// The listener is attached again on each bind, so the captured position is the row's
		// current position and not that of the view's last use.
		clickHolder.linearLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSelected.get(position)) {
					isSelected.put(position, false);
					setIsSelected(isSelected);
					clickHolder.cb.setChecked(false);
				} else {
					isSelected.put(position, true);
					setIsSelected(isSelected);
					clickHolder.cb.setChecked(true);
				}
			}
		});

		// Setting the checkbox from the map keeps a recycled view from showing another row's tick.
		clickHolder.cb.setChecked(getIsSelected().get(position));
		return convertView;
	}

	/**
	 * Returns the live map, so callers see changes from later taps.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public int getSelectedCount() {
		int count = 0;
		if (isSelected == null) {
			return count;
		} else {
			// Walks keys 0..size-1, which holds because initData fills the map with consecutive
			// positions.
			for (int i = 0; i < isSelected.size(); i++) {
				if (isSelected.get(i) == true) {
					count++;
				}
			}
			return count;
		}
	}

	/**
	 * Replaces the shared map for all instances; the row click handler passes back the same map it
	 * just changed.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		DeviceManagerAdapter.isSelected = isSelected;
	}

	class ViewHolder {
		CheckBox cb;
		TextView dName;
		TextView dMac;
		ImageView imgDevice;
		LinearLayout linearLayout1;
	}
}
