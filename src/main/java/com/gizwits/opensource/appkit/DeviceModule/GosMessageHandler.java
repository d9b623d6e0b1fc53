package com.gizwits.opensource.appkit.DeviceModule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.opensource.appkit.CommonModule.GosDeploy;
import com.gizwits.opensource.appkit.ControlModule.GosDeviceControlActivity;

/**
 * 定时刷新绑定设备列表，使设备列表跟上设备的上线、下线
 */
public class GosMessageHandler {
	/** 刷新间隔（毫秒） */
	private static final int LOOPER_PERIOD = 3000;
	private static GosMessageHandler mInstance = new GosMessageHandler();
	private Handler mHandler;
	private Context mContext;

	public static GosMessageHandler getSingleInstance() {
		return mInstance;
	}

	/**
	 * 开始循环刷新；已经开始时不再开始第二个循环
	 */
	public void StartLooperWifi(Context context) {
		mContext = context.getApplicationContext();
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		// 先取消排队中的一次，所以始终只有一个循环
		mHandler.removeCallbacks(mLooper);
		mHandler.postDelayed(mLooper, LOOPER_PERIOD);
	}

	private Runnable mLooper = new Runnable() {
		@Override
		public void run() {
			// 已登录时才获取绑定设备，结果由 SDK 的 didDiscovered 回调给前台界面
			if (GosDeviceControlActivity.loginStatus == 1) {
				SharedPreferences spf = mContext.getSharedPreferences("set", Context.MODE_PRIVATE);
				GizWifiSDK.sharedInstance().getBoundDevices(spf.getString("Uid", ""), spf.getString("Token", ""),
						GosDeploy.setProductKeyList());
			}
			mHandler.postDelayed(this, LOOPER_PERIOD);
		}
	};
}
