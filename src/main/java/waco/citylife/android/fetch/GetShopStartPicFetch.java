/*
 * Fetches the startup advertisement image for a zone and caches it. requestaync records the zone
 * and requested size, then sends them to User/GetStartPic through NewNetFetcher.requestSync with
 * an inner StartpicFetch as the listener. On success the listener fills the shared startbean,
 * starts the image download and saves the bean's text form in preferences. getbean returns that
 * same instance, so it shows data only after a successful response.
 */
package waco.citylife.android.fetch;

import android.content.Context;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopStartPicBean;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.util.BitmapLoadHelper;
import waco.citylife.android.util.SharePrefs;

public class GetShopStartPicFetch {
    /** 上下文 */
    public Context mContext;
    /** 开始广告页 */
    public ShopStartPicBean startbean = new ShopStartPicBean();
    /**图片宽*/
    public int PicWidth;
    /**图片高*/
    public int PicHeight;
    /**商圈id*/
    int mZoneID;
    /**图片宽*/
    int mPicWidth;
    /**图片高*/
    int mPicHeight;

    public GetShopStartPicFetch() {

    }

    public void requestaync(Context context, int zoneid, int picwidth, int picheight) {
        NewNetFetcher transfer = new NewNetFetcher();
        GetShopStartPicFetch.StartpicFetch fetcher = new GetShopStartPicFetch.StartpicFetch();
        // The fields are set before sending, so the callback sees this request's zone and size.
        mContext = context;
        mZoneID = zoneid;
        mPicWidth = picwidth;
        mPicHeight = picheight;
        UrlParse urlParse = new UrlParse("http://api.example/API/")
                .appendRegion("User").appendRegion("GetStartPic");
        // FetcherParams adds the three query values to the endpoint URL; its string form is what
        // gets sent.
        FetcherParams params = new FetcherParams(urlParse);
        params.put("ZoneID", String.valueOf(zoneid));
        params.put("PicWidth", String.valueOf(picwidth));
        params.put("PicHeight", String.valueOf(picheight));
        transfer.requestSync(params.toString(), fetcher);
    }

    /**
     * 加载队列返回数据
     * 
     */
    private class StartpicFetch implements NewNetFetcher.INetFetcher {
        private final static String TAG = "GetShopStartPicFetch";

        @Override
        public void sendErrorMessage(Throwable errText) {
            // nothing to do
        }

        @Override
        public void sendSuccessMessage(String data) {

            try {
                LogUtil.v("GetShopStartPicFetch开始执行", "" + data);
                // If starpic is missing, getJSONObject throws a JSONException, which the catch
                // below absorbs, and nothing is saved. On success the bean's toString form is
                // stored under ket_start_pic_info.
                JSONObject object = new JSONObject(data);
                JSONObject jsonObject = object.getJSONObject("starpic");
                if (jsonObject != null) {
                    startbean.imgurl = jsonObject.getString("imgurl");
                    startbean.sDate = jsonObject.getLong("sDate");
                    startbean.eDate = jsonObject.getLong("eDate");
                    startbean.ZoneID = mZoneID;
                    // 宽高对调保存
                    startbean.PicHeight = mPicWidth;
                    startbean.PicWidth = mPicHeight;
                    // The image download starts as soon as the new URL is known.
                    BitmapLoadHelper.downloadStartImage(startbean.imgurl);
                }
                //将本次加载到的存储下来
                SharePrefs.set(mContext, "ket_start_pic_info", startbean.toString());
                LogUtil.v(TAG, " 将数据保存在本地:" + startbean.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ShopStartPicBean getbean() {
        // The callback fills this same object, so callers see a previous result until a new
        // response succeeds.
        return startbean;
    }
}
