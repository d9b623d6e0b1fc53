/*
 * A no-argument callback fired when a scenario is selected.
 */
package com.gizwits.opensource.listener;

/**
 * 场景选择监听器
 */
public interface ScenarioSelectedListener {
	void onSelected();
}
