/*
 * Asks for the like list of one picture through `NewBaseFetch`. `setParams` adds `PicID` and
 * `setUrlParse` adds the `User/GetLikePicList` path. `parse` and the error-code hook are empty.
 */
package waco.citylife.android.fetch;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

public class GetLikePicListFetch extends NewBaseFetch {

	public void setParams(int PicID) {
		// The map is not cleared, so keys from earlier calls stay.
		mParam.put("PicID", PicID + "");
	}
	@Override
	protected void setUrlParse(UrlParse urlParse) {
		urlParse.appendRegion("User").appendRegion("GetLikePicList");
	}
	@Override
	protected void parse(JSONObject object) throws Exception {

	}

	@Override
	protected void solveErrorWithErorCode(int code) {

	}
}
