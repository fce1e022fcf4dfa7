// Stand-in for QQ SDK's IRequestListener: the answer to Tencent.requestAsync.
package com.tencent.tauth;

import org.json.JSONObject;

import java.io.IOException;

public interface IRequestListener {
	void onComplete(JSONObject response, Object state);

	void onIOException(IOException e, Object state);
}
