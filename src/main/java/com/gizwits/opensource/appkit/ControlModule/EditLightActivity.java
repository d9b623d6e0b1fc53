/*
 * Edits or adds one light that hangs off a central control device, and keeps the chosen image and
 * name for each central/sub did pair in the local img_db SQLite table. In edit mode, opening the
 * screen writes a query command to the central device, and the reply fills the code label and an
 * empty name field. Saving writes a rename command and arms a 6000 ms delayed message. Deleting
 * writes a delete command and arms a 5000 ms one. Replies in didCentralReceiveData, or the delayed
 * messages, then update, insert or delete the row, close the progress dialog and finish the
 * activity.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.opensource.adapter.GridImgAdapter;
import com.gizwits.opensource.appkit.utils.ByteUtils;
import com.gizwits.opensource.appkit.utils.ProtocolUtils;
import com.gizwits.opensource.appkit.view.MyGridView;
import com.gizwits.opensource.bean.LightInfo;
import com.gizwits.opensource.db.DBHelper;
import com.youhone.giz.chlorop.R;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

public class EditLightActivity extends GosDeviceControlModuleBaseActivity {
	private TextView addFinish, deviceCode;
	private EditText deviceName;
	private Button btnDelete;
	private LinearLayout layCode;
	private MyGridView imgGrid;
	private GridImgAdapter mAdapter;
	/**
	 * Image resources for the grid; onCreate selects position img_id - 1, so a stored img_id is
	 * read as a one-based position in this array.
	 */
	private int[] ids = new int[] { R.drawable.light1_on, R.drawable.light2_on,
			R.drawable.light3_on, R.drawable.light4_on, R.drawable.light5_on,
			R.drawable.light6_on, };
	private GizWifiSubDevice device;
	private DBHelper dbhelper;
	private SQLiteDatabase db;
	/**
	 * Rows are looked up by the pair cDid (central device did) and sDid, and hold img_id and
	 * device_name.
	 */
	private String table_name = "img_db";// 表名
	public ProgressDialog progressDialog;
	/**
	 * Handler message codes: TIMEOUT is armed for 5000 ms by delete, and TIMEOUT_NAME for 6000 ms
	 * by rename.
	 */
	private static final int TIMEOUT = 300;
	private static final int TIMEOUT_NAME = 301;
	/**
	 * Set from the "sdid" extra in add mode or from device.getSubDid() in edit mode; it is the row
	 * key and goes into every command.
	 */
	private String sDid = "";
	private GizWifiCentralControlDevice centralDevice;

	/**
	 * Created without a looper argument, so it runs on the looper of the thread that builds the
	 * activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The delete got no reply in time; the toast only shows while the dialog is up, and
			// cancelling the dialog removes this message anyway.
			case TIMEOUT:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
					Toast.makeText(EditLightActivity.this, "修改失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Reached when no 0x15 reply removed the message within 6000 ms; it then saves exactly
			// as the success reply does and finishes.
			case TIMEOUT_NAME:
				progressDialog.cancel();
				// 修改子设备名成功
				Cursor c = db.query(table_name, null, "cDid=? and sDid=?",
						new String[] { centralDevice.getDid(), sDid }, null,
						null, null);
				System.out.println("sdid===" + sDid);
				ContentValues values = new ContentValues();// 创建ContentValues 对象
				values.put("img_id", mAdapter.getChooseId());
				values.put("device_name", deviceName.getText().toString());
				// An existing row for the pair is updated; otherwise a new row is inserted, which
				// needs the two key columns added first.
				if (c.getCount() >= 1) {
					while (c.moveToNext()) {
						db.update(table_name, values, "cDid=? and sDid=?",
								new String[] { centralDevice.getDid(), sDid });
					}
					Toast.makeText(EditLightActivity.this, "修改成功",
							Toast.LENGTH_SHORT).show();
				} else {
					values.put("cDid", centralDevice.getDid());
					values.put("sDid", sDid);
					db.insert(table_name, null, values);
					Toast.makeText(EditLightActivity.this, "添加成功",
							Toast.LENGTH_SHORT).show();
				}
				c.close();
				progressDialog.cancel();
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_light);
		setActionBar(true, true, "编辑子设备");
		dbhelper = new DBHelper(this);
		db = dbhelper.getWritableDatabase();

		// Taken from a static field of the base compact activity, so it must be set before this
		// screen opens; every query and write uses it.
		centralDevice = (GizWifiCentralControlDevice) GosDeviceModuleBaseCompactActivity.device;
		layCode = (LinearLayout) findViewById(R.id.lay_code);
		btnDelete = (Button) findViewById(R.id.btn_delete_light);
		addFinish = (TextView) findViewById(R.id.toolbar_right);
		deviceName = (EditText) findViewById(R.id.edt_name);
		deviceCode = (TextView) findViewById(R.id.txt_device_code);
		imgGrid = (MyGridView) findViewById(R.id.gv_imgs);
		// Add mode takes the part of device_id after the first "Q", minus its last three
		// characters, as both name and code; for "xxQABCDE123" the part is "ABCDE123", longer than
		// 4, giving "ABCDE".
		if (getIntent().getBooleanExtra("isAdd", false)) {
			sDid = getIntent().getStringExtra("sdid");
			btnDelete.setVisibility(View.GONE);
			String device_id = getIntent().getStringExtra("device_id");
			if (device_id.split("Q").length >= 2
					&& device_id.split("Q")[1].length() > 4) {
				deviceName.setText(device_id.split("Q")[1].substring(0,
						device_id.split("Q")[1].length() - 3));
				deviceCode.setText(device_id.split("Q")[1].substring(0,
						device_id.split("Q")[1].length() - 3));
			}
		} else {
			// Edit mode sends a query command so that the 0x17 reply can fill the code label.
			device = getIntent().getParcelableExtra("device");
			if (device == null) {
				myToast("出现异常，请重试");
				return;
			}
			sDid = device.getSubDid();
			byte[] code = ProtocolUtils.getInstance().queryLight(device);
			ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
			command.put("data", code);
			centralDevice.write(command, 0);

		}
		// 这是屏幕宽度
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// The screen width is passed to the grid adapter.
		int screenWidth = display.getWidth();

		mAdapter = new GridImgAdapter(this, ids, screenWidth);
		imgGrid.setAdapter(mAdapter);
		setProgressDialog();
		// A stored row preselects the image and overrides any name set from the intent above.
		Cursor c = db.query(table_name, null, "cDid=? and sDid=?",
				new String[] { centralDevice.getDid(), sDid }, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			// 选择图片
			int id = c.getInt(c.getColumnIndex("img_id"));
			mAdapter.setSelected(id - 1);
			deviceName.setText(c.getString(c.getColumnIndex("device_name")));
		}
		c.close();
		addFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = deviceName.getText().toString();
				if (name.isEmpty()) {
					Toast.makeText(EditLightActivity.this, "名字不能为空",
							Toast.LENGTH_SHORT).show();
				} else {

					try {
						byte[] byteName = name.getBytes("utf-8");
						// The limit is in UTF-8 bytes, not characters: 12 Chinese characters at 3
						// bytes each make 36 and pass, while 13 make 39 and are refused.
						if (byteName.length > 36) {// 中文字長度不一致，所以這裡算字節
							Toast.makeText(EditLightActivity.this, "名字过长",
									Toast.LENGTH_SHORT).show();
						} else {
							progressDialog.show();
							byte[] data = ProtocolUtils.getInstance()
									.editLight(sDid, name.getBytes("utf-8"));
							ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
							command.put("data", data);
							centralDevice.write(command, 0);
							ByteUtils.printByte(data);
							// The 0x15 reply removes this message; if none arrives, the handler
							// saves the row anyway after 6000 ms.
							handler.sendEmptyMessageDelayed(TIMEOUT_NAME, 6000);
						}
					} catch (Exception e) {
						// Only the name encoding can throw here; the dialog is cancelled in case
						// it was already shown.
						progressDialog.cancel();
						e.printStackTrace();
						Toast.makeText(EditLightActivity.this, "名字编码异常，请重试",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(EditLightActivity.this)
						.setTitle("提示")
						.setMessage("确认删除该设备吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The timeout is armed before the write, so a fast reply
										// can still remove it.
										handler.sendEmptyMessageDelayed(
												TIMEOUT, 5000);
										progressDialog.show();
										ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
										command.put("data",
												ProtocolUtils.getInstance()
														.deleteLight(sDid));
										centralDevice.write(command, 0);

									}
								}).setNegativeButton("取消", null).show();

			}
		});
	}

	/**
	 * Listeners are set again on each resume so that the device callbacks reach this activity's
	 * handlers.
	 */
	protected void onResume() {
		JPushInterface.onResume(this);
		if (device != null) {
			device.setListener(gizWifiDeviceListener);
		}
		if (centralDevice != null) {

			centralDevice.setListener(gizWifiCentralControlDeviceListener);
		}
		super.onResume();
	}

	protected void onPause() {
		JPushInterface.onPause(this);

		super.onPause();
	}

	/**
	 * Builds the shared loading dialog; cancelling it removes only a pending TIMEOUT, so a pending
	 * TIMEOUT_NAME still fires.
	 */
	public void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		String loadingText = getString(R.string.loadingtext);
		progressDialog.setMessage(loadingText);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.dismiss();
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						handler.removeMessages(TIMEOUT);
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		centralDevice = null;
		// Pending timeouts are dropped before the database closes, so no delayed save runs against
		// a closed db.
		handler.removeCallbacksAndMessages(null);
		db.close();
		dbhelper.close();
		super.onDestroy();
	}

	@Override
	protected void didCentralReceiveData(GizWifiErrorCode result,
			GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap,
			int sn) {
		super.didCentralReceiveData(result, device, dataMap, sn);
		// getDataFromDataMap from the base class is called right after; the reply bytes are then
		// read from receiveDataMap under "data".
		deviceDataMap = dataMap;
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
			System.out.println("接收到数据");
			if (getDataFromDataMap()) {
				byte[] receive = (byte[]) receiveDataMap.get("data");
				System.out.println("接收到数据2");
				ByteUtils.printByte(receive);

				// Replies of 2 bytes or fewer are ignored; byte 2 selects the reply type and byte
				// 3 the outcome, with 1 for success and 0 for failure in the 0x13 and 0x15 cases.
				if (receive == null || receive.length <= 2) {
				} else if (receive[2] == 0x13 && receive[3] == 1) {
					// 删除子设备返回
					handler.removeMessages(TIMEOUT);
					db.delete(table_name, "cDid=? and sDid=?", new String[] {
							centralDevice.getDid(), sDid });
					progressDialog.cancel();
					Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
					finish();
				} else if (receive[2] == 0x13 && receive[3] == 0) {
					// A failed delete cancels the timeout and leaves the row in place.
					handler.removeMessages(TIMEOUT);
					progressDialog.cancel();
					Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
				} else if (receive[2] == 0x17) {
					// The reply is decoded into a LightInfo list, and the entry whose sdid matches
					// sDid (ignoring case) gives the code; the name is filled only when the field
					// is empty, so a stored or typed name is kept.
					progressDialog.cancel();
					LightInfo[] info = ProtocolUtils.getInstance()
							.decodeLightInfo(receive);
					if (info == null || info.length < 1) {
						return;
					}
					int index = -1;
					for (int i = 0; i < info.length; i++) {
						if (info[i].getSdid().equalsIgnoreCase(sDid)) {
							index = i;
							break;
						}
					}
					if (index >= 0) {
						deviceCode.setText(info[index].getQrCode());
						if (deviceName.getText().toString() == null
								|| deviceName.getText().toString().length() < 1) {
							try {
								deviceName.setText(new String(info[index]
										.getName(), "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				} else if (receive[2] == 0x15 && receive[3] == 1) {
					// 修改别名成功返回
					handler.removeMessages(TIMEOUT_NAME);
					progressDialog.cancel();
					Cursor c = db.query(table_name, null, "cDid=? and sDid=?",
							new String[] { centralDevice.getDid(), sDid }, null,
							null, null);
					System.out.println("sdid===" + sDid);
					ContentValues values = new ContentValues();// 创建ContentValues 对象
					values.put("img_id", mAdapter.getChooseId());
					values.put("device_name", deviceName.getText().toString());
					if (c.getCount() >= 1) {// 数据库中已存在该灯
						while (c.moveToNext()) {
							db.update(table_name, values,
									"cDid=? and sDid=?",
									new String[] { centralDevice.getDid(), sDid });
						}
						Toast.makeText(EditLightActivity.this, "修改成功",
								Toast.LENGTH_SHORT).show();
					} else {
						values.put("cDid", centralDevice.getDid());
						values.put("sDid", sDid);
						db.insert(table_name, null, values);
						Toast.makeText(EditLightActivity.this, "添加成功",
								Toast.LENGTH_SHORT).show();
					}
					c.close();
					progressDialog.cancel();
					finish();
				} else if (receive[2] == 0x15 && receive[3] == 0) {
					// A failed rename cancels its timeout and leaves the database unchanged.
					handler.removeMessages(TIMEOUT_NAME);
					progressDialog.cancel();
					Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			toastError(result);
		}
	}

	@Override
	protected void didSetCustomInfo(GizWifiErrorCode result,
			GizWifiDevice wifiDevice) {
		super.didSetCustomInfo(result, wifiDevice);
		// Whether or not the result is a success, the dialog is closed before anything else.
		progressDialog.dismiss();
		if (GizWifiErrorCode.GIZ_SDK_SUCCESS == result) {
			// 修改子设备名成功
			Cursor c = db.query(table_name, null, "cDid=? and sDid=?",
					new String[] { centralDevice.getDid(), sDid }, null, null,
					null);
			// This path only updates an existing row; unlike the other save paths it never inserts
			// one.
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();// 创建ContentValues 对象
				values.put("img_id", mAdapter.getChooseId());
				values.put("device_name", deviceName.getText().toString());
				db.update(table_name, values, "cDid=? and sDid=?", new String[] {
						centralDevice.getDid(), sDid });
			}
			c.close();
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Any SDK error code is passed to the base toastError, and the screen stays open.
			toastError(result);
		}
	}
}
