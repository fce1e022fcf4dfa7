/*
 * Fetches the shop types, zones and ad entries for a zone from the Shop/GetShopTypeList service
 * and keeps them for later reads. A caller either sets parameters with setParams and calls request
 * with a Handler, or calls AsyetTypeList, which clears earlier results first and hands the
 * response to FriListFetch. Both routes end in parse, which fills the instance lists and the ad
 * bean, rebuilds the static ShopGroup lists, and saves the raw type array and the zone names and
 * codes to shared preferences. The lists are not cleared by parse, so repeated parses append
 * unless clearn runs first.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopADBean;
import waco.citylife.android.bean.ShopADListBean;
import waco.citylife.android.bean.ShopGroup;
import waco.citylife.android.bean.ShopTypeBean;
import waco.citylife.android.bean.ShopTypeListBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.util.SharePrefs;

public class GetShopTypeListFetchs extends BaseFetch{
	
	/**
	 * Shop types in server order; getShopTypeList reads this to build its reordered subset.
	 */
	List<ShopTypeBean> mShopTypeList = new ArrayList<ShopTypeBean>();
	List<ShopTypeListBean>mZoneList=new ArrayList<ShopTypeListBean>();
	List<ShopTypeBean>mChildList=new ArrayList<ShopTypeBean>();
	List<ShopADListBean>maddList=new ArrayList<ShopADListBean>();	
	ShopADBean shopad=new ShopADBean();
	/**
	 * Replaces any earlier parameters, so only ZoneID is sent by the next request.
	 */
	public void setParams( int zoneid){
		mParam.clear();
		mParam.put("ZoneID", String.valueOf(zoneid));
	}
	/**
	 * Same as the one-argument form but also sends the device ID; a null DeviceID is sent as the
	 * text "null".
	 */
	public void setParams( int zoneid,String DeviceID){
		mParam.clear();
		mParam.put("ZoneID", String.valueOf(zoneid));
		mParam.put("DeviceID", String.valueOf(DeviceID));
	}
	@Override
	protected void parse(JSONObject object) throws Exception {
		JSONArray array = object.getJSONArray("ShopTypeList");
		// The top-level ad fields are read before the type loop, so a response missing any of them
		// throws before any type is stored.
		shopad.Icon=object.getInt("Icon");
		shopad.IconUrl=object.getString("IconUrl");
		shopad.ADUrl=object.getString("ADUrl");
		shopad.Time=object.getInt("Time");		
		int count = array.length();
		for ( int i = 0 ; i < count ; i++ ) {
			JSONObject temp = array.getJSONObject(i);
			ShopTypeBean bean = ShopTypeBean.initDataFromJSONObject(temp);
			mShopTypeList.add(bean);
		}
		// The raw type array text is cached in preferences, independent of the parsed beans.
		SharePrefs.set(SystemConst.appContext, "key_shop_type_list", array.toString());
		JSONArray zoneArray = object.getJSONArray("ZoneList");
		int zoneCount = zoneArray.length();
		// ShopGroup lists are replaced with fresh ones on every parse, so they reflect only the
		// latest response, unlike the instance lists.
		ShopGroup.groupcode=new LinkedList<Integer>();
		ShopGroup.groupName=new LinkedList<String>();
		// Index 0 of each ShopGroup list is a catch-all entry with code 0, placed before any
		// server entries.
		ShopGroup.groupcode.add(0,0);
		ShopGroup.groupName.add(0,"全部商圈");
		
		StringBuffer zoneNameBf = new StringBuffer();
		StringBuffer zoneCodeBf = new StringBuffer();
		ShopGroup.zonecode=new LinkedList<Integer>();
		ShopGroup.zoneName=new LinkedList<String>();
		ShopGroup.zonecode.add(0,0);
		ShopGroup.zoneName.add(0,"全部商区");
		for( int i = 0 ; i < zoneCount ; i++ ){
			JSONObject temp = zoneArray.getJSONObject(i);
			ShopTypeListBean bean = new ShopTypeListBean();
			JSONArray childlist=temp.getJSONArray("ChildList");
			
			if(childlist!=null){
				for(int j=0;j<childlist.length();j++){
					JSONObject temp2=childlist.getJSONObject(j);
					ShopTypeBean childbean=new ShopTypeBean();
					childbean.TypeCode=temp2.getInt("CodeID");
					childbean.TypeName=temp2.getString("CodeName");
					bean.ChildList.add(j, childbean);
					mChildList.add(j, childbean);
					// Every child of every zone is appended to the group lists after the catch-all
					// entry, in response order.
					ShopGroup.groupName.add(childbean.TypeName);
					ShopGroup.groupcode.add(childbean.TypeCode);	
				}
			}else{
				bean.ChildList=null;
			}
			bean.TypeCode = temp.getInt("CodeID");
			bean.TypeName = temp.getString("CodeName");
			mZoneList.add(bean);
			
			// Zones with that fixed name, or whose code equals the current zone ID, are kept in
			// mZoneList but left out of the ShopGroup zone lists and the saved strings.
			if(!bean.TypeName.equals("市辖区")&&bean.TypeCode!=SystemConst.CURRENT_ZONE_ID){
				ShopGroup.zoneName.add(bean.TypeName);
				ShopGroup.zonecode.add(bean.TypeCode);
			
				zoneNameBf.append(bean.TypeName);
				// Each name and code is followed by 'A', so codes 12 and 15 are saved as "12A15A"
				// with a trailing separator.
				zoneNameBf.append('A');
				
				zoneCodeBf.append(bean.TypeCode);
				zoneCodeBf.append('A');
				
			}
		}

		SharePrefs.set(SystemConst.appContext, "key_zone_name", zoneNameBf.toString());
		SharePrefs.set(SystemConst.appContext, "key_zone_code", zoneCodeBf.toString());
		
		
		JSONArray AddArray = object.getJSONArray("AddList");
		int AddCount = AddArray.length();
		for( int i = 0 ; i < AddCount ; i++ ){
			JSONObject temp = AddArray.getJSONObject(i);
			ShopADListBean bean=new ShopADListBean();
			 bean.ADUrl = temp.getString("ADUrl");
			 bean.Icon = temp.getInt("Icon");
			 bean.IconUrl= temp.getString("IconUrl");
			 bean.sortid= temp.getInt("sortid");
			 bean.title= temp.getString("title");
			 maddList.add(bean);		
		}		
	}
	
	/**
	 * Sends mParam, serialized by getParams into the ReqMsg query value; the default callback
	 * parses and reports to the given handler.
	 */
	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("Shop").appendRegion("GetShopTypeList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	
	/**
	 * Clears all earlier results, then sends the current zone ID from SystemConst rather than
	 * anything set by setParams.
	 */
	public void AsyetTypeList(String DeviceID){
		clearn();
		NewNetFetcher fetcher = new NewNetFetcher();
		FetcherParams params = new FetcherParams(new UrlParse("http://service.example/API/").appendRegion("Shop").appendRegion("GetShopTypeList"));
		params.put("ZoneID", String.valueOf(SystemConst.CURRENT_ZONE_ID));
		params.put("DeviceID", String.valueOf(DeviceID));
		FriListFetch handle = new FriListFetch();
		fetcher.requestSync(params.toString(), handle);
		
	}
	
	/**
	 * Parses only when the response Code is 0; JSON and parse errors are printed and dropped, and
	 * transport errors are ignored.
	 */
	private class FriListFetch implements NewNetFetcher.INetFetcher{
		
		@Override
		public void sendSuccessMessage(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				int errCode = jsonObject.getInt("Code");
				if ( errCode == 0 ) {
					try {
						
						parse(jsonObject);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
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
	 * Builds a new list of at most five types. For 1 to 5 types all are copied, and for 4 or 5
	 * positions 2 and 3 are swapped. For 8 or more it takes items 0, 1, 2, 5 and 7, then swaps,
	 * giving [t0, t1, t5, t2, t7]. For 0, 6 or 7 types it returns an empty list.
	 */
	public List<ShopTypeBean> getShopTypeList(){
		List<ShopTypeBean> shoptypeList = new ArrayList<ShopTypeBean>();
		int count = mShopTypeList.size();
		if ( count > 0 && count <= 5 ) {
			shoptypeList.addAll(mShopTypeList);
			if ( count >= 4 ) {
				resortShopTypeList(shoptypeList);
			}
		}
		if ( count >= 8 ) {
			for ( int i = 0 ; i < count ; i++ ) {
				ShopTypeBean mBean = mShopTypeList.get(i);
				if ( i < 3 ) {
					shoptypeList.add(i, mBean);
				}
				if ( i == 5 || i == 7 ) {
					shoptypeList.add(mBean);
				}
			}
			resortShopTypeList(shoptypeList);
		} else {
			return shoptypeList;
		}
		return shoptypeList;
	}
	
	/**
	 * Swaps the entries at positions 2 and 3; the list must hold at least four entries.
	 */
	private void resortShopTypeList ( List<ShopTypeBean> shoptypeList ){
		ShopTypeBean mBean = shoptypeList.get(2);
		ShopTypeBean mBean3 = shoptypeList.get(3);
		shoptypeList.set(2, mBean3);
		shoptypeList.set(3, mBean);
	}
	public List<ShopTypeBean> getChildList(){
		return mChildList;
	}
	public List<ShopTypeListBean>getZoneList(){
		return mZoneList;
	}
	public List<ShopADListBean>getAdList(){
		return maddList;
	}
	public ShopADBean getAD(){
		return shopad;
	}
	
	/**
	 * Empties the four lists and replaces the ad bean, so callers holding the old bean keep its
	 * values.
	 */
	public void clearn(){
		mShopTypeList.clear();
		mZoneList.clear();
		mChildList.clear();
		maddList.clear();
		shopad=new ShopADBean();		
	}
}
