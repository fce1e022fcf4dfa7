/*
 * Previews a picked image before sending it as a chat picture to one user, with a strip of file
 * paths beneath it. onCreate depends on order: mImage is looked up before getBundleData draws the
 * bitmap into it, and getBundleData sets diswidth, spacing and mPath before initViews builds the
 * adapter and seeds it with mPath. The finish button stores mbitmap in both ImageFetcher caches,
 * uploads it through SendMsgFileFetch, and on success opens ChatActivity for the same user and
 * closes. Gallery picks return through onActivityResult, which previews the new image and appends
 * its path; tapping a strip item removes it.
 */
package waco.citylife.android.ui.activity.chat;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.fetch.SendMsgFileFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.shops.MyGallery;
import waco.citylife.android.ui.tools.TakePictureUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.BitmapCompUtil;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 *
 * 图片处理页面
 */
public class PhotoProcessActivity extends BaseActivity {

    LinearLayout imageLayout;
    MyGallery mBoyGallery;

    int diswidth = 0;
    int spacing = 0;

    PhotoIndexAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    private ImageFetcher mBigImageFetcher;
    private int mImageThumbSize;

    private int mBigImageThumbSize;
    String mIcon;
    String mNick;
    Bitmap mbitmap;
    String mPath = "";

    int mToUid = 0;

    TakePictureUtil mPicFetch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_process_page);
        initTitle("图片");

        mImage = (ImageView)findViewById(R.id.photo_image);

        initImageCache();

        getBundleData();

        // Created before initViews registers the add-image listener that calls
        // doPickPhotoFromGallery on it.
        mPicFetch = new TakePictureUtil(this, false, " ", false);
        initViews();

    }

    private void initViews() {
        mAdapter = new PhotoIndexAdapter(mContext, diswidth, spacing);

        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhotoProcessActivity.this.finish();
            }
        });

        Button finishBtn = (Button) findViewById(R.id.finish_btn);
        finishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    sendImageBitmapList();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "图片发送失败", Toast.LENGTH_SHORT).show();
                }

            }
        });

        Button AddImageBtn = (Button) findViewById(R.id.add_image_btn);
        // The button is hidden; its listener still permits picking only while the strip holds
        // fewer than five paths.
        AddImageBtn.setVisibility(View.INVISIBLE);
        AddImageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // With four paths a fifth may be picked; with five a toast is shown instead.
                    if (mAdapter.getCount() < 5) {
                        mPicFetch.doPickPhotoFromGallery();
                    } else {
                        Toast.makeText(mContext,
                                "图片添加最多不能超过5张.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "添加图片失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
        mBoyGallery = (MyGallery) findViewById(R.id.gallery1);
        mBoyGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // Removes through the live list from GetList; mPath and the preview stay as
                    // they were, so sending still uses the original image.
                    mAdapter.GetList().remove(position);
                    mAdapter.notifyDataSetChanged();



            }
        });
        mBoyGallery.setUnselectedAlpha(1.1f);
        // Seeds the strip with the intent's path, even when it is empty or null.
        mAdapter.addNewBean(mPath);
        mBoyGallery.setAdapter(mAdapter);
        mBoyGallery.setSpacing(spacing);

        // Same formula as PhotoIndexAdapter's cell size. Example: diswidth 500 and spacing 10 give
        // itemwidth (500 - 80) / 4 = 105 and offset 500 - 105 - 50 = 345, so the gallery gets a
        // left margin of -345.
        int itemwidth = (diswidth - spacing * 8) / 4;

        int offset = diswidth - itemwidth - spacing * 5;
        ViewGroup.MarginLayoutParams mlp=
                (ViewGroup.MarginLayoutParams)mBoyGallery.getLayoutParams();
        // The cast above needs the gallery's parent to supply MarginLayoutParams, or it throws.
        mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
    }

    private void initImageCache() {
        // Two fetchers with separate caches, "thumbs" at image_thumbnail_size and "big_image" at
        // image_thumb_300, each given a 0.25 memory-cache share.
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
        cacheParams.setMemCacheSizePercent(this, 0.25f);

        mImageFetcher = new ImageFetcher(this, mImageThumbSize);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

        mBigImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumb_300);
        ImageCache.ImageCacheParams cacheParams2 = new ImageCache.ImageCacheParams(this, "big_image");
        cacheParams2.setMemCacheSizePercent(this, 0.25f);

        mBigImageFetcher = new ImageFetcher(this, mBigImageThumbSize);
        mBigImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams2);

    }

    // 防止重复发送
    private boolean isSending = true;

    /**
     * isSending starts true and means a send may begin; it is false while a request is
     * outstanding, so further taps during a send only show the waiting view again.
     */
    private void sendImageBitmapList() {
        WaitingView.show(mContext, "发送中");
        if (isSending) {
            isSending = false;

            // Stores the compressed bitmap under its file path in both caches before the upload.
            mImageFetcher.getImageCache().addBitmapToCache(mPath, mbitmap);
            mBigImageFetcher.getImageCache().addBitmapToCache(mPath, mbitmap);

            final SendMsgFileFetch mFetcher = new SendMsgFileFetch();
                // Only the single bitmap loaded in getBundleData is sent, not the strip's other
                // paths.
                mFetcher.addParams(mbitmap, mToUid, 1, 6, 0, mNick, mIcon, mPath, mPath, false);

            // The Handler is created in the click callback on the UI thread, so handleMessage runs
            // there; what 0 is success and any other value shows the fetcher's error text.
            mFetcher.request(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Reset before the branch, so both success and failure allow another send.
                    isSending = true;
                    WaitingView.hide();
                    if (msg.what == 0) {

                        Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("ID", mToUid);
                        intent.putExtra("Icon", mIcon);
                        intent.putExtra("NickName", mNick);
                        mContext.startActivity(intent);
                        PhotoProcessActivity.this.finish();
                    } else {
                        Toast.makeText(mContext, mFetcher.getErrorDes(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

    }

    ImageView mImage;

    private void getBundleData() {
        // Display width from preferences minus the page margin; with no saved width this goes
        // negative, and so do the sizes derived from it.
        diswidth = SharePrefs.get(mContext, "key_display_width", 0)
                - getResources().getDimensionPixelSize(R.dimen.photo_process_margin);

        // Example: diswidth 700 gives spacing 14.
        spacing = diswidth / 50;

        // When hasBitmapData is true no path is read here, so mPath stays empty, mbitmap stays
        // null and no preview is drawn.
        boolean hasBitmap = getIntent().getBooleanExtra("hasBitmapData", false);
        if (!hasBitmap) {
            mPath = getIntent().getStringExtra("path");

            if (!StringUtil.isEmpty(mPath)) {
                // Decodes a sampled bitmap and then compresses it; the result is both the preview
                // and what gets sent.
                Bitmap bm = BitmapCompUtil.getBitmapBySampleSize(mPath);
                mbitmap = BitmapCompUtil.compressImage(bm);
            }
        }
        if (mbitmap != null) {
            mImage.setImageBitmap(mbitmap);

            // Bytes per row times height gives the bitmap's pixel-buffer size in bytes.
            LogUtil.v(TAG, "mbitmap  size: " + (mbitmap.getRowBytes() * mbitmap.getHeight()));
        }

        // A missing ToUID yields 0.
        mToUid = getIntent().getIntExtra("ToUID", 0);
        mNick = getIntent().getStringExtra("ToNick");
        mIcon = getIntent().getStringExtra("ToIcon");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets fetcher tasks run again after onPause told them to exit early.
        mImageFetcher.setExitTasksEarly(false);
        mBigImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mImageFetcher.setExitTasksEarly(true);
        mBigImageFetcher.setExitTasksEarly(true);
        // Flushes both caches on every pause; onDestroy closes them.
        mBigImageFetcher.flushCache();
        mImageFetcher.flushCache();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
        mBigImageFetcher.closeCache();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // A null result is only logged; resultCode is never checked.
            if (data == null) {
                LogUtil.v("TrendFragment", "is not data");

            } else {
                if (requestCode == 3021) {// 本地获取图片
                    Uri originalUri = data.getData(); // 获得图片的uri

                    String[] proj = {"_data"};
                    // Reads the file path from the "_data" column of the returned URI; a null
                    // cursor or missing column throws and ends in the toast below.
                    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow("_data");
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);

                    LogUtil.v("", "PATH: " + path);
                    if (!StringUtil.isEmpty(path)) {
                        Bitmap bm = BitmapCompUtil.getBitmapBySampleSize(path);
                        bm = BitmapCompUtil.compressImage(bm);

                        // Only the preview changes; mbitmap and mPath keep the first image.
                        mImage.setImageBitmap(bm);
                    }

                    // Appended even when the path is null or empty.
                    mAdapter.addNewBean(path);
                    mAdapter.notifyDataSetChanged();
                    // Selects index count - 4 once the strip holds more than four paths: with six,
                    // index 2.
                    if (mAdapter.getCount() - 4 > 0) {
                        mBoyGallery.setSelection(mAdapter.getCount() - 4);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "图片获取失败！", Toast.LENGTH_SHORT).show();
        }
    }
}
