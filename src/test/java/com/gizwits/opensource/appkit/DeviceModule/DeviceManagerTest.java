/*
 * Drives the device manager screen against the stub SDK cloud. Each test fills the live device
 * list, opens the screen from the control activity, reads the rows from the list adapter and
 * deletes selected rows through the dialog. The stub answers on the main looper, so
 * TestSupport.idle must follow each step before its effect is checked.
 */
package com.gizwits.opensource.appkit.DeviceModule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.opensource.appkit.TestSupport;
import com.gizwits.opensource.appkit.ControlModule.GosDeviceControlActivity;
import com.youhone.giz.chlorop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

	/**
	 * Inserts at an exact index of the live SDK list, so the test fixes the order the screen sees;
	 * an index beyond the list's size throws.
	 */
	private static GizWifiDevice add(int index, String did, GizWifiDeviceNetStatus status, boolean bind) {
		GizWifiDevice device = new GizWifiDevice(did, "MAC-" + did, "YOUR_PRODUCT_KEY", "设备" + did);
		device.setNetStatus(status);
		device.setBind(bind);
		GizWifiSDK.sharedInstance().getDeviceList().add(index, device);
		return device;
	}

	private static DeviceManagerActivity open() {
		GosDeviceControlActivity app = TestSupport.startApp();
		shadowOf(app).clickMenuItem(2);
		// Robolectric does not start the next activity itself, so the screen is built from the
		// intent that menu item 2 asked to start.
		DeviceManagerActivity dm = Robolectric
				.buildActivity(DeviceManagerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TestSupport.idle();
		return dm;
	}

	private static List<String> rows(DeviceManagerActivity dm) {
		ListView list = (ListView) dm.findViewById(R.id.device_manager_list);
		List<String> dids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			dids.add(((GizWifiDevice) list.getAdapter().getItem(i)).getDid());
		}
		return dids;
	}

	private static void delete(DeviceManagerActivity dm, int... rows) {
		ListView list = (ListView) dm.findViewById(R.id.device_manager_list);
		for (int row : rows) {
			list.getChildAt(row).findViewById(R.id.linearLayout1).performClick();
		}
		dm.findViewById(R.id.delete_device).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
	}

	@Test
	public void listsBoundDevicesOnlineFirstUnbindsSelectedAndFollowsNewDevices() {
		TestSupport.gateway();
		add(0, "off1", GizWifiDeviceNetStatus.GizDeviceOffline, true);
		add(1, "loose", GizWifiDeviceNetStatus.GizDeviceOnline, false);
		// The list is now off1, loose, gw1, on2: the screen leaves out the unbound loose and puts
		// the online gw1 and on2, in list order, before the offline off1.
		add(3, "on2", GizWifiDeviceNetStatus.GizDeviceOnline, true);
		DeviceManagerActivity dm = open();
		assertEquals("[gw1, on2, off1]", rows(dm).toString());

		int toasts = ShadowToast.shownToastCount();
		// Rows 1 and 2 are on2 and off1; two unbinds give a single success toast.
		delete(dm, 1, 2);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("删除设备成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[gw1]", rows(dm).toString());

		add(0, "new3", GizWifiDeviceNetStatus.GizDeviceOnline, true);
		// new3 appears only after three seconds of main-looper time, so the screen picks it up
		// from delayed work on the looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TestSupport.idle();
		assertEquals("[new3, gw1]", rows(dm).toString());
	}

	@Test
	public void failedUnbindShowsTheErrorAndNoSuccess() {
		TestSupport.gateway();
		GizWifiDevice gone = add(1, "gone", GizWifiDeviceNetStatus.GizDeviceOffline, true);
		DeviceManagerActivity dm = open();
		// Removed after being listed, so the stub's unbindDevice finds no such did and answers
		// GIZ_SDK_DEVICE_DID_INVALID, while gw1 in row 0 still unbinds.
		GizWifiSDK.sharedInstance().getDeviceList().remove(gone);
		int toasts = ShadowToast.shownToastCount();
		delete(dm, 0, 1);
		// Exactly one toast, the error, although gw1 was unbound.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
	}
}
