/*
 * Plain holder for paging numbers returned with a list.
 */
package waco.citylife.android.bean;

/**
 * 分页信息
 * */
public class PageBean {
	public int PageSize;
	public int CurrentPage;
	public int Total;
}
