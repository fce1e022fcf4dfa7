/*
 * Backs a photo gallery strip with a list of image file paths, decoding each file downscaled on
 * every getView call. Cells are square and sized from the display width and spacing given to the
 * constructor, so four cells plus eight spacings fill that width. GetList returns the live list,
 * so a caller that removes entries through it changes what the adapter shows once it calls
 * notifyDataSetChanged.
 */
package waco.citylife.android.ui.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;

/**
 *
 * 照片展示列表
 */
public class PhotoIndexAdapter extends BaseAdapter {

    private static final String TAG = "PhotoIndexAdapter";
    /**
     * Holds local file paths; duplicates, empty strings and nulls are stored as given.
     */
    List<String> mList = new ArrayList<String>();
    Integer mDefaultResource = R.drawable.head_launcher_little;
    int diswidth = 0;
    int spacing = 0;

    private LayoutInflater myInflater = null;
    Context mContext;

    public PhotoIndexAdapter(Context ctx, int DisWidth, int Spacing) {
        diswidth = DisWidth;
        spacing = Spacing;
        mContext = ctx;
    }

    class ViewHolder {
        ImageView image;

    }

    @Override
    public int getCount() {
        return mList.size();
    }
    /**
     * Same effect as addNewBean; neither notifies the view, so callers must call
     * notifyDataSetChanged themselves.
     */
    public void addItemData(String bean) {
          mList.add(bean);
    }
    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Example: diswidth 400 and spacing 8 give (400 - 64) / 4 = 84 px per side.
        int width = (diswidth - spacing * 8) / 4;

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            myInflater = LayoutInflater.from(mContext);
            convertView = myInflater.inflate(R.layout.shop_detail_gallery_item, null);

            // Set only when a cell is inflated, so a recycled cell keeps the size it was created
            // with.
            Gallery.LayoutParams params = new Gallery.LayoutParams(width, width);
            convertView.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.image = (ImageView) convertView.findViewById(R.id.gallery_item);

        String bean = getItem(position);

        // Each image view carries its own file path as its tag.
        holder.image.setTag(bean);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory rounds inSampleSize down to a power of two, so 6 acts as 4 and each side
        // becomes a quarter of the file's size.
        options.inSampleSize = 6;// 图片压缩尺寸
        // Decodes on the UI thread every time a cell is bound; decodeFile returns null for an
        // unreadable path, which leaves the cell empty.
        Bitmap bitmap = BitmapFactory.decodeFile(bean, options);
        holder.image.setImageBitmap(bitmap);

        LogUtil.v(TAG, bean);

        return convertView;
    }

    /**
     * 添加新元素
     */
    public void addNewBean(String bean) {
        mList.add(bean);
    }

    /**
     * 获取整个图片列表
     */
    public List<String> GetList() {
        return mList;
    }

}
