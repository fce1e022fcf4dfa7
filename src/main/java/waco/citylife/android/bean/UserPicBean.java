/*
 * Album picture built from JSON, filling both its own fields and the ones inherited from PicBean.
 */
package waco.citylife.android.bean;

import org.json.JSONObject;

/**
 * 用户相册图片
 * */
public class UserPicBean extends PicBean {
	public int ID;
	public int UID;
	public int LikeStatus;// 1已喜欢

	public static UserPicBean get_2(JSONObject json) {
		UserPicBean bean = new UserPicBean();
		bean.ID = json.optInt("ID");
		// PicID, SmallPicID, BigPicID and the URLs are inherited fields; UID is not set here and
		// stays 0.
		bean.PicID = json.optInt("PicID");
		bean.SmallPicID = json.optInt("SmallPicID");
		bean.BigPicID = json.optInt("BigPicID");
		bean.SmallPicUrl = json.optString("SmallPicUrl");
		bean.BigPicUrl = json.optString("BigPicUrl");
		bean.LikeStatus = json.optInt("LikeStatus");
		return bean;
	}
}
