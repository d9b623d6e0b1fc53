/*
 * Shows scenarios in a list the user can multi-select, with selection kept per position in a
 * static map shared by every instance. setList and the constructor reset the map to false for each
 * position. A tap on a row flips its entry, refreshes the list and calls the listener, and
 * getSelectedCount and getChooseItem read the map by keys 0 to size - 1 to report the choice.
 */
package com.gizwits.opensource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.opensource.bean.Scenario;
import com.gizwits.opensource.listener.ScenarioSelectedListener;
import com.youhone.giz.chlorop.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SwitchScenarioAdapter extends BaseAdapter {
	private List<Scenario> scenarioList;
	private Context mContext;
	/**
	 * Being static, this map is replaced for all instances when any adapter is built or
	 * setIsSelected is called. Its keys are list positions.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private ScenarioSelectedListener mListener;

	public SwitchScenarioAdapter(Context context, List<Scenario> scenarioList) {
		this.scenarioList = scenarioList;
		this.mContext = context;
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		initData();
	}

	public void setList(List<Scenario> scenarioList) {
		this.scenarioList = scenarioList;
		// 初始化数据
		initData();
	}

	public void setSelectedListener(ScenarioSelectedListener listener) {
		this.mListener = listener;
	}

	/**
	 * Drops the keys of an earlier list and resets positions 0 to size-1 to false.
	 */
	private void initData() {

		if (scenarioList != null) {
			getIsSelected().clear();
			for (int i = 0; i < scenarioList.size(); i++) {
				getIsSelected().put(i, false);
			}
		}
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public int getSelectedCount() {

		int selected = 0;
		if (isSelected == null) {
			return 0;
		} else {
			// Walks keys 0 to map size - 1, so each of those keys must be present.
			for (int i = 0; i < isSelected.size(); i++) {
				if (isSelected.get(i))
					selected++;
			}
			return selected;
		}
	}
	
	/**
	 * Resets only positions within the current list and keeps any other keys.
	 */
	public void cleanSelected(){
		if (scenarioList != null) {
			for (int i = 0; i < scenarioList.size(); i++) {
				getIsSelected().put(i, false);
			}
			notifyDataSetChanged();
		}
		
	}

	/**
	 * The caller's map replaces the shared one and must hold keys 0 to n - 1 that match the
	 * current scenario list.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		SwitchScenarioAdapter.isSelected = isSelected;
	}

	public List<Scenario> getChooseItem() {
		if (isSelected == null) {
			return null;
		} else {
			List<Scenario> selectedScenario = new ArrayList<>();
			// Example: the map {0:true, 1:false} returns only the scenario at position 0.
			for (int i = 0; i < isSelected.size(); i++) {
				if (isSelected.get(i)) {
					selectedScenario.add(scenarioList.get(i));
				}
			}
			return selectedScenario;
		}
	}

	@Override
	public int getCount() {

		return scenarioList.size();
	}

	@Override
	public Object getItem(int position) {

		return scenarioList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_switch_scenario, null);
			holder = new Holder();
			holder.scenarioName = (TextView) convertView.findViewById(R.id.scenario_name);
			holder.scenarioSwitch = (ImageView) convertView.findViewById(R.id.scenario_switch);
			holder.lay_main = (RelativeLayout) convertView.findViewById(R.id.scenario_lay_main);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Scenario scenario = scenarioList.get(position);
		// The selected state of the switch image mirrors this position's value in the map.
		holder.scenarioSwitch.setSelected(getIsSelected().get(position));
		// Names are UTF-8 bytes trimmed of padding. If decoding throws, the text is left as it
		// was, so a recycled row keeps its earlier name.
		try {
			holder.scenarioName.setText(new String(scenario.getScenarioName(), "utf-8").trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		holder.lay_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// position is captured final for this bind. setSelectedListener must have been
				// called before a row is tapped.
				isSelected.put(position, !isSelected.get(position));
				notifyDataSetChanged();
				mListener.onSelected();
			}
		});

		return convertView;
	}

	class Holder {
		TextView scenarioName;
		ImageView scenarioSwitch;
		RelativeLayout lay_main;
	}
}
