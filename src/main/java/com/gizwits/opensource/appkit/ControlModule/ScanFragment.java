package com.gizwits.opensource.appkit.ControlModule;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gizwits.opensource.appkit.utils.ProtocolUtils;
import com.gizwits.opensource.listener.ControlListener;
import com.gizwits.opensource.listener.ReceiveListener;
import com.gizwits.opensource.listener.SetCurrentPager;
import com.youhone.giz.chlorop.R;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 添加：扫码添加灯、配置开关、接受分享。扫码由扫码应用完成（com.google.zxing.client.android.SCAN），
 * 结果在 SCAN_RESULT 里。
 */
public class ScanFragment extends GosDeviceControlModuleFragment implements ReceiveListener, View.OnClickListener {

	private static final int REQUEST_LIGHT = 1;
	private static final int REQUEST_SWITCH = 2;
	private static final int REQUEST_SHARE = 3;

	/** 正在添加的灯的二维码 */
	private String lightCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scan, container, false);
		view.findViewById(R.id.btn_scan_light).setOnClickListener(this);
		view.findViewById(R.id.btn_scan_switch).setOnClickListener(this);
		view.findViewById(R.id.btn_scan_share).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		// The gateway's reply to addLight comes through onReceiveData.
		if (getActivity() != null) {
			((GosDeviceControlActivity) getActivity()).setReceiveListener(this);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int requestCode = REQUEST_LIGHT;
		if (v.getId() == R.id.btn_scan_switch) {
			requestCode = REQUEST_SWITCH;
		} else if (v.getId() == R.id.btn_scan_share) {
			requestCode = REQUEST_SHARE;
		}
		try {
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), requestCode);
		} catch (ActivityNotFoundException e) {
			myToast("未安装扫码应用");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("SCAN_RESULT") == null) {
			return;
		}
		String code = data.getStringExtra("SCAN_RESULT");
		switch (requestCode) {
		case REQUEST_LIGHT:
			lightCode = code;
			if (mControlListener != null) {
				mControlListener.toSendData("data", ProtocolUtils.getInstance().addLight(code));
			}
			break;
		case REQUEST_SWITCH:
			Intent intent = new Intent(getActivity(), AddSwitchActivity.class);
			intent.putExtra("info", code);
			startActivity(intent);
			break;
		case REQUEST_SHARE:
			toAcceptShare(code);
			break;
		}
	}

	private void toAcceptShare(String code) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Gizwits-Application-Id", GosDeviceModuleBaseCompactActivity.APPID);
		headers.put("X-Gizwits-User-token", getActivity().getSharedPreferences("set", 0).getString("Token", ""));
		postJOFromServerWithHeaders(GosDeviceModuleBaseCompactActivity.RECEIVE_URL + code, null, headers,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						myToast("接受分享成功");
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						myToast("接受分享失败");
					}
				});
	}

	@Override
	public void onReceiveData(ConcurrentHashMap<String, Object> deviceDataMap) {
		if (getActivity() == null || deviceDataMap == null) {
			return;
		}
		byte[] data = (byte[]) deviceDataMap.get("data");
		// 0x11: byte 3 the result (1 ok), then the new light's sdid.
		if (data != null && data.length >= 4 && data[2] == 0x11) {
			if (data[3] == 1 && data.length >= 8) {
				Intent intent = new Intent(getActivity(), EditLightActivity.class);
				intent.putExtra("isAdd", true);
				intent.putExtra("sdid", ProtocolUtils.getInstance().decodeSubDid(data, 4));
				intent.putExtra("device_id", lightCode);
				startActivity(intent);
				if (mSetCurrentPager != null) {
					mSetCurrentPager.setPager(0);
				}
			} else {
				myToast("添加失败");
			}
		}
	}

	private ControlListener mControlListener;

	public void setControlListener(ControlListener mControlListener) {
		this.mControlListener = mControlListener;
	}

	private SetCurrentPager mSetCurrentPager;

	public void setCurrentPagerListener(SetCurrentPager mSetCurrentPager) {
		this.mSetCurrentPager = mSetCurrentPager;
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
