/*
 * Builds 0x41 scenario-list frames whose two-byte length may disagree with the array, then feeds
 * them to the running app and to a bare MainFragment. Together the tests show that a frame is
 * trimmed to its stated length, that a frame whose length exceeds its array is dropped, and that
 * the length 769 is dropped even when the array holds it. A report with no data yields false from
 * getDataFromDataMap.
 */
package com.gizwits.opensource.appkit.ControlModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.opensource.appkit.TestSupport;
import com.gizwits.opensource.appkit.utils.ProtocolUtils;
import com.gizwits.opensource.bean.Scenario;
import com.youhone.giz.chlorop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

	/** A 0x41 list of scenarios with ids 1..n in an array of size bytes, its length bytes saying len. */
	private static byte[] list(int n, int len, int size) {
		// copyOf pads with zeros up to size; bytes 0 and 1 are overwritten with the length below.
		byte[] frame = Arrays.copyOf(new byte[] { 0, 0, 0x41 }, size);
		for (int i = 0; i < n; i++) {
			Scenario s = new Scenario();
			s.setId((byte) (i + 1));
			// Copies 18 bytes from offset 3 of addScenario's output, so scenario i lands at 3 +
			// 18i; the second occupies bytes 21 to 38.
			System.arraycopy(ProtocolUtils.getInstance().addScenario(s), 3, frame, 3 + 18 * i, 18);
		}
		// Big-endian: a length of 769 becomes bytes 0x03 and 0x01.
		frame[0] = (byte) (len >> 8);
		frame[1] = (byte) len;
		return frame;
	}

	private static ConcurrentHashMap<String, Object> report(byte[] frame) {
		ConcurrentHashMap<String, Object> points = new ConcurrentHashMap<String, Object>();
		points.put("data", frame);
		ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
		// Nests the frame as data inside data, the shape getDataFromDataMap reads.
		map.put("data", points);
		return map;
	}

	private static String ids() {
		StringBuilder b = new StringBuilder();
		// Reads the fragment's static scenario list directly.
		for (Scenario s : ScenarioFragment.mScenarios) {
			b.append(s.getId());
		}
		return b.toString();
	}

	@Test
	public void launcherTrimsFramesToTheirLengthAndDropsOversizedOrEmptyReports() {
		GizWifiCentralControlDevice gw = TestSupport.gateway();
		GosDeviceControlActivity app = TestSupport.startApp();
		((ViewGroup) app.findViewById(R.id.indicator)).getChildAt(1).performClick();
		TestSupport.idle();
		// The length 39 covers the header and two scenarios, so the third, past the length, is cut
		// off and the ids read "12".
		TestSupport.report(gw, list(3, 3 + 36, 3 + 54));
		assertEquals("12", ids());
		TestSupport.report(gw, list(42, 769, 769));
		TestSupport.report(gw, list(1, 40, 21));
		// Neither frame changed the list: the first states 769, the second states 40 in a 21-byte
		// array.
		assertEquals("12", ids());
		app.deviceDataMap = new ConcurrentHashMap<String, Object>();
		assertFalse(app.getDataFromDataMap());
	}

	@Test
	public void fragmentUnpacksReportsByTheSameRules() {
		// Created without attaching; getDataFromDataMap works only on the two map fields.
		MainFragment tab = new MainFragment();
		tab.deviceDataMap = report(list(2, 21, 39));
		assertTrue(tab.getDataFromDataMap());
		// The 39-byte array is cut to its stated 21 bytes, the header plus one scenario.
		assertEquals(21, ((byte[]) tab.receiveDataMap.get("data")).length);
		tab.deviceDataMap = report(list(42, 769, 769));
		assertFalse(tab.getDataFromDataMap());
		tab.deviceDataMap = report(list(1, 40, 21));
		assertFalse(tab.getDataFromDataMap());
		tab.deviceDataMap = new ConcurrentHashMap<String, Object>();
		assertFalse(tab.getDataFromDataMap());
	}
}
