/*
 * Looks up an image's URL by its numeric ID. addParams sets the ID, and request sends it to
 * admin/GetFileUrlByRID with BaseFetch's default callback. parse stores the Url field, which
 * getPicUrl returns after the handler is notified.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.net.NetFetcherImp;

/**
 * 根据id获取图片地址
 * 
 */
public class GetPicByIdFetch extends BaseFetch {

    String mPicUrl = "";

    /**
     * 添加参数
     * 
     * @param picID
     *            图片ID
     */
    public void addParams(int picID) {
        mParam.clear();
        mParam.put("ID", String.valueOf(picID));
    }

    @Override
    protected void parse(JSONObject object) throws Exception {
        // optString yields an empty string when Url is absent, so mPicUrl stays non-null.
        mPicUrl = object.optString("Url");
    }

    @Override
    public void request(Handler handle) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.example/API/");
        parse.appendRegion("admin").appendRegion("GetFileUrlByRID");
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }

    public String getPicUrl() {
        return mPicUrl;
    }
}
