/*
 * Loads up to eight gifts a user received and lays them out as a two-column grid of square cells.
 * newinstance stores the uid. onCreate reads it and sets up an ImageFetcher with a "gifts" cache
 * and a stored display width, and onCreateView inflates the page, after which initview wires the
 * footer and calls initdata to issue the fetch. On a success message, CreateGiftTable rebuilds the
 * table from the list, pads the last row with an empty cell, and shows the footer only for a full
 * list of eight. Tapping a gift opens the sender's profile.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserGiftsBean;
import waco.citylife.android.fetch.GetUserGiftsFetch;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.TimeUtil;

public class PersonalGiftFragment extends Fragment{
    private Context mContext;
    private String TAG;
    View page;
    private int mUID=0;
    private GetUserGiftsFetch fetch=new GetUserGiftsFetch();
    protected ImageCache.ImageCacheParams cacheParams;
    public ImageFetcher mImageFetcher;
    protected int mImageThumbSize;
    /**
     * Layout size constants; each table row is added with FP width and WC height.
     */
    private final int WC= LinearLayout.LayoutParams.WRAP_CONTENT;
    private final int FP= LinearLayout.LayoutParams.FILL_PARENT;
    private View emptyview;
    int disWidth=0;
    LinearLayout footer;
    String AlertMsg="";
    TextView emptyMsgTv;
    public static PersonalGiftFragment newinstance(int uid){
        PersonalGiftFragment gf=new PersonalGiftFragment();
        Bundle bd=new Bundle();
        bd.putInt("uid",uid);
        gf.setArguments(bd);
        return gf;
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext= getActivity();
        mUID=this.getArguments().getInt("uid");
        TAG=this.getClass().getSimpleName();
        mImageThumbSize = mContext.getResources()
                .getDimensionPixelSize(R.dimen.image_thumbnail_size);
        cacheParams = new ImageCache.ImageCacheParams(mContext, "gifts");
        mImageFetcher = new ImageFetcher( mContext, mImageThumbSize);
        // A 1x1 ARGB_8888 bitmap is set as the loading image, a tiny placeholder shown until each
        // gift picture arrives.
        Bitmap bitmap = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_8888);
        mImageFetcher.setLoadingImage(bitmap);
        mImageFetcher.setImageFadeIn(false);
        // Attaches the cache described by cacheParams, named "gifts", through the fragment
        // manager.
        mImageFetcher.addImageCache(getFragmentManager(),cacheParams);
         // Width saved under key_display_width; 100 is used when nothing is stored.
         disWidth=  SharePrefs.get(mContext, "key_display_width", 100);
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        page=inflater.inflate(R.layout.personal_gift_fragment,container,false);
        AlertMsg =getActivity().getResources().getString(R.string.no_gift);
        emptyview = (RelativeLayout)page.findViewById(R.id.list_empty);
        emptyMsgTv = (TextView) page.findViewById(R.id.empty_msg_tv); 
        // page must be assigned before initview, since CreateGiftTable looks up the table through
        // it.
        initview(page);
		return page;
    	
    }

    private void initview(View v) {
    	footer = (LinearLayout) v.findViewById(R.id.foot_ly);
    	TextView more = (TextView) footer.findViewById(R.id.textView_b);
    	more.setText("点击查看更多");
    	footer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the full gift list for the same user id.
				Intent intent=new Intent(mContext, UserGiftsActivity.class);
				intent.putExtra("ID", mUID);
                mContext.startActivity(intent);
			}
		});
    	initdata();
	}

	private void initdata() {
		initGiftTable();
	}
    /**
     * Shows a loading text, then requests up to eight gifts for mUID; on message 0 the handler
     * builds the table and toggles the empty view.
     */
    private void initGiftTable(){
        	emptyMsgTv.setText("加载中...");
            final GetUserGiftsFetch mGiftsfetch =new GetUserGiftsFetch();
            // Empties the list before the request so only this response's gifts are drawn.
            mGiftsfetch.getList().clear();
            mGiftsfetch.setParamters(mUID, 8);
            mGiftsfetch.request(new Handler(){
    			@Override
    			public void handleMessage(final Message msg) {
    					switch (msg.what) {
                        case 0:
    						// The table is rebuilt even for an empty list, which clears any old
    						// rows.
    						CreateGiftTable(mGiftsfetch.getList());
                            if(mGiftsfetch.getList().size()<=0){
                                emptyview.setVisibility(View.VISIBLE);
                                emptyMsgTv.setText(AlertMsg);
                            }else{
                                emptyview.setVisibility(View.GONE);
                            }
    						default:
    							break;
    					}
    			}
    		});
        }


    private void CreateGiftTable(List<UserGiftsBean> list){
        // Cell side is half the width minus 20; with the default width of 100 this gives 30.
        int itemWidth = (disWidth)/2-20;
        TableLayout gifttabeLayout = (TableLayout)page.findViewById(R.id.TableLayout01);
        gifttabeLayout.setStretchAllColumns(true);
        // Removing existing rows first keeps repeated calls from stacking grids.
        gifttabeLayout.removeAllViews();
        final int listSize=list.size();
        int RowItemCount=2;
        // Rows round up. Example: 5 gifts give ceil(2.5) = 3 rows; indexes 0 to 4 get gifts and
        // index 5 becomes an empty cell.
        int  mROW = (int) Math.ceil((double) listSize / RowItemCount);
        // 是否余下不够一排的数据
        if ((listSize / RowItemCount) - mROW > 0) {
            mROW++;
        }
        // 是否只有一排的数据
        if (listSize > 0 && mROW == 0) {
            mROW++;
        }
        for(int row=0;row<mROW;row++){
            TableRow tableRow=new TableRow(mContext);
            for(int col=0;col<RowItemCount;col++){
                // Row-major index: with two columns, row 1, col 0 maps to item 2.
                int index=row*RowItemCount+col;
                View CurView=null;
                if(index>=0&&index<listSize){
                    final UserGiftsBean mgift =list.get(index);
                    CurView=CreateItemView(mgift,itemWidth);
                }else{
                    CurView=CreateEmptyItemView(itemWidth);
                }
                // Every cell, filled or empty, gets the same itemWidth square so the columns line
                // up.
                TableRow.LayoutParams lp=new TableRow.LayoutParams(itemWidth,itemWidth);
                tableRow.addView(CurView,lp);
            }
            TableLayout.LayoutParams tablelp=new TableLayout.LayoutParams(FP,WC);
            gifttabeLayout.addView(tableRow,tablelp);
        }
        LogUtil.v(TAG, "所有mROW: " + mROW);
        // Eight matches the count asked for in initGiftTable, so the footer to the full list
        // appears only when more gifts may exist.
        if (listSize==8) {
        	footer.setVisibility(View.VISIBLE);
		}else {
			footer.setVisibility(View.GONE);
		}
    }
    /**
     * Blank square filler for the unused right cell of an odd-count last row.
     */
    private View CreateEmptyItemView(int itemWidth){
        View convertView=LayoutInflater.from(mContext).inflate(R.layout.empty_lnearly, null);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        convertView.setLayoutParams(mlp);
        return convertView;
    }
    private View CreateItemView(final UserGiftsBean  mgift ,int itemWidth){
        View convertView=LayoutInflater.from(mContext).inflate(R.layout.user_gift_item, null);
        // The holder only groups lookups while this cell is built; it is not stored as a tag.
        UserGiftsHolder holder= new UserGiftsHolder();
        holder. pic=(ImageView)convertView.findViewById(R.id.gift_image);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.giftName = (TextView) convertView.findViewById(R.id.gift_name);
        holder.price = (TextView) convertView.findViewById(R.id.price);
        holder.popularity = (TextView) convertView.findViewById(R.id.popularity);
        holder.giftReturn=(Button)convertView.findViewById(R.id.gift_return_button);

        // Tags the image with its URL before loadImage, tying the request to this view.
        holder.pic.setTag(mgift.PicUrl);
        mImageFetcher.loadImage(mgift.PicUrl, holder.pic,0);
        holder.name.setText(mgift.FromNickName);
        holder.time.setText(TimeUtil.getTimeStrMonth(mgift.CreateTimeStamp)+"");
        holder.giftName.setText(mgift.GiftsName);
        // A WealthNum of zero or less shows a free label instead of a number.
        if(mgift.WealthNum>0){
            holder.price.setText("价格:"+mgift.WealthNum);
        }else{
            holder.price.setText("价格:免费");
        }
        holder.popularity.setText("人气:+"+mgift.PopularityNum);
        // The return button's text is cleared on every cell.
        holder.giftReturn.setText("");
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        convertView.setLayoutParams(mlp);
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IsFriend(mgift.FromUID);
			}
		});
        return convertView;
    }

	/**
	 * Opens the profile for uID and passes whether UserTable lists that user as a friend.
	 */
	protected void IsFriend(int uID) {
		Intent intent = new Intent(mContext, FriDetailInfoActivity.class);
		intent.putExtra("UID", uID);
		if (UserTable.isFriends(mContext, String.valueOf(uID))) {
			intent.putExtra("isFriend", true);
		} else {
			intent.putExtra("isFriend", false);
		}
		startActivity(intent);
	}
    
    /**
     * Re-enables image loading when the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    /**
     * Stops pending image work early and flushes the cache while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    /**
     * Closes the image cache when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }
    /**
     * Views of one gift cell, filled in CreateItemView.
     */
    class UserGiftsHolder {
        ImageView pic;
        TextView name;
        TextView giftName;
        TextView time;
        TextView price;
        TextView popularity;
        Button giftReturn;
    }

   
}
