/*
 * A callback that receives a Scenario object through onAddScenario.
 */
package com.gizwits.opensource.listener;

import com.gizwits.opensource.bean.Scenario;

public interface AddScenarioListener {
	void onAddScenario(Scenario mScenario);
}
