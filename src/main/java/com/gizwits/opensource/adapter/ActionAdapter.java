/*
 * Binds a list of device actions to rows that show each action's time, its type as a fixed label,
 * and the target sub-device's stored name and image. Each time is formatted as two zero-padded
 * numbers. The name and image come from one query per row against the img_db table, keyed by the
 * adapter's controller device and the action's sub-device id. Rows are recycled through a Holder
 * kept as each view's tag.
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
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.opensource.bean.DeviceAction;
import com.gizwits.opensource.db.DBHelper;
import com.youhone.giz.chlorop.R;

import java.util.List;

public class ActionAdapter extends BaseAdapter {
	private List<DeviceAction> mDeviceAction;

	private GizWifiDevice device;

	private Context mContext;

	private DBHelper dbhelper;
	private SQLiteDatabase db;
	/**
	 * Table holding the per-sub-device name and image number that getView reads.
	 */
	private String table_name = "img_db";

	/**
	 * 0 shows action times as hour:minute, anything else as minutes and seconds
	 */
	private int scenarioType = 0;

	public ActionAdapter(Context context, List<DeviceAction> deviceAction,
			GizWifiDevice device, int scenarioType) {
		this.mDeviceAction = deviceAction;
		this.mContext = context;
		dbhelper = new DBHelper(context);
		// The writable database is opened once here and reused by every getView query for the
		// adapter's lifetime.
		db = dbhelper.getWritableDatabase();
		this.device = device;
		this.scenarioType = scenarioType;
	}

	@Override
	public int getCount() {
		return mDeviceAction.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceAction.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {

			holder = new Holder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_device_action, null);
			holder.actionImg = (ImageView) convertView
					.findViewById(R.id.action_img);
			holder.actionDeviceName = (TextView) convertView
					.findViewById(R.id.action_device_name);
			holder.actionTime = (TextView) convertView
					.findViewById(R.id.action_time);
			holder.actionType = (TextView) convertView
					.findViewById(R.id.action_type);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		DeviceAction action = mDeviceAction.get(position);

		// Each number below 10 gets a leading zero, so hour 7 and minute 5 give "07:05".
		if (scenarioType == 0) {
			holder.actionTime.setText(new StringBuilder().append(
					action.getActionHour() < 10 ? "0" + action.getActionHour()
							: action.getActionHour()).append(":")
					.append(action.getActionMin() < 10 ? "0" + action.getActionMin() : action
							.getActionMin()).toString());

		} else {
			// Same padding, but each number is followed by a fixed unit label instead of a colon,
			// so 3 and 45 give "03", label, "45", label.
			holder.actionTime.setText(new StringBuilder().append(
					action.getActionHour() < 10 ? "0" + action.getActionHour()
							: action.getActionHour()).append("\u5206")
					.append(action.getActionMin() < 10 ? "0" + action.getActionMin() : action
							.getActionMin()).append("\u79d2").toString());
		}

		// Types 1, 2 and 3 each get their own fixed label, and any other value gets a fallback
		// label.
		switch (action.getActionType()) {
		case 1:
			holder.actionType.setText("\u5f00");

			break;
		case 2:
			holder.actionType.setText("\u5173");
			break;
		case 3:
			holder.actionType.setText("\u53d6\u53cd");
			break;
		default:
			holder.actionType.setText("\u51fa\u9519");

		}

		String sDid = action.getDeviceId();
		// Both the controller's did and the action's device id must match a row, and only the
		// first match is read.
		Cursor c = db.query(table_name, null, "cDid=? and sDid=?", new String[] {
				device.getDid(), sDid }, null, null, null);
		// With no stored row, the first small image and a fixed default name are shown.
		if (c.getCount() < 1) {
			holder.actionImg.setImageResource(R.drawable.light1_small);
			holder.actionDeviceName.setText("1\u4ee3\u6267\u884c\u5668");
		} else {
			c.moveToFirst();
			String name = c.getString(c.getColumnIndex("device_name"));

			holder.actionDeviceName.setText(name);
			int id = c.getInt(c.getColumnIndex("img_id"));
			// Image numbers 1 to 6 pick the matching small drawable, and any other number falls
			// back to the first.
			switch (id) {
			case 1:
				holder.actionImg.setImageResource(R.drawable.light1_small);
				break;
			case 2:
				holder.actionImg.setImageResource(R.drawable.light2_small);
				break;
			case 3:
				holder.actionImg.setImageResource(R.drawable.light3_small);
				break;
			case 4:
				holder.actionImg.setImageResource(R.drawable.light4_small);
				break;
			case 5:
				holder.actionImg.setImageResource(R.drawable.light5_small);
				break;
			case 6:
				holder.actionImg.setImageResource(R.drawable.light6_small);
				break;
			default:
				holder.actionImg.setImageResource(R.drawable.light1_small);
				break;
			}

		}
		// Reached from both branches, so each bind releases its cursor.
		c.close();

		return convertView;
	}

	/**
	 * Caches the row's views after one findViewById pass, so recycled rows skip the lookups.
	 */
	class Holder {

		ImageView actionImg;
		TextView actionDeviceName, actionTime, actionType;

	}

}
