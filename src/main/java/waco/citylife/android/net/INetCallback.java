/*
 * Fixes ICallback's payload to String so network callbacks receive the raw response body.
 */
package waco.citylife.android.net;

import waco.citylife.android.fetch.ICallback;

public interface INetCallback extends ICallback<String>{
	
}
