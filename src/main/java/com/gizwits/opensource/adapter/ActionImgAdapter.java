/*
 * Shows sub-devices as a three-column grid of square cells, each with a name and image looked up
 * in img_db and a mark on selected cells. Selection lives in a position-to-flag map held in a
 * static field, so every instance reads and writes the same map; the constructor and setIsSelected
 * replace it. initData resets the map whenever a list is set. A tap either makes its cell the only
 * selection or toggles it, depending on isAdd, then passes the sub-device id to the test listener
 * and redraws the grid.
 */
package com.gizwits.opensource.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.opensource.db.DBHelper;
import com.gizwits.opensource.listener.ActionSubDeviceTestClickListener;
import com.youhone.giz.chlorop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionImgAdapter extends BaseAdapter {

	private Context context;

	private List<GizWifiSubDevice> deviceList;

	/**
	 * Keys are positions 0 to size-1, and getSelectedCount and getChooseItem walk exactly that
	 * range.
	 */
	private static HashMap<Integer, Boolean> isSelected;

	private int screenWidth;

	private DBHelper dbhelper;
	private SQLiteDatabase db;
	private String table_name = "img_db";

	/**
	 * False means single selection, and true lets taps toggle several cells.
	 */
	private boolean isAdd = false;

	public ActionImgAdapter(Context context, List<GizWifiSubDevice> list,
			int screenWidth, boolean isAdd) {
		this.context = context;
		this.deviceList = list;
		this.screenWidth = screenWidth;
		dbhelper = new DBHelper(context);
		db = dbhelper.getWritableDatabase();
		// Replaces the shared static map, so any earlier instance now sees this adapter's flags.
		isSelected = new HashMap<Integer, Boolean>();
		this.isAdd = isAdd;
		initData();
	}

	/**
	 * Resets selection to the first item of the new list but does not redraw by itself.
	 */
	public void setList(List<GizWifiSubDevice> list) {
		this.deviceList = list;
		initData();
	}

	private ActionSubDeviceTestClickListener mListener;

	public void setTestClickListener(
			ActionSubDeviceTestClickListener mOnItemClickListener) {
		this.mListener = mOnItemClickListener;
	}

	// Drops the flags of an earlier list, marks every item unselected, then selects the first one
	private void initData() {
		if (deviceList != null) {
			getIsSelected().clear();
			for (int i = 0; i < deviceList.size(); i++) {
				getIsSelected().put(i, false);
			}
			if (deviceList.size() > 0) {
				getIsSelected().put(0, true);
			}
		}
	}

	/**
	 * Walks the list, clearing flags until the first sub-did that matches case-insensitively, then
	 * marks it and stops, so later flags keep their value. With items A, B, C and id "b", A is
	 * cleared, B is set and C is untouched.
	 */
	public void setSelected(String id) {
		if (deviceList != null) {
			for (int i = 0; i < deviceList.size(); i++) {
				if (deviceList.get(i).getSubDid().equalsIgnoreCase(id)) {
					getIsSelected().put(i, true);
					break;
				} else {
					getIsSelected().put(i, false);
				}
			}
		}
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public int getSelectedCount() {
		if (isSelected == null) {
			return 0;
		} else {
			int count = 0;
			for (int i = 0; i < isSelected.size(); i++) {
				if (isSelected.get(i)) {
					count++;
				}
			}
			return count;
		}
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		ActionImgAdapter.isSelected = isSelected;
	}

	/**
	 * Returns the selected sub-devices in position order, or an empty list when none is marked.
	 */
	public List<GizWifiSubDevice> getChooseItem() {
		if (isSelected == null) {
			return null;
		} else {
			List<GizWifiSubDevice> list = new ArrayList<GizWifiSubDevice>();
			for (int i = 0; i < isSelected.size(); i++) {
				if (isSelected.get(i)) {
					list.add(deviceList.get(i));
				}
			}
			return list;
		}
	}

	@Override
	public int getCount() {
		System.out.println("deviceList.size()==" + deviceList.size());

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
		Holder holder = null;
		if (convertView == null) {

			holder = new Holder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_action_device, null);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.lay_main);
			holder.content = (RelativeLayout) convertView
					.findViewById(R.id.click_main);
			holder.deviceImg = (ImageView) convertView
					.findViewById(R.id.device_img);
			holder.deviceName = (TextView) convertView
					.findViewById(R.id.device_name);
			holder.img = (ImageView) convertView.findViewById(R.id.img);

			// Each cell is a square one third of the screen width, so a width of 1080 gives 360
			// per side.
			int width = screenWidth / 3;

			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GridImgAdapter.setColumnPadding(holder.layout, position);

		// The mark shows only for flagged positions and is hidden otherwise, which also clears it
		// on recycled cells.
		if (getIsSelected().get(position)) {
			holder.img.setVisibility(View.VISIBLE);
		} else {
			holder.img.setVisibility(View.GONE);
		}

		GizWifiSubDevice subDevice = deviceList.get(position);
		Cursor c = db.query(table_name, null, "cDid=? and sDid=?",
				new String[] { subDevice.getDid(), subDevice.getSubDid() },
				null, null, null);
		// Without a stored row, the first lit image and the sub-device's own product name are
		// used.
		if (c.getCount() < 1) {
			holder.deviceImg.setImageResource(R.drawable.light1_on);
			holder.deviceName.setText(subDevice.getSubProductName());
		} else {
			c.moveToFirst();
			String name = c.getString(c.getColumnIndex("device_name"));

			holder.deviceName.setText(name);
			int id = c.getInt(c.getColumnIndex("img_id"));
			// Numbers 1 to 6 choose the matching lit drawable, and others fall back to the first.
			switch (id) {
			case 1:
				holder.deviceImg.setImageResource(R.drawable.light1_on);
				break;
			case 2:
				holder.deviceImg.setImageResource(R.drawable.light2_on);
				break;
			case 3:
				holder.deviceImg.setImageResource(R.drawable.light3_on);
				break;
			case 4:
				holder.deviceImg.setImageResource(R.drawable.light4_on);
				break;
			case 5:
				holder.deviceImg.setImageResource(R.drawable.light5_on);
				break;
			case 6:
				holder.deviceImg.setImageResource(R.drawable.light6_on);
				break;
			default:
				holder.deviceImg.setImageResource(R.drawable.light1_on);
				break;
			}

		}
		c.close();

		// A fresh listener is set on each bind so it captures this cell's current position, not
		// the one the recycled view had before.
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deviceList != null) {

					// Single-select mode clears all flags before marking the tapped cell, while
					// add mode flips only the tapped cell.
					if (!isAdd) {
						for (int i = 0; i < deviceList.size(); i++) {
							getIsSelected().put(i, false);

						}
						isSelected.put(position, true);
					} else {
						isSelected.put(position, !isSelected.get(position));
					}

					if (mListener != null) {
						mListener.onClick(deviceList.get(position).getSubDid());
					}

					// Redraws so every cell's mark follows the new flags.
					notifyDataSetChanged();

				}

			}
		});

		return convertView;
	}

	class Holder {
		RelativeLayout layout;
		RelativeLayout content;
		ImageView deviceImg;
		TextView deviceName;
		ImageView img;
	}

}
