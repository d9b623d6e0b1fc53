/*
 * Shows sub-devices in a list the user can multi-select. Selection is kept per list position in a
 * static map shared by every instance. Each row looks up its name and image number in the local
 * SQLite table img_db, keyed by the device's did and sub-did, and uses a default light image and
 * label when no record matches. Tapping a row flips its position in the map, refreshes the list
 * and notifies the listener; getSelectedCount and getChooseItem then read the map by keys 0 to
 * size - 1.
 */
package com.gizwits.opensource.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.opensource.db.DBHelper;
import com.gizwits.opensource.listener.DeviceSelectedListener;
import com.youhone.giz.chlorop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SwitchDeviceAdapter extends BaseAdapter {
	private List<GizWifiSubDevice> deviceList;
	private Context mContext;
	private DeviceSelectedListener mListener;
	/**
	 * Being static, this map is replaced for all instances each time an adapter is built or
	 * setIsSelected is called. Its keys are list positions.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private DBHelper dbhelper;
	private SQLiteDatabase db;
	private String table_name = "img_db";

	public SwitchDeviceAdapter(Context context, List<GizWifiSubDevice> deviceList) {
		this.deviceList = deviceList;
		this.mContext = context;
		dbhelper = new DBHelper(context);
		// The database is opened once here and reused by every row query in getView.
		db = dbhelper.getWritableDatabase();
		isSelected = new HashMap<Integer, Boolean>();
		initData();
	}

	public void setSelectedListener(DeviceSelectedListener listener) {
		this.mListener = listener;
	}

	public void setList(List<GizWifiSubDevice> deviceList) {
		this.deviceList = deviceList;
		// 初始化数据
		initData();
	}

	/**
	 * Drops the keys of an earlier list and sets each position to false, since getSelectedCount
	 * and getChooseItem walk the whole map size.
	 */
	private void initData() {
		if (deviceList != null) {
			getIsSelected().clear();
			for (int i = 0; i < deviceList.size(); i++) {
				getIsSelected().put(i, false);
			}
		}
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Reads keys 0 to map size - 1, which relies on initData or setIsSelected having filled each
	 * of those keys.
	 */
	public int getSelectedCount() {

		int selected = 0;
		if (isSelected == null) {
			return 0;
		} else {
			for (int i = 0; i < isSelected.size(); i++) {
				if (isSelected.get(i))
					selected++;
			}
			return selected;
		}
	}

	/**
	 * 清除所有选中状态
	 */
	public void cleanSelected() {
		// Unlike initData, this keeps the map's existing keys and only resets positions within the
		// current list to false.
		if (deviceList != null) {
			for (int i = 0; i < deviceList.size(); i++) {
				getIsSelected().put(i, false);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * The supplied map replaces the shared one and must hold keys 0 to n - 1 that match the
	 * current device list.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		SwitchDeviceAdapter.isSelected = isSelected;
	}

	public List<GizWifiSubDevice> getChooseItem() {
		if (isSelected == null) {
			return null;
		} else {
			List<GizWifiSubDevice> selectedDevice = new ArrayList<>();
			// Example: the map {0:false, 1:true, 2:true} returns devices 1 and 2, in list order.
			for (int i = 0; i < isSelected.size(); i++) {
				if (isSelected.get(i)) {
					selectedDevice.add(deviceList.get(i));
				}
			}
			return selectedDevice;
		}
	}

	@Override
	public int getCount() {

		// deviceList must be non-null whenever the list asks for the count.
		return deviceList.size();
	}

	@Override
	public Object getItem(int position) {

		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_switch_device, null);
			holder = new Holder();
			holder.deviceName = (TextView) convertView.findViewById(R.id.switch_device_name);
			holder.deviceImg = (ImageView) convertView.findViewById(R.id.switch_device_img);
			holder.deviceSwitch = (ImageView) convertView.findViewById(R.id.device_switch);
			holder.lay_main = (RelativeLayout) convertView.findViewById(R.id.lay_main);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		GizWifiSubDevice device = deviceList.get(position);
		// The selected state of the switch image mirrors this position's value in the map.
		holder.deviceSwitch.setSelected(getIsSelected().get(position));
		// One query runs per bind, matching the parent device's did and the sub-device id.
		Cursor c = db.query(table_name, null, "cDid=? and sDid=?", new String[] { device.getDid(), device.getSubDid() }, null,
				null, null);
		// No stored record means the default light image and label are shown.
		if (c.getCount() < 1) {
			holder.deviceImg.setImageResource(R.drawable.light1_small);
			holder.deviceName.setText("电灯");
		} else {
			c.moveToFirst();
			holder.deviceName.setText(c.getString(c.getColumnIndex("device_name")));
			int imgId = c.getInt(c.getColumnIndex("img_id"));
			// Image numbers 1 to 6 select the matching small light drawable; any other number
			// falls back to the first one.
			switch (imgId) {
			case 1:
				holder.deviceImg.setImageResource(R.drawable.light1_small);
				break;
			case 2:
				holder.deviceImg.setImageResource(R.drawable.light2_small);
				break;
			case 3:
				holder.deviceImg.setImageResource(R.drawable.light3_small);
				break;
			case 4:
				holder.deviceImg.setImageResource(R.drawable.light4_small);
				break;
			case 5:
				holder.deviceImg.setImageResource(R.drawable.light5_small);
				break;
			case 6:
				holder.deviceImg.setImageResource(R.drawable.light6_small);
				break;
			default:
				holder.deviceImg.setImageResource(R.drawable.light1_small);
				break;
			}
		}
		// The cursor is closed after each bind so cursors do not build up while scrolling.
		c.close();
		holder.lay_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured final for this bind. setSelectedListener must have been
				// called before a row is tapped.
				isSelected.put(position, !isSelected.get(position));
				notifyDataSetChanged();
				mListener.onSelected();
				
			}
		});

		return convertView;
	}

	class Holder {
		TextView deviceName;
		ImageView deviceImg;
		ImageView deviceSwitch;
		RelativeLayout lay_main;
	}
}
