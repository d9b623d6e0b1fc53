package com.gizwits.opensource.appkit.utils;

import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.opensource.bean.DeviceAction;
import com.gizwits.opensource.bean.LightInfo;
import com.gizwits.opensource.bean.Scenario;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds and reads the gateway's frames, carried in the data point "data".
 *
 * Frame: [len_hi][len_lo][cmd][payload...]; len is the length of the whole frame, the two length
 * bytes included, at most 768. A reply carries cmd+1 in byte 2; an ack's payload is one result
 * byte in byte 3 (1 ok, 0 failed). A sub-device id (sdid) is a decimal string, sent as 4 bytes
 * big-endian. A string of no fixed length (light name, code) is sent as [n][n bytes, UTF-8].
 *
 * cmd   payload                              reply
 * 0x10  light code                           0x11 result, sdid of the new light
 * 0x12  sdid                                 0x13 result
 * 0x14  sdid, name                           0x15 result
 * 0x16  sdid                                 0x17 lights up to the end: sdid, name, code
 * 0x22  switch code                          0x23 result
 * 0x24  switch code, 1, sdid...              0x25 result
 * 0x24  switch code, 2, scenario id...       0x25 result
 * 0x30  scenario                             0x31 result
 * 0x40  -                                    0x41 scenarios up to the end
 * 0x50  scenario                             0x51 result
 * 0x60  scenario id                          0x61 result
 *
 * A scenario (18 bytes, then 9 per action): id, name (13 bytes, zero padded), enable (1/0),
 * type, cycle (week bits), action count, then per action: sdid (4), type, brightness, colour
 * temperature, hour, minute.
 *
 * Lists are read up to the last whole entry, so a frame cut short gives the entries before the cut.
 */
public class ProtocolUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final ProtocolUtils instance = new ProtocolUtils();

	public static ProtocolUtils getInstance() {
		return instance;
	}

	public byte[] addLight(String code) {
		return frame(0x10, text(code.getBytes(UTF8)));
	}

	public byte[] deleteLight(String sdid) {
		return frame(0x12, subDid(sdid));
	}

	public byte[] editLight(String sdid, byte[] name) {
		return frame(0x14, subDid(sdid), text(name));
	}

	public byte[] queryLight(GizWifiSubDevice device) {
		return frame(0x16, subDid(device.getSubDid()));
	}

	public byte[] deleteSwitch(String info) {
		return frame(0x22, text(info.getBytes(UTF8)));
	}

	public byte[] addSwitchLight(String info, String[] subDids) {
		byte[][] parts = new byte[subDids.length + 2][];
		parts[0] = text(info.getBytes(UTF8));
		parts[1] = new byte[] { 1 };
		for (int i = 0; i < subDids.length; i++) {
			parts[i + 2] = subDid(subDids[i]);
		}
		return frame(0x24, parts);
	}

	public byte[] addSwitchScenario(String info, byte[] scenarioIds) {
		return frame(0x24, text(info.getBytes(UTF8)), new byte[] { 2 }, scenarioIds);
	}

	public byte[] addScenario(Scenario scenario) {
		return frame(0x30, scenario(scenario));
	}

	public byte[] getScenario() {
		return frame(0x40);
	}

	public byte[] editScenario(Scenario scenario) {
		return frame(0x50, scenario(scenario));
	}

	public byte[] deleteScenario(byte id) {
		return frame(0x60, new byte[] { id });
	}

	/**
	 * The scenarios of a 0x41 reply.
	 */
	public List<Scenario> decodeScenarioList(byte[] data) {
		List<Scenario> list = new ArrayList<Scenario>();
		int i = 3;
		while (i + 18 <= data.length) {
			int end = i + 18 + (data[i + 17] & 0xff) * 9;
			if (end > data.length) {
				break;
			}
			Scenario scenario = new Scenario();
			scenario.setId(data[i]);
			scenario.setScenarioName(Arrays.copyOfRange(data, i + 1, i + 14));
			scenario.setEnable(data[i + 14] != 0);
			scenario.setScenarioType(data[i + 15] & 0xff);
			scenario.setCycleModel(data[i + 16]);
			scenario.setActionCount(data[i + 17]);
			for (int j = i + 18; j < end; j += 9) {
				DeviceAction action = new DeviceAction();
				action.setDeviceId(decodeSubDid(data, j));
				action.setActionType(data[j + 4]);
				action.setBrightness(data[j + 5]);
				action.setColorTemperature(data[j + 6]);
				action.setActionHour(data[j + 7]);
				action.setActionMin(data[j + 8]);
				scenario.getActionList().add(action);
			}
			list.add(scenario);
			i = end;
		}
		return list;
	}

	/**
	 * The lights of a 0x17 reply.
	 */
	public LightInfo[] decodeLightInfo(byte[] data) {
		List<LightInfo> list = new ArrayList<LightInfo>();
		int i = 3;
		while (i + 5 <= data.length) {
			int nameEnd = i + 5 + (data[i + 4] & 0xff);
			if (nameEnd >= data.length) {
				break;
			}
			int codeEnd = nameEnd + 1 + (data[nameEnd] & 0xff);
			if (codeEnd > data.length) {
				break;
			}
			LightInfo info = new LightInfo();
			info.setSdid(decodeSubDid(data, i));
			info.setName(Arrays.copyOfRange(data, i + 5, nameEnd));
			info.setQrCode(new String(data, nameEnd + 1, codeEnd - nameEnd - 1, UTF8));
			list.add(info);
			i = codeEnd;
		}
		return list.toArray(new LightInfo[list.size()]);
	}

	/**
	 * The sdid held in the 4 bytes from index on, as a decimal string (a 0x11 reply has it at 4).
	 */
	public String decodeSubDid(byte[] data, int index) {
		return String.valueOf((data[index] & 0xff) << 24 | (data[index + 1] & 0xff) << 16
				| (data[index + 2] & 0xff) << 8 | (data[index + 3] & 0xff));
	}

	private byte[] subDid(String sdid) {
		int id = Integer.valueOf(sdid);
		return new byte[] { (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id };
	}

	private byte[] text(byte[] bytes) {
		byte[] temp = new byte[bytes.length + 1];
		temp[0] = (byte) bytes.length;
		System.arraycopy(bytes, 0, temp, 1, bytes.length);
		return temp;
	}

	private byte[] scenario(Scenario scenario) {
		List<DeviceAction> actions = scenario.getActionList();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(scenario.getId());
		out.write(scenario.getScenarioName(), 0, 13);
		out.write(scenario.isEnable() ? 1 : 0);
		out.write(scenario.getScenarioType());
		out.write(scenario.getCycleModel());
		out.write(actions.size());
		for (DeviceAction action : actions) {
			out.write(subDid(action.getDeviceId()), 0, 4);
			out.write(action.getActionType());
			out.write(action.getBrightness());
			out.write(action.getColorTemperature());
			out.write(action.getActionHour());
			out.write(action.getActionMin());
		}
		return out.toByteArray();
	}

	private byte[] frame(int cmd, byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0);
		out.write(cmd);
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		byte[] frame = out.toByteArray();
		frame[0] = (byte) (frame.length >> 8);
		frame[1] = (byte) frame.length;
		return frame;
	}
}
