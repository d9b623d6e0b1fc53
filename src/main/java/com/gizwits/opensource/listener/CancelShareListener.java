package com.gizwits.opensource.listener;

public interface CancelShareListener {
	/**
	 * Id of the share to cancel (its id in the cloud, not a list index).
	 */
	void onCancelShare(int id);
}
