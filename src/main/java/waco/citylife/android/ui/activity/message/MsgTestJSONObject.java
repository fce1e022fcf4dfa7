/*
 * Builds fixed JSON replies for message-list tests. Each static method returns an object with Code
 * 0, ErrorDesc "OK" and a MsgList array holding exactly one message with MsgType, FromUID, MsgID,
 * Msg and CreateDate. The methods differ only in those five values: type 1 entries carry plain
 * text, while types 4, 5 and 11 carry a Msg that is itself JSON encoded as a string. A
 * JSONException is only printed, and whatever has been built so far is returned.
 */
package waco.citylife.android.ui.activity.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgTestJSONObject {
	public static JSONObject getTestJSONObject(){
		JSONObject obj = new JSONObject();
		JSONArray ary = new JSONArray();
		JSONObject obj1 = new JSONObject();
		try {
			// Type 1 entries hold plain text in Msg.
			obj1.put("MsgType", 1);
			obj1.put("FromUID", 2522807);
			obj1.put("MsgID", 10628777);
			obj1.put("Msg", "测试文本消息");
			obj1.put("CreateDate", 1385150300);

			ary.put(obj1);
			obj.put("MsgList", ary);

			// Code 0 with ErrorDesc "OK" is the success shape shared by all six builders.
			obj.put("Code", 0);
			obj.put("ErrorDesc", "OK");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
	public static JSONObject getTestJSONObject1(){
		JSONObject obj = new JSONObject();
		JSONArray ary = new JSONArray();
		JSONObject obj1 = new JSONObject();
		try {
			obj1.put("MsgType", 4);
			obj1.put("FromUID", 0);
			obj1.put("MsgID", 10628839);
			// Msg here is a string, not a nested object, so a reader must parse it a second time
			// to get fields such as FriendID and Text.
			obj1.put("Msg", "{\"FriendID\":2578911,\"FriendIconUrl\":\"\",\"FriendNickName\":\"giftuser\",\"FriendSex\":1,\"Text\":\"送给你:海王星 ,人气+100 积分+0\",\"TextPS\":\"\"}");
			obj1.put("CreateDate", 1385150311);

			ary.put(obj1);
			obj.put("MsgList", ary);

			obj.put("Code", 0);
			obj.put("ErrorDesc", "OK");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
	public static JSONObject getTestJSONObject2(){
		JSONObject obj = new JSONObject();
		JSONArray ary = new JSONArray();
		JSONObject obj1 = new JSONObject();
		try {
			obj1.put("MsgType", 5);
			obj1.put("FromUID", 3);
			obj1.put("MsgID", 10628841);
			// Type 5 carries its own set of keys, such as DynamicID and ReviewID, inside the
			// encoded Msg.
			obj1.put("Msg", "{\"DynamicID\":586404,\"FriendID\":2522807,\"FriendIconUrl\":\"\",\"FriendNickName\":\"testuser\",\"FriendSex\":1,\"ReviewID\":336266,\"ReviewMsg\":\"Bucuo\",\"ToReviewID\":0,\"ToReviewMsg\":\"我在#示例浴室#\"}");
			obj1.put("CreateDate", 1385151300);

			ary.put(obj1);
			obj.put("MsgList", ary);

			obj.put("Code", 0);
			obj.put("ErrorDesc", "OK");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
	public static JSONObject getTestJSONObject3(){
		JSONObject obj = new JSONObject();
		JSONArray ary = new JSONArray();
		JSONObject obj1 = new JSONObject();
		try {
			obj1.put("MsgType", 11);
			obj1.put("FromUID", 4);
			obj1.put("MsgID", 10628852);
			// Unlike the others, this encoded Msg contains an explicit null for ObjectPicUrl.
			obj1.put("Msg", "{\"FriendID\":2522807,\"FriendIconUrl\":\"\",\"FriendNickName\":\"testuser\",\"FriendSex\":1,\"ObjectID\":586404,\"ObjectPicID\":0,\"ObjectPicUrl\":null,\"ObjectType\":\"Dynamic\",\"Text\":\"testuser喜欢了你的动态，人气+1\",\"TextPS\":\"我在#示例浴室#\"}");
			obj1.put("CreateDate", 1385152320);

			ary.put(obj1);
			obj.put("MsgList", ary);

			obj.put("Code", 0);
			obj.put("ErrorDesc", "OK");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
	public static JSONObject getTestJSONObject4(){
		JSONObject obj = new JSONObject();
		JSONArray ary = new JSONArray();
		JSONObject obj1 = new JSONObject();
		try {
			obj1.put("MsgType", 1);
			obj1.put("FromUID", 2525316);
			obj1.put("MsgID", 10628811);
			// Builders 4 and 5 repeat the type 1 shape with different senders, IDs and later
			// CreateDate values.
			obj1.put("Msg", "44444444");
			obj1.put("CreateDate", 1385153330);

			ary.put(obj1);
			obj.put("MsgList", ary);

			obj.put("Code", 0);
			obj.put("ErrorDesc", "OK");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
	public static JSONObject getTestJSONObject5(){
		JSONObject obj = new JSONObject();
		JSONArray ary = new JSONArray();
		JSONObject obj1 = new JSONObject();
		try {
			obj1.put("MsgType", 1);
			obj1.put("FromUID", 2574359);
			obj1.put("MsgID", 10628845);
			obj1.put("Msg", "5555555");
			obj1.put("CreateDate", 1385154400);

			ary.put(obj1);
			obj.put("MsgList", ary);

			obj.put("Code", 0);
			obj.put("ErrorDesc", "OK");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
}
