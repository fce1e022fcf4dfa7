/*
 * Loads one page of the users who liked a dynamic. `setParams` stores the dynamic id and paging
 * values, `request` sends `User/GetLoverListForDynamic`, and `parse` turns the reply into a
 * `GetLoveListFromDynamicBean` that is read through `get`.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.bean.GetLoveListFromDynamicBean;
import waco.citylife.android.net.NetFetcherImp;

public class GetLoveListFromDynamicFetch extends BaseFetch {

    /**
     * Each value is sent as a decimal string; for example, `PageSize` 20 and `PageIndex` 1 become
     * "20" and "1".
     */
    public void setParams(long DynamicID, int PageSize, int PageIndex) {

        mParam.clear();

        mParam.put("DynamicID", String.valueOf(DynamicID));
        mParam.put("PageSize", String.valueOf(PageSize));
        mParam.put("PageIndex", String.valueOf(PageIndex));

    }

    GetLoveListFromDynamicBean mbean;

    @Override
    protected void parse(JSONObject object) throws Exception {

        mbean = new GetLoveListFromDynamicBean();

        // The whole reply object is turned back into text for the bean's parser. The result
        // replaces `mbean` on every parse.
        mbean = GetLoveListFromDynamicBean.get(object.toString());

    }

    @Override
    public void request(Handler handle) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.service.example/API/");
        parse.appendRegion("User").appendRegion(
                "GetLoverListForDynamic");
        parse.putValue("ReqMsg", getParams(mParam) + "");
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }

    /**
     * Null until a reply has been parsed.
     */
    public GetLoveListFromDynamicBean get() {
        return mbean;
    }
}
