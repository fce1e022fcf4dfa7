package waco.citylife.android.bean;

/**
 * 用户的一项兴趣
 */
public class UserDetailHobbyBean {
	public int UserInfoHobbyId;
	public String HobbyName;
}
