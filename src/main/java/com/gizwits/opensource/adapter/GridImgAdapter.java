/*
 * Shows a grid of drawable ids as square cells with a mark on the selected cell, one selectable at
 * a time. Selection is kept in a static position-to-flag map shared across instances. initData
 * starts it on the first image, taps and setSelected move it, and getChooseId reports it as a
 * 1-based number. The static setColumnPadding is also used by the other grid adapters to space
 * their cells by column.
 */
package com.gizwits.opensource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youhone.giz.chlorop.R;

import java.util.HashMap;

public class GridImgAdapter extends BaseAdapter {

	private Context context;

	private int[] imgIds;

	/**
	 * Created once with the class and not replaced by the constructor, so a new adapter overwrites
	 * only entries 0 to length-1.
	 */
	private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	private int screenWidth;

	public GridImgAdapter(Context context, int[] ids, int screenWidth) {
		this.context = context;
		this.screenWidth = screenWidth;
		imgIds = ids;
		initData();
	}

	// Marks every image unselected, then selects the first one
	private void initData() {
		if (imgIds != null) {
			for (int i = 0; i < imgIds.length; i++) {
				getIsSelected().put(i, false);
			}
			getIsSelected().put(0, true);
		}
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public int getSelectedCount() {
		if (isSelected == null) {
			return 0;
		} else {
			int count = 0;
			for (int i = 0; i < isSelected.size(); i++) {
				if (isSelected.get(i)) {
					count++;
				}
			}
			return count;
		}
	}

	/**
	 * Clears every flag and marks only the given position, without redrawing the grid.
	 */
	public void setSelected(int position) {
		if (imgIds != null) {
			for (int i = 0; i < imgIds.length; i++) {
				getIsSelected().put(i, false);
			}
			isSelected.put(position, true);
		}
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		GridImgAdapter.isSelected = isSelected;
	}

	/**
	 * Returns the first flagged position plus one, so position 2 gives 3, the same 1-based
	 * numbering the other adapters' img_id switches use. It returns 1 when nothing is flagged, and
	 * 0 only when the map is null.
	 */
	public int getChooseId() {
		if (isSelected != null) {
			for (int i = 0; i < isSelected.size(); i++) {
				if (isSelected.get(i)) {
					return i + 1;
				}
			}
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getCount() {
		return imgIds.length;
	}

	@Override
	public Object getItem(int position) {
		return imgIds[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Padding depends on the column of a three-column grid. Column 0 gives 2 on the right and
	 * column 1 gives 1 on the left, so each inner gap totals 3. Adapters call it on every bind,
	 * since a recycled cell may come from another column.
	 */
	static void setColumnPadding(View layout, int position) {
		switch (position % 3) {
		case 0:
			layout.setPadding(0, 0, 2, 2);
			break;
		case 1:
			layout.setPadding(1, 0, 1, 2);
			break;
		case 2:
			layout.setPadding(2, 0, 0, 2);
			break;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {

			holder = new Holder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gv_img, null);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.lay_main);
			holder.content = (RelativeLayout) convertView
					.findViewById(R.id.click_main);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.device_img = (ImageView) convertView
					.findViewById(R.id.device_img);

			// Square cells, each side a third of the screen width.
			int width = screenWidth / 3;

			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setColumnPadding(holder.layout, position);
		// The image is set as the cell's background from the id at this position.
		holder.device_img.setBackgroundResource(imgIds[position]);

		if (getIsSelected().get(position)) {
			holder.img.setVisibility(View.VISIBLE);
		} else {
			holder.img.setVisibility(View.GONE);
		}

		// Each bind sets a new listener that captures the current position; a tap clears all
		// flags, marks this cell and redraws.
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < imgIds.length; i++) {
					getIsSelected().put(i, false);
				}

				isSelected.put(position, true);
				notifyDataSetChanged();

			}
		});

		return convertView;
	}

	class Holder {
		RelativeLayout layout, content;
		ImageView device_img, img;
	}

}
