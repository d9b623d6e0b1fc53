/*
 * Robolectric tests for binding a scanned switch to one light or one scenario, and for deleting
 * its binding. open starts the screen with switch code SW01, and the screen asks for the scenario
 * list on start. The fake gateway answers with three scenarios, and then the device and scenario
 * lists fill. Save frames use command 0x24 and delete frames 0x22, each carrying the code with a
 * one-byte length prefix, and replies use the command plus one.
 */
package com.gizwits.opensource.appkit.ControlModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.opensource.appkit.TestSupport;
import com.gizwits.opensource.bean.Scenario;
import com.youhone.giz.chlorop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SwitchTest {

	private GizWifiCentralControlDevice gw;

	/** Opens the screen for switch "SW01" as the scan tab does; the gateway answers with scenarios 1 (timing), 2 and 3 (delay). */
	private AddSwitchActivity open() {
		gw = TestSupport.gateway("10", "2");
		// A sub-device with another product key; the device list shows only two entries, so this
		// one is left out.
		gw.getSubDeviceList().add(new GizWifiSubDevice(gw, "7", "OTHER_KEY", "插座"));
		TestSupport.startApp();
		AddSwitchActivity a = Robolectric.buildActivity(AddSwitchActivity.class,
				new Intent().putExtra("info", "SW01")).setup().get();
		TestSupport.idle();
		assertArrayEquals(new byte[] { 0, 3, 0x40 }, TestSupport.lastFrame(gw));
		// Three 18-byte records. Byte 0 of each is its id, byte 1 starts its name, and byte 15 is
		// 0 for the first record and 1 for the others.
		int[] body = new int[1 + 3 * 18];
		body[0] = 0x41;
		for (int k = 0; k < 3; k++) {
			body[1 + k * 18] = k + 1;
			body[2 + k * 18] = 'S';
			body[16 + k * 18] = k == 0 ? 0 : 1;
		}
		TestSupport.reply(gw, body);
		return a;
	}

	private static void tap(AddSwitchActivity a, int list, int position, int row) {
		((ListView) a.findViewById(list)).getChildAt(position).findViewById(row).performClick();
		TestSupport.idle();
	}

	private static void click(AddSwitchActivity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.idle();
	}

	@Test
	public void bindSwitchToLight() {
		AddSwitchActivity a = open();
		ListView devices = (ListView) a.findViewById(R.id.switch_list_device);
		ListView scenarios = (ListView) a.findViewById(R.id.switch_list_scenario);
		// Only the two records with byte 15 set reach the scenario list, so its first item is id
		// 2.
		assertEquals(2, devices.getAdapter().getCount());
		assertEquals("2", ((GizWifiSubDevice) devices.getAdapter().getItem(1)).getSubDid());
		assertEquals(2, scenarios.getAdapter().getCount());
		assertEquals(2, ((Scenario) scenarios.getAdapter().getItem(0)).getId());

		// Saving with nothing chosen only toasts.
		click(a, R.id.switch_save);
		assertEquals("请选择需要配置的设备或情景", ShadowToast.getTextOfLatestToast());
		tap(a, R.id.switch_list_device, 0, R.id.lay_main);
		click(a, R.id.switch_save);
		// A light choice sends 1 and then the sub-device id 10 as four big-endian bytes.
		assertArrayEquals(new byte[] { 0, 13, 0x24, 4, 'S', 'W', '0', '1', 1, 0, 0, 0, 10 }, TestSupport.lastFrame(gw));
		TestSupport.reply(gw, 0x25, 1);
		assertEquals("配置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void shorterListsDropAnEarlierChoice() {
		AddSwitchActivity a = open();
		tap(a, R.id.switch_list_scenario, 1, R.id.scenario_lay_main);
		// A new list with one record, id 2 with byte 15 set, replaces the three. The chosen row 1,
		// id 3, is gone, so saving again finds nothing chosen.
		int[] one = new int[19];
		one[0] = 0x41;
		one[1] = 2;
		one[16] = 1;
		TestSupport.reply(gw, one);
		click(a, R.id.switch_save);
		assertEquals("请选择需要配置的设备或情景", ShadowToast.getTextOfLatestToast());

		tap(a, R.id.switch_list_device, 1, R.id.lay_main);
		// Removing sub-device 2 and calling getSubDevices rebuilds the device list, which drops
		// the chosen row too.
		gw.getSubDeviceList().remove(1);
		gw.getSubDevices();
		TestSupport.idle();
		// Resetting means the assertion sees a toast from this save, not the identical earlier
		// one.
		ShadowToast.reset();
		click(a, R.id.switch_save);
		assertEquals("请选择需要配置的设备或情景", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lightAndScenarioChoicesExcludeEachOtherAndDeleteMayFail() {
		AddSwitchActivity a = open();
		tap(a, R.id.switch_list_device, 1, R.id.lay_main);
		tap(a, R.id.switch_list_scenario, 1, R.id.scenario_lay_main);
		click(a, R.id.switch_save);
		// Choosing a scenario after a light replaces the light, and the frame ends with 2 and
		// scenario id 3. Choosing a light again replaces the scenario.
		assertArrayEquals(new byte[] { 0, 10, 0x24, 4, 'S', 'W', '0', '1', 2, 3 }, TestSupport.lastFrame(gw));
		tap(a, R.id.switch_list_device, 0, R.id.lay_main);
		click(a, R.id.switch_save);
		assertArrayEquals(new byte[] { 0, 13, 0x24, 4, 'S', 'W', '0', '1', 1, 0, 0, 0, 10 }, TestSupport.lastFrame(gw));

		// Pass 0 replies with failure and keeps the screen open; pass 1 succeeds and finishes it.
		for (int result = 0; result < 2; result++) {
			click(a, R.id.btn_switch_delete);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.idle();
			assertArrayEquals(new byte[] { 0, 8, 0x22, 4, 'S', 'W', '0', '1' }, TestSupport.lastFrame(gw));
			TestSupport.reply(gw, 0x23, result);
			assertEquals(result == 0 ? "删除失败" : "删除成功", ShadowToast.getTextOfLatestToast());
			assertEquals(result == 1, a.isFinishing());
		}
	}
}
