/*
 * Drives EditActionActivity from its intent extras and checks the DeviceAction array or single
 * action it returns. Across the tests, the assertions show that position 0 of the device grid
 * starts selected and that each tap toggles a cell. Picking device 9, 10 and then LIGHT shows the
 * grid ordered by numeric id, with the OTHER_KEY socket left out. Timing scenarios take an hour
 * and minute from a time picker, while delay scenarios keep minutes in the hour byte and seconds
 * in the minute byte. Saving is refused when no device is chosen or when the total would pass
 * eight actions.
 */
package com.gizwits.opensource.appkit.ControlModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.opensource.appkit.TestSupport;
import com.gizwits.opensource.bean.DeviceAction;
import com.youhone.giz.chlorop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {

	/** 0x3000002: in the id range whose brightness and colour can be tried live. */
	private static final String LIGHT = "50331650";

	private static EditActionActivity open(Intent intent) {
		// Each open builds a fresh activity and drains pending work, so a reopen starts again from
		// the intent.
		EditActionActivity a = Robolectric.buildActivity(EditActionActivity.class, intent).setup().get();
		TestSupport.idle();
		return a;
	}

	private static Intent addIntent(int hasCount) {
		// hasCount is the number of actions the scenario already holds; the activity adds the new
		// selection to it when checking the limit of eight.
		return new Intent().putExtra("isAdd", true).putExtra("scenarioType", 0).putExtra("hasCount", hasCount);
	}

	private static void tap(Activity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.gv_sub_devices);
		// Clicks the cell's inner click_main view, which does the toggling, rather than the cell
		// itself.
		grid.getChildAt(position).findViewById(R.id.click_main).performClick();
		TestSupport.idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.idle();
	}

	@Test
	public void addActionsFromTimingScenario() {
		GizWifiCentralControlDevice gw = TestSupport.gateway("10", LIGHT, "9");
		gw.getSubDeviceList().add(new GizWifiSubDevice(gw, "3", "OTHER_KEY", "插座"));
		TestSupport.startApp();
		AddScenarioActivity scenario = Robolectric.buildActivity(AddScenarioActivity.class).setup().get();
		TestSupport.idle();
		click(scenario, R.id.timing_linear_add_action);
		EditActionActivity a = open(shadowOf(scenario).getNextStartedActivityForResult().intent);
		GridView grid = (GridView) a.findViewById(R.id.gv_sub_devices);
		String[] shown = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = ((GizWifiSubDevice) grid.getAdapter().getItem(i)).getSubDid();
		}
		// Numeric order, because as strings "10" would sort before "9".
		assertArrayEquals(new String[] { "9", "10", LIGHT }, shown);

		tap(a, 0);
		// Starting from {0}, tapping 0 clears it and tapping 2 selects LIGHT alone, which enables
		// the live brightness bar.
		tap(a, 2);
		SeekBar brightness = (SeekBar) a.findViewById(R.id.sb_brightness);
		assertTrue(brightness.isEnabled());
		brightness.setProgress(200);
		// Index 1 of the gateway's list is LIGHT, and the bar writes Brightness to it as soon as
		// it moves.
		assertEquals(200, gw.getSubDeviceList().get(1).getWritten().get(0).get("Brightness"));
		tap(a, 1);
		// Adding device 10, which lies outside the live range, to the selection disables the bar.
		assertFalse(brightness.isEnabled());

		click(a, R.id.action_off);
		click(a, R.id.lay_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(9, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("09:05", ((TextView) a.findViewById(R.id.action_time)).getText().toString());
		click(a, R.id.action_save);

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		DeviceAction[] actions = (DeviceAction[]) shadowOf(a).getResultIntent().getSerializableExtra("action");
		// Selection is {1, 2}, so the result holds one action each for 10 and LIGHT, in grid
		// order.
		assertEquals(2, actions.length);
		assertEquals("10", actions[0].getDeviceId());
		assertEquals(LIGHT, actions[1].getDeviceId());
		for (DeviceAction action : actions) {
			// (byte) 200 is -56; every action shares the off type 2, the 9:05 time and the
			// brightness.
			assertArrayEquals(new byte[] { 2, 9, 5, (byte) 200 }, new byte[] { action.getActionType(),
					action.getActionHour(), action.getActionMin(), action.getBrightness() });
		}
	}

	@Test
	public void editActionOfDelayScenarioThenDelete() {
		TestSupport.gateway("2", "10");
		TestSupport.startApp();
		DeviceAction old = new DeviceAction();
		old.setDeviceId("10");
		old.setActionType((byte) 3);
		old.setActionHour((byte) 2);
		old.setActionMin((byte) 7);
		Intent intent = new Intent().putExtra("isAdd", false).putExtra("position", 4)
				.putExtra("scenarioType", 1).putExtra("action", old);
		EditActionActivity a = open(intent);
		TextView time = (TextView) a.findViewById(R.id.action_time);
		// In a delay scenario the hour byte 2 shows as minutes and the minute byte 7 as seconds.
		assertEquals("02分07秒", time.getText().toString());
		assertTrue(a.findViewById(R.id.action_against).isSelected());

		click(a, R.id.lay_time);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.number_min)).setValue(3);
		((NumberPicker) dialog.findViewById(R.id.number_sec)).setValue(30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals("03分30秒", time.getText().toString());
		click(a, R.id.action_save);
		Intent result = shadowOf(a).getResultIntent();
		DeviceAction edited = (DeviceAction) result.getSerializableExtra("action");
		assertEquals(4, result.getIntExtra("position", 0));
		assertEquals("10", edited.getDeviceId());
		// The number pickers' minutes (3) and seconds (30) return in the hour and minute bytes.
		assertArrayEquals(new byte[] { 3, 3, 30 },
				new byte[] { edited.getActionType(), edited.getActionHour(), edited.getActionMin() });

		a = open(intent);
		click(a, R.id.btn_action_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(a.isFinishing());
		// Delete returns result code 1, which is not RESULT_OK (-1), along with the original
		// position.
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(4, shadowOf(a).getResultIntent().getIntExtra("position", 0));
	}

	@Test
	public void aShorterDeviceListDropsAnEarlierChoice() {
		GizWifiCentralControlDevice gw = TestSupport.gateway("1", "2");
		TestSupport.startApp();
		EditActionActivity a = open(addIntent(0));
		// The selection becomes {0, 1} before the second device is removed from the gateway.
		tap(a, 1);
		gw.getSubDeviceList().remove(1);
		// After the removal, getSubDevices and the idle give the activity the chance to take the
		// shorter list, so only the choice still listed is saved.
		gw.getSubDevices();
		TestSupport.idle();
		click(a, R.id.action_save);
		assertEquals(1, ((DeviceAction[]) shadowOf(a).getResultIntent().getSerializableExtra("action")).length);
	}

	@Test
	public void saveNeedsADeviceAndKeepsEightActions() {
		TestSupport.gateway("1", "2");
		TestSupport.startApp();
		EditActionActivity a = open(addIntent(7));
		tap(a, 0);
		// Tapping 0 cleared the only selection, so the save is refused with a toast.
		click(a, R.id.action_save);
		assertEquals("请选择子设备", ShadowToast.getTextOfLatestToast());
		tap(a, 0);
		tap(a, 1);
		// 7 existing plus 2 selected is 9, over the limit, so the activity stays open.
		click(a, R.id.action_save);
		assertEquals("最多只能定义8个动作", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		tap(a, 1);
		// Deselecting 1 leaves one device, 7 + 1 = 8 is allowed, and one action is returned.
		click(a, R.id.action_save);
		assertTrue(a.isFinishing());
		assertEquals(1, ((DeviceAction[]) shadowOf(a).getResultIntent().getSerializableExtra("action")).length);
	}
}
