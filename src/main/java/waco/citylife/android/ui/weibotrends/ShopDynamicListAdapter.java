/*
 * Binds each dynamic bean to a list row that shows the nickname, review and like counts, time, sex
 * icon, emoji-parsed message, avatar and the first picture's thumbnail. Rows with Action 1 come
 * from Sina Weibo: they show a source label and hide the like button. Other rows get a like button
 * that, for a logged-in user, sends the opposite of the current LikeStatus; on success it flips
 * the status and count locally and refreshes. setImageFetcher must run before rows bind, because
 * setViewContent loads images through mImageFetcher. Loading data is left to doRequest, which
 * callers override.
 */
package waco.citylife.android.ui.weibotrends;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetLoveDynamicForID;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.TimeUtil;

/*
 *  商家动态列表适配器
 */
public class ShopDynamicListAdapter extends BaseListViewAdapter<ShopDynamicHolder, UserDynamicBean> {
	int spacing = 0;
	int diswidth = 1;
	int unitDip2Pix = 0;
	int itemwidth = 2;//用来计算动态的图片尺寸;
    /**
     * Status sent by the last like request: 1 to like, 0 to unlike.
     */
    int likesflag = 0;//喜欢此条动态的标识
    private GetLoveDynamicForID likefetch = new GetLoveDynamicForID();//喜欢与不喜欢的接口请求类
    LayoutInflater myInflater;

	public ShopDynamicListAdapter(Context ctx) {
		super(ctx);
		mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin);
		myInflater = LayoutInflater.from(ctx);
		unitDip2Pix = context.getResources().getDimensionPixelSize(R.dimen.detail_image_unit_spacing);
		// Display width comes from preferences with 1 as the fallback. With 1, integer division
		// gives spacing 0 and itemwidth 0, so thumbnails get only the unit-spacing part of their
		// size.
		diswidth = SharePrefs.get(context, "key_display_width", 1);
		spacing = diswidth / 49;
		// Splits the width into six columns with seven gaps. For example, diswidth 1080 gives
		// spacing 1080/49 = 22 and itemwidth (1080 - 154) / 6 = 154.
		itemwidth = (diswidth - spacing * 7) / 6;
	}
	private FragmentManager mFragmentManager;
	@Override
	public void setImageFetcher(FragmentManager fragmentManager) {
		// mImageThumbSize was set in the constructor from image_detail_pager_margin, so the
		// fetcher decodes to that size; the cache is registered with the given fragment manager.
		cacheParams = new ImageCache.ImageCacheParams(context, "thumbs");
		mImageFetcher = new ImageFetcher(context, mImageThumbSize);
		mFragmentManager = fragmentManager;
		mImageFetcher.addImageCache(fragmentManager, cacheParams);
	}

	public void setRequestStatus(int stat){
		changeFooter(mFootView, stat);		
	}

	@Override
	protected void setViewContent(ShopDynamicHolder holder, UserDynamicBean bean, final int position) {		
		holder.name.setText(bean.Nickname);
		holder.head.setTag(bean.IconPicUrl);
		holder.commentsCounts.setText(String.valueOf(bean.ReviewNUm));
		holder.likeNum.setText(String.valueOf(bean.LoverNum));
		//更新 喜欢的标识图标
        if(bean.LikeStatus == 1){
        	// Both states are set explicitly, since a reused row would otherwise keep the
        	// selection of the item it showed before.
        	holder.likeU.setSelected(true);
        }else{
        	holder.likeU.setSelected(false);
        }
        
		//来源是新浪微博
		if(bean.Action == 1) {
			holder.likeU.setVisibility(View.GONE);
			// Weibo rows format SinaCreateTime. The other branch unboxes CreateDate, so non-Weibo
			// beans need a non-null CreateDate.
			holder.time.setText(TimeUtil.getWeiboTimeFormStrOnlyHours(bean.SinaCreateTime));
			holder.from.setVisibility(View.VISIBLE);
			holder.from.setText("来自:新浪微博");
		}else {
			holder.time.setText(TimeUtil.getTimeStrSimple(bean.CreateDate.longValue()));
			holder.from.setVisibility(View.GONE);
			holder.likeU.setVisibility(View.VISIBLE);
			// A new listener is set on each bind, so the captured position matches the item this
			// row now shows. Users who are not logged in go to LoginActivity instead.
			holder.likeU.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserSessionManager.isLogin()) {
						likedynamic(position);
					}else {
		            context.startActivity(new Intent(context, LoginActivity.class));
					}
				}
			});
		}
		
		if (bean.Sex == 1) {
			holder.sex.setImageResource(R.drawable.bg_male_s);
		}else {
			holder.sex.setImageResource(R.drawable.bg_famale_s);
		}
		if (bean.Msg != null && !bean.Msg.equals("")) {
			holder.msg.setVisibility(View.VISIBLE);
			holder.msg.setText(ParseMsgUtil.MsgConvetToHtml(bean.Msg, context));

		}else {
			holder.msg.setVisibility(View.GONE);
		}
		if(bean.IconPicUrl != null ){
			mImageFetcher.loadImage(bean.IconPicUrl, holder.head,7);
		}else {
			holder.head.setImageResource(R.drawable.head_launcher_little);
		}
		
		if (bean.PicList != null && !bean.PicList.isEmpty()) {
			// Only the first picture is shown, as a square of itemwidth + 10 * unitDip2Pix. A
			// picture without SmallPicUrl hides the image, as an empty or null list does.
			PicBean  picBean = bean.PicList.get(0);
			if (!TextUtils.isEmpty(picBean.SmallPicUrl)) {

				holder.image.setVisibility(View.VISIBLE);
				mImageFetcher.loadImage(picBean.SmallPicUrl, holder.image, 0);
				holder.image.getLayoutParams().height = itemwidth + unitDip2Pix * 10;
				holder.image.getLayoutParams().width = itemwidth + unitDip2Pix * 10;

			}
			else {
				holder.image.setVisibility(View.GONE);
			}			
		}else {
			holder.image.setVisibility(View.GONE);
		}

	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.shop_dynamic_item, null);
	}

	@Override
	protected ShopDynamicHolder initHolder(View v) {
		ShopDynamicHolder holder = new ShopDynamicHolder();

		holder.name = (TextView) v.findViewById(R.id.text_name);
		holder.msg = (TextView) v.findViewById(R.id.text_msg);
		holder.commentsCounts = (TextView) v.findViewById(R.id.pop_num);
		holder.time = (TextView) v.findViewById(R.id.shop_dynamic_time);
		holder.head = (ImageView) v.findViewById(R.id.pic);
		holder.image = (ImageView) v.findViewById(R.id.image1);
		holder.likeNum = (TextView) v.findViewById(R.id.like_num);
		holder.from = (TextView) v.findViewById(R.id.from_tv);
		holder.sex = (ImageView) v.findViewById(R.id.user_sex);
		holder.likeU = (RelativeLayout) v.findViewById(R.id.like_you_ly);
		return holder;
	}

	@Override
	protected void doRequest() {
		// 子类实现

	}

	public void clear() {
		mBeanList.clear();
	}

	public List<UserDynamicBean> getBeanList() {
		return mBeanList;
	}

	public void cleanAndRefresh() {
		// The list is emptied before request(), so data that arrives afterwards fills a fresh list
		// instead of following the old items.
		clear();
		this.request();
		this.notifyDataSetChanged();
	}


    private void likedynamic(final int position) {

    		// The bean is captured now, so the reply updates this same bean even if positions
    		// shift. Example: LikeStatus 1 and LoverNum 5 send flag 0, and on success leave
    		// LikeStatus 0 and LoverNum 4.
    		final UserDynamicBean bean = mBeanList.get(position);
    		

    		if(mBeanList.get(position).LikeStatus == 1){
    			likesflag = 0;
    		}else{
    			likesflag = 1;
    		}
    		likefetch.setParams(likesflag,String.valueOf(bean.ID));
    		likefetch.request(new Handler(){
    			@Override
    			public void handleMessage(Message msg) {
    				if(msg.what == 0){
    					if(bean.LikeStatus == 1){
    						bean.LikeStatus = 0;
    						// When unliking, the count is kept at 0 or above.
    						if(bean.LoverNum > 0)bean.LoverNum--;
    						else bean.LoverNum = 0;
    					}else{
    						bean.LikeStatus = 1;
    						bean.LoverNum++;
    					}
    					
    					notifyDataSetChanged();
    				}else{
    					// On failure the bean is left unchanged and the service's error text is
    					// shown.
    					Toast.makeText(context, likefetch.getErrorDes()+"，请重试。",Toast.LENGTH_SHORT).show();
    				}
    			}
    		});


	}

}
