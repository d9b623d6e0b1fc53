/*
 * Shows the device's scenario list in a swipe-to-refresh ListView and keeps it in step with the
 * device over a byte protocol. Requests go out through the ControlListener as "data" payloads
 * built by ProtocolUtils. Replies come back through onReceiveData once onResume registers the
 * fragment with the hosting GosDeviceControlActivity. Each request arms an 8-second TIMEOUT
 * message on mHandler, which a list reply removes; if the timeout fires instead, the spinner and
 * dialog are stopped. The static mScenarios list is shared with the adapter, refilled in place on
 * each list reply and nulled when the view is destroyed.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.gizwits.opensource.adapter.ScenarioAdapter;
import com.gizwits.opensource.appkit.utils.ProtocolUtils;
import com.gizwits.opensource.bean.Scenario;
import com.gizwits.opensource.listener.ControlListener;
import com.gizwits.opensource.listener.ReceiveListener;
import com.gizwits.opensource.listener.ScenarioSwitchListener;
import com.youhone.giz.chlorop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ScenarioFragment extends GosDeviceControlModuleFragment
		implements ReceiveListener, SwipeRefreshLayout.OnRefreshListener {
	private ListView scenarioList;
	private ScenarioAdapter mAdapter;
	/**
	 * Request code for the editor; only the edit path is launched here, and a RESULT_OK under this
	 * code reloads the list.
	 */
	private static final int REQUEST_ADD_OR_EDIT = 100;
	/**
	 * Static and shared with the adapter; onCreateView replaces it with a fresh list and
	 * onDestroyView sets it to null, which onReceiveData checks before touching it.
	 */
	public static List<Scenario> mScenarios = new ArrayList<Scenario>();
	private SwipeRefreshLayout mSwipeLayout;
	
	public ProgressDialog progressDialog; // 加载框

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_control_scenario, container, false);
		
		mScenarios = new ArrayList<Scenario>();

		// Must run before the show() calls below, which need a non-null dialog.
		setProgressDialog();
		
		scenarioList = (ListView) view.findViewById(R.id.list_scenario);
		
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.scenario_swipe_ly);
		
        if (null != savedInstanceState) {
	       	   if (null != savedInstanceState.getSerializable("scenario")) {
	    	       Scenario[] mScenario = (Scenario[]) savedInstanceState.getSerializable("scenario");
	    		   if (mScenario != null) {
	    			   mScenarios.clear();
	    			   for (Scenario item : mScenario) {
						mScenarios.add(item);
	    				}
	    		   }
			   }
	   			
	   			// Both branches send the request; the dialog is shown only when the bundle lacks
	   			// isFirst, since onSaveInstanceState always writes false.
	   			if(savedInstanceState.getBoolean("isFirst", true)){
	   				progressDialog.show();
	   				
	   				toGetScenarioList();
	   			}else{
	   				toGetScenarioList();
	   			}
	       }else {
	    	   // A fresh view always shows the dialog, while toGetScenarioList sends only when a
	    	   // ControlListener has already been set.
	    	   toGetScenarioList();
	    	   progressDialog.show();
	       }
        
       
        mSwipeLayout.setOnRefreshListener(this);
        // Runs after the request above, so it turns off the spinner that toGetScenarioList
        // switched on; the dialog alone marks this first load.
        mSwipeLayout.setRefreshing(false);
		
		/* 用listview显示所有情景 */
		mAdapter = new ScenarioAdapter(getActivity(), mScenarios);
		mAdapter.setSwitchChangeListener(new ScenarioSwitchListener() {

			@Override
			public void onSwitchChange(Scenario mScenario, boolean onoff) {
				// The flag is changed on the list entry itself before the edit frame is encoded
				// from it, so the row shows the new state without waiting for a reply.
				mScenario.setEnable(onoff);
				byte[] data = ProtocolUtils.getInstance().editScenario(mScenario);
				mControlListener.toSendData("data", data);
			}
		});
		scenarioList.setAdapter(mAdapter);
		scenarioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent.getItemAtPosition(position) != null) {
					Scenario scenarioItem = (Scenario) parent.getItemAtPosition(position);

					Intent intent = new Intent(getActivity(), EditScenarioActivity.class);// 开启编辑页面
					intent.putExtra("scenario", scenarioItem);
					intent.putExtra("isAdd", false);
					startActivityForResult(intent, REQUEST_ADD_OR_EDIT);
				}
			}

		});
		
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode ==" + requestCode);
		switch (requestCode) {
		case REQUEST_ADD_OR_EDIT:
			if (resultCode == Activity.RESULT_OK) {
				toGetScenarioList();

			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	public void setProgressDialog() {
		String loadingMsg = "正在获取情景列表";
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(loadingMsg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.dismiss();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog, by the user or by cancel() in code, drops a pending
				// TIMEOUT so its toast cannot appear later.
				mHandler.removeMessages(TIMEOUT);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Pending TIMEOUT messages would touch mSwipeLayout and progressDialog after the view is
		// gone, so they are removed first.
		mHandler.removeCallbacksAndMessages(null);
		
		scenarioList = null;
		mAdapter = null;
		mScenarios = null;
		if (progressDialog!=null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Copied into an array because the Bundle stores it as a single Serializable. onCreateView
		// casts it back to Scenario[]. With the view destroyed the list is gone and nothing is saved.
		if (mScenarios != null) {
			Scenario[] mScenario = new Scenario[mScenarios.size()];
			for (int i = 0; i < mScenarios.size(); i++) {
				mScenario[i] = mScenarios.get(i);
			}
			outState.putSerializable("scenario", mScenario);
		}
		// False makes a recreated view reload without showing the dialog.
		outState.putBoolean("isFirst", false);
	    super.onSaveInstanceState(outState);
	}
	
	

	/**
	 * Arms the timeout before sending so a lost reply still stops the spinner after 8000 ms;
	 * repeated calls queue more TIMEOUT messages, and a list reply removes all of them. Does
	 * nothing while no ControlListener is set.
	 */
	private void toGetScenarioList() {
		if (mControlListener != null) {
			mHandler.sendEmptyMessageDelayed(TIMEOUT, 8000);
			mSwipeLayout.setRefreshing(true);
			System.out.println("发送获取情景");

			byte[] data = ProtocolUtils.getInstance().getScenario();
			mControlListener.toSendData("data", data);
		}
	}
	
	@Override
	public void onResume() {
		// Registers this fragment as the receiver on every resume; the cast assumes the host is
		// GosDeviceControlActivity.
		if (getActivity()!=null) {
			((GosDeviceControlActivity) getActivity()).setReceiveListener(this);
		}
		super.onResume();
	}

	private ControlListener mControlListener;

	/**
	 * Outgoing channel for every frame; toGetScenarioList sends nothing until it is set.
	 */
	public void setControlListener(ControlListener mControlListener) {
		this.mControlListener = mControlListener;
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

	/**
	 * Message id for the load timeout, used only by mHandler and by removeMessages.
	 */
	private static final int TIMEOUT = 300;


	@Override
	public void onReceiveData(ConcurrentHashMap<String, Object> deviceDataMap) {
		// Data can arrive before the view exists or after onDestroyView nulled these fields, so
		// any missing piece drops the message.
		if(getActivity()==null||deviceDataMap==null||mSwipeLayout==null||progressDialog==null||mHandler==null||mScenarios == null||mAdapter==null){
			return ;
		}
		// A "refresh" key from the host asks for a reload rather than carrying a frame.
		if (deviceDataMap.containsKey("refresh")) {
			toGetScenarioList();
		} else {
			System.out.println("收到返回了2");
			byte[] data = (byte[]) deviceDataMap.get("data");
			// Frames are told apart by their third byte; frames shorter than 3 bytes or with zero
			// there are ignored.
			if (data != null && data.length >= 3 && data[2] != 0) {
				// A third byte of 65 carries the list: spinner, dialog and all pending timeouts
				// are cleared, then the list is emptied and refilled in place. If decoding throws,
				// the list stays empty and setList still hands it to the adapter, which then shows
				// no rows.
				if (data[2] == 65) {

					mSwipeLayout.setRefreshing(false);
					progressDialog.cancel();
					mHandler.removeMessages(TIMEOUT);
					if (mScenarios != null) {
						mScenarios.clear();
					}
					if (mScenarios == null) {
						mScenarios = new ArrayList<Scenario>();
					}
					try {
						List<Scenario> scenarios = ProtocolUtils.getInstance().decodeScenarioList(data);
						for (Scenario item : scenarios) {
							mScenarios.add(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					mAdapter.setList(mScenarios);

				} else if (data[2] == 0x51) {
					// A 0x51 frame reports an execution result in its fourth byte: 0x00 shows the
					// failure toast, any other value the success toast.
					if (data[3] == 0x00)
						Toast.makeText(getActivity(), "执行失败", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getActivity(), "执行成功", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	

	/**
	 * Bound to the looper of the thread that constructs the fragment; only TIMEOUT is handled.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIMEOUT: {
				mSwipeLayout.setRefreshing(false);
				// The timeout toast appears only while the dialog is showing, so a timed-out swipe
				// refresh just stops the spinner.
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.cancel();
					Toast.makeText(getActivity(), "获取情景列表超时", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			}
		}
	};


	@Override
	public void onRefresh() {
		// Pull-to-refresh resends the request without showing the dialog.
		toGetScenarioList();
	}
}
