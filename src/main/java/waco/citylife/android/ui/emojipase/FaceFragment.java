/*
 * Builds a chat input bar: a text field, a send button, and an emoji panel paged in a ViewPager of
 * grids. onCreateView calls buildPattern before initViews, because initActionBar reads the token
 * and drawable-name arrays that buildPattern loads. Tapping a face inserts its token text at the
 * cursor, then addSmileySpans redraws every token in the whole text as an image. The delete cell
 * removes a whole token that ends at the cursor, or else one character. The keyboard and face
 * icons switch between the soft keyboard and the panel, and focusing or tapping the field hides
 * the panel.
 */
package waco.citylife.android.ui.emojipase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import waco.citylife.android.R;
import waco.citylife.android.bean.FaceBean;
import waco.citylife.android.util.PointUtil;

public class FaceFragment extends Fragment {

	private static final String TAG = "FaceFragment";
	Context mContext;
	LinearLayout mActionBar;
	/**
	 * Maps each face token to its drawable id. initActionBar fills it, and addSmileySpans reads
	 * it.
	 */
	HashMap<String, Integer> mFaceIDMap = new HashMap<String, Integer>();
	Pattern mPattern;
	String[] faceString;
	String[] faceDrawableNameString;
	String msgString = "";
	StringBuilder msgBuidler = new StringBuilder();
	EditText edit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.chat_edit_fragment_page,
				container, false);
		// Must run before initViews, because it loads faceString and faceDrawableNameString.
		mPattern = buildPattern();
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		mActionBar = (LinearLayout) view.findViewById(R.id.actionbar_ly);
		Button send = (Button) view.findViewById(R.id.send);
		edit = (EditText)view.findViewById(R.id.msg_content);
            // getEditText receives the field once, before any listener is attached.
            getEditText(edit);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendAction(edit , v);
				mActionBar.setVisibility(View.GONE);
			}
		});
		// Gaining focus hides the emoji panel so the keyboard and panel are not shown together.
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtil.e(TAG , "edit is OnFocusChangeListener: "+ hasFocus);
				if(hasFocus){
					mActionBar.setVisibility(View.GONE);
				}
				
			}
		});
		final ImageView inFace = (ImageView) view.findViewById(R.id.inout_face);
		final ImageView keyBord = (ImageView) view.findViewById(R.id.key_bord);
		keyBord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keyBord.setVisibility(View.INVISIBLE);
				inFace.setVisibility(View.VISIBLE);
				mActionBar.setVisibility(View.GONE);

				edit.setFocusable(true);
				edit.setFocusableInTouchMode(true);
				edit.requestFocus();
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				edit.findFocus();
				imm.showSoftInput(edit, 0);
			}
		});
		// If the panel is shown, tapping only hides it. Otherwise the icons swap, the soft
		// keyboard is hidden and the panel is shown.
		inFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mActionBar.getVisibility() == View.VISIBLE) {
					mActionBar.setVisibility(View.GONE);
				} else {
					keyBord.setVisibility(View.VISIBLE);
					inFace.setVisibility(View.INVISIBLE);
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mActionBar.setVisibility(View.VISIBLE);
				}

			}
		});
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keyBord.setVisibility(View.INVISIBLE);
				inFace.setVisibility(View.VISIBLE);
				mActionBar.setVisibility(View.GONE);
			}
		});
		initActionBar(view);
	}

	private void initActionBar(View view) {

		// Each grid cell is one fifth of this height; for example, 500 px gives 100 px cells.
		int unitDipHight = mContext.getResources().getDimensionPixelOffset(R.dimen.face_layout_hight);
		final int itemHight = unitDipHight / 5;

		ViewPager mPage = (ViewPager) view.findViewById(R.id.view_page);
		List<View> views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The two arrays are paired by index, so the drawable-name array needs at least as many
		// entries as the token array.
		int faceCount = faceString.length;
		List<FaceBean> tList = new ArrayList<FaceBean>();
		for(int i =0; i<faceCount; i++){
			FaceBean bean = new FaceBean();
			// getIdentifier returns 0 when no drawable has that name, and such a face then shows
			// as an empty cell.
			bean.FaceId = mContext.getResources().getIdentifier(faceDrawableNameString[i], "drawable", "waco.citylife.android");
			bean.FaceString = faceString[i];
			tList.add(bean);
			mFaceIDMap.put(bean.FaceString, bean.FaceId);
		}
		// The division is between ints, so Math.ceil sees an already truncated value. The check
		// below adds the page for the remainder. For example, 60 faces give 60/27 = 2, 60/27.0 − 2
		// ≈ 0.22 > 0, so there are 3 pages; 54 faces give exactly 2.
		int PageCount = (int) Math.ceil(tList.size() / FaceGridAdapter.PAGE_SIZE);
		if (tList.size() / (double) FaceGridAdapter.PAGE_SIZE - PageCount > 0) {
			PageCount ++;
			LogUtil.v(TAG, "over it");
		}
		// Each page gets its own adapter, which slices out that page's faces. Seven columns hold
		// the adapter's 28 cells as 4 rows.
		for(int i=0; i<PageCount; i++){
			GridView appPage = new GridView(mContext);
			FaceGridAdapter mAdapter = new FaceGridAdapter(mContext, tList, i , itemHight);
			appPage.setLayoutParams(mParams);
			appPage.setAdapter(mAdapter);
			appPage.setNumColumns(7);
			appPage.setVerticalSpacing(12);
			appPage.setHorizontalSpacing(25);
			appPage.setOnItemClickListener(gridViewListener(mAdapter));
			views.add(appPage);
		}
		FaceViewPagerAdapter pageAdapter = new FaceViewPagerAdapter(views);
		final LinearLayout mPointLy = (LinearLayout)view.findViewById(R.id.point_layout);
		mPage.setAdapter(pageAdapter);
		// Page dots are drawn only when there is at least one page, starting with dot 0 selected.
		if(PageCount > 0){
		LogUtil.v(TAG, "PointUtil.initStarColor ");
		PointUtil.initStarColor(mContext, mPointLy, 0, PageCount, Color.GRAY, Color.BLACK);
		mPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selPos) {
				LogUtil.e(TAG, "is select: " + selPos);
				PointUtil.setSelectColor(mPointLy, selPos, Color.GRAY, Color.BLACK);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		}
	}

	private AdapterView.OnItemClickListener gridViewListener(final FaceGridAdapter mAdapter) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the last cell of each page is the delete button
				if(position != FaceGridAdapter.PAGE_SIZE ){
					// Padding cells have FaceId 0, so taps on them are ignored.
					if(((FaceBean)mAdapter.getItem(position)).FaceId != 0){
						Drawable drawable = mContext.getResources().getDrawable(((FaceBean)mAdapter.getItem(position)).FaceId) ;
						drawable.setBounds(0, 0, 24, 24) ;
						ImageSpan span = new ImageSpan(drawable, ((FaceBean)mAdapter.getItem(position)).FaceString) ; 
						spanText(String.valueOf(((FaceBean)mAdapter.getItem(position)).FaceString), span
								, edit.getSelectionStart());
					}
				}else {
					// The delete cell works at the cursor, using the field's current text.
					removeMSpan(edit.getText().toString() , edit.getSelectionStart()) ;
				}
			}

		};
	}

	private void spanText(String spanStr, ImageSpan span, int selPosition) {

		// Inserts the token at the cursor and rebuilds the spans for the whole text. The
		// cursor moves to the old cursor plus the token length, e.g. 3 + 4 = 7.
		String text = edit.getText().toString();
		edit.setText(addSmileySpans(text.substring(0, selPosition) + spanStr + text.substring(selPosition)));
		edit.setSelection(spanStr.length() + selPosition);
	}

	public Spannable addSmileySpans(CharSequence text) {
		// Each face is drawn as a square of this many pixels.
		int faceHight = getResources().getDimensionPixelOffset(R.dimen.face_item_hight); 
		SpannableStringBuilder sb = new SpannableStringBuilder(text);

		// Matches scan left to right. Where two tokens share a prefix, the one listed earlier in
		// face_array wins.
		Matcher matcher = mPattern.matcher(text);

		while (matcher.find()) {
			// Every match comes from face_array, so its token is always a key in the map.
			int id = mFaceIDMap.get(matcher.group());

			Drawable drawable = mContext.getResources().getDrawable(id);
			drawable.setBounds(0, 0, faceHight, faceHight) ;

			ImageSpan span = new ImageSpan(drawable, matcher.group());

			// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a face out of its image span.
			sb.setSpan(span, matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return sb;
	}

	public Spannable removeMSpan(CharSequence text , int selectPos) {
		// Edits the field's own Editable in place. The string passed in is used only for matching,
		// so its offsets line up with msb.
		SpannableStringBuilder msb = 
				(SpannableStringBuilder)edit.getText();
		boolean got = false;
		int newPos = 0;
		Matcher matcher = mPattern.matcher(text);
		// With the cursor at 0 nothing is deleted, and the cursor stays at 0.
		if(selectPos != 0){
			// remove a whole face token ending at the cursor, else one character
			while (matcher.find()) {
				// Only a token ending exactly at the cursor is removed. For example, in
				// "hi[smile]" with the cursor at 9, the 7-character token is removed and the
				// cursor moves to 2.
				if (matcher.end() == selectPos) {
					msb.replace(matcher.start(), matcher.end(), "") ;
					got = true; 
					newPos = selectPos - matcher.group().length();
					break;
				}
			}
			if (! got)	{
				if (selectPos >= 1) {
					msb.delete(selectPos - 1, selectPos);
				}
				newPos = selectPos - 1;
	
			}
		}
		// Setting the edited text back and then restoring the cursor refreshes the field.
		edit.setText(msb);
		edit.setSelection(newPos);
		return msb;
	}

	private Pattern buildPattern() {

		faceString = mContext.getResources().getStringArray(R.array.face_array);

		faceDrawableNameString = mContext.getResources().getStringArray(R.array.face_drawable_name_array);

		// Each token is quoted so that regex characters in face strings match literally.
		StringBuilder patternString = new StringBuilder();
		patternString.append('(');
		for (String s : faceString) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');

		}
		// The trailing '|' becomes ')'; for example, tokens a and b give (\Qa\E|\Qb\E).
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	/**
	 * The send button calls this with the field and the clicked button, then hides the panel.
	 */
	public void sendAction(EditText editText , View v){
		
	}
	
	public void getEditText(EditText editText){
		
	}
}
