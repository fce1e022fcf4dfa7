package waco.citylife.android.ui.shops;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.sqlite.SQLiterConst;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 * 选择城市：第0行GPS定位城市，1-17行热门城市(arrays hot_city/city_code)，其后是城市库mycity.db的全部城市。
 * 选中后保存为当前城市并通知商户页、朋友页刷新。
 */
public class ChooseCityActivity extends BaseActivity {

	List<String> mNames = new ArrayList<String>();
	List<Integer> mCodes = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_city);
		initTitle("选择城市");
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String[] hotCity = getResources().getStringArray(R.array.hot_city);
		int[] cityCode = getResources().getIntArray(R.array.city_code);
		for (int i = 0; i < hotCity.length; i++) {
			mNames.add(hotCity[i]);
			mCodes.add(cityCode[i]);
		}
		String gpsCity = SharePrefs.get(mContext, "key_gps_city_name", "");
		if (!StringUtil.isEmpty(gpsCity)) {
			mNames.set(0, gpsCity);
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(SQLiterConst.PATH + "mycity.db", null);
		Cursor cursor = db.query("mycity", new String[] { "name", "city_num" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			mNames.add(cursor.getString(0));
			mCodes.add(cursor.getInt(1));
		}
		cursor.close();
		db.close();

		ListView listView = (ListView) findViewById(R.id.hot_city_list);
		listView.setAdapter(new ChoosecityAdapter(mContext, mNames.toArray(new String[0])));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// GPS行：在列表里找同名城市取其编码
				if (position == 0) {
					position = mNames.lastIndexOf(mNames.get(0));
					if (position == 0) {
						Toast.makeText(mContext, "没有定位到所在城市", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				chooseCity(mNames.get(position), mCodes.get(position));
			}
		});
	}

	private void chooseCity(String cityName, int zoneId) {
		SystemConst.resetCurrentCity(zoneId);
		SystemConst.setCurrentCityName(mContext, cityName);
		SharePrefs.set(mContext, "key_current_city_id", zoneId);
		SharePrefs.set(mContext, "key_lastest_choose_city", zoneId);
		SharePrefs.set(mContext, "key_lastest_choose_city_name", cityName);
		sendBroadcast(new Intent("WACO.CITYLIFE.ANDROID.SHOPINTRODUCTION.FROMOTHER.CITYCHANGED"));
		finish();
	}
}
