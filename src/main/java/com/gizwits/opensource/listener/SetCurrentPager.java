/*
 * A callback that asks for the pager to move to a given index.
 */
package com.gizwits.opensource.listener;

public interface SetCurrentPager {
	void setPager(int index);
}
