/*
 * Robolectric tests for the light editing screen, run against TestSupport's fake gateway. Each
 * test opens EditLightActivity, reads the frame the screen wrote with lastFrame and answers it
 * with reply. It then checks the views, toasts and finishing state, and the img_db row for
 * sub-device 2 of gateway gw1. The helpers idle the main looper after each step so that posted
 * work has run before the asserts. Every frame here begins with two bytes holding its total
 * length, so {0, 7, ...} is seven bytes long, and each reply uses the request's command plus one.
 */
package com.gizwits.opensource.appkit.ControlModule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.opensource.appkit.TestSupport;
import com.gizwits.opensource.db.DBHelper;
import com.youhone.giz.chlorop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LightTest {

	/**
	 * Runs the activity through its whole start-up with the given intent, then idles so the query
	 * it sends on opening has reached the gateway before the caller asserts.
	 */
	private static EditLightActivity open(Intent intent) {
		EditLightActivity a = Robolectric.buildActivity(EditLightActivity.class, intent).setup().get();
		TestSupport.idle();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The toolbar's right button acts as save in these tests; idling afterwards lets the resulting
	 * frame reach the gateway.
	 */
	private static void rename(Activity a, String name) {
		((TextView) a.findViewById(R.id.edt_name)).setText(name);
		a.findViewById(R.id.toolbar_right).performClick();
		TestSupport.idle();
	}

	/** The stored [name, img_id] of sub-device 2, or null. */
	private static String[] row() {
		Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select device_name, img_id from img_db where cDid=? and sDid=?", new String[] { "gw1", "2" });
		// moveToFirst returns false when no row matches, which gives null; the cursor is closed in
		// both cases.
		String[] row = c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		c.close();
		return row;
	}

	@Test
	public void renameLightFromHomeGrid() {
		// Sub-device 2 is the first cell of the home grid, which the long press below uses.
		GizWifiCentralControlDevice gw = TestSupport.gateway("2");
		GosDeviceControlActivity home = TestSupport.startApp();
		GridView grid = (GridView) home.findViewById(R.id.grid_device);
		// A long press starts the edit screen for a result; its intent is kept to build the screen
		// and later to hand a result back to home.
		grid.getChildAt(0).findViewById(R.id.click_main).performLongClick();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		EditLightActivity a = open(intent);
		// On opening, the screen queries sub-device 2, whose id fills the last four bytes
		// big-endian.
		assertArrayEquals(new byte[] { 0, 7, 0x16, 0, 0, 0, 2 }, TestSupport.lastFrame(gw));
		// The reply holds a record for id 9 before the one for id 2, and only the id-2 name and
		// code reach the views.
		TestSupport.reply(gw, 0x17, 0, 0, 0, 9, 1, 'X', 1, 'Y', 0, 0, 0, 2, 4, 'D', 'e', 's', 'k', 4, 'Q', 'R', '0', '1');
		assertEquals("Desk", text(a, R.id.edt_name));
		assertEquals("QR01", text(a, R.id.txt_device_code));

		((GridView) a.findViewById(R.id.gv_imgs)).getChildAt(2).findViewById(R.id.click_main).performClick();
		// Grid position 2 was chosen just before saving and is stored as img_id 3, one more than
		// the position.
		rename(a, "Lamp");
		// The rename frame carries the four-byte id and then the new name with a one-byte length
		// prefix, 4 for Lamp.
		assertArrayEquals(new byte[] { 0, 12, 0x14, 0, 0, 0, 2, 4, 'L', 'a', 'm', 'p' }, TestSupport.lastFrame(gw));
		// A reply byte of 1 counts as success: the screen finishes and writes the name and image
		// to img_db.
		TestSupport.reply(gw, 0x15, 1);
		assertTrue(a.isFinishing());
		assertArrayEquals(new String[] { "Lamp", "3" }, row());

		// Even a cancelled result makes home reload its grid, which then reads the stored name.
		shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
		TestSupport.idle();
		assertEquals("Lamp", ((TextView) grid.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
	}

	@Test
	public void deleteLightFailsThenSucceeds() {
		GizWifiCentralControlDevice gw = TestSupport.gateway("2");
		TestSupport.startApp();
		// A stored row gives sub-device 2 a saved name and image before the screen opens.
		ContentValues values = new ContentValues();
		values.put("cDid", "gw1");
		values.put("sDid", "2");
		values.put("img_id", 1);
		values.put("device_name", "Desk");
		new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("img_db", null, values);
		EditLightActivity a = open(new Intent().putExtra("device", gw.getSubDeviceList().get(0)));
		// The gateway names the light Other, yet the field keeps Desk from the stored row.
		TestSupport.reply(gw, 0x17, 0, 0, 0, 2, 5, 'O', 't', 'h', 'e', 'r', 1, 'Q');
		assertEquals("Desk", text(a, R.id.edt_name));

		// Pass 0 replies with failure and pass 1 with success, both on the same screen. Failure
		// shows a toast and keeps both the screen and the row; only success finishes the screen
		// and removes the row.
		for (int result = 0; result < 2; result++) {
			a.findViewById(R.id.btn_delete_light).performClick();
			TestSupport.idle();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.idle();
			// Each confirmed delete sends the same seven-byte frame ending with the id.
			assertArrayEquals(new byte[] { 0, 7, 0x12, 0, 0, 0, 2 }, TestSupport.lastFrame(gw));
			TestSupport.reply(gw, 0x13, result);
			assertEquals(result == 0 ? "修改失败" : "删除成功", ShadowToast.getTextOfLatestToast());
			assertEquals(result == 1, a.isFinishing());
			assertEquals(result == 0, row() != null);
		}
	}

	@Test
	public void addScannedLightWithNameLimitAndNoReply() {
		GizWifiCentralControlDevice gw = TestSupport.gateway();
		TestSupport.startApp();
		// From the scanned id 01Q12345678ABC the screen takes the eight characters after the first
		// three, 12345678, as both default name and code.
		EditLightActivity a = open(new Intent().putExtra("isAdd", true).putExtra("sdid", "2")
				.putExtra("device_id", "01Q12345678ABC"));
		assertEquals("12345678", text(a, R.id.edt_name));
		assertEquals("12345678", text(a, R.id.txt_device_code));

		// Thirteen CJK characters are 39 UTF-8 bytes: they are refused with a toast and no frame
		// is sent. Twelve characters are 36 bytes and pass.
		rename(a, "一二三四五六七八九十一二三");
		assertEquals("名字过长", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.lastFrame(gw));
		rename(a, "一二三四五六七八九十一二");
		byte[] frame = TestSupport.lastFrame(gw);
		assertEquals(0x14, frame[2]);
		// Byte 7 is the name's length prefix: 12 characters times 3 UTF-8 bytes gives 36.
		assertEquals(36, frame[7]);
		// No reply is ever sent. After six seconds of looper time the screen still reports
		// success, stores the row with img_id 1 and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new String[] { "一二三四五六七八九十一二", "1" }, row());
		assertTrue(a.isFinishing());
	}
}
