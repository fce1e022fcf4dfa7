/*
 * Shows a location received in chat. The "Info" extra is parsed into a ChatLocationBean, the
 * address is written to the text view and the map is centred on the point at zoom 18 with a single
 * marker. When the bean cannot be parsed the screen shows only the bare map. The MapView's pause,
 * resume and destroy calls follow the activity lifecycle.
 */
package waco.citylife.android.ui.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import waco.citylife.android.R;
import waco.citylife.android.bean.ChatLocationBean;
import waco.citylife.android.ui.activity.BaseActivity;

/**
 * 聊天里收到的位置：在地图上标出该点，地址写在地图上方。
 * Extra "Info" 是 ChatLocationBean.toString()，坐标取自发送方的百度地图，不再转换。
 */
public class UserLocationActivity extends BaseActivity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_loction_map_page);
		initTitle("位置");
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		ChatLocationBean bean = ChatLocationBean.get(getIntent().getStringExtra("Info"));
		if (bean != null) {
			((TextView) findViewById(R.id.shop_adds)).setText(bean.LocDesc);
			// GeoPoint takes integer microdegrees, so degrees are multiplied by 1E6 and truncated,
			// e.g. 31.2345678 becomes 31234567.
			GeoPoint point = new GeoPoint((int) (bean.Lat * 1E6), (int) (bean.Lng * 1E6));
			mMapView.getController().setZoom(18);
			mMapView.getController().setCenter(point);
			ItemizedOverlay<OverlayItem> overlay = new ItemizedOverlay<OverlayItem>(
					getResources().getDrawable(R.drawable.icon_gcoding), mMapView);
			// The marker has an empty title and carries the address as its snippet.
			overlay.addItem(new OverlayItem(point, "", bean.LocDesc));
			mMapView.getOverlays().add(overlay);
			// Redraws the map so that the overlay added above becomes visible.
			mMapView.refresh();
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}
}
