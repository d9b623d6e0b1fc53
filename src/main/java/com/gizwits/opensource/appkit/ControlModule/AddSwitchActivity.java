/*
 * Configures one switch, identified by the "info" intent extra, to drive chosen sub-devices or
 * trigger chosen scenarios, or deletes it. On start, toGetData asks the central device for its
 * sub-devices and its scenario list. didSubDiscovered fills the device list, and
 * didCentralReceiveData fills the scenario list and handles save and delete replies by reading
 * byte 2. Selecting in one adapter clears the other and sets addType, which decides the command
 * onClick builds. Each send shows the progress dialog and queues a five-second TIMEOUT message
 * that cancels the dialog if no reply arrives.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.opensource.adapter.SwitchDeviceAdapter;
import com.gizwits.opensource.adapter.SwitchScenarioAdapter;
import com.gizwits.opensource.appkit.utils.ProtocolUtils;
import com.gizwits.opensource.appkit.view.MyListView;
import com.gizwits.opensource.bean.Scenario;
import com.gizwits.opensource.listener.DeviceSelectedListener;
import com.gizwits.opensource.listener.ScenarioSelectedListener;
import com.youhone.giz.chlorop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AddSwitchActivity extends GosDeviceControlModuleBaseActivity implements View.OnClickListener{
	private MyListView subDeviceListView;
	private MyListView scenarioListView;
	private SwitchDeviceAdapter mDeviceAdapter;
	private SwitchScenarioAdapter mScenarioAdapter;
	private List<GizWifiSubDevice> deviceList = new ArrayList<GizWifiSubDevice>();
    private List<Scenario> scenarioList = new ArrayList<Scenario>();
    private Button btnDelete;
	private TextView titleSave;
	private GizWifiDevice mDevice;
	/** 进度对话框 */
	public ProgressDialog progressDialog;
	/**
	 * This is the Message.what code for the reply timeout, not a duration; each call site passes
	 * the delay itself, 5*1000 ms.
	 */
	private static final int TIMEOUT = 300;
	private String content = "";
	/**
	 * Set to 1 for sub-devices or 2 for scenarios by the adapters' selection listeners; it starts
	 * at 1.
	 */
	private int addType = 1;//1,选择的是设备 2，选择的是情景
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_switch);
		setActionBar(true, true, "配置开关");
		setTitle("");
		// The switch identifier from the caller; every save and delete command is built from it.
		content = getIntent().getStringExtra("info");
		mDevice = GosDeviceModuleBaseCompactActivity.device;
		titleSave =(TextView)findViewById(R.id.switch_save);
		btnDelete =(Button)findViewById(R.id.btn_switch_delete);
		subDeviceListView=(MyListView)findViewById(R.id.switch_list_device);
		scenarioListView =(MyListView)findViewById(R.id.switch_list_scenario);
		titleSave.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		mDeviceAdapter = new SwitchDeviceAdapter(this, deviceList);
    	mScenarioAdapter = new SwitchScenarioAdapter(AddSwitchActivity.this, scenarioList);
    	mDeviceAdapter.setSelectedListener(new DeviceSelectedListener() {
			
			@Override
			public void onSelected() {
				// Choosing a device clears any chosen scenario, so only one kind of target is
				// sent. The scenario listener below does the reverse.
				mScenarioAdapter.cleanSelected();
				addType = 1;
				mScenarioAdapter.notifyDataSetChanged();
			}
		});
    	mScenarioAdapter.setSelectedListener(new ScenarioSelectedListener() {
			
			@Override
			public void onSelected() {
				mDeviceAdapter.cleanSelected();
				addType = 2;
				mDeviceAdapter.notifyDataSetChanged();
			}
		});
    	subDeviceListView.setAdapter(mDeviceAdapter);
    	scenarioListView.setAdapter(mScenarioAdapter);
    	toGetData();
	}
	/** Activity销毁的时候释放设备引用 */
	protected void onDestroy() {
		mDevice = null;
		// Removes the pending timeout so its toast cannot fire after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	};
	@Override
	protected void onResume() {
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_save:
			// Requires at least one selected item in either list. Because selecting in one list
			// clears the other, normally only the list matching addType holds a selection.
			if(mDeviceAdapter.getSelectedCount()<1&&mScenarioAdapter.getSelectedCount()<1){
				Toast.makeText(AddSwitchActivity.this, "请选择需要配置的设备或情景", Toast.LENGTH_SHORT).show();
			}else{
				ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
				switch (addType) {
				case 1:
					List<GizWifiSubDevice>deviceList = mDeviceAdapter.getChooseItem();
					if(deviceList!=null){
						System.out.println("所选设备长度=="+deviceList.size());
						// Collects sub-device IDs in list order. For example, two chosen devices
						// give a two-element array, which is passed with content to
						// addSwitchLight.
						String[] ids = new String[deviceList.size()];
						for(int i=0;i<deviceList.size();i++){
							ids[i] = deviceList.get(i).getSubDid();
						}
						command.put("data", ProtocolUtils.getInstance().addSwitchLight(content, ids));
					}else{
						return;
					}
					break;
				case 2:
					List<Scenario>scenarioList = mScenarioAdapter.getChooseItem();
					if(scenarioList!=null){
						System.out.println("所选情景长度=="+scenarioList.size());
						// Each Scenario.getId() is stored directly in a byte array, so scenario
						// ids travel as single bytes.
						byte[] scenarioIds = new byte[scenarioList.size()];
						for(int i=0;i<scenarioList.size();i++){
							scenarioIds[i] = scenarioList.get(i).getId();
						}
						command.put("data", ProtocolUtils.getInstance().addSwitchScenario(content, scenarioIds));
					}else{
						return;
					}
					
					break;

				default:
					break;
				}
				// Only the two known addType values lead to a write; any other value returns
				// without a timeout or dialog.
				if(addType==1||addType==2){
					mDevice.write(command, 0);
				}else{
					return;
				}
				
				handler.sendEmptyMessageDelayed(TIMEOUT, 5*1000);
				progressDialog.show();
			}
			break;
		case R.id.btn_switch_delete:
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确认删除该开关吗？")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mDevice == null) {
						myToast(R.string.device_no_ready);
						return;
					}
					// The outcome arrives in didCentralReceiveData as a reply whose byte 2 equals
					// 0x23.
					handler.sendEmptyMessageDelayed(TIMEOUT, 5*1000);
					progressDialog.show();
					ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
					command.put("data", ProtocolUtils.getInstance().deleteSwitch(content));
					mDevice.write(command, 0);
				}
			}).setNegativeButton("取消",null).show();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 初始化Dialog 信息
	 */
	@Override
	public void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		String loadingText = getString(R.string.loadingtext);
		progressDialog.setMessage(loadingText);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.dismiss();
		// Cancelling the dialog, whether by a reply or the back key, removes the pending timeout
		// so its toast does not appear later.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				handler.removeMessages(TIMEOUT);

			}
		});
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case TIMEOUT:
				// The timeout toast appears only while the dialog is still showing; a reply that
				// already cancelled it has also removed this message.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
					Toast.makeText(AddSwitchActivity.this, "指令发送超时",
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};
	public void toGetData() {
		  try {
			  if (mDevice != null) {
				  progressDialog.show();
				  handler.sendEmptyMessageDelayed(TIMEOUT, 5*1000);
				  ((GizWifiCentralControlDevice) mDevice).getSubDevices();
				  byte[] data = ProtocolUtils.getInstance().getScenario();
				  ConcurrentHashMap<String, Object> command = new ConcurrentHashMap<String, Object>();
				  command.put("data", data);
				  mDevice.write(command,0);
				} 		  
		  } catch(Exception e){    
		    e.printStackTrace();
		  }
		  
		 }
	@Override
	protected void didSubDiscovered(GizWifiErrorCode result,
			GizWifiCentralControlDevice device,
			List<GizWifiSubDevice> subDeviceList) {
		// The dialog and the timeout are cleared as soon as the sub-device answer arrives, even if
		// the scenario reply has not come yet.
		progressDialog.cancel();
		handler.removeMessages(TIMEOUT);
		if(result==GizWifiErrorCode.GIZ_SDK_SUCCESS){
			System.out.println("添加开关收到设备列表返回了=="+subDeviceList.size());
			deviceList.clear();
			// 只保留指定产品类型的子设备
			for(GizWifiSubDevice device1:subDeviceList){
				// Keeps only sub-devices whose product key equals this constant, ignoring case;
				// the rest are not offered for selection.
				if(device1.getSubProductKey().equalsIgnoreCase("YOUR_SUB_PRODUCT_KEY")){
					deviceList.add(device1);
				}
			}
			mDeviceAdapter.setList(deviceList);
			mDeviceAdapter.notifyDataSetChanged();
		}else{
			toastError(result);
		}
		super.didSubDiscovered(result, device, subDeviceList);
	}
	@Override
	protected void didCentralReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn)
	{
		super.didCentralReceiveData(result, device, dataMap, sn);
		deviceDataMap = dataMap;
		// deviceDataMap is assigned before getDataFromDataMap is called, and only a true result
		// allows receiveDataMap to be read.
		if (getDataFromDataMap()) {
			byte[]data = (byte[])receiveDataMap.get("data");
			// Byte 2 picks the reply kind: 0x41 is the scenario list, and 0x23 is the delete
			// result, with byte 3 = 0x01 meaning success. 0x25 is the save result, which is always
			// treated as success. A reply shorter than three bytes or with byte 2 equal to zero is
			// ignored.
			if(data.length>=3&&data[2]!=0){
				if(data[2]==0x41){
					progressDialog.cancel();
					if(scenarioList!=null){
						scenarioList.clear();
					}
					List<Scenario> scenarios = ProtocolUtils.getInstance().decodeScenarioList(data);
					for(Scenario item:scenarios){
						// Only scenarios of type 1 are offered as switch targets.
						if(item.getScenarioType()==1){
							scenarioList.add(item);
						}
					}
					mScenarioAdapter.setList(scenarioList);
					mScenarioAdapter.notifyDataSetChanged();
				}else if(data[2]==0x23){
					if(data.length>3&&data[3]==0x01){
						if(progressDialog!=null){
							progressDialog.cancel();
						}
						Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						if(progressDialog!=null){
							progressDialog.cancel();
						}
						Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}else if(data[2]==0x25){
					progressDialog.cancel();
					Toast.makeText(this, "配置成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}
	/**
	 * Title按钮事件监听
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
        /** 识别手势返回键 并销毁当前Activity */
		if (item.getItemId() == android.R.id.home){
			// Home closes the screen directly without sending anything or setting a result.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
    }
}
