package com.gizwits.opensource.listener;

public interface CancelShareListener {
	/**
	 * Index of the share entry to cancel.
	 */
	void onCancelShare(int index);
}
