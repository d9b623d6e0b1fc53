/*
 * A callback with the clicked SubDevice and whether it is now checked.
 */
package com.gizwits.opensource.listener;

import com.gizwits.opensource.bean.SubDevice;

public interface GridClickListener {
	void onItemClick(SubDevice subDevice, boolean isChecked);
}
