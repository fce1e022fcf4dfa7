/*
 * Shows a vertical strip of 28 index labels that, when touched or dragged, jumps the activity's
 * list to the first entry matching the touched label. onCreateView reads the key array from the
 * arguments and finds the target list in the activity, then initViews sets up the strip's adapter,
 * touch handling and a floating letter overlay. Each touch maps its Y position to a label, shows
 * that label in the overlay for 1.5 s, finds it in the static key array with binSearch, and
 * scrolls the list. The overlay is a separate window, so onDestroy must remove it.
 */
package waco.citylife.android.ui.shops;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.ui.adapter.TextIndexAdapter;

public class SelectIndexFragment extends Fragment {
	private static final String TAG = "SelectIndexFragment";
	Context mContext;
	/**
	 * Static, so every instance shares one array; onCreateView and SetStrArry both replace it, and
	 * binSearch scans it.
	 */
	static String[] stringArr;
	View view;
	ListView list;
	ImageView mImage;
	/**
	 * Pixel height of one index row; the 22 is used only until initViews computes the real value.
	 */
	int displayHight = 22;
	int cityCode;
	int[] normalCityCode;
	private TextView txtOverlay;
	private WindowManager windowManager;
	private ListView letterListview;
	private Handler handler;
	private DisapearThread disapearThread;
	TextIndexAdapter adapter1;
	/**
	 * The 28 labels in row order; a touch row index selects a label here, and the count matches
	 * the divisor in initViews.
	 */
	private String[] py = {"$", "#", "A", "B", "C", "D", "E", "F","G", "H", "I", "J", "K", "L", "M", "N","O", "P", "Q", "R", "S", "T","U", "V", "W", "X", "Y", "Z"};
	/**
	 * The array is stored under "key", the same key onCreateView reads back.
	 */
	public static final Fragment newInstance(String[] key){
		Fragment f = new SelectIndexFragment();
		Bundle bdl = new Bundle();
		bdl.putStringArray("key", key);
		f.setArguments(bdl);
		return f;
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=this.getActivity();
		view = inflater.inflate(R.layout.select_index_list_page, container,false);
		mImage = (ImageView)view.findViewById(R.id.index_bg);
		// Overwrites any array set earlier through SetStrArry.
		stringArr=(String[])getArguments().getStringArray("key");
		// Looked up in the activity's hierarchy rather than this fragment's view; this is the list
		// that ToSetSelection scrolls.
		list = (ListView)getActivity().findViewById(R.id.listview);
		initViews();
		return view;
	}
	
	private void initViews(){
		letterListview = (ListView)view.findViewById(R.id.listview);
		// Inflated with no parent because it is later added to the window manager as its own
		// window.
		txtOverlay = (TextView)LayoutInflater.from(mContext).inflate(R.layout.list_popup_char_hint, null);
		txtOverlay.setVisibility(View.INVISIBLE);
		int unidDip = getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin);
		// 每个索引字母的高度（共28个）
		displayHight = (getActivity().getWindowManager().getDefaultDisplay().getHeight()-unidDip)/28;
		adapter1 = new TextIndexAdapter(mContext, py,displayHight);
		letterListview.setAdapter(adapter1);
		letterListview.setDivider(null);
		ToSetArry(stringArr);
		
		letterListview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: with 44 px rows, y=100 gives row 2, which is "A"; a drag below the
				// strip clamps to "Z" and one above it clamps to "$".
				int i = (int) event.getY();
				int idx = i / displayHight;
				if (idx >= py.length) {
					idx = py.length - 1;
				} else if (idx < 0) {
					idx = 0;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					select2MyPosition(idx);
				}
				 if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					 mImage.setVisibility(View.INVISIBLE);
				 }
				 if(event.getAction() == MotionEvent.ACTION_DOWN){
					 mImage.setVisibility(View.VISIBLE);
				 }
				// Consuming every event keeps the strip itself from scrolling and keeps the later
				// MOVE and UP events coming here.
				return true;
			}
		});
		// Not focusable and not touchable, so touches pass through the overlay to the views
		// underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(txtOverlay, lp);
		handler = new Handler();
		// A single runnable instance, so removeCallbacks can cancel a hide that is still pending.
		disapearThread = new DisapearThread();
	}
	
	private class DisapearThread implements Runnable {

		@Override
		public void run() {
			txtOverlay.setVisibility(View.INVISIBLE);
		}
	}
	private void select2MyPosition(int position) {
		String s = adapter1.getItem(position);
		txtOverlay.setVisibility(View.VISIBLE);
		txtOverlay.setText(s);
		// Cancelling first restarts the timer, so the overlay hides 1500 ms after the last touch,
		// not the first.
		handler.removeCallbacks(disapearThread);
		handler.postDelayed(disapearThread, 1500);
		int localPosition=	binSearch(stringArr,s);
		if(-1!=localPosition){
			
			ToSetSelection(localPosition);
		}
	}
	
	/**
	 * 顺序查找（忽略大小写）
	 * @param string
	 * @param s
	 * @return 找到的下标，未找到返回-1
	 */
	public static int binSearch(String[] string,String s){
		if(null!=string){
			for(int i=0;i<string.length;++i){
				if(s.equalsIgnoreCase(""+string[i])){
					return i;
				}
			}
		}else{
			LogUtil.v(TAG,"IndexArray is Null." );
		}
		return -1;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		txtOverlay.setVisibility(View.INVISIBLE);
		// The overlay lives in its own window, so it must be removed here or it outlives the
		// fragment.
		windowManager.removeView(txtOverlay);
		
	}
	/**
	 * Has an empty body, so the call in initViews changes nothing.
	 */
	public void ToSetArry(String[] mArry){}
	/**
	 * 传递字符数组
	 * @param mArry
	 */
	public static void  SetStrArry(String[] mArry){
		stringArr=mArry;
	}
	/**
	 * listview 动态选择
	 */
	public void ToSetSelection(int localPosition){
		// ListView positions count header views, so the offset is added; for example, one header
		// and a match at 5 gives setSelection(6).
		list.setSelection(list.getHeaderViewsCount()+localPosition);
	}
}
