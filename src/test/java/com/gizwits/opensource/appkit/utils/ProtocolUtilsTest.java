/*
 * Round-trip checks of ProtocolUtils' decoders in plain JUnit. Scenarios from scenario() are
 * encoded by addScenario, cut to records and packed into a 0x41 frame, and decodeScenarioList must
 * return every field as show() prints it. Light records from light() go into a 0x17 frame for
 * decodeLightInfo. Truncated frames must give only the entries that end before the cut.
 */
package com.gizwits.opensource.appkit.utils;

import static org.junit.Assert.assertEquals;

import com.gizwits.opensource.appkit.TestSupport;
import com.gizwits.opensource.bean.DeviceAction;
import com.gizwits.opensource.bean.LightInfo;
import com.gizwits.opensource.bean.Scenario;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProtocolUtilsTest {
	private static final ProtocolUtils P = ProtocolUtils.getInstance();

	private static Scenario scenario(int id, String name, int actions) {
		Scenario s = new Scenario();
		s.setId((byte) id);
		s.setScenarioName(name.getBytes(StandardCharsets.UTF_8));
		s.setEnable(id % 2 == 0);
		s.setScenarioType(id % 2);
		// 0x95 and the brightness 200 have the top bit set, so they check that bytes come back
		// unsigned.
		s.setCycleModel((byte) 0x95);
		s.setActionCount((byte) actions);
		for (int i = 0; i < actions; i++) {
			DeviceAction a = new DeviceAction();
			a.setDeviceId(String.valueOf(305419896 + i));
			a.setActionType((byte) (i % 3));
			a.setBrightness((byte) 200);
			a.setColorTemperature((byte) (250 - i));
			a.setActionHour((byte) 23);
			a.setActionMin((byte) i);
			s.getActionList().add(a);
		}
		return s;
	}

	private static String show(List<Scenario> list) {
		StringBuilder b = new StringBuilder();
		for (Scenario s : list) {
			// trim drops characters up to space, NUL included, so a name returned with filler
			// bytes still matches; & 0xff prints 0x95 as 149, not -107.
			b.append(s.getId()).append(new String(s.getScenarioName(), StandardCharsets.UTF_8).trim())
					.append(s.isEnable()).append(s.getScenarioType()).append(s.getCycleModel() & 0xff)
					.append('/').append(s.getActionCount()).append(':');
			for (DeviceAction a : s.getActionList()) {
				b.append(a.getDeviceId()).append(',').append(a.getActionType()).append(',')
						.append(a.getBrightness() & 0xff).append(',').append(a.getColorTemperature() & 0xff)
						.append(',').append(a.getActionHour()).append(',').append(a.getActionMin()).append(';');
			}
			b.append('|');
		}
		return b.toString();
	}

	private static byte[] light(int sdid, String name, String code) {
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		byte[] c = code.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Record: sdid as four big-endian bytes, a name length byte, the name, a code length byte,
		// the code; light(1, "a", "c1") is 9 bytes.
		out.write(new byte[] { (byte) (sdid >> 24), (byte) (sdid >> 16), (byte) (sdid >> 8), (byte) sdid, (byte) n.length }, 0, 5);
		out.write(n, 0, n.length);
		out.write(c.length);
		out.write(c, 0, c.length);
		return out.toByteArray();
	}

	@Test
	public void scenarioListFrameGivesBackEveryFieldOfEveryScenario() {
		List<Scenario> sent = Arrays.asList(scenario(1, "回家", 3), scenario(2, "一二三四a", 0), scenario(3, "x", 30));
		byte[] big = P.editScenario(sent.get(2));
		assertEquals(0x50, big[2]);
		// 3 header bytes, 18 for the scenario's fields and 9 per action give 3 + 18 + 270 = 291,
		// which the first two bytes hold as 1 * 256 + 35.
		assertEquals(3 + 18 + 30 * 9, big.length);
		assertEquals(big.length, (big[0] & 0xff) * 256 + (big[1] & 0xff));
		byte[] list = TestSupport.frame(0x41, TestSupport.record(sent.get(0)), TestSupport.record(sent.get(1)), TestSupport.record(sent.get(2)));
		assertEquals(show(sent), show(P.decodeScenarioList(list)));
		assertEquals(200, P.decodeScenarioList(list).get(0).getActionList().get(2).getBrightness() & 0xff);
	}

	@Test
	public void lightInfosComeBackWithIdNameAndCode() {
		byte[] reply = TestSupport.frame(0x17, light(258, "客厅灯", "L-0001"), light(305419896, "", "QR"));
		List<String> got = new ArrayList<String>();
		for (LightInfo info : P.decodeLightInfo(reply)) {
			got.add(info.getSdid() + "/" + new String(info.getName(), StandardCharsets.UTF_8) + "/" + info.getQrCode());
		}
		assertEquals("[258/客厅灯/L-0001, 305419896//QR]", got.toString());
	}

	@Test
	public void cutFramesGiveTheWholeEntriesBeforeTheCut() {
		List<Scenario> sent = Arrays.asList(scenario(1, "a", 2), scenario(2, "b", 2));
		byte[] list = TestSupport.frame(0x41, TestSupport.record(sent.get(0)), TestSupport.record(sent.get(1)));
		// Each record is 18 + 2 * 9 = 36 bytes, so the frame is 75. Cuts at 74, 66 and 58 (one
		// byte into the second record's actions) each leave one whole scenario. The length bytes
		// still claim 75, so decoding must stop at the array's end.
		for (int cut : new int[] { list.length - 1, list.length - 9, 3 + 36 + 18 + 1 }) {
			assertEquals(show(sent.subList(0, 1)), show(P.decodeScenarioList(Arrays.copyOf(list, cut))));
		}
		// The first record runs from byte 3 to 39, so 20 bytes hold no whole scenario.
		assertEquals(0, P.decodeScenarioList(Arrays.copyOf(list, 20)).size());
		byte[] lights = TestSupport.frame(0x17, light(1, "a", "c1"), light(2, "bb", "c2"));
		// Records of 9 and 10 bytes make 22; cuts at 21, 19 and 16 end inside the second code,
		// before its code length and before its name length.
		for (int cut : new int[] { lights.length - 1, lights.length - 3, lights.length - 6 }) {
			LightInfo[] got = P.decodeLightInfo(Arrays.copyOf(lights, cut));
			assertEquals(1, got.length);
			assertEquals("c1", got[0].getQrCode());
		}
	}
}
