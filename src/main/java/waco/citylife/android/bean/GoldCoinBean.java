/*
 * Plain holder for one coin package, with price and coin amount.
 */
package waco.citylife.android.bean;

/**
 * 金币套餐
 * */
public class GoldCoinBean {
	public int ID;
	public String PID;
	public String Pname;
	public String PicUrl;
	public int PicID;
	public int Price;// 价格(元)
	public int WealthNum;// 金币数
	public int CloseState;
	public int OrderIndex;
	public String CreateDate;
	public int EntityState;
	public String EntityKey;
	public String Remark;
}
