/*
 * Listener for Weibo SDK requests. It turns a JSON array reply into WeiboDataBean entries, mapping
 * text to title and created_at to createdTime. Errors are only logged. Callers read the collected
 * beans with getBeanList after onComplete has run.
 */
package waco.citylife.android.fetch;

import com.brabetix.util.LogUtil;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.WeiboDataBean;

public class WeiboDataFetch implements RequestListener {

    /**
     * Beans from every onComplete call are added to this one list; nothing in this class clears
     * it.
     */
    List<WeiboDataBean> mList = new ArrayList<WeiboDataBean>();

    @Override
    public void onComplete(String response) {
        LogUtil.v("WeiboDataFetch", response.toString());
        try {
            // The reply must be a JSON array. If an element lacks text or created_at, parsing
            // stops there, and the beans already added stay in the list.
            JSONArray dataJsonArr = new JSONArray(response);
            for (int i = 0, len = dataJsonArr.length(); i < len; i++) {
                JSONObject dataObj = dataJsonArr.getJSONObject(i);
                WeiboDataBean bean = new WeiboDataBean();
                bean.title = dataObj.getString("text");
                bean.createdTime = dataObj.getString("created_at");
                mList.add(bean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(WeiboException e) {
        LogUtil.v("WeiboDataFetch: WeiboException", e.getMessage().toString());
    }

    @Override
    public void onIOException(IOException e) {
        LogUtil.v("WeiboDataFetch: IOException", e.getMessage().toString());
    }

    /**
     * Returns the list itself, not a copy, so later additions show up in what the caller holds.
     */
    public List<WeiboDataBean> getBeanList() {
        return mList;
    }

}
