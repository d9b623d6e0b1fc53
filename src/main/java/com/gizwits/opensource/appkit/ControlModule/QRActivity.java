package com.gizwits.opensource.appkit.ControlModule;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.youhone.giz.chlorop.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码分享：向云端申请该设备的二维码分享，显示二维码和分享码。
 */
public class QRActivity extends GosDeviceModuleBaseCompactActivity {

	private final static String SHARE_URL = "https://api.gizwits.com/app/sharing";

	private ImageView qrImg;
	private TextView qrText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr);
		setActionBar(true, true, "二维码分享");
		qrImg = (ImageView) findViewById(R.id.img_qr);
		qrText = (TextView) findViewById(R.id.txt_qr);

		GizWifiDevice shareDevice = getIntent().getParcelableExtra("device");
		if (shareDevice == null) {
			qrText.setText("分享设备为空，请重试");
			return;
		}
		JSONObject body = new JSONObject();
		try {
			// the type of the shares ShareActivity lists
			body.put("sharing_type", 0);
			body.put("did", shareDevice.getDid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, SHARE_URL, body,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							String code = response.getString("code");
							qrText.setText(code);
							qrImg.setImageBitmap(encode(code));
						} catch (JSONException e) {
							qrText.setText("获取二维码失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						qrText.setText("获取二维码失败");
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("X-Gizwits-Application-Id", APPID);
				headers.put("X-Gizwits-User-token", spf.getString("Token", ""));
				return headers;
			}
		};
		addToVolley(request);
	}

	/** 二维码图片，黑白两色 */
	private Bitmap encode(String code) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
