/*
 * Adapter that shows a user's pictures as image cells, either as fixed-size gallery tiles (flag
 * greater than 0) or in the plain photo layout (flag 0). request empties mList, asks
 * GetUserPicFetch for pictures of the given id, appends the result on success and signals
 * mHandler, which redraws. Each cell loads its bean's SmallPicUrl through the ImageFetcher
 * supplied by the caller.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brabetix.bitmapfetch.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.fetch.GetUserPicFetch;

public class FriDetailGalleryAdapter extends BaseAdapter {

    private LayoutInflater myInflater;
    public List<UserPicBean> mList = new ArrayList<UserPicBean>();
    private Context context;
    GetUserPicFetch fetcher = new GetUserPicFetch();
    public ImageFetcher mImageFetcher;
    public int flag = 0;
    int width = 0;

    public FriDetailGalleryAdapter(Context con, int flags, int wides, ImageFetcher imageFetcher) {
        context = con;
        flag = flags;
        width = wides;
        mImageFetcher = imageFetcher;
    }

    /**
     * Caps the cell count in gallery mode. Flag 0 shows every picture. With flag greater than 0
     * and at least four pictures, flag 1 shows 4 and any other flag shows 3; fewer than four shows
     * all of them. For example, flag 2 with 6 pictures gives 3 cells, and flag 1 with 2 pictures
     * gives 2.
     */
    public int getCount() {
        int count = 4;
        if (flag > 0) {

            if (mList.size() >= 4) {
                switch (flag) {
                    case 1:
                        count = 4;
                        break;
                    default:
                        count = 3;
                        break;
                }

            } else {
                count = mList.size();
            }
        } else {
            count = mList.size();
        }
        return count;
    }

    public UserPicBean getItem(int arg0) {
        return mList.get(arg0);
    }

    public long getItemId(int position) {
        return mList.get(position).ID;
    }

    /**
     * 设置视图
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        if (convertView == null) {
            myInflater = LayoutInflater.from(context);
            if (flag == 0) {
                convertView = myInflater.inflate(R.layout.shop_photo_item, null);
            } else {
                convertView = myInflater.inflate(R.layout.detail_gallery_image_item, null);

                // Gallery tiles are squares of the width passed to the constructor.
                Gallery.LayoutParams params = new Gallery.LayoutParams(width, width);
                convertView.setLayoutParams(params);
            }

            image = (ImageView) convertView.findViewById(R.id.image_item);
            ViewHolder holder = new ViewHolder();
            holder.image = image;

            convertView.setTag(holder);
        } else {
            image = ((ViewHolder) convertView.getTag()).image;
        }
        // Tags the view with the URL it is about to load.
        image.setTag(getItem(position).SmallPicUrl);
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        if (flag > 0) {
            // Gallery tiles get 3 px padding on each side; photo-layout cells get none.
            image.setPadding(3, 3, 3, 3);
        }

        mImageFetcher.loadImage(getItem(position).SmallPicUrl, image, 0);

        return convertView;
    }

    public void request(final int shopId) {
        // Clearing and redrawing before the request removes the previous pictures at once instead
        // of after the reply arrives.
        clear();
        notifyDataSetChanged();
        fetcher.setParams(shopId, 0, 4);
        fetcher.request(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Only what 0 appends the result; any other code leaves the list empty.
                    case 0:
                        mList.addAll(fetcher.getList());
                        mHandler.sendEmptyMessage(1);
                        break;
                }
            }
        });
    }

    public void clear() {
        mList.clear();
    }

    /**
     * Redraws on any message it receives.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }

    };

    public class ViewHolder {

        ImageView image;
    }

}
