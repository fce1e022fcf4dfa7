/*
 * Shows user photo thumbnails as square items whose side length is given to the constructor. Each
 * item loads its SmallPicUrl through the base-class image fetcher. doRequest is empty, so the
 * items come from outside, through the inherited list and the backing list returned by
 * getBeanList.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;

public class FriendPicThumbPagingAdapter extends BaseListViewAdapter<PicThumbHolder, UserPicBean> {


    public FriendPicThumbPagingAdapter(Context ctx,int width1) {
        super(ctx);
        width =width1;
        mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

    }
    int width =0;

    public List<UserPicBean> getBeanList(){
        // Returns the adapter's own list, not a copy, so callers that change it change what the
        // adapter shows.
        return mBeanList;
    }


    public void clear(){
        mBeanList.clear();
    }

    @Override
    protected void setViewContent(PicThumbHolder vh, UserPicBean entity, int position) {
        // The view is tagged with the URL it is about to load.
        vh.image.setTag(getItem(position).SmallPicUrl);
        vh.image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Width and height are both set to the constructor value, so a width of 120 gives a
        // 120×120 pixel item, and FIT_XY stretches the image to fill it.
        vh.image.getLayoutParams().width = width;
        vh.image.getLayoutParams().height = width;

        mImageFetcher.loadImage(getItem(position).SmallPicUrl, vh.image, 0);
    }

    @Override
    protected View createItem() {
       return View.inflate(context, R.layout.shop_photo_item, null);
    }

    @Override
    protected PicThumbHolder initHolder(View view) {
        PicThumbHolder holder = new PicThumbHolder();
        holder.image = (ImageView)view.findViewById(R.id.image_item);
        return holder;

    }

    @Override
    protected void doRequest() {
    }


}
