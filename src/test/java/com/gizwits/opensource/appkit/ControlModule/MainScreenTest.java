/*
 * Robolectric tests for the main control screen and the screens it launches. They cover login and
 * tab setup, the home grid of lights, the scan tab for lights, switches and shares, the scenario
 * tab's menu, and the not-ready path when the SDK lists no gateway. Each test sets up a fake
 * gateway through TestSupport and starts the app. It moves between the four tabs with tab and
 * checks the frames written to the gateway, the intents the activity starts and the toasts. tab
 * and scan are package-visible so ShareTest can reuse them to reach the scan tab and feed in a
 * code.
 */
package com.gizwits.opensource.appkit.ControlModule;

import static com.gizwits.opensource.appkit.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.opensource.db.DBHelper;
import com.youhone.giz.chlorop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The indicator's children are the four tab buttons, in the order the first test checks.
	 */
	private static ViewGroup tabs(Activity a) {
		return (ViewGroup) a.findViewById(R.id.indicator);
	}

	static void tab(Activity a, int i) {
		tabs(a).getChildAt(i).performClick();
		idle();
	}

	/**
	 * A fresh menu is built on each call so that its first item reflects the current tab.
	 */
	private static String menu(GosDeviceControlActivity a) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		return menu.getItem(0).getTitle().toString();
	}

	/**
	 * Presses a scan button and checks that it asks an external ZXing scanner for a result. It
	 * clears that recorded start so later getNextStarted calls see only what the result triggers,
	 * then delivers the code as SCAN_RESULT.
	 */
	static void scan(Activity a, int button, String code) {
		a.findViewById(button).performClick();
		IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		shadowOf(a).clearNextStartedActivities();
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		idle();
	}

	@Test
	public void startLogsInFindsGatewayAndShowsFourTabs() {
		GizWifiCentralControlDevice gw = gateway();
		GosDeviceControlActivity a = startApp();
		SharedPreferences spf = a.getSharedPreferences("set", 0);
		assertEquals(1, GosDeviceControlActivity.loginStatus);
		assertFalse(spf.getString("Uid", "").isEmpty());
		assertFalse(spf.getString("Token", "").isEmpty());
		// The gateway the SDK reports is stored in the static device field of the base activity.
		assertSame(gw, GosDeviceModuleBaseCompactActivity.device);
		String[] titles = { "主页", "情景", "添加", "信息" };
		assertEquals(4, tabs(a).getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((TextView) tabs(a).getChildAt(i)).getText().toString());
		}
	}

	@Test
	public void homeGridSwitchesLightsAndLongPressEdits() {
		// Sub-device 1 has a stored empty name, sub-device 2 has a stored name with image 3, and
		// sub-device 3 has no row and starts with OnOff true.
		GizWifiCentralControlDevice gw = gateway("1", "2", "3");
		GizWifiSubDevice light1 = gw.getSubDeviceList().get(0), unnamed = gw.getSubDeviceList().get(2);
		unnamed.getDataPoints().put("OnOff", true);
		for (String[] r : new String[][] { { "1", "0", "" }, { "2", "3", "客厅" } }) {
			ContentValues row = new ContentValues();
			row.put("cDid", "gw1");
			row.put("sDid", r[0]);
			row.put("img_id", Integer.valueOf(r[1]));
			row.put("device_name", r[2]);
			new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("img_db", null, row);
		}
		GosDeviceControlActivity a = startApp();
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.grid_device);
		assertEquals(3, grid.getChildCount());
		View cell1 = grid.getChildAt(0), cell2 = grid.getChildAt(1);
		// A device whose OnOff data point is true shows its image selected.
		assertTrue(grid.getChildAt(2).findViewById(R.id.device_img).isSelected());
		grid.getChildAt(2).findViewById(R.id.click_main).performClick();
		// A click writes the opposite of the current state, so the light that is on gets OnOff
		// false.
		assertEquals(Boolean.FALSE, unnamed.getWritten().get(0).get("OnOff"));
		// An empty stored name falls back to a default label for sub-device 1, while a stored name
		// is shown as it is.
		assertEquals("灯1", ((TextView) cell1.findViewById(R.id.device_name)).getText().toString());
		assertEquals("客厅", ((TextView) cell2.findViewById(R.id.device_name)).getText().toString());
		// img_id 3 selects the drawable img_light3.
		assertEquals(R.drawable.img_light3,
				shadowOf(((ImageView) cell2.findViewById(R.id.device_img)).getDrawable()).getCreatedFromResId());

		cell1.findViewById(R.id.click_main).performClick();
		idle();
		// The cell turns selected as soon as the write is sent, before any report; the later
		// report of false clears it.
		assertEquals(Boolean.TRUE, light1.getWritten().get(0).get("OnOff"));
		assertTrue(grid.getChildAt(0).findViewById(R.id.device_img).isSelected());
		report(light1, Collections.<String, Object>singletonMap("OnOff", false));
		assertFalse(grid.getChildAt(0).findViewById(R.id.device_img).isSelected());

		grid.getChildAt(0).findViewById(R.id.click_main).performLongClick();
		IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EditLightActivity.class.getName(), edit.intent.getComponent().getClassName());
		// The support library packs a fragment index into the upper bits of a request code started
		// from a fragment, so only the low 16 bits are compared.
		assertEquals(102, edit.requestCode & 0xffff);
		assertSame(light1, edit.intent.getParcelableExtra("device"));

		report(unnamed, Collections.<String, Object>singletonMap("OnOff", true));
		assertTrue(grid.getChildAt(2).findViewById(R.id.device_img).isSelected());
		// Once the device is offline, a report of OnOff true no longer selects it.
		unnamed.setNetStatus(GizWifiDeviceNetStatus.GizDeviceOffline);
		report(unnamed, Collections.<String, Object>singletonMap("OnOff", true));
		assertFalse(grid.getChildAt(2).findViewById(R.id.device_img).isSelected());
	}

	@Test
	public void stateIsSavedWhileTheTabsHaveNoView() {
		gateway();
		// Built directly rather than through startApp so the test holds the controller and can
		// save its state.
		ActivityController<GosDeviceControlActivity> app = Robolectric.buildActivity(GosDeviceControlActivity.class).setup();
		idle();
		tab(app.get(), 1);
		FragmentManager fm = app.get().getSupportFragmentManager();
		// Detaching the container's fragment leaves the tabs without a view; the test passes if
		// saving state then throws nothing.
		fm.beginTransaction().detach(fm.findFragmentById(R.id.control_container)).commitNow();
		app.saveInstanceState(new Bundle());
	}

	@Test
	public void scanLightAddsItAndReturnsHome() {
		GizWifiCentralControlDevice gw = gateway();
		GosDeviceControlActivity a = startApp();
		tab(a, 2);
		scan(a, R.id.btn_scan_light, "LIGHT-01");
		// The add frame has command 0x10 at byte 2, the code's length at byte 3 and the code's
		// characters from byte 4.
		byte[] f = lastFrame(gw);
		assertEquals(0x10, f[2]);
		assertEquals("LIGHT-01", new String(f, 4, f[3]));
		// Reply byte 1 is success, and the next four bytes 0, 0, 1, 2 read big-endian give
		// sub-device id 1 × 256 + 2 = 258.
		reply(gw, 0x11, 1, 0, 0, 1, 2);
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(EditLightActivity.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getBooleanExtra("isAdd", false));
		assertEquals("258", add.getStringExtra("sdid"));
		assertEquals("LIGHT-01", add.getStringExtra("device_id"));
		// After a successful add the screen returns to the home tab.
		assertTrue(tabs(a).getChildAt(0).isSelected());
	}

	@Test
	public void scanSwitchOpensSetupAndNoScannerToasts() {
		gateway();
		GosDeviceControlActivity a = startApp();
		tab(a, 2);
		scan(a, R.id.btn_scan_switch, "SW-9");
		Intent sw = shadowOf(a).getNextStartedActivity();
		assertEquals(AddSwitchActivity.class.getName(), sw.getComponent().getClassName());
		assertEquals("SW-9", sw.getStringExtra("info"));
		// checkActivities(true) makes Robolectric refuse intents that no installed activity
		// handles, so the scanner intent now fails and the screen shows its no-scanner toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a.findViewById(R.id.btn_scan_light).performClick();
		assertEquals("未安装扫码应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addLightFailureReplyOnlyToasts() {
		GizWifiCentralControlDevice gw = gateway();
		GosDeviceControlActivity a = startApp();
		tab(a, 2);
		scan(a, R.id.btn_scan_light, "LIGHT-02");
		// A reply byte of 0 only toasts: no edit screen starts and the add tab stays selected.
		reply(gw, 0x11, 0);
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(tabs(a).getChildAt(2).isSelected());
	}

	@Test
	public void scenarioTabSwitchesMenuAndReloadsAfterAdd() {
		GizWifiCentralControlDevice gw = gateway();
		GosDeviceControlActivity a = startApp();
		// The only menu item depends on the tab: sharing on the home tab, adding a scenario on the
		// scenario tab.
		assertEquals("设备分享", menu(a));
		tab(a, 1);
		assertEquals("添加情景", menu(a));
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// Counts the writes so far, so the test can show that a cancelled add sends nothing and an
		// accepted one sends exactly one list request, command 0x40.
		int sent = gw.getWritten().size();
		a.onOptionsItemSelected(menu.getItem(0));
		IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AddScenarioActivity.class.getName(), add.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(sent, gw.getWritten().size());
		a.onOptionsItemSelected(menu.getItem(0));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(sent + 1, gw.getWritten().size());
		assertEquals(0x40, lastFrame(gw)[2]);
		tab(a, 0);
		assertEquals("设备分享", menu(a));
	}

	@Test
	public void scenarioTabWithNoGatewayToastsNotReady() {
		gateway();
		// Emptying the SDK's device list leaves no gateway, so the scenario tab, the add-scenario
		// save and the switch delete below each show the not-ready toast.
		GizWifiSDK.sharedInstance().getDeviceList().clear();
		GosDeviceControlActivity a = startApp();
		tab(a, 1);
		assertEquals("设备未就绪，请稍后再试", ShadowToast.getTextOfLatestToast());
		tab(a, 0);
		assertTrue(tabs(a).getChildAt(0).isSelected());

		AddScenarioActivity add = Robolectric.buildActivity(AddScenarioActivity.class).setup().get();
		((EditText) add.findViewById(R.id.timing_edt_name)).setText("t");
		// Resetting here means the assertion sees a toast raised by this save and not the one from
		// the tab; the same holds for the reset before the delete below.
		ShadowToast.reset();
		add.findViewById(R.id.timing_save).performClick();
		assertEquals("设备未就绪，请稍后再试", ShadowToast.getTextOfLatestToast());
		tab(a, 2);
		scan(a, R.id.btn_scan_switch, "SW-9");
		AddSwitchActivity sw = Robolectric.buildActivity(AddSwitchActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		sw.findViewById(R.id.btn_switch_delete).performClick();
		ShadowToast.reset();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("设备未就绪，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void infoTabShowsSoftwareAndHardwareVersion() {
		// The hardware version shown on the info tab comes from the gateway's hardwareVersion data
		// point.
		gateway().getDataPoints().put("hardwareVersion", "HW-2");
		GosDeviceControlActivity a = startApp();
		tab(a, 3);
		assertEquals("软件版本号：1.0.0", ((TextView) a.findViewById(R.id.ver_soft)).getText().toString());
		assertEquals("硬件版本号：HW-2", ((TextView) a.findViewById(R.id.ver_hard)).getText().toString());
	}
}
