/*
 * Robolectric tests for device sharing against a local HTTP server from SharingServer. They cover
 * listing the users a gateway is shared with, cancelling a share, choosing a display name, and
 * creating a share QR code and accepting it by scan. start writes the users and shares to a
 * temporary JSON file and starts the server on a free port. It stores that address as the CloudUrl
 * preference before the app starts, so the app's requests go to this server. Responses arrive on
 * other threads, so the tests poll with await, which also idles the main looper so results reach
 * the views.
 */
package com.gizwits.opensource.appkit.ControlModule;

import static com.gizwits.opensource.appkit.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.sun.net.httpserver.HttpServer;
import com.youhone.giz.chlorop.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import sharingserver.SharingServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private HttpServer server;

	@After
	public void stop() {
		// Stops the server that start created at once, with no grace delay.
		server.stop(0);
	}

	/** Waits for Volley's threads and the main looper, at most 10 s. */
	private static void await(Callable<Boolean> done) throws Exception {
		// Checks the condition, fails once 10 seconds have passed, idles, and sleeps 20 ms between
		// polls.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	/** Starts the sharing server (users and shares as JSON, or none) and the app pointed at it. */
	private GosDeviceControlActivity start(String json) throws Exception {
		File file = null;
		if (json != null) {
			file = File.createTempFile("shares", ".json");
			file.deleteOnExit();
			// Single quotes become double quotes, which lets the test literals stay readable in
			// Java.
			Files.write(file.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
		}
		// Port 0 lets the system pick a free port, which is read back below from the server's
		// address; a null path starts the server with no data.
		server = SharingServer.start(0, file == null ? null : file.getPath());
		RuntimeEnvironment.getApplication().getSharedPreferences("set", 0).edit()
				.putString("CloudUrl", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
		return startApp();
	}

	private static ShareActivity openShares(GosDeviceControlActivity a) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// On the home tab the first menu item is device sharing.
		assertEquals("设备分享", menu.getItem(0).getTitle().toString());
		a.onOptionsItemSelected(menu.getItem(0));
		return Robolectric.buildActivity(ShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	private static List<String> names(ShareActivity s) {
		ListView list = (ListView) s.findViewById(R.id.list_share);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.share_user_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void shareListShowsUsersCancelsOneAndAddsShare() throws Exception {
		GizWifiCentralControlDevice gw = gateway();
		final ShareActivity s = openShares(start("{'users': [{'token': 't1', 'username': 'alice'},"
				+ " {'token': 't2', 'username': 'bob'}], 'shares': [{'did': 'gw1', 'token': 't1'},"
				+ " {'did': 'gw1', 'token': 't2'}, {'did': 'gw2', 'token': 't1'}]}"));
		// The gw1 shares name t1 and t2 while the gw2 share is left out, so two rows appear.
		await(() -> names(s).size() == 2);
		assertEquals(Arrays.asList("alice", "bob"), names(s));

		((ListView) s.findViewById(R.id.list_share)).getChildAt(0).findViewById(R.id.btn_cancel_share).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming cancels the first user's share, and the list reloads with one row.
		await(() -> names(s).size() == 1);
		assertEquals("取消分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("bob"), names(s));

		s.findViewById(R.id.btnAddShare).performClick();
		Intent qr = shadowOf(s).getNextStartedActivity();
		assertEquals(QRActivity.class.getName(), qr.getComponent().getClassName());
		// Adding a share opens the QR screen with the same gateway object.
		assertSame(gw, qr.getParcelableExtra("device"));
	}

	@Test
	public void shareNameFallsBackFromUsernameToPhoneEmailAlias() throws Exception {
		gateway();
		final ShareActivity s = openShares(start("{'users': [{'token': 't2', 'username': '', 'phone': '139'},"
				+ " {'token': 't3', 'username': 'null', 'email': 'c@x.cn', 'user_alias': 'cc'},"
				+ " {'token': 't4', 'phone': 'null', 'email': '', 'user_alias': 'dd'}], 'shares': [{'did': 'gw1',"
				+ " 'token': 't2'}, {'did': 'gw1', 'token': 't3'}, {'did': 'gw1', 'token': 't4'}]}"));
		// Empty strings and the literal text null are skipped. t2 falls back to its phone, t3 to
		// its email, and t4, whose phone is null and email empty, to its alias.
		await(() -> names(s).size() == 3);
		assertEquals(Arrays.asList("139", "c@x.cn", "dd"), names(s));
	}

	@Test
	public void qrCodeOfDeviceIsAcceptedOnceByScan() throws Exception {
		GizWifiCentralControlDevice gw = gateway();
		GosDeviceControlActivity a = start(null);
		final QRActivity qr = Robolectric.buildActivity(QRActivity.class,
				new Intent(a, QRActivity.class).putExtra("device", gw)).setup().get();
		// The QR image is drawn only after the server answers, and the text view holds the code.
		await(() -> ((ImageView) qr.findViewById(R.id.img_qr)).getDrawable() != null);
		String code = ((TextView) qr.findViewById(R.id.txt_qr)).getText().toString();

		MainScreenTest.tab(a, 2);
		// Tab 2 holds the scan buttons. The first scan of the code is accepted, and a second scan
		// of the same code is refused.
		MainScreenTest.scan(a, R.id.btn_scan_share, code);
		await(() -> "接受分享成功".equals(ShadowToast.getTextOfLatestToast()));
		MainScreenTest.scan(a, R.id.btn_scan_share, code);
		await(() -> "接受分享失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
