/*
 * Edits one delay-type scenario (type 1): a name, a weekday bitmask, and a list of device actions.
 * Actions are added or edited in EditActionActivity, started for a result. The replies come back
 * through onActivityResult and update the shared actions list that the adapter shows. The name,
 * the mask and the actions are saved to the Bundle and restored when the view is rebuilt. Save
 * checks the name, builds a Scenario and passes it to the AddScenarioActivity set through
 * setAddScenarioListener.
 */
package com.gizwits.opensource.appkit.ControlModule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.opensource.adapter.ActionAdapter;
import com.gizwits.opensource.appkit.view.MyListView;
import com.gizwits.opensource.bean.DeviceAction;
import com.gizwits.opensource.bean.Scenario;
import com.youhone.giz.chlorop.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 延时情景页面
 *
 */
public class DelayScenarioFragment extends GosDeviceControlModuleFragment implements View.OnClickListener {

	private GizWifiCentralControlDevice mDevice;
	public ProgressDialog progressDialog;
	private int type = 1;
	/**
	 * Bit i (0 to 6) matches weeks[i], Monday through Sunday. For example, Mon+Wed gives 0x05. Bit
	 * 7 is cleared whenever a day is selected.
	 */
	private byte week;// 周几，每位代表一天
	private Button btnMon;// 一
	private Button btnTue;// 二
	private Button btnWed;// 三
	private Button btnThu;// 四
	private Button btnFri;// 五
	private Button btnSat;// 六
	private Button btnSun;// 日
	/**
	 * Array index matches the bit position in week, which lets the mask be rebuilt from button
	 * states.
	 */
	private Button[] weeks = new Button[7];
	private Scenario mScenario;
	private EditText edtName;
	private static final int REQUEST_EDIT = 100;
	private static final int REQUEST_ADD = 101;
	private ActionAdapter mAdapter;
	private MyListView mListView;
	private List<DeviceAction> actions = new ArrayList<DeviceAction>();
	private LinearLayout addAction;
	private Button save;
	private AddScenarioActivity mListener;

	public void setAddScenarioListener(AddScenarioActivity mListener) {
		this.mListener = mListener;
	}

	private String title;
	private int iconId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_delay_scenario, container, false);
		// Reads the device from the static field on GosDeviceModuleBaseCompactActivity. It must
		// already be a central control device, or this cast throws.
		mDevice = (GizWifiCentralControlDevice) GosDeviceModuleBaseCompactActivity.device;
		addAction = (LinearLayout) view.findViewById(R.id.delay_linear_add_action);
		edtName = (EditText) view.findViewById(R.id.delay_edt_name);
		save = (Button) view.findViewById(R.id.delay_save);
		btnMon = (Button) view.findViewById(R.id.delay_week1);
		btnTue = (Button) view.findViewById(R.id.delay_week2);
		btnWed = (Button) view.findViewById(R.id.delay_week3);
		btnThu = (Button) view.findViewById(R.id.delay_week4);
		btnFri = (Button) view.findViewById(R.id.delay_week5);
		btnSat = (Button) view.findViewById(R.id.delay_week6);
		btnSun = (Button) view.findViewById(R.id.delay_week7);
		mListView = (MyListView) view.findViewById(R.id.delay_list_action);
		weeks[0] = btnMon;
		weeks[1] = btnTue;
		weeks[2] = btnWed;
		weeks[3] = btnThu;
		weeks[4] = btnFri;
		weeks[5] = btnSat;
		weeks[6] = btnSun;


		if (savedInstanceState != null) {
			DeviceAction[] deviceActions = (DeviceAction[]) savedInstanceState.
					getSerializable("actions");
			if (deviceActions != null) {
				actions.clear();
				for (DeviceAction deviceAction : deviceActions) {
					actions.add(deviceAction);
				}
			}
			edtName.setText(savedInstanceState.getString("name", ""));
			// Each set day bit is replayed through onClick. The restored byte already has the bit,
			// so the toggle selects the button and sets the same bit again.
			week = savedInstanceState.getByte("week", (byte) 0);
			for (int i = 0; i < 7; i++) {
				int result = (week >> i) & 1;
				if (result == 1) {
					onClick(weeks[i]);
				}
			}
		}


		save.setOnClickListener(this);
		addAction.setOnClickListener(this);
		btnMon.setOnClickListener(this);
		btnTue.setOnClickListener(this);
		btnWed.setOnClickListener(this);
		btnThu.setOnClickListener(this);
		btnFri.setOnClickListener(this);
		btnSat.setOnClickListener(this);
		btnSun.setOnClickListener(this);
		// This Scenario only carries the type passed to EditActionActivity. Save builds a separate
		// Scenario object.
		mScenario = new Scenario();

		mScenario.setScenarioType(type);
		mAdapter = new ActionAdapter(getActivity(), actions,
				mDevice, type);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(getActivity(), EditActionActivity.class);
				intent.putExtra("isAdd", false);
				// The position goes out with the intent and comes back in the result, so the
				// edited action replaces the right list entry.
				intent.putExtra("position", position);
				intent.putExtra("scenarioType", mScenario.getScenarioType());
				intent.putExtra("action", (DeviceAction) parent.getItemAtPosition(position));
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		mDevice = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		System.out.println("保存数据");
		// Copied into an array because the Bundle stores the actions as one serializable value.
		DeviceAction[] deviceActions = new DeviceAction[actions.size()];
		for (int i = 0; i < deviceActions.length; i++) {
			deviceActions[i] = actions.get(i);
		}
		outState.putSerializable("actions", deviceActions);
		outState.putString("name", edtName.getText().toString());
		outState.putByte("week", week);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
				DeviceAction action = (DeviceAction) data.getSerializableExtra("action");
				// If no position comes back, the entry at 0 is replaced.
				int position = data.getIntExtra("position", 0);
				actions.set(position, action);
				mAdapter.notifyDataSetChanged();
			} else if (requestCode == REQUEST_ADD && resultCode == Activity.RESULT_OK) {
				// An add returns an array, so one request can append several actions.
				DeviceAction[] action = (DeviceAction[]) data.getSerializableExtra("action");
				for (DeviceAction deviceAction : action) {
					actions.add(deviceAction);
				}
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delay_week1:
				btnMon.setSelected(!btnMon.isSelected());
				if (btnMon.isSelected()) {
					// Selecting a day first clears bit 7, then sets the day's bit. For example,
					// 0x80 with Tuesday selected becomes 0x02.
					week = (byte) (week & 0x7f);
					week = (byte) (week | 0x01);
				} else {
					// Deselecting clears only that day's bit. For example, 0x03 minus Monday gives
					// 0x02.
					week = (byte) (week & 0xfe);
				}
				break;
			case R.id.delay_week2:
				btnTue.setSelected(!btnTue.isSelected());
				if (btnTue.isSelected()) {
					week = (byte) (week & 0x7f);
					week = (byte) (week | 0x02);
				} else {
					week = (byte) (week & 0xfd);
				}
				break;
			case R.id.delay_week3:
				btnWed.setSelected(!btnWed.isSelected());
				if (btnWed.isSelected()) {
					week = (byte) (week & 0x7f);
					week = (byte) (week | 0x04);
				} else {
					week = (byte) (week & 0xfb);
				}
				break;
			case R.id.delay_week4:
				btnThu.setSelected(!btnThu.isSelected());
				if (btnThu.isSelected()) {
					week = (byte) (week & 0x7f);
					week = (byte) (week | 0x08);
				} else {
					week = (byte) (week & 0xf7);
				}
				break;
			case R.id.delay_week5:
				btnFri.setSelected(!btnFri.isSelected());
				if (btnFri.isSelected()) {
					week = (byte) (week & 0x7f);
					week = (byte) (week | 0x10);
				} else {
					week = (byte) (week & 0xef);
				}
				break;
			case R.id.delay_week6:
				btnSat.setSelected(!btnSat.isSelected());
				if (btnSat.isSelected()) {
					week = (byte) (week & 0x7f);
					week = (byte) (week | 0x20);
				} else {
					week = (byte) (week & 0xdf);
				}
				break;
			case R.id.delay_week7:
				btnSun.setSelected(!btnSun.isSelected());
				if (btnSun.isSelected()) {
					week = (byte) (week & 0x7f);
					week = (byte) (week | 0x40);
				} else {
					week = (byte) (week & 0xbf);
				}
				break;
			case R.id.delay_linear_add_action:
				// Caps the list at 8 actions. This check only covers the add button; several
				// actions returned in one add are all appended.
				if (actions.size() >= 8) {
					Toast.makeText(getActivity(), "最多只能定义8个动作", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(getActivity(), EditActionActivity.class);
				intent.putExtra("isAdd", true);
				intent.putExtra("scenarioType", mScenario.getScenarioType());
				// Tells the editor how many actions already exist, presumably so it can respect
				// the same limit of 8.
				intent.putExtra("hasCount", actions.size());
				startActivityForResult(intent, REQUEST_ADD);
				break;

			case R.id.delay_save:
				String name = edtName.getText().toString();
				if (name.isEmpty()) {
					Toast.makeText(getActivity(), "请输入名称", Toast.LENGTH_SHORT).show();
					return;
				}
				Scenario addScenario = new Scenario();
				try {
					// The limit is counted in UTF-8 bytes, not characters. Four Chinese characters
					// (12 bytes) pass; five (15 bytes) are rejected. If the encoding is
					// unsupported, the name is left unset and saving goes on.
					if (name.getBytes("utf-8").length > 13) {
						Toast.makeText(getActivity(),
								"名称长度过长", Toast.LENGTH_SHORT).show();
						return;
					} else {
						addScenario.setScenarioName(name.getBytes("utf-8"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.out.println("actions.size()==" + actions.size());
				addScenario.setCycleModel(week);
				// The byte cast is safe because the add button keeps the count at 8 or fewer.
				addScenario.setActionCount((byte) actions.size());
				addScenario.setActionList(actions);
				addScenario.setEnable(true);
				addScenario.setScenarioType(type);
				// Hands the scenario off without leaving this screen. mListener must have been set
				// first.
				mListener.onAddScenario(addScenario);
				break;

			default:
				break;
		}
		// 没有选中任何一天时只保留最高位
		int i = 0;
		// Runs after every click, including add and save. It finds the first selected day; i
		// equals 7 only when none are selected.
		while (i < weeks.length) {
			if (weeks[i].isSelected()) {
				break;
			}
			i++;
		}

		if (i == weeks.length) {
			week = (byte) (week & 0x80);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

}
