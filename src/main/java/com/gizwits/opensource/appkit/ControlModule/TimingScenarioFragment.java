/*
 * Lets the user build a timed scenario: a name, a set of weekdays and up to 8 device actions, then
 * hands the result to the host activity. Weekday buttons and the `week` byte are kept in step by
 * onClick, where bit i belongs to weeks[i] (Monday is bit 0, Sunday bit 6). Actions are added or
 * edited in EditActionActivity, and the results come back through onActivityResult into `actions`,
 * which the list adapter shows. The actions, name and weekday mask are saved in the instance state
 * and replayed in onCreateView. Pressing save builds a new Scenario and passes it to the listener.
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
import com.gizwits.opensource.appkit.utils.ByteUtils;
import com.gizwits.opensource.appkit.view.MyListView;
import com.gizwits.opensource.bean.DeviceAction;
import com.gizwits.opensource.bean.Scenario;
import com.youhone.giz.chlorop.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 时控模式设计界面
 */
public class TimingScenarioFragment extends GosDeviceControlModuleFragment implements View.OnClickListener {

	/**
	 * Scenario type handed to the Scenario, the adapter and each editor intent; nothing in this
	 * class changes it from 0.
	 */
	private int type = 0;
	private GizWifiCentralControlDevice mDevice;

	private LinearLayout addAction;
	private EditText edtName;
	/**
	 * Index i here matches bit i of `week`, so the restore loop and the clear-all check can walk
	 * days by position.
	 */
	private Button[] weeks = new Button[7];
	private Button btnMon, btnTue, btnWed, btnThu, btnFri, btnSat, btnSun;
	private MyListView mListView;
	private Scenario mScenario;
	private ActionAdapter mAdapter;
	private List<DeviceAction> actions = new ArrayList<DeviceAction>();
	private AddScenarioActivity mListener;
	private Button save;
	/**
	 * Weekday bitmask: bits 0 to 6 are Monday to Sunday. Bit 7 is cleared whenever a day is
	 * selected and is the only bit kept when none is.
	 */
	private byte week;
	private int iconId;
	private String title;
	public ProgressDialog progressDialog;
	private static final int REQUEST_EDIT = 100;// 编辑动作
	private static final int REQUEST_ADD = 101;// 添加动作

	/**
	 * Must be called before the save button is pressed, because the save branch calls
	 * onAddScenario on this listener.
	 */
	public void setAddScenarioListener(AddScenarioActivity listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ll = inflater.inflate(R.layout.fragment_timing_scenario, container, false);
		// Takes the device held statically by the base activity; the cast throws
		// ClassCastException unless it is a central-control device.
		mDevice = (GizWifiCentralControlDevice) GosDeviceModuleBaseCompactActivity.device;
		addAction = (LinearLayout) ll.findViewById(R.id.timing_linear_add_action);
		edtName = (EditText) ll.findViewById(R.id.timing_edt_name);
		save = (Button) ll.findViewById(R.id.timing_save);
		btnMon = (Button) ll.findViewById(R.id.timing_week1);
		btnTue = (Button) ll.findViewById(R.id.timing_week2);
		btnWed = (Button) ll.findViewById(R.id.timing_week3);
		btnThu = (Button) ll.findViewById(R.id.timing_week4);
		btnFri = (Button) ll.findViewById(R.id.timing_week5);
		btnSat = (Button) ll.findViewById(R.id.timing_week6);
		btnSun = (Button) ll.findViewById(R.id.timing_week7);
		mListView = (MyListView) ll.findViewById(R.id.timing_list_action);
		// The array has to be filled before the restore block below, which calls
		// onClick(weeks[i]).
		weeks[0] = btnMon;
		weeks[1] = btnTue;
		weeks[2] = btnWed;
		weeks[3] = btnThu;
		weeks[4] = btnFri;
		weeks[5] = btnSat;
		weeks[6] = btnSun;
		// Mon Tue Wed Thu Fri Sat Sun
		// 重启数据
		if (savedInstanceState != null) {
			// Reads back the array written by onSaveInstanceState, replacing any actions already
			// in the list.
			DeviceAction[] das = (DeviceAction[]) savedInstanceState.getSerializable("actions");
			if (das != null) {
				actions.clear();
				for (DeviceAction da : das) {
					actions.add(da);
				}
			}
			edtName.setText(savedInstanceState.getString("name", ""));
			week = savedInstanceState.getByte("week", (byte) 0);
			// Replays each set bit as a click so the buttons show as selected. For example, a
			// saved week of 5 (binary 101) toggles Monday and Wednesday; the OR in onClick then
			// sets bits that are already set, so the mask stays 5.
			for (int i = 0; i < 7; i++) {
				if (((week >> i) & 1) == 1) {
					onClick(weeks[i]);
				}
			}
		}

		// 添加事件
		save.setOnClickListener(this);
		addAction.setOnClickListener(this);
		btnMon.setOnClickListener(this);
		btnTue.setOnClickListener(this);
		btnWed.setOnClickListener(this);
		btnThu.setOnClickListener(this);
		btnFri.setOnClickListener(this);
		btnSat.setOnClickListener(this);
		btnSun.setOnClickListener(this);

		// This object only carries the type that the editor intents read; the save branch builds a
		// separate Scenario.
		mScenario = new Scenario();
		mScenario.setScenarioType(type);
		mAdapter = new ActionAdapter(getActivity(), actions, mDevice, type);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the editor on the tapped action; its position comes back in the result so
				// the edited action replaces the same entry.
				Intent intent = new Intent(getActivity(), EditActionActivity.class);
				intent.putExtra("isAdd", false);
				intent.putExtra("position", position);
				intent.putExtra("scenarioType", mScenario.getScenarioType());
				intent.putExtra("action", (DeviceAction) parent.getItemAtPosition(position));
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});
		return ll;
	}

	@Override
	public void onDestroy() {
		mDevice = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		System.out.println("保存数据");
		// 保存数据
		DeviceAction[] da = new DeviceAction[actions.size()];
		for (int i = 0; i < da.length; i++) {
			da[i] = actions.get(i);
		}
		outState.putSerializable("actions", da);
		outState.putString("name", edtName.getText().toString());
		outState.putByte("week", week);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
				// The edited action overwrites the entry at the returned position, and the
				// position defaults to 0 when the extra is absent.
				DeviceAction action = (DeviceAction) data.getSerializableExtra("action");
				int position = data.getIntExtra("position", 0);
				actions.set(position, action);
				mAdapter.notifyDataSetChanged();
			} else if (requestCode == REQUEST_ADD && resultCode == Activity.RESULT_OK) {
				// The add result is an array, so one round trip can append several actions.
				DeviceAction[] da2 = (DeviceAction[]) data.getSerializableExtra("action");
				for (DeviceAction action : da2) {
					actions.add(action);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Handles taps from the buttons and the add row, and also the direct calls made during
		// restore.
		switch (view.getId()) {
		case R.id.timing_week1:
			btnMon.setSelected(!btnMon.isSelected());
			if (btnMon.isSelected()) {
				// Selecting a day clears bit 7 and then sets the day's bit. Example for Wednesday:
				// 0x80 becomes 0 after &127 and 4 after |4. Deselecting masks out only that day's
				// bit, e.g. 251 is 11111011 and clears bit 2.
				week &= 127;
				week |= 1;
			} else {
				week &= 254;
			}
			
			break;
			
		case R.id.timing_week2:
			btnTue.setSelected(!btnTue.isSelected());
			if (btnTue.isSelected()) {
				week &= 127;
				week |= 2;
			} else {
				week &= 253;
			}
			break;
			
		case R.id.timing_week3:
			btnWed.setSelected(!btnWed.isSelected());
			if (btnWed.isSelected()) {
				week &= 127;
				week |= 4;
			} else {
				week &= 251;
			}
			break;
			
		case R.id.timing_week4:
			btnThu.setSelected(!btnThu.isSelected());
			if (btnThu.isSelected()) {
				week &= 127;
				week |= 8;
			} else {
				week &= 247;
			}
			break;
			
		case R.id.timing_week5:
			btnFri.setSelected(!btnFri.isSelected());
			if (btnFri.isSelected()) {
				week &= 127;
				week |= 16;
			} else {
				week &= 239;
			}
			break;
			
		case R.id.timing_week6:
			btnSat.setSelected(!btnSat.isSelected());
			if (btnSat.isSelected()) {
				week &= 127;
				week |= 32;
			} else {
				week &= 223;
			}
			break;
			
		case R.id.timing_week7:
			btnSun.setSelected(!btnSun.isSelected());
			if (btnSun.isSelected()) {
				week &= 127;
				week |= 64;
			} else {
				week &= 191;
			}
			break;
			
		case R.id.timing_linear_add_action:
			// The limit of 8 is checked before the editor opens; hasCount tells the editor how
			// many actions already exist.
			if (actions.size() >= 8) {
				Toast.makeText(getActivity(), "最多只能定义8个动作", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(getActivity(), EditActionActivity.class);
			intent.putExtra("isAdd", true);
			intent.putExtra("scenarioType", mScenario.getScenarioType());
			intent.putExtra("hasCount", actions.size());
			startActivityForResult(intent, REQUEST_ADD);
			break;
			
		case R.id.timing_save:
			// An empty name, or a name longer than 13 UTF-8 bytes, returns early with a toast, and
			// the scenario is not sent.
			String scenarioName = edtName.getText().toString();
			if (scenarioName.isEmpty()) {
				Toast.makeText(getActivity(), "请输入名称", Toast.LENGTH_SHORT).show();
				return;
			}
			Scenario s = new Scenario();
			try {
				// The limit counts bytes, not characters: "abc" is 3 bytes, four common CJK
				// characters are 12 bytes and pass, and five are 15 bytes and are rejected.
				if (scenarioName.getBytes("utf-8").length > 13) {
					Toast.makeText(getActivity(), "名称长度过长", Toast.LENGTH_SHORT).show();
					return;
				}
				//字符串转化为字节
				System.out.println("是否为控");
				ByteUtils.printByte(scenarioName.getBytes("utf-8"));
				s.setScenarioName(scenarioName.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			System.out.println("actions.size()=="+actions.size());
			// The scenario takes the live weekday mask and the same `actions` list object, with
			// the action count narrowed to a byte.
			s.setCycleModel(week);
			s.setActionCount((byte) actions.size());
			s.setActionList(actions);
			s.setEnable(true);
			s.setScenarioType(type);
			mListener.onAddScenario(s);
			break;

		default:
			break;
		}
		// Runs after every branch that does not return. If no weekday button is selected, it keeps
		// only bit 7; for example, deselecting the last day (Monday) turns 1 into 0 through &254,
		// and &0x80 leaves it at 0.
		boolean b = false;
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i].isSelected()) {
				b = true;
				break;
			}
		}
		if (!b)
			week = (byte) (week & 0x80);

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
