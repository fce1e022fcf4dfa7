/*
 * Fetches a page of user dynamic messages through NewNetFetcher.requestSync and parses them into
 * UserDynamicBean objects. The inner handler writes list, totalCount and str on this instance, and
 * the getters return those fields, so callers read results after getDynamicList has returned and
 * the handler has run. Each successful response replaces the previous page.
 */
package waco.citylife.android.fetch;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;

public class AsyncUserDynamicFetch {
	private class FriListFetch implements NewNetFetcher.INetFetcher {

		@Override
		public void sendSuccessMessage(String data) {
			try {
				JSONObject object = new JSONObject(data);
				int errCode = object.getInt("Code");
				if (errCode == 0) {
					list.clear();
					totalCount = object.getInt("TotalRecords");
					LogUtil.v("", "totalCount: " + totalCount);
					JSONArray array = object.getJSONArray("MsgList");
					JSONObject temp;
					int count = array.length();
					for (int i = 0; i < count; i++) {
						temp = array.getJSONObject(i);
						UserDynamicBean bean = new UserDynamicBean();
						bean.ID = temp.getInt("ID");
						bean.UID = temp.getInt("UID");
						// longID holds the same value as the int ID.
						bean.longID = bean.ID;
						bean.Nickname = temp.getString("Nickname");
						bean.IconPicUrl = temp.getString("IconPicUrl");
						bean.BigPicUrl = temp.getString("BigPicUrl");
						bean.Sex = temp.getInt("Sex");
						bean.LikeNum = temp.getInt("LikeNum");
						bean.Mood = temp.getInt("Mood");
						bean.PopularityNum = temp.getInt("PopularityNum");
						bean.WealthNum = temp.getInt("WealthNum");
						bean.PointsNum = temp.getInt("PointsNum");
						bean.ReviewNUm = temp.getInt("ReviewNUm");
						bean.Msg = temp.getString("Msg");
						JSONArray picArray = temp.getJSONArray("PicList");
						int pCount = picArray.length();
						JSONObject picobject;
						// Each PicList element becomes a PicBean, appended in server order to the
						// entry's own PicList.
						for (int j = 0; j < pCount; j++) {
							picobject = picArray.getJSONObject(j);
							PicBean mBean = new PicBean();
							mBean.PicID = picobject.getInt("ID");
							mBean.SmallPicUrl = picobject
									.getString("SmallPicUrl");
							mBean.BigPicUrl = picobject.getString("BigPicUrl");
							bean.PicList.add(mBean);
						}
						bean.ShopID = temp.getInt("ShopID");
						bean.ShopZoneID = temp.getInt("ShopZoneID");
						bean.ShopName = temp.getString("ShopName");
						bean.Address = temp.getString("Address");
						bean.CreateDate = temp.getLong("CreateDate");
						list.add(bean);
					}
					// comma-separated UIDs of all loaded entries
					StringBuffer buffer = new StringBuffer();
					int child = 0;
					UserDynamicBean dy;
					int fetcherListSize = list.size();
					for (int i = 0; i < fetcherListSize; i++) {
						dy = list.get(i);
						child = dy.UID;
						buffer.append(String.valueOf(child));

						// The separator goes only between entries: UIDs 5, 9, 5 give "5,9,5", and
						// duplicates are kept.
						if (i != (fetcherListSize - 1)) {

							buffer.append(",");
						}
					}
					str = buffer.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void sendErrorMessage(Throwable able) {

		}

	}

	/**
	 * These fields are filled by FriListFetch and read through the getters below.
	 */
	int totalCount = 0;
	List<UserDynamicBean> list = new ArrayList<UserDynamicBean>();
	String str = "";

	/**
	 * mAction picks which key carries mID: 1 sends ZoneID, 2 ShopID, 3 UID, and any other value
	 * sends no filter. DIDFlag works the same way: 0 sends maxOminDID as MaxID, 1 as MinID, and
	 * any other value sends neither.
	 */
	public void getDynamicList(int mID, int mAction, int PageIndex,
			int PageSize, int maxOminDID, int DIDFlag, int serverAction) {
		NewNetFetcher fatcher = new NewNetFetcher();
		UrlParse parse = new UrlParse("http://api.host.example/API/").appendRegion("User")
				.appendRegion("GetUserDynamicMsgList");
		FetcherParams params = new FetcherParams(parse);
		if (mAction == 1) {
			params.put("ZoneID", String.valueOf(mID));
		}
		if (mAction == 2) {
			params.put("ShopID", String.valueOf(mID));
		}
		if (mAction == 3) {
			params.put("UID", String.valueOf(mID));
		}

		// Paging relies on MaxID/MinID; the page index sent is fixed at 0.
		params.put("PageIndex", String.valueOf(0));
		params.put("PageSize", String.valueOf(PageSize));
		if (DIDFlag == 0) {
			params.put("MaxID", String.valueOf(maxOminDID));
		}
		if (DIDFlag == 1) {
			params.put("MinID", String.valueOf(maxOminDID));
		}
		params.put("Action", serverAction);
		FriListFetch handle = new FriListFetch();
		fatcher.requestSync(params.toString(), handle);
	}

	public int getTotalDynamicCount() {
		return totalCount;
	}

	public String getUID2String() {
		return str;
	}

	/**
	 * Returns the live list, which the next successful response clears and refills.
	 */
	public List<UserDynamicBean> getData() {
		return list;
	}
}
