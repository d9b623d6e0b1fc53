/*
 * Checks how ScenarioAdapter lays out rows: a header before each group that has scenarios, the
 * delay group (type 1) ahead of the timing group (type 0), and no row at all for the type-2
 * scenario. The rows helper renders each position and reads a header's label or a scenario's name.
 * The same adapter is refilled through setList to show groups appearing and disappearing.
 */
package com.gizwits.opensource.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.gizwits.opensource.bean.Scenario;
import com.youhone.giz.chlorop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScenarioAdapterTest {

	private static Scenario scenario(String name, int type) {
		Scenario s = new Scenario();
		// The name is stored as bytes in the platform's default charset.
		s.setScenarioName(name.getBytes());
		s.setScenarioType(type);
		return s;
	}

	private static List<String> rows(ScenarioAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			View label = row.findViewById(R.id.label);
			// Header rows carry R.id.label and scenario rows carry R.id.scenario_name, so the
			// helper reads whichever of the two is present.
			rows.add(((TextView) (label != null ? label : row.findViewById(R.id.scenario_name))).getText().toString());
		}
		return rows;
	}

	@Test
	public void delayGroupFirstAndHeadersOnlyForNonEmptyGroups() {
		List<Scenario> list = new ArrayList<Scenario>(Arrays.asList(scenario("t1", 0), scenario("x", 2)));
		ScenarioAdapter adapter = new ScenarioAdapter(RuntimeEnvironment.getApplication(), list);
		assertEquals(Arrays.asList("定时情景", "t1"), rows(adapter));
		list.add(scenario("d1", 1));
		list.add(scenario("t2", 0));
		// The same list object is passed again after two additions, so setList must regroup its
		// contents.
		adapter.setList(list);
		assertEquals(Arrays.asList("延时情景", "d1", "定时情景", "t1", "t2"), rows(adapter));
		adapter.setList(new ArrayList<Scenario>(Arrays.asList(scenario("d2", 1))));
		// The timing header is gone once its group is empty.
		assertEquals(Arrays.asList("延时情景", "d2"), rows(adapter));
		adapter.setList(new ArrayList<Scenario>());
		// With no scenarios there are no header rows either.
		assertEquals(0, adapter.getCount());
	}
}
