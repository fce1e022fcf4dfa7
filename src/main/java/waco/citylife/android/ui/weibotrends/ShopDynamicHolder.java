/*
 * Holds the views of one shop dynamic list row, so a recycled row can be filled without finding
 * each view again.
 */
package waco.citylife.android.ui.weibotrends;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ShopDynamicHolder{
	ImageView head;//头像
	TextView likeNum;//赞的用户
	ImageView sex;//性别
	TextView name;//姓名
	TextView commentsCounts;//评论数
	TextView from;//发表于哪个店铺
	ImageView image;//图片
	TextView popNum;//赞的人数
	TextView time;//发布时间
	TextView msg;//发布信息
	RelativeLayout likeU;//赞的用户哪一行，隐藏或显示
}
