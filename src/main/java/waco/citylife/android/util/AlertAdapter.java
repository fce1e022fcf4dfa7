/*
 * Builds the rows of a list dialog: an optional title row, then the given button strings, then
 * optional exit and cancel rows. Each row's type is kept in an int array parallel to the strings.
 * getView reads that type to choose the title layout or the plain text layout. It reuses a
 * recycled view only when its holder records the same type. A title, when present, is always at
 * position 0 and cannot be clicked.
 */
package waco.citylife.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.mm.sdk.platformtools.Util;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;

class AlertAdapter extends BaseAdapter {
    private List<String> items;
    /**
     * Parallel to items and sized to the button strings plus 3, so a title, an exit and a cancel
     * row all fit; slots never set stay 0, which is TYPE_BUTTON.
     */
    private int[] types;
    private Context context;
    private boolean isTitle = false;

    static class ViewHolder {
        TextView text;
        int type;
    }

    public static final int TYPE_BUTTON = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_EXIT = 2;
    public static final int TYPE_CANCEL = 3;

    public AlertAdapter(Context context, String title, String[] strings, String exit, String cancel) {
        if (strings != null && strings.length != 0)
            items = Util.stringsToList(strings);
        else
            items = new ArrayList<String>();

        // Example: two strings with a title, exit and cancel give a length of 5, with the title at
        // 0, buttons at 1 and 2, exit at 3 and cancel at 4.
        types = new int[items.size() + 3];
        this.context = context;

        if (title != null && !title.equals("")) {
            types[0] = TYPE_TITLE;
            isTitle = true;
            items.add(0, title);
        }

        if (exit != null && !exit.equals("")) {
            // items.size() is the index the new row will take, because any title was already
            // inserted at the front.
            types[items.size()] = TYPE_EXIT;
            items.add(exit);
        }

        if (cancel != null && !cancel.equals("")) {
            types[items.size()] = TYPE_CANCEL;
            items.add(cancel);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(position == 0 && isTitle) && super.isEnabled(position);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        String item = (String) getItem(i);
        int type = types[i];

        ViewHolder holder;
        // Title rows and other rows use different layouts, so a recycled view holding the other
        // type is inflated afresh rather than reused.
        if (convertView == null || ((ViewHolder)convertView.getTag()).type != type) {
            holder = new ViewHolder();
            if (type == TYPE_TITLE) {
                convertView = View.inflate(context, R.layout.mmalert_dialog_title, null);
            }else{
                convertView = View.inflate(context, R.layout.dialog_text, null);
            }
            holder.text = (TextView) convertView.findViewById(R.id.my_dialog_text);
            holder.type = type;
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.text.setText(item);
        
        return convertView;
    }
}
