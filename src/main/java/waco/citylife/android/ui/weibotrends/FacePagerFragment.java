/*
 * Builds an emoticon picker whose pages of face icons insert face text codes into the host
 * activity's message EditText, where they show as inline images, and can delete them again.
 * onCreateView runs buildPattern first, which loads the face-code and drawable-name arrays and
 * compiles one regex that matches any code. initActionBar then uses those arrays to map codes to
 * drawable ids and builds one GridView page per 27 faces. A grid click either inserts a code
 * through spanText, which rebuilds all image spans with addSmileySpans, or calls removeMSpan to
 * delete the token or character before the cursor. mFaceIDMap and mPattern are the state these
 * methods share.
 */
package waco.citylife.android.ui.weibotrends;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import waco.citylife.android.R;
import waco.citylife.android.bean.FaceBean;
import waco.citylife.android.ui.emojipase.FaceGridAdapter;
import waco.citylife.android.ui.emojipase.FaceViewPagerAdapter;
import waco.citylife.android.util.PointUtil;

public class FacePagerFragment extends Fragment {
    
    Context mContext;
    /**
     * Maps each face code to its drawable resource id and is filled in initActionBar.
     * addSmileySpans unboxes the lookup result, so every code the pattern can match must have an
     * entry here.
     */
    HashMap<String, Integer> mFaceIDMap = new HashMap<String, Integer>();
    Pattern mPattern;
    /**
     * The EditText lives in the host activity's layout, not in this fragment's view, so the
     * fragment only works inside an activity that has msg_content.
     */
    EditText edit;
    String[] faceString;
    String[] faceDrawableNameString;
    String msgString = "";
    private final static String TAG = "FacePagerFragment";
    StringBuilder msgBuidler = new StringBuilder();

    public static FacePagerFragment newInstance() {
        FacePagerFragment fg = new FacePagerFragment();
        return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.e(TAG, "onCreateView  FacePagerFragment");
        mContext = getActivity();
        View view = inflater.inflate(R.layout.face_pager_view, container, false);
        // Must run before initViews, because buildPattern is what fills faceString and
        // faceDrawableNameString, which initActionBar reads.
        mPattern = buildPattern();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        edit = (EditText) this.getActivity().findViewById(R.id.msg_content);
        initActionBar(view);
    }

    private void initActionBar(View view) {
        int unitDipHight = mContext.getResources().getDimensionPixelOffset(
                R.dimen.face_layout_hight);
        // Each face cell is one fifth of face_layout_hight, and this height is passed to every
        // page adapter.
        int itemHight = unitDipHight / 5;
        ViewPager mPage = (ViewPager) view.findViewById(R.id.view_page);
        List<View> views = new ArrayList<View>();
        LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        int faceCount = faceString.length;
        List<FaceBean> tList = new ArrayList<FaceBean>();
        // Relies on faceDrawableNameString being at least as long as faceString, with entries
        // paired by index. A name with no matching drawable gives id 0 from getIdentifier, which
        // the click handler skips. If two codes are equal, the later id wins in the map.
        for (int i = 0; i < faceCount; i++) {
            FaceBean bean = new FaceBean();
            bean.FaceId = mContext.getResources().getIdentifier(
                    faceDrawableNameString[i], "drawable", "waco.citylife.android");
            bean.FaceString = faceString[i];
            tList.add(bean);
            mFaceIDMap.put(bean.FaceString, bean.FaceId);
        }
        
        int singleCount = 27;
        // The integer division already truncates, so this holds the number of full pages, and the
        // next check adds one for a partial page. Example: 60 faces give 60/27 = 2, then 60/27.0 -
        // 2 ≈ 0.22 > 0, which makes 3 pages; 54 faces stay at 2.
        int PageCount = (int) Math.ceil(tList.size()/singleCount);
        if(tList.size()/(double)singleCount - PageCount > 0){
            PageCount = PageCount + 1;
            LogUtil.v(TAG, "over it");
        }
        for (int i = 0; i < PageCount; i++) {
            GridView appPage = new GridView(mContext);
            // Every page adapter gets the whole face list plus its page index i. The click
            // listener is bound to that same adapter, so positions map to that page's items.
            FaceGridAdapter mAdapter = new FaceGridAdapter(mContext, tList, i,
                    itemHight);
            appPage.setLayoutParams(mParams);
            appPage.setAdapter(mAdapter);
            appPage.setNumColumns(7);
            appPage.setVerticalSpacing(12);
            appPage.setHorizontalSpacing(25);
            appPage.setOnItemClickListener(gridViewListener(mAdapter));
            views.add(appPage);
        }

        FaceViewPagerAdapter pageAdapter = new FaceViewPagerAdapter(views);
        final LinearLayout mPointLy = (LinearLayout) view.findViewById(R.id.point_layout);
        mPage.setAdapter(pageAdapter);
        // With no faces there are no pages, and neither the indicator nor the page listener is set
        // up.
        if (PageCount > 0) {
            LogUtil.v(TAG, "PointUtil.initStarColor ");
            // Sets up the indicator in point_layout with start page 0, the page count, and gray
            // and black as the two colors.
            PointUtil.initStarColor(mContext, mPointLy, 0, PageCount, Color.GRAY, Color.BLACK);
            mPage.setOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int selPos) {
                    
                }

                @Override
                public void onPageScrolled(int selPos, float arg1, int arg2) {
                    
                }

                @Override
                public void onPageSelected(int selPos) {
                    LogUtil.e(TAG, "is select: " + selPos);
                    // Keeps the indicator in step with the page the user lands on, using the same
                    // two colors as at setup.
                    PointUtil.setSelectColor(mPointLy, selPos, Color.GRAY, Color.BLACK);
                }
                
            });
        }
    }

    private OnItemClickListener gridViewListener(final FaceGridAdapter adapter){

        return new OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                ImageSpan mSpan;
                // the last cell of each page is the delete key
                if(position != 27){
                    // Id 0 means getIdentifier found no drawable for this face, so the click does
                    // nothing.
                    if(((FaceBean) adapter.getItem(position)).FaceId != 0){
                        Drawable mDrawable = mContext.getResources().getDrawable(((FaceBean) adapter.getItem(position)).FaceId);
                        mDrawable.setBounds(0, 0, 24, 24);
                        mSpan = new ImageSpan(mDrawable, ((FaceBean) adapter.getItem(position)).FaceString);
                        spanText(String.valueOf(((FaceBean) adapter.getItem(position)).FaceString), mSpan, edit.getSelectionStart());
                    }
                }else{
                    // Passes the plain text only for matching; removeMSpan edits the live Editable
                    // itself.
                    removeMSpan(edit.getText().toString(),edit.getSelectionStart());
                }
            }
            
        };
    }

    /**
     * Inserts spanStr into the text at selPosition, then rebuilds every image span
     * from the plain string. The cursor is set to the old selection plus the inserted length.
     */
    private void spanText(String spanStr, ImageSpan span, int selPosition) {
        String text = edit.getText().toString();
        // Because setText replaces the whole text, any spans already in the field are dropped and
        // recreated from scratch by addSmileySpans.
        edit.setText(addSmileySpans(text.substring(0, selPosition) + spanStr + text.substring(selPosition)));
        edit.setSelection(selPosition+spanStr.length());

    }
    
    /**
     * Scans the text for every face code and lays a square ImageSpan, sized face_item_hight, over
     * each match. The characters themselves are unchanged, so the codes stay in the string that
     * later matching and deletion work on.
     */
    public Spannable addSmileySpans(CharSequence text) {
        int faceHight = getResources().getDimensionPixelOffset(R.dimen.face_item_hight);

        SpannableStringBuilder spBuilder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {//循环搜索
            String key = matcher.group();//取出符合条件的字段
            int id = mFaceIDMap.get(key);
            Drawable drawable = mContext.getResources().getDrawable(id);
            drawable.setBounds(0, 0, faceHight, faceHight);
            ImageSpan span = new ImageSpan(drawable, matcher.group());
            // EXCLUSIVE_EXCLUSIVE keeps characters typed right next to a code out of its span.
            spBuilder.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spBuilder;
    }
    
    /**
     * If a face code ends exactly at the cursor, the whole code is removed in one step; otherwise
     * only the character before the cursor is removed. Example: a 4-character code spanning 2 to 6
     * with the cursor at 6 is cut, and the cursor moves to 2. With the cursor at 0, nothing is
     * removed and the cursor stays at 0.
     */
    public Spannable removeMSpan(CharSequence text,int selectPos) {
        // Edits the EditText's own Editable in place; the cast relies on getText returning a
        // SpannableStringBuilder.
        SpannableStringBuilder spBuilder = (SpannableStringBuilder) edit.getText();
        Matcher matcher = mPattern.matcher(text);
        int newPos = 0;
        boolean find = false;
        if(selectPos != 0){
            while (matcher.find()) {
                if(matcher.end() == selectPos){
                    spBuilder.replace(matcher.start(), matcher.end(), "");
                    find=true;
                    newPos = selectPos-matcher.group().length();
                    break;
                }
            }
            if(!find){
                if(selectPos >= 1){
                    spBuilder.delete(selectPos-1,selectPos);
                }
                newPos=selectPos-1;
            }
            
        }
        // Setting the edited builder back redraws the field before the cursor is placed.
        edit.setText(spBuilder);
        edit.setSelection(newPos);//此方法可以设置EditText的光标位置，括号内的索引从哪开始就从那里开始，不指定的话默认为0  
        return spBuilder;
    }

    /**
     * Produces a pattern of the form (code1|code2|...) with each code quoted, so symbols inside a
     * code match literally. Alternatives are tried in array order, so when one code is a prefix of
     * another, the one listed first wins at a given position.
     */
    private Pattern buildPattern() {
        faceString = mContext.getResources().getStringArray(R.array.face_array);
        faceDrawableNameString = mContext.getResources()
                .getStringArray(R.array.face_drawable_name_array);
        StringBuilder patternString = new StringBuilder();

        patternString.append('(');
        for (String s : faceString) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // replace the last '|' with ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }
}
