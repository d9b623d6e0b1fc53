/*
 * Lists the users a device is shared with and lets the owner revoke a share, through the Gizwits
 * cloud sharing endpoint and the base activity's Volley helpers. The device arrives as a
 * Parcelable intent extra and the user token comes from the "set" preferences; both feed every
 * request. onResume reloads the list each time the screen returns, including after QRActivity, and
 * a successful revoke reloads it again. Results land in mList, which the adapter holds by
 * reference, so it is refilled in place before notifyDataSetChanged. One progress dialog serves
 * both requests, with its message swapped per request.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.opensource.adapter.ShareListAdapter;
import com.gizwits.opensource.bean.ShareUser;
import com.gizwits.opensource.listener.CancelShareListener;
import com.youhone.giz.chlorop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends GosDeviceControlModuleBaseActivity  {

	private final static String TAG = "ShareActivity";

	/**
	 * Opened in onCreate under SPF_Name; a missing "Token" entry is sent as an empty string.
	 */
	public SharedPreferences spf;

	private final static String SHARE_URL = "https://api.gizwits.com/app/sharing";
	
	private GizWifiDevice device;
	
	private ListView shareList; //分享列表
	private ShareListAdapter mAdapter; //分享列表适配器
	
	private Button addShare; // 添加分享的按钮
	
	public ProgressDialog progressDialog; // 加载框
	
	/**
	 * The adapter keeps this reference from onCreate, so it is cleared and refilled, never
	 * reassigned.
	 */
	private List<ShareUser> mList = new ArrayList<ShareUser>(); // 分享列表的数据
	
	public static final String SPF_Name="set";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_share_list);
		setActionBar(true, true, "设备分享");
		
		if(spf==null)
			spf = getSharedPreferences(SPF_Name, Context.MODE_PRIVATE);
		
		setProgressDialog();
		
		// May be null when the extra is missing; toGetShareList then stops with a toast instead of
		// requesting.
		device = this.getIntent().getParcelableExtra("device");
		shareList = (ListView) findViewById(R.id.list_share);
		mAdapter = new ShareListAdapter(this, mList);
		shareList.setAdapter(mAdapter);
		
		addShare = (Button) findViewById(R.id.btnAddShare);
		addShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareActivity.this,QRActivity.class);
				intent.putExtra("device", device);
				startActivity(intent);
			}
		});
		
		//注册删除接听
		mAdapter.setOnCancelShareListener(new CancelShareListener() {
			
			@Override
			public void onCancelShare(final int id) {

				// Revocation runs only from the positive button; the negative button has no
				// listener and just closes the dialog.
				new AlertDialog.Builder(ShareActivity.this).setTitle("提示").setMessage("确认取消对该用户的分享吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toCancelShare(id);
					}
				}).setNegativeButton("取消", null).show();
				
				
			}
		});
	}

	@Override
	protected void onResume() {
		toGetShareList();
		super.onResume();
	}
	
	@Override
	public void setProgressDialog() {
		String loadingMsg = "正在获取分享列表";
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(loadingMsg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.dismiss();
	}
	
	private void toCancelShare(final int id){
		// Only the message changes here; show() is not called, and both callbacks cancel the
		// dialog either way.
		progressDialog.setMessage("正在取消分享");
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Gizwits-Application-Id", APPID);
		headers.put("X-Gizwits-User-token", spf.getString("Token", ""));
		
		HashMap<String, String> map = new HashMap<String, String>();
		// The share id goes both into the path after SHARE_URL and into an "id" parameter.
		map.put("id", id + "");
		
		deleteFromServerWithHeaders(SHARE_URL+"/"+id, map, headers, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				progressDialog.cancel();
				Toast.makeText(ShareActivity.this, "取消分享成功", Toast.LENGTH_SHORT).show();
				
				// Reloads from the server rather than removing the row locally, so the list
				// matches the server after a revoke.
				toGetShareList();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.cancel();
				Toast.makeText(ShareActivity.this, "取消分享失败", Toast.LENGTH_SHORT).show();
				Log.d(TAG, "http error return ：" + error.getMessage());
				// no response body when the request failed before reaching the server
				if (error.networkResponse == null || error.networkResponse.data == null) {
					return;
				}
				byte[] htmlBodyBytes = error.networkResponse.data;
				JSONObject json;
				// The error body is parsed only for logging; a body that is not JSON just logs a
				// format message.
				try {
					json = new JSONObject(new String(htmlBodyBytes));
					Log.d(TAG, "http error return ：" + json);
				} catch (JSONException e) {
					Log.d(TAG, "json format error");
				}
			}
		});
	}
	
	
	/**
	 * Shows the dialog before sending and both callbacks cancel it. The query asks for
	 * sharing_type 0 for this device's did, limit 100 from offset 0, so at most 100 users are
	 * listed.
	 */
	private void toGetShareList(){
		if( device == null){
			Toast.makeText(this, "分享设备为空，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog.setMessage("正在获取分享列表");
		progressDialog.show();
        
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Gizwits-Application-Id", APPID);
		headers.put("X-Gizwits-User-token", spf.getString("Token", ""));
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sharing_type", "0");
		map.put("did", device.getDid());
		map.put("limit", "100");
		map.put("skip", "0");
		getJOFromServerWithHeaders2(SHARE_URL, map, headers, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("成功了");
				System.out.println(response.toString());
				progressDialog.cancel();
				try {
					JSONArray userList = response.getJSONArray("objects");
					
					// Cleared only after "objects" is read, so a response without it throws before
					// the old rows are lost.
					mList.clear();
					for(int i = 0;i < userList.length(); i ++){
						JSONObject userItem = userList.getJSONObject(i);
						ShareUser user = new ShareUser();
						user.setId(userItem.getInt("id"));
						// Display name falls back from username to phone, email, then user_alias,
						// each used only when the previous one is empty or the text "null"; for
						// example, username "null" and an empty phone give the email. getString
						// throws on a missing key, ending the loop before notifyDataSetChanged.
						String name = userItem.getString("username");
						if(name == null || name.equals("") ||name.equals("null"))
							name = userItem.getString("phone");
						if(name == null || name.equals("") ||name.equals("null"))
							name = userItem.getString("email");
						if(name == null || name.equals("") ||name.equals("null"))
							name = userItem.getString("user_alias");
						user.setUserName(name);
						
						mList.add(user);
					}
					
					System.out.println("mList.size()" + "==" + mList.size());
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.cancel();
				System.out.println("失败了");
				// With no networkResponse this line throws, and the broad catch logs it as a
				// format error.
				try {
					byte[] htmlBodyBytes = error.networkResponse.data;
					JSONObject json = new JSONObject(new String(htmlBodyBytes));
					Log.d(TAG, "http error return ：" + json);
				} catch (Exception e) {
					Log.d(TAG, "json format error");
				}

			}
		}, "ShareActivity");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = false;
		// The action bar's home arrow acts as the Back key.
		if (android.R.id.home == item.getItemId()) {
			this.onBackPressed();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
