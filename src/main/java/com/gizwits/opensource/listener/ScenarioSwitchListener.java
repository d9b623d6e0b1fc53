/*
 * A callback with a Scenario and the on/off state its switch changed to.
 */
package com.gizwits.opensource.listener;

import com.gizwits.opensource.bean.Scenario;

public interface ScenarioSwitchListener {
	void onSwitchChange(Scenario mScenario, boolean isOn);
}
