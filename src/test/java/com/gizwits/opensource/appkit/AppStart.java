/*
 * The gateway and its sub-devices are built from the JSON file and placed in the SDK's device list
 * before the activity is built, so the app finds them when it starts. The main looper is then
 * drained several times before the window is laid out at the 480x800 size given in the qualifiers.
 * Data points are copied key by key into each device's map, and the visible texts are printed
 * depth-first in child order.
 */
package com.gizwits.opensource.appkit;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiCentralControlDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.GizWifiSubDevice;
import com.gizwits.opensource.appkit.ControlModule.GosDeviceControlActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * Starts the app under Robolectric, its host here (run: mvn -q test -Dtest=AppStart -Dgateway=FILE).
 * Builds the stand-in gateway and its sub-devices from the JSON file, launches the launcher activity,
 * lets login and discovery run, prints the texts on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		// Falls back to the file in test resources when the gateway property is not given.
		String file = System.getProperty("gateway", "src/test/resources/gateway.json");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
		JSONObject gw = json.getJSONObject("gateway");
		GizWifiCentralControlDevice gateway = new GizWifiCentralControlDevice(gw.getString("did"),
				gw.getString("mac"), gw.getString("productKey"), gw.getString("productName"));
		// dataPoints is optional; putDataPoints returns early on null.
		putDataPoints(gateway, gw.optJSONObject("dataPoints"));
		JSONArray subs = json.optJSONArray("subDevices");
		// subDevices is optional; the null check in the loop condition skips it when absent.
		for (int i = 0; subs != null && i < subs.length(); i++) {
			JSONObject sub = subs.getJSONObject(i);
			GizWifiSubDevice subDevice = new GizWifiSubDevice(gateway, sub.getString("subDid"),
					sub.getString("subProductKey"), sub.getString("subProductName"));
			putDataPoints(subDevice, sub.optJSONObject("dataPoints"));
			gateway.getSubDeviceList().add(subDevice);
		}
		// Must come before the activity is built, otherwise launch and discovery find no gateway.
		GizWifiSDK.sharedInstance().getDeviceList().add(gateway);

		GosDeviceControlActivity activity = Robolectric.buildActivity(GosDeviceControlActivity.class).setup().get();
		// Repeated passes give work posted during an earlier pass a chance to run before the
		// screen is read.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}

		View root = activity.getWindow().getDecorView();
		// At mdpi one dp is one pixel, so 480x800 pixels matches the w480dp-h800dp qualifier.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist; try-with-resources closes the stream even when
		// compress fails.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void putDataPoints(GizWifiDevice device, JSONObject points) throws Exception {
		if (points == null) {
			return;
		}
		for (Iterator<String> keys = points.keys(); keys.hasNext();) {
			String key = keys.next();
			// Values are copied as org.json returns them (Integer, String, JSONArray and so on),
			// with no conversion.
			device.getDataPoints().put(key, points.get(key));
		}
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped so only labels that have content are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
