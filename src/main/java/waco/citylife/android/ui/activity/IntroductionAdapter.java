/*
 * Fills a list of shops, loaded once from the local intro table at construction, with each shop's
 * name, a scaled distance label, a type icon, a popularity count and up to four small pictures.
 * The base adapter drives the row cycle: createItem inflates a row, initHolder binds its views
 * into a ViewHolder, and setViewContent fills them for one ShopDynamicBean. That method resets the
 * four picture slots to a placeholder before HolderInitImage shows the slots the bean has pictures
 * for and starts loading them through mImageFetcher. The shown list is the same mBeanList that
 * clearn empties in place.
 */
package waco.citylife.android.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopDynamicBean;
import waco.citylife.android.bean.ShopType;
import waco.citylife.android.table.ShopIntroTempTable;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.shops.MySearchListener;
import waco.citylife.android.util.ShopUtil;

public class IntroductionAdapter extends BaseListViewAdapter<ViewHolder,ShopDynamicBean>
{

	public static final int STATUS_REQUEST_LOCATION = 4;
	int mStatus =-1;
	LayoutInflater myInflater;
	
	/**
	 * Sets the footer status before the list is read, then loads every stored intro record from
	 * ShopIntroTempTable with both filter arguments null.
	 */
	public IntroductionAdapter(Context ctx) 
	{
		super(ctx);
		
		setRequestStatus(1);
		myInflater = LayoutInflater.from(context);
		mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mBeanList = ShopIntroTempTable.SearchIntroMsg(ctx,null,null);
 	}

	@Override
	protected ViewHolder initHolder(View view) 
	{
		 ViewHolder holder = new ViewHolder();
         holder.shopName = (TextView) view.findViewById(R.id.shopName);
         holder.distance = (TextView) view.findViewById(R.id.distance);
         holder.humanCount = (TextView) view.findViewById(R.id.humanCount);
         holder.typeImage=(ImageView)view.findViewById(R.id.shop_type_image);
         holder.head1=(ImageView)view.findViewById(R.id.head1);
         holder.head2=(ImageView)view.findViewById(R.id.head2);
         holder.head3=(ImageView)view.findViewById(R.id.head3);
         holder.head4=(ImageView)view.findViewById(R.id.head4);
		return holder;
	}
	
	@Override
	protected View createItem() 
	{
		View view=View.inflate(context, R.layout.introduction_item, null);
		return view;
	}

	@Override
	protected void doRequest() {
			
	}

	/**
	 * Returns the live list, not a copy, so changes made by a caller show up in the adapter.
	 */
	protected List<ShopDynamicBean> getBeanList() 
	{
		return mBeanList;
	}
	
	public void clearn()
	{
		mBeanList.clear();
	}
	

	/**
	 * Keeps the status and passes it to the base class's changeFooter, which is given the footer
	 * view held by the base adapter.
	 */
	public void setRequestStatus(int status) 
	{
		mStatus = status;
		changeFooter(mFootView, status);
		
	}
	
	/**
	 * A click on the row or footer this listener is attached to calls doRequest, so what a click
	 * does follows whatever doRequest does.
	 */
	@Override
	protected View.OnClickListener getOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				doRequest();
			}
		};
	}

	/**
	 * Worked examples: 80 gives "<100m"; 356.7 gives 35 tens, so "350m"; 2345 gives 2.345 and
	 * DecimalFormat "0.0" gives "2.3km"; exactly 10000 is caught by the third branch as "10.0km";
	 * 25600 gives integer division 25600/1000, so "25km". Negative input falls in the first
	 * branch.
	 */
	protected String DistanceFormat(float distance)
	{
		int tDistance;
		float mDistance;
		DecimalFormat df = new DecimalFormat("0.0");
		String s;
		if(distance <=100)
		{
			s="<100m";
		}
		else
		{
			if(distance>100&&distance<=1000)
			{
				s=String.valueOf(((int) (distance / 10)) * 10)+"m";
			}
			else 
			{
				if(distance>1000&&distance <=10000)
				{
					mDistance = (float) (distance   / 1000);
					s = String.valueOf(df.format(mDistance))+"km";
				}
				else
				{
					// Both this branch and the final else drop the fraction. The split only
					// changes how the value is cast for distances of ten million or more.
					if(distance>=10000&&distance<10000*1000)
					{
						tDistance=(int)(distance);
						s = String.valueOf(tDistance / 1000)+"km";
					}
					else
					{
						s =  String.valueOf(((int)(distance / 1000))+"km");
					}
				}
				
			}
		}
		return s;
	}
	
	@Override
	protected void setViewContent(final ViewHolder holder,ShopDynamicBean bean, int position) 
	{
		ShopUtil.setGiftText(holder.shopName,bean.ShopName,bean.HasGift);//有数字礼物的店铺名加gift
		String distance=DistanceFormat(bean.Distance);
		// While the static city name is still null the row shows a fixed unknown-distance text,
		// even if the bean carries a distance.
		if(MySearchListener.cityName==null){
			holder.distance.setText("未知距离");
		}else{
			holder.distance.setText(distance);
		}
		setShopTypeImage(holder.typeImage,bean.ShopType);
		holder.humanCount.setText(String.valueOf(bean.PopularityNum));
		// Every slot gets the placeholder first, so a recycled row never keeps a picture from the
		// shop it showed before, while the fetcher loads the new ones.
		holder.head1.setImageResource(R.drawable.head_launcher_little);
		holder.head2.setImageResource(R.drawable.head_launcher_little);
		holder.head3.setImageResource(R.drawable.head_launcher_little);
		holder.head4.setImageResource(R.drawable.head_launcher_little);
		HolderInitImage(holder, bean);
	}
	
	
	/**
	 * Only five shop types have icons. Any other value leaves the image the recycled view already
	 * had.
	 */
	private void setShopTypeImage(ImageView typeImage, int shopType) 
	{	
		if(shopType==ShopType.TYPE_BAR)
			typeImage.setImageResource(R.drawable.cateicon_bar);
		if(shopType==ShopType.TYPE_KTV)
			typeImage.setImageResource(R.drawable.cateicon_ktv);
		if(shopType==ShopType.TYPE_SAUNA)
			typeImage.setImageResource(R.drawable.cateicon_suna);
		if(shopType==ShopType.TYPE_MUSIC)
			typeImage.setImageResource(R.drawable.cateicon_movie);
		if(shopType==ShopType.TYPE_EAT)
			typeImage.setImageResource(R.drawable.cateicon_food);
	}

	/**
	 * Positions 0 to 2 show their own ranked drawable and make the view visible. Every other
	 * position hides the view with GONE, so it takes no space.
	 */
	private void setHotFlag(ImageView mImage,int Position)
	{
		switch (Position) {
		case 0:
			mImage.setVisibility(View.VISIBLE);
			mImage.setImageDrawable(context.getResources().getDrawable(R.drawable.intro_hot1));
			break;
		case 1:
			mImage.setVisibility(View.VISIBLE);
			mImage.setImageDrawable(context.getResources().getDrawable(R.drawable.intro_hot2));
			break;
		case 2:
			mImage.setImageDrawable(context.getResources().getDrawable(R.drawable.intro_hot3));
			mImage.setVisibility(View.VISIBLE);
			break;

		default:
			mImage.setVisibility(View.GONE);
			break;
		}
	}
	
/**
 * Count 0 hides all four slots. With 1 to 3 pictures, the first slots are shown and the rest are
 * made INVISIBLE, which keeps the row layout steady. With 4 or more, only the first four pictures
 * are used. For example, 6 pictures fill head1 to head4 with items 0 to 3.
 */
public void HolderInitImage(final ViewHolder holder,final ShopDynamicBean bean)
{
	
	int count=bean.PicList.size();
	if (count==0) {
		holder.head1.setVisibility(View.INVISIBLE);
		holder.head2.setVisibility(View.INVISIBLE);
		holder.head3.setVisibility(View.INVISIBLE);
		holder.head4.setVisibility(View.INVISIBLE);
		 
	}
	if (count==1) {
		// Each slot is tagged with the URL it is about to load before loadImage is called for it.
		holder.head1.setTag(bean.PicList.get(0).SmallPicUrl);
		holder.head1.setVisibility(View.VISIBLE);
		holder.head2.setVisibility(View.INVISIBLE);
		holder.head3.setVisibility(View.INVISIBLE);
		holder.head4.setVisibility(View.INVISIBLE);
		mImageFetcher.loadImage(bean.PicList.get(0).SmallPicUrl, holder.head1,7);
	}
	if (count==2) {
		holder.head1.setTag(bean.PicList.get(0).SmallPicUrl);
		holder.head2.setTag(bean.PicList.get(1).SmallPicUrl);
		holder.head1.setVisibility(View.VISIBLE);
		holder.head2.setVisibility(View.VISIBLE);
		holder.head3.setVisibility(View.INVISIBLE);
		holder.head4.setVisibility(View.INVISIBLE);
		 mImageFetcher.loadImage(bean.PicList.get(0).SmallPicUrl, holder.head1,7);
		 mImageFetcher.loadImage(bean.PicList.get(1).SmallPicUrl, holder.head2,7); 
	}
	if (count==3) {
		holder.head1.setTag(bean.PicList.get(0).SmallPicUrl);
		holder.head2.setTag(bean.PicList.get(1).SmallPicUrl);
		holder.head3.setTag(bean.PicList.get(2).SmallPicUrl);
		holder.head1.setVisibility(View.VISIBLE);
		holder.head2.setVisibility(View.VISIBLE);
		holder.head3.setVisibility(View.VISIBLE);
		holder.head4.setVisibility(View.INVISIBLE);
		 mImageFetcher.loadImage(bean.PicList.get(0).SmallPicUrl, holder.head1,7);
	     mImageFetcher.loadImage(bean.PicList.get(1).SmallPicUrl, holder.head2,7);
	     mImageFetcher.loadImage(bean.PicList.get(2).SmallPicUrl, holder.head3,7); 
	 }
	if (count>=4) {
		holder.head1.setTag(bean.PicList.get(0).SmallPicUrl);
		holder.head2.setTag(bean.PicList.get(1).SmallPicUrl);
		holder.head3.setTag(bean.PicList.get(2).SmallPicUrl);
		holder.head4.setTag(bean.PicList.get(3).SmallPicUrl);
		holder.head1.setVisibility(View.VISIBLE);
		holder.head2.setVisibility(View.VISIBLE);
		holder.head3.setVisibility(View.VISIBLE);
		holder.head4.setVisibility(View.VISIBLE);
		mImageFetcher.loadImage(bean.PicList.get(0).SmallPicUrl, holder.head1,7);
        mImageFetcher.loadImage(bean.PicList.get(1).SmallPicUrl, holder.head2,7);
        mImageFetcher.loadImage(bean.PicList.get(2).SmallPicUrl, holder.head3,7); 
        mImageFetcher.loadImage(bean.PicList.get(3).SmallPicUrl, holder.head4,7); 
	}
	

	}
}
