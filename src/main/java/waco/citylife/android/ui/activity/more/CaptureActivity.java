package waco.citylife.android.ui.activity.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopQRCodeGiftsBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.shops.QRWebStartActivity;
import waco.citylife.android.ui.shops.ShopDetailActivity;
import waco.citylife.android.ui.shops.ShopQRCodeGiftsFetch;

/**
 * 扫一扫：相机预览帧交给 zxing 解二维码。
 * yedushi:// 链接按 QRWebStartActivity 的规则打开；本城商家的二维码(yedushi://QRCode/ZoneId/x/ShopId/y/)
 * 有礼物时带 QRInfo 打开商家详情去领取；其他内容显示在结果页。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	/**
	 * Message codes posted by the decoding threads to mHandler.
	 */
	private static final int DECODE_SUCCEEDED = 1;
	private static final int DECODE_FAILED = 2;
	private Camera mCamera;

	/**
	 * Created when the activity is constructed on the main thread, so handleResult and the camera
	 * calls below run there even though decoding does not.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECODE_SUCCEEDED:
				handleResult((String) msg.obj);
				break;
			case DECODE_FAILED:
				// 没认出来，取下一帧
				if (mCamera != null) {
					// The null check covers a decode that finishes after surfaceDestroyed released
					// the camera; no further frame is requested in that case.
					mCamera.setOneShotPreviewCallback(CaptureActivity.this);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_page);
		initTitle("扫一扫");
		initBackButton();
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
	}

	private void initBackButton() {
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			// This rotates only the on-screen preview; the bytes passed to onPreviewFrame keep the
			// sensor orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			// A one-shot callback delivers exactly one frame, and the next one is requested only
			// after a failed decode.
			mCamera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			// If opening fails, no frame is ever requested, so nothing is scanned on this screen.
			Toast.makeText(mContext, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// mCamera is set to null after release so that a late DECODE_FAILED does not touch the
			// released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 相机的一帧(YUV)，在子线程里解码
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// The preview size is read here before the worker thread starts, so that thread never
		// calls the camera.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new Thread() {
			public void run() {
				// The whole frame is the crop (left 0, top 0, full width and height), not
				// mirrored; only the luminance plane at the start of the YUV data is read.
				decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
						size.width, size.height, false));
			}
		}.start();
	}

	/**
	 * 解一张图，结果同相机帧一样交给 mHandler
	 */
	public void decode(Bitmap bitmap) {
		// The pixels are copied into one ARGB int per pixel, e.g. a 640x480 bitmap needs 307200
		// ints. A failure here also asks the camera for another frame if it is open.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		decode(new RGBLuminanceSource(width, height, pixels));
	}

	private void decode(LuminanceSource source) {
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			mHandler.obtainMessage(DECODE_SUCCEEDED, text).sendToTarget();
		} catch (ReaderException e) {
			mHandler.sendEmptyMessage(DECODE_FAILED);
		}
	}

	private void handleResult(String text) {
		LogUtil.v(TAG, "result: " + text);
		// The prefix check is case-sensitive.
		if (text.startsWith("yedushi://")) {
			openLink(Uri.parse(text));
		} else {
			// The result page replaces this activity's content view; the back button is a new
			// view, so its listener is set again.
			setContentView(R.layout.captrue_result_page);
			initTitle("扫描结果");
			initBackButton();
			((TextView) findViewById(R.id.txtResult)).setText(text);
		}
	}

	/**
	 * 本城商家的二维码先查有没有二维码礼物，有就带上第一个礼物打开商家详情；其余交给 QRWebStartActivity
	 */
	private void openLink(Uri uri) {
		// Built first so that every fallback path opens the same link in QRWebStartActivity.
		final Intent intent = new Intent(mContext, QRWebStartActivity.class).setData(uri);
		List<String> path = uri.getPathSegments();
		if (!"QRCode".equals(uri.getHost()) || path.size() < 4
				|| !String.valueOf(SystemConst.CURRENT_ZONE_ID).equals(path.get(1))
				|| !path.get(3).matches("\\d+")) {
			startActivity(intent);
			finish();
			return;
		}
		// The regex allows only digits, so parseInt can fail only when the value is larger than
		// the int range.
		final int shopID = Integer.parseInt(path.get(3));
		final ShopQRCodeGiftsFetch fetch = new ShopQRCodeGiftsFetch();
		fetch.setParams(0, 10, shopID, SystemConst.getAndroidDeviceID(mContext));
		fetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// An error or an empty gift list falls back to the link page; in both cases this
				// activity then finishes.
				if (msg.what == 0 && !fetch.getList().isEmpty()) {
					// Only the first gift in the list is passed on, even when several are
					// returned.
					ShopQRCodeGiftsBean bean = fetch.getList().get(0);
					Intent shop = new Intent(mContext, ShopDetailActivity.class);
					shop.putExtra("SHOP_ID", shopID);
					shop.putExtra("QRInfo", toJSON(bean));
					startActivity(shop);
				} else {
					startActivity(intent);
				}
				finish();
			}
		});
	}

	// ShopQRCodeGiftsBean.getBean 读回的字段
	private String toJSON(ShopQRCodeGiftsBean bean) {
		JSONObject object = new JSONObject();
		try {
			object.put("ID", bean.ID);
			object.put("GiftName", bean.GiftName);
			object.put("GiftUrl", bean.GiftUrl);
			object.put("PopularityNum", bean.PopularityNum);
			object.put("IfYouCanGet", bean.IfYouCanGet);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
