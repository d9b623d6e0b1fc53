/*
 * Feeds a sectioned list of scenarios. classifyScenario splits the source list by scenario type
 * into delay and timing groups, then flattens them into header and scenario rows in items.
 * getCount, getItemViewType and getView all read that flattened list. Each row type has its own
 * layout and holder, and a tap on a scenario row's switch image reports the new state to the
 * listener and flips the image.
 */
package com.gizwits.opensource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.opensource.bean.Scenario;
import com.gizwits.opensource.listener.ScenarioSwitchListener;
import com.youhone.giz.chlorop.R;

import java.util.ArrayList;
import java.util.List;

public class ScenarioAdapter extends BaseAdapter {

	private Context mContext;
	private ScenarioSwitchListener mListener;
	/**
	 * mScenarios is the source list. The other two lists are rebuilt from it on each
	 * classifyScenario call and then drive generateItems.
	 */
	private List<Scenario> mScenarios, mTimingScenarios, mDelayScenarios;
	/**
	 * These values serve both as TypeItem.itemType and as view types, so they must stay within 0
	 * to VIEW_TYPE_COUNT - 1.
	 */
	public static final int VIEW_TYPE_TIMING = 0;
	public static final int VIEW_TYPE_DELAY = 1;
	public static final int VIEW_TYPE_HEADER = 2;
	private static final int VIEW_TYPE_COUNT = 3;

	public ScenarioAdapter(Context context, List<Scenario> scenarios) {
		this.mContext = context;
		this.mScenarios = scenarios;

		// The groups must exist before classifyScenario runs, because it clears them first.
		mTimingScenarios = new ArrayList<>();
		mDelayScenarios = new ArrayList<>();

		classifyScenario();
	}

	public void setSwitchChangeListener(ScenarioSwitchListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Passing null leaves the earlier rows in place and sends no change notification, because
	 * classifyScenario skips a null list.
	 */
	public void setList(List<Scenario> scenarios){
		this.mScenarios = scenarios;
		classifyScenario();
	}
	
	// List总数
	@Override
	public int getCount() {
		// items stays null until classifyScenario has run with a non-null list, so the count is 0
		// in that case.
		return (items != null) ? items.size() : 0;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Row model for items; itemType selects both the layout and the cast made in getItem and
	 * getView.
	 */
	class TypeItem {
		private TypeItem(int type) {
			itemType = type;
		}

		int itemType;
	}

	class ScenarioTypeItem extends TypeItem {
		public ScenarioTypeItem(int type, Scenario scenario) {
			super(type);
			mScenario = scenario;
		}

		Scenario mScenario;
	}

	class HeaderTypeItem extends TypeItem {
		public HeaderTypeItem(String labelArg) {
			super(VIEW_TYPE_HEADER);
			label = labelArg;
		}

		String label;
	}

	@Override
	public Object getItem(int position) {
		Scenario item = null;
		// Header rows have no scenario, so getItem returns null for them.
		if (items.get(position).itemType != VIEW_TYPE_HEADER) {
			ScenarioTypeItem typeItem = (ScenarioTypeItem) items.get(position);
			item = typeItem.mScenario;
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Flattened rows: the delay header and its scenarios come first, then the timing header and
	 * its scenarios.
	 */
	private List<TypeItem> items;

	public void classifyScenario() {
		if (mScenarios != null) {
			mTimingScenarios.clear();
			mDelayScenarios.clear();

			// 场景类型 0 为定时, 1 为延时
			for (Scenario scenario : mScenarios) {
				// A scenario whose type is neither 0 nor 1 lands in neither group and gets no row.
				if (scenario.getScenarioType() == 0) {
					mTimingScenarios.add(scenario);
				} else if (scenario.getScenarioType() == 1) {
					mDelayScenarios.add(scenario);
				}
			}
			// Example: two timing scenarios and one delay scenario give five rows, in the order
			// delay header, delay, timing header, timing, timing.
			items = generateItems();
			// 更新数据
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		TypeItem item = items.get(position);

		// The list recycles views by view type, so a recycled view's tag holds the holder class
		// that matches this row's type.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case VIEW_TYPE_TIMING:
			case VIEW_TYPE_DELAY:
				viewHolder = new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_scenario, null));
				break;
			case VIEW_TYPE_HEADER:
				viewHolder = new HeaderViewHolder(
						LayoutInflater.from(mContext).inflate(R.layout.item_scenario_header, null));
				break;
			default:
				throw new IllegalArgumentException("invalid view type : " + getItemViewType(position));
			}
			// The holder is stored as the tag so later calls can reuse its found child views.
			convertView = viewHolder.itemView;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The holder's class decides which row model item is cast to.
		if (viewHolder instanceof HeaderViewHolder) {
			HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
			headerHolder.label.setText(String.valueOf(((HeaderTypeItem) item).label));
		} else if (viewHolder instanceof Holder) {
			showScenario((Holder) viewHolder, ((ScenarioTypeItem) item).mScenario);
		}
		return convertView;
	}

	private void showScenario(final Holder viewHolder, final Scenario item) {
		try {
			// Names are zero-padded UTF-8 bytes, shown without the padding; if decoding throws, a
			// fixed default label is shown instead.
			viewHolder.scenarioName.setText(new String(item.getScenarioName(), "utf-8").trim());
		} catch (Exception e) {
			viewHolder.scenarioName.setText("情景模式");
			e.printStackTrace();
		}
		// The image's selected state shows whether the scenario is enabled.
		viewHolder.scenarioSwitch.setSelected(item.isEnable());
		// The click listener is replaced on every bind, so a recycled row acts on the scenario it
		// currently shows.
		viewHolder.scenarioSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener receives the inverse of the current image state before the image
				// flips. setSwitchChangeListener must have been called before any click.
				mListener.onSwitchChange(item, viewHolder.scenarioSwitch.isSelected() ? false : true);
				viewHolder.scenarioSwitch.setSelected(viewHolder.scenarioSwitch.isSelected() ? false : true);
			}
		});
	}

	/**
	 * Base holder that keeps the row's root view and refuses a null one.
	 */
	class ViewHolder {
		View itemView;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView can not be null!");
			}
			this.itemView = itemView;
		}
	}

	class Holder extends ViewHolder {
		TextView scenarioName;
		ImageView scenarioSwitch;

		public Holder(View itemView) {
			super(itemView);
			scenarioName = (TextView) itemView.findViewById(R.id.scenario_name);
			scenarioSwitch = (ImageView) itemView.findViewById(R.id.img_switch);
		}
	}

	class HeaderViewHolder extends ViewHolder {
		TextView label;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.label);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the row's stored itemType, which is one of the three view-type constants.
		return (items.get(position) != null) ? items.get(position).itemType : super.getItemViewType(position);
	}

	private List<TypeItem> generateItems() {
		List<TypeItem> result = new ArrayList<>();
		// An empty group gets no header row.
		if (mDelayScenarios.size()>0) {
			result.add(new HeaderTypeItem("延时情景"));
			for (Scenario scenario : mDelayScenarios) {
				result.add(new ScenarioTypeItem(VIEW_TYPE_DELAY, scenario));
			}
		}
		if (mTimingScenarios.size()>0) {
			result.add(new HeaderTypeItem("定时情景"));
			for (Scenario scenario : mTimingScenarios) {
				result.add(new ScenarioTypeItem(VIEW_TYPE_TIMING, scenario));
			}
		}
		return result;
	}

}
