/*
 * Shows a grid of photos for the shop whose ID arrives in the "ID" extra, 1 when the extra is
 * absent, loaded through ShopPhotoListAdapter and its image fetcher. Tapping a cell opens
 * PhotoGalleryActivity for that cell. The lifecycle hooks let the fetcher's tasks run while the
 * screen is visible, cut them short and flush the cache on pause, and close the cache on destroy.
 */
package waco.citylife.android.ui.shops;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.adapter.ShopPhotoListAdapter;

public class ShopPhotoActivity extends BaseActivity {
    private int shopId;
    ShopPhotoListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_photo_page);
        shopId = getIntent().getIntExtra("ID", 1);
        initTitle("商户相册");
        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }});
        initGridView();
    }
    private void initGridView(){
        GridView mGridView = (GridView) findViewById(R.id.grid);
        // The adapter is built here in onCreate, before onResume first runs, because the lifecycle
        // hooks below reach adapter.mImageFetcher.
        adapter = new ShopPhotoListAdapter(mContext);
        adapter.setImageFetcher(this.getSupportFragmentManager());
        mGridView.setAdapter(adapter);
        adapter.request(shopId);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(ShopPhotoActivity.this, PhotoGalleryActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                // The gallery gets the same shop ID under SHOP_ID and the tapped cell index under
                // PositionId.
                intent.putExtra("PositionId", position);
                startActivity(intent);
                
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        adapter.mImageFetcher.setExitTasksEarly(false);
        // Redraws the grid after setExitTasksEarly(false) allows image tasks to run again on
        // return.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.mImageFetcher.setExitTasksEarly(true);
        adapter.mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.mImageFetcher.closeCache();
    }
}
