/*
 * Shows SubDevice wrappers in a three-column grid of square cells, with a name and image from
 * img_db, styled by the device's network status and on/off state. A tap flips the cell's selected
 * look and reports the device and its new state to the GridClickListener. A long press opens
 * EditLightActivity for the device through the fragment, with request code 102, so the result
 * returns to that fragment. The database is opened once in the constructor, and each bind runs one
 * query and closes its cursor.
 */
package com.gizwits.opensource.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.opensource.appkit.ControlModule.EditLightActivity;
import com.gizwits.opensource.bean.SubDevice;
import com.gizwits.opensource.db.DBHelper;
import com.gizwits.opensource.listener.GridClickListener;
import com.youhone.giz.chlorop.R;

import java.util.List;

public class GridDeviceAdapter extends BaseAdapter {

	private Context context;

	private List<SubDevice> deviceList;

	private int screenWidth;

	private DBHelper dbhelper;
	private SQLiteDatabase db;
	private String table_name = "img_db";
	private GridClickListener mGridClickListener;
	/**
	 * Starts the edit screen, so the result goes to this fragment's onActivityResult rather than
	 * to the activity's.
	 */
	private Fragment mFragment;

	public GridDeviceAdapter(Context context, List<SubDevice> list,
			int screenWidth, Fragment fragment) {
		this.context = context;
		deviceList = list;

		this.screenWidth = screenWidth;
		dbhelper = new DBHelper(context);
		db = dbhelper.getWritableDatabase();
		this.mFragment = fragment;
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
		return 0;
	}

	public void setOnItemClickListener(GridClickListener mOnItemClickListener) {
		this.mGridClickListener = mOnItemClickListener;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {

			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gv_device, null);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.lay_main);
			holder.content = (RelativeLayout) convertView
					.findViewById(R.id.click_main);
			holder.deviceImg = (ImageView) convertView
					.findViewById(R.id.device_img);
			holder.deviceName = (TextView) convertView
					.findViewById(R.id.device_name);

			int width = screenWidth / 3;

			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GridImgAdapter.setColumnPadding(holder.layout, position);

		final SubDevice mDevice = deviceList.get(position);
		final GizWifiSubDevice subDevice = mDevice.getGizDevice();
		// Looks up the stored row for this controller and sub-device pair, and only the first
		// match is read.
		Cursor c = db.query(
				table_name,
				null,
				"cDid=? and sDid=?",
				new String[] { subDevice.getDid(), subDevice.getSubDid() },
				null, null, null);
		// With no stored row, the default name and image are shown; the online/on-off styling below
		// applies to every cell.
		if (c.getCount() < 1) {
			holder.deviceName.setText("1\u4ee3\u6267\u884c\u5668");
			holder.deviceImg.setImageResource(R.drawable.img_light1);
		} else {
			c.moveToFirst();
			String name = c.getString(c.getColumnIndex("device_name"));
			// The name falls back in two steps: stored name, then product name, then a fixed
			// label. A row with an empty name and a null product name shows the fixed label.
			if (name == null || name.equals("")) {
				name = subDevice.getProductName();
			}
			if (name == null || name.equals("")) {
				name = "1\u4ee3\u6267\u884c\u5668";
			}
			holder.deviceName.setText(name);
			int id = c.getInt(c.getColumnIndex("img_id"));
			// Numbers 1 to 6 pick the matching drawable, and others fall back to the first.
			switch (id) {
			case 1:
				holder.deviceImg.setImageResource(R.drawable.img_light1);
				break;
			case 2:
				holder.deviceImg.setImageResource(R.drawable.img_light2);
				break;
			case 3:
				holder.deviceImg.setImageResource(R.drawable.img_light3);
				break;
			case 4:
				holder.deviceImg.setImageResource(R.drawable.img_light4);
				break;
			case 5:
				holder.deviceImg.setImageResource(R.drawable.img_light5);
				break;
			case 6:
				holder.deviceImg.setImageResource(R.drawable.img_light6);
				break;
			default:
				holder.deviceImg.setImageResource(R.drawable.img_light1);
			}
		}

			// Online and controlled devices are enabled, and their on/off flag sets the selected
			// look and background; every other status is shown disabled.
			if (GizWifiDeviceNetStatus.GizDeviceOnline == subDevice
					.getNetStatus()
					|| GizWifiDeviceNetStatus.GizDeviceControlled == subDevice
							.getNetStatus()) {
				holder.deviceImg.setEnabled(true);
				holder.deviceName.setEnabled(true);
				holder.content.setEnabled(true);
				holder.layout.setEnabled(true);
				// A device that is on gets the selected look and the item_bg_off background.
				if (mDevice.isOnoff()) {
					holder.deviceImg.setSelected(true);
					holder.content.setSelected(true);
					holder.deviceName.setSelected(true);
					holder.content.setBackgroundResource(R.drawable.item_bg_off);

				} else {
					holder.deviceImg.setSelected(false);
					holder.deviceName.setSelected(false);
					holder.content.setSelected(false);
					holder.content.setBackgroundResource(R.drawable.item_bg);

				}
			} else {

				// The label is appended to the name set earlier in this same bind, so a recycled
				// cell never collects it twice.
				holder.deviceName.append("\n"+"\u79bb\u7ebf");
				holder.deviceImg.setEnabled(false);
				holder.deviceName.setEnabled(false);
				holder.content.setEnabled(false);
				// A recycled cell may hold an online device's on look.
				holder.deviceImg.setSelected(false);
				holder.deviceName.setSelected(false);
				holder.content.setSelected(false);
				holder.content.setBackgroundResource(R.drawable.item_bg);
			}

		// Final copy for the listener below, which flips the same views it was bound with.
		final Holder holder1 = holder;
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the image and the name flip here; the content's selected state and
				// background stay as bound until the next redraw. The image's new state is what
				// the listener receives.
				holder1.deviceImg.setSelected(!holder1.deviceImg.isSelected());
				holder1.deviceName.setSelected(!holder1.deviceName.isSelected());

				// Expects setOnItemClickListener to have been called before the first tap.
				mGridClickListener.onItemClick(mDevice,
						holder1.deviceImg.isSelected());

			}
		});

		holder.content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				// Sends the device as the "device" extra; returning true consumes the long press,
				// so no click follows it.
				Intent intent = new Intent(context, EditLightActivity.class);
				intent.putExtra("device", subDevice);
				mFragment.startActivityForResult(intent, 102);

				return true;
			}
		});
		c.close();
		return convertView;
	}

	class Holder {
		RelativeLayout layout;
		RelativeLayout content;
		ImageView deviceImg;
		TextView deviceName;
	}

}
