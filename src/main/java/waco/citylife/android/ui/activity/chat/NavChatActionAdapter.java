/*
 * Supplies the six fixed cells of the chat action grid, each an icon background and a label chosen
 * by position in getView. Cells are inflated from chat_nav_grid_item, sized from the width passed
 * to the constructor, and reused through a NavHolder stored as the view's tag. getTypeId and
 * getTypeName are position lookups that getView does not call: the first reads a saved integer for
 * the position, the second maps positions to its own label list.
 */
package waco.citylife.android.ui.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import waco.citylife.android.R;
import waco.citylife.android.util.SharePrefs;

public class NavChatActionAdapter extends BaseAdapter {
    Context context;

    /**
     * Holds only until the constructor runs, which always overwrites it.
     */
    int imageWidth = 20;

    public NavChatActionAdapter(Context cxt, int ImageWidth) {
        context = cxt;

        imageWidth = ImageWidth;

    }

    @Override
    public int getCount() {
        // Fixed at six; getView sets content for exactly positions 0 through 5.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // No data objects back the grid, so callers identify a cell only by its position.
        return null;
    }

    public int getTypeId(int position) {
        // Reads the key "type" plus the position, e.g. "type2" for position 2, giving 0 when
        // nothing is saved.
        int typeId = SharePrefs.get(context, "type"+position, 0);
        return typeId;
    }

    public String getTypeName(int position) {
        // Positions outside 0 to 5 keep this default label.
        String typeName = "全部";

        switch (position) {
            case 0:
                typeName = "表情";
                break;
            case 1:
                typeName = "照片";
                break;
            case 2:
                typeName = "相机";
                break;
            case 3:
                typeName = "礼物";
                break;
            case 4:
                typeName = "即将到来";
                break;
            case 5:
                typeName = "桑拿";
                break;
        }
        return typeName;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh holder is built on every call but is replaced when a recycled view supplies its
        // own through getTag.
        NavHolder holder = new NavHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_nav_grid_item, null);
            holder.mImage = (ImageView) convertView.findViewById(R.id.gift_image);
            // Size is applied only at inflation, so recycled cells keep it; a width of 60 gives a
            // 60 by 57 image.
            holder.mImage.getLayoutParams().width = imageWidth;
            holder.mImage.getLayoutParams().height = imageWidth - 3;


            holder.typeName = (TextView) convertView.findViewById(R.id.type_name);
            convertView.setTag(holder);
        } else {
            holder = (NavHolder) convertView.getTag();

        }

        // Sets the background resource rather than the image content; a position outside 0 to 5
        // would leave a recycled cell with its previous icon and label.
        switch (position){
            case 0:
                holder.mImage.setBackgroundResource(R.drawable.x_chat_nav_face);
                holder.typeName.setText("表情");
                break;
            case 1:
                holder.mImage.setBackgroundResource(R.drawable.x_chat_nav_photo);
                holder.typeName.setText("照片");
                break;
            case 2:
                holder.mImage.setBackgroundResource(R.drawable.x_chat_nav_camera);
                holder.typeName.setText("相机");
                break;
            case 3:
                holder.mImage.setBackgroundResource(R.drawable.x_chat_nav_local);
                holder.typeName.setText("地图");
                break;
            case 4:
                holder.mImage.setBackgroundResource(R.drawable.x_chat_nav_gift);
                holder.typeName.setText("礼物");
                break;
            case 5:
                holder.mImage.setBackgroundResource(R.drawable.chat_more_come);
                holder.typeName.setText("即将到来");
                break;
        }

        return convertView;
    }

    /**
     * Caches the two child lookups so recycled cells skip findViewById.
     */
    public class NavHolder {
        ImageView mImage;
        TextView typeName;
    }
}
