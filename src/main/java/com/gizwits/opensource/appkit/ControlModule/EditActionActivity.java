/*
 * Lets the user create or edit one timed or delayed action for sub-devices of a central control
 * device, and returns it to the calling screen. onCreate reads the intent extras and requests the
 * sub-device list, with a 5 second timeout driven by the handler. didSubDiscovered filters that
 * list, sorts it and fills the grid. The user then picks devices, an action type and a time, and
 * can try brightness and color temperature live on a single selected device. Save returns
 * DeviceAction data with RESULT_OK, and delete returns result code 1 with the list position.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.opensource.adapter.ActionImgAdapter;
import com.gizwits.opensource.appkit.view.MyGridView;
import com.gizwits.opensource.bean.DeviceAction;
import com.gizwits.opensource.listener.ActionSubDeviceTestClickListener;
import com.youhone.giz.chlorop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 编辑动作界面
 */
public class EditActionActivity extends GosDeviceControlModuleBaseActivity implements View.OnClickListener {

	private MyGridView mGridView;
	private ActionImgAdapter mAdapter;
	/**
	 * In add mode this is a fresh, unused object, because save builds new DeviceAction items; in
	 * edit mode it is the action received from the intent and is updated in place on save.
	 */
	private DeviceAction mAction;
	/**
	 * Sorted, filtered sub-devices shown by the grid, rebuilt on each successful discovery; the
	 * seek bar listeners look up the device to write to here.
	 */
	private List<GizWifiSubDevice> deviceList;

	private boolean isAdd = false;
	private int position = 0;
	/**
	 * Number of actions the caller already holds; save rejects the choice when this plus the
	 * chosen devices exceeds 8.
	 */
	private int hasCount = 0;
	private RelativeLayout lay_time;
	private SeekBar sbBrightness;
	private int brightness;
	private SeekBar sbColor;
	private int colorTemperature;
	private Button btnActionOn;
	private Button btnActionOff;
	private Button btnActionAgainst;
	private TextView actionTime;
	/**
	 * 1, 2 or 3, matching the action_on, action_off and action_against buttons.
	 */
	private int actionType = 1;
	private int scenarioType = 0;
	/**
	 * In delay mode (scenarioType not 0) this holds minutes and min holds seconds, as set by the
	 * number picker dialog.
	 */
	private int hour = 0;
	private int min = 0;
	private TextView actionSave;
	private TextView tipsTime;
	private Button btnDelete;

	private GizWifiDevice mDevice;

	/**
	 * Used only as the handler message code for the sub-device request timeout.
	 */
	private final static int TIMEOUT = 300;
	private String currentId = "";
	/**
	 * Sub-device id that the seek bars write to live; an empty string disables live writes.
	 */
	private String testControlId = "";
	public ProgressDialog progressDialog;

	/**
	 * Shared, reused map: each seek bar change clears it and puts one key before writing, so a
	 * write never carries the other slider's value.
	 */
	private ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edt_action);
		setActionBar(true, true, "动作详情");
		// Must run before toGetSubDevice, which shows this dialog; mDevice must also be assigned
		// first or no request is sent.
		setProgressDialog();
		mDevice = GosDeviceModuleBaseCompactActivity.device;
		toGetSubDevice();
		scenarioType = getIntent().getIntExtra("scenarioType", 0);
		isAdd = getIntent().getBooleanExtra("isAdd", false);
		hasCount = getIntent().getIntExtra("hasCount", 0);
		lay_time = (RelativeLayout) findViewById(R.id.lay_time);
		sbBrightness = (SeekBar) findViewById(R.id.sb_brightness);
		sbColor = (SeekBar) findViewById(R.id.sb_color);
		tipsTime = (TextView) findViewById(R.id.time_tips);
		actionTime = (TextView) findViewById(R.id.action_time);
		actionSave = (TextView) findViewById(R.id.action_save);
		btnDelete = (Button) findViewById(R.id.btn_action_delete);
		btnActionOn = (Button) findViewById(R.id.action_on);
		btnActionOff = (Button) findViewById(R.id.action_off);
		btnActionAgainst = (Button) findViewById(R.id.action_against);
		mGridView = (MyGridView) findViewById(R.id.gv_sub_devices);
		sbBrightness.setEnabled(false);
		sbColor.setEnabled(false);
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();
		deviceList = new ArrayList<GizWifiSubDevice>();
		mAdapter = new ActionImgAdapter(this, deviceList, display.getWidth(), isAdd);
		mGridView.setAdapter(mAdapter);
		actionSave.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnActionOn.setOnClickListener(this);
		btnActionOff.setOnClickListener(this);
		btnActionAgainst.setOnClickListener(this);
		lay_time.setOnClickListener(this);
		if (!isAdd) {
			btnDelete.setVisibility(View.VISIBLE);
			// When editing, the caller must pass "action" with a numeric device id. initView
			// parses that id with Integer.valueOf.
			mAction = (DeviceAction) getIntent().getSerializableExtra("action");
			position = getIntent().getIntExtra("position", 0);
			currentId = mAction.getDeviceId();
			initView();
		} else {
			btnDelete.setVisibility(View.GONE);
			mAction = new DeviceAction();
			// Makes "on" (type 1) the default selection for a new action.
			onClick(btnActionOn);
		}
		if (scenarioType == 0) {
			tipsTime.setText("定时时间");
			// Pads each part to two digits, e.g. hour 7 and min 5 give "07:05".
			actionTime.setText((hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min));
		} else {
			tipsTime.setText("延时时间");
			actionTime.setText((hour < 10 ? "0" + hour : hour) + "分" + (min < 10 ? "0" + min : min) + "秒");
		}
		this.mAdapter.setTestClickListener(new ActionSubDeviceTestClickListener() {

			@Override
			public void onClick(String id) {
				// Throws NumberFormatException for a non-numeric id. Live testing is enabled only
				// when the id lies in [0x3000000, 0x4000000) and it is the only chosen item.
				int mId = Integer.valueOf(id);
				if (mId >= 0x3000000 && mId < 0x4000000 && mAdapter.getChooseItem().size() == 1 && mAdapter.getChooseItem().get(0).getSubDid().equalsIgnoreCase(id)){
					testControlId = id;
					sbBrightness.setEnabled(true);
					sbColor.setEnabled(true);
				} else {
					testControlId = "";
					sbBrightness.setEnabled(false);
					sbColor.setEnabled(false);
				}
			}
		});

		this.sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// setProgress calls from code also land here, so writes only happen once
				// testControlId has been set.
				if (testControlId != null && !testControlId.equals(""))
				{
					for (int i = 0 ; i < EditActionActivity.this.deviceList.size();i++)
					{
						if (EditActionActivity.this.deviceList.get(i).getSubDid().equalsIgnoreCase(testControlId)) {
							command.clear();
							command.put("Brightness",progress);
							// The loop keeps going after a match, so every list entry with this id
							// receives the write.
							EditActionActivity.this.deviceList.get(i).write(command, 0);
						}
					}
				}

			}
		});

		this.sbColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (testControlId != null && !testControlId.equals(""))
				{
					for (int i = 0 ; i < EditActionActivity.this.deviceList.size();i++)
					{
						if (EditActionActivity.this.deviceList.get(i).getSubDid().equalsIgnoreCase(testControlId)) {
							command.clear();
							command.put("colorTemperature",progress);
							EditActionActivity.this.deviceList.get(i).write(command, 0);
						}
					}
				}

			}
		});

	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		if (mDevice != null) {
			// Routes SDK callbacks such as didSubDiscovered to this activity while it is in front.
			mDevice.setListener(gizWifiCentralControlDeviceListener);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	private void initView() {
		actionType = mAction.getActionType();
		hour = mAction.getActionHour();
		min = mAction.getActionMin();
		actionTime.setText((hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min));
		// Masking turns a stored signed byte back to 0–255, e.g. byte -56 (saved from progress
		// 200) gives -56 & 0xff = 200.
		sbBrightness.setProgress(mAction.getBrightness() & 0xff);
		sbColor.setProgress(mAction.getColorTemperature() & 0xff);
		// Progress is restored above, before testControlId is set here, so restoring saved values
		// sends no device writes.
		int mId = Integer.valueOf(currentId);
		if (mId >= 0x3000000 && mId < 0x4000000 && mAdapter.getChooseItem().size() == 1 )
		{
			this.testControlId = currentId;
			sbBrightness.setEnabled(true);
			sbColor.setEnabled(true);
		} else {
			this.testControlId = "";
			sbBrightness.setEnabled(false);
			sbColor.setEnabled(false); 
		}
		switch (actionType) {
		case 1:
			btnActionOn.setSelected(true);
			btnActionOff.setSelected(false);
			btnActionAgainst.setSelected(false);
			break;
		case 2:
			btnActionOn.setSelected(false);
			btnActionOff.setSelected(true);
			btnActionAgainst.setSelected(false);
			break;
		case 3:
			btnActionOn.setSelected(false);
			btnActionOff.setSelected(false);
			btnActionAgainst.setSelected(true);
			break;

		default:
			break;
		}



	}

	@Override
	protected void onDestroy() {
		// Drops a pending TIMEOUT so its toast cannot fire after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		mDevice = null;
		super.onDestroy();
	}

	@Override
	public void setProgressDialog() {
        progressDialog = new ProgressDialog(this);
        String loadingText = getString(R.string.loadingtext);
        progressDialog.setMessage(loadingText);  
        progressDialog.setCanceledOnTouchOutside(false);  	
        progressDialog.dismiss();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				 // cancel(), including the call in didSubDiscovered, ends up here, so a discovery
				 // reply stops the timeout toast.
				 handler.removeMessages(TIMEOUT);
			}
		});
 
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_save:
			List<GizWifiSubDevice> deviceList = mAdapter.getChooseItem();
			if (deviceList == null || deviceList.size() == 0) {
				Toast.makeText(EditActionActivity.this, "请选择子设备", Toast.LENGTH_SHORT).show();
				return;
			}
			// Example: with hasCount 6 and 3 chosen devices, 9 > 8, so the save is refused.
			if (deviceList.size() + hasCount > 8) {
				Toast.makeText(EditActionActivity.this, "最多只能定义8个动作", Toast.LENGTH_SHORT).show();
				return;
			}
			if (isAdd) {
				// One action per chosen sub-device, all sharing the same time, type, brightness
				// and color temperature.
				DeviceAction[] returnActions = new DeviceAction[deviceList.size()];
				for (int i = 0; i < returnActions.length; i++) {
					DeviceAction item = new DeviceAction();
					item.setActionHour((byte)hour);
					item.setActionMin((byte)min);
					item.setActionType((byte)actionType);
					// Progress is narrowed to a byte; values above 127 become negative and are
					// masked back in initView.
					item.setBrightness((byte)sbBrightness.getProgress());
					item.setColorTemperature((byte)sbColor.getProgress());
					String id = deviceList.get(i).getSubDid();
					System.out.println("选择的id==="+id);
					item.setDeviceId(id);
					returnActions[i] = item;
				}
				Intent intent = new Intent();
				intent.putExtra("action", returnActions);
				// RESULT_OK means save. Delete returns 1 instead, so the caller can tell the two
				// results apart by resultCode.
				setResult(RESULT_OK, intent);

			} else {

				mAction.setActionHour((byte)hour);
				mAction.setActionMin((byte)min);
				mAction.setActionType((byte)actionType);
				mAction.setBrightness((byte)sbBrightness.getProgress());
				mAction.setColorTemperature((byte)sbColor.getProgress());
				// Editing keeps one action, so only the first chosen device is stored.
				String id = deviceList.get(0).getSubDid();
				System.out.println("选择的id==="+id);
				mAction.setDeviceId(id);
				Intent intent = new Intent();
				intent.putExtra("action", mAction);
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
			}

			finish();
			break;
		case R.id.action_on:
			btnActionOn.setSelected(true);
			btnActionOff.setSelected(false);
			btnActionAgainst.setSelected(false);
			actionType = 1;
			break;
		case R.id.action_off:
			btnActionOn.setSelected(false);
			btnActionOff.setSelected(true);
			btnActionAgainst.setSelected(false);
			actionType = 2;
			break;
		case R.id.action_against:
			btnActionOn.setSelected(false);
			btnActionOff.setSelected(false);
			btnActionAgainst.setSelected(true);
			actionType = 3;
			break;


		case R.id.lay_time:
			if (scenarioType == 0) {
				new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker tp, int hour, int min) {
						EditActionActivity.this.hour = hour;
						EditActionActivity.this.min = min;
						actionTime.setText((EditActionActivity.this.hour < 10 ? "0" + EditActionActivity.this.hour : EditActionActivity.this.hour) + ":"
								+ (EditActionActivity.this.min < 10 ? "0" + EditActionActivity.this.min : EditActionActivity.this.min));
					}
				}, hour, min, true).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View layout = getLayoutInflater().inflate(R.layout.dialog_number_lay, null);
				builder.setView(layout);
				builder.setTitle("请选择延时时间");
				final NumberPicker numberMin = (NumberPicker) layout.findViewById(R.id.number_min);
				final NumberPicker numberSec = (NumberPicker) layout.findViewById(R.id.number_sec);
				// Both pickers accept 0 to 60 inclusive.
				numberMin.setMaxValue(60);
				numberMin.setMinValue(0);
				numberSec.setMaxValue(60);
				numberSec.setMinValue(0);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						hour = numberMin.getValue();
						min = numberSec.getValue();
						actionTime.setText((hour < 10 ? "0" + hour : hour) + "分" + (min < 10 ? "0" + min : min) + "秒");
					}
				});
				builder.setNegativeButton("取消", null);
				AlertDialog dlg = builder.create();
				dlg.show();
			}
			break;
		case R.id.btn_action_delete:
			new AlertDialog.Builder(EditActionActivity.this).setTitle("提示").setMessage("确认删除该动作吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					// Result code 1 marks a deletion; position tells the caller which action to
					// remove.
					setResult(1, intent);
					finish();
				}
			}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	public void toGetSubDevice() {
		// 判断设备不能为空
		try {

			if (mDevice != null) {
				progressDialog.show();
				// Starts the timeout before the request; the handler shows a timeout toast only if
				// the dialog is still showing after 5000 ms.
				handler.sendEmptyMessageDelayed(TIMEOUT,5000);
				((GizWifiCentralControlDevice) mDevice).getSubDevices();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	protected void didSubDiscovered(GizWifiErrorCode result, GizWifiCentralControlDevice device, List<GizWifiSubDevice> subDeviceList) {
		progressDialog.cancel();
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			// 成功获取子设备列表
			System.out.println("12收到设备列表返回了==" + subDeviceList.size());
			for (int i=0; i<subDeviceList.size();i++) {
				if (!subDeviceList.get(i).getSubProductKey().equalsIgnoreCase("YOUR_SUB_PRODUCT_KEY")) {
					// Removing shifts the next element into index i, so i is stepped back to check
					// it.
					subDeviceList.remove(i);
					i -- ;
				}

			}
			int[] Ids = new int[subDeviceList.size()];
			for (int i = 0; i < Ids.length; i++) {
				// Sub-device ids must be numeric, otherwise NumberFormatException is thrown here.
				Ids[i] = Integer.valueOf(subDeviceList.get(i).getSubDid());
			}
			int size = Ids.length;
			// Sorts the ids ascending in place, e.g. "12", "5", "9" become 5, 9, 12.
			for (int i = 0; i < size - 1; i++) {
				for (int j = i + 1; j < size; j++) {
					if (Ids[i] > Ids[j]) {
						// 交换Ids[i]和Ids[j]
						int temp = Ids[i];
						Ids[i] = Ids[j];
						Ids[j] = temp;
					}
				}
			}
			deviceList.clear();
			for (int i = 0; i < Ids.length; i++) {
				for (int j = 0; j < subDeviceList.size(); j++) {
					// Takes the first remaining device with this id and removes it, so duplicate
					// ids each map to their own device. When the loop ends, subDeviceList is
					// empty.
					if (subDeviceList.get(j).getSubDid().equalsIgnoreCase(Ids[i] + "")) {
						deviceList.add(subDeviceList.get(j));
						subDeviceList.remove(j);
						break;
					}
				}
			}

			mAdapter.setList(deviceList);
			if (!isAdd) {
				// In edit mode, preselects the device the action was saved for.
				mAdapter.setSelected(currentId);
			}
			mAdapter.notifyDataSetChanged();
			if (deviceList.size() == 0) {
				Toast.makeText(this, "请先添加子设备！", Toast.LENGTH_SHORT).show();
			}

		} else {
			toastError(result);
		}
		// The base class gets subDeviceList after the removals above.
		super.didSubDiscovered(result, device, subDeviceList);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIMEOUT:
				// Acts only if no discovery reply has already closed the dialog.
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.cancel();
					Toast.makeText(EditActionActivity.this, "获取子设备列表超时", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}

		};
	};
}
