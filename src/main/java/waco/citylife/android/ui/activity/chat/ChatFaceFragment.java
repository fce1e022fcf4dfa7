/*
 * Builds a paged emoji picker and uses it to edit the host activity's message field. onCreateView
 * first runs buildPattern, which loads the face strings and drawable names and compiles one regex
 * matching any face string. Only then does initActionBar run: it resolves each drawable and fills
 * mFaceIDMap, so the map and the pattern come from the same arrays. Each grid page's click
 * listener either inserts a face string at the cursor or deletes backwards. After each change,
 * addSmileySpans re-scans the whole text and puts an image span over every match.
 */
package waco.citylife.android.ui.activity.chat;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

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

public class ChatFaceFragment extends Fragment {

	private final static String TAG = "FaceFragment";
	/**
	 * Message field of the host activity, found by id in the activity rather than in this
	 * fragment's layout, so the activity's layout must contain msg_content.
	 */
	EditText edit;

	String[] faceString;
	String[] faceDrawableNameString;
	/**
	 * Maps each face string to its drawable id; filled in initActionBar and read by
	 * addSmileySpans, which relies on every pattern match being a key here.
	 */
	HashMap<String, Integer> mFaceIDMap = new HashMap<String, Integer>();

	Context mContext;
	String msgString = "";
	StringBuilder msgBuidler = new StringBuilder();
	Pattern mPattern;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.v(TAG, "onCreateView  FaceFragment");
		mContext = this.getActivity();
		View vRoot = inflater.inflate(R.layout.chat_facefragment_page,
				container, false);
		// Must run before initViews, because buildPattern loads faceString and
		// faceDrawableNameString, which initActionBar indexes.
		mPattern = buildPattern();
		initViews(vRoot);
		return vRoot;
	}

	private void initViews(View root) {
		edit = (EditText) this.getActivity().findViewById(R.id.msg_content);
		getEditText(edit);
		initActionBar(root);
	}

	private void initActionBar(View root) {

		int unitDipHight = mContext.getResources().getDimensionPixelOffset(
				R.dimen.face_layout_hight);
		// Item height is a fifth of the face layout height; for example, 500 px gives 100 px
		// items, 20 px vertical spacing and 50 px horizontal spacing.
		int itemHight = unitDipHight / 5;
		final ViewPager mPage = (ViewPager) root.findViewById(R.id.view_page);
		final List<View> views = new ArrayList<View>();
		final LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		int faceCount = faceString.length;
		List<FaceBean> tList = new ArrayList<FaceBean>();
		for (int j = 0; j < faceCount; j++) {
			FaceBean bean = new FaceBean();
			// getIdentifier returns 0 for a name with no drawable, and clicks on such cells are
			// ignored; faceDrawableNameString must be at least as long as faceString.
			bean.FaceId = mContext.getResources().getIdentifier(
					faceDrawableNameString[j], "drawable",
					"waco.citylife.android");
			bean.FaceString = faceString[j];
			tList.add(bean);
			mFaceIDMap.put(bean.FaceString, bean.FaceId);
		}
		// Pages hold 27 faces. The integer division truncates, so the remainder check adds a page:
		// 105 faces gives 3, then 105/27.0 - 3 ≈ 0.89 > 0 makes it 4 pages, while 54 faces gives
		// exactly 2.
		int PageCount = (int) Math.ceil(tList.size() / 27);
		double mTemp = (double) tList.size() / 27.0 - PageCount;
		if (mTemp > 0.0) {
			PageCount += 1;
			LogUtil.v(TAG, "over it");
		}

		for (int pageindex = 0; pageindex < PageCount; pageindex++) {
			GridView appPage = new GridView(mContext);
			final FaceGridAdapter mAdapter = new FaceGridAdapter(mContext,
					tList, pageindex, itemHight);
			appPage.setLayoutParams(mParams);
			appPage.setAdapter(mAdapter);
			appPage.setNumColumns(7);
			appPage.setVerticalSpacing(itemHight / 5);
			appPage.setHorizontalSpacing(itemHight / 2);
			// Each page gets its own listener bound to its own adapter, so a click position is
			// resolved against that page's items.
			appPage.setOnItemClickListener(gridViewListener(mAdapter));
			views.add(appPage);
		}

		FaceViewPagerAdapter pageAdapter = new FaceViewPagerAdapter(views);
		final LinearLayout mPointLy = (LinearLayout) root
				.findViewById(R.id.point_layout);
		mPage.setAdapter(pageAdapter);
		// With no faces there are no pages, and the point layout and page-change listener are left
		// unset.
		if (PageCount > 0) {
			LogUtil.v(TAG, "PointUtil.initStarColor ");
			PointUtil.initStarColor(mContext, mPointLy, 0, PageCount,
					Color.GRAY, Color.BLACK);
			mPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int selPos) {
					LogUtil.e(TAG, "is select: " + selPos);
					PointUtil.setSelectColor(mPointLy, selPos, Color.GRAY,
							Color.BLACK);
				}
			});
		}
	}

	private AdapterView.OnItemClickListener gridViewListener(
			final FaceGridAdapter mAdapter2) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Cell 27 on every page is the delete action; any other cell inserts its face, but
				// only if its drawable id was resolved.
				if (position != 27) {
					if (((FaceBean) mAdapter2.getItem(position)).FaceId != 0) {
						Drawable drawable = mContext.getResources().getDrawable(
								((FaceBean) mAdapter2.getItem(position)).FaceId);
						drawable.setBounds(0, 0, 24, 24);
						ImageSpan span = new ImageSpan(drawable,
								((FaceBean) mAdapter2.getItem(position)).FaceString);
						spanText(String.valueOf(((FaceBean) mAdapter2.getItem(position)).FaceString),
								span, edit.getSelectionStart());
					}
				}
				else{
					removeMSpan(edit.getText().toString(), edit.getSelectionStart());
				}
			}
		};
	}

	/**
	 * Splices spanStr into the plain text at selPositon and re-spans the whole result; for
	 * example, text "ab" with the cursor at 1 and a 4-character face string puts the face at 1..5
	 * and the cursor at 5.
	 */
	private void spanText(String spanStr, ImageSpan span, int selPositon) {
		int len = edit.getText().toString().length();
		String tempStr = edit.getText().toString().substring(0, selPositon);
		String endStr = edit.getText().toString().substring(selPositon, len);
		edit.setText(addSmileySpans(tempStr + spanStr + endStr));
		edit.setSelection(selPositon + spanStr.length());
	}

	public void sendAction(EditText edit, View v) {
	}

	public void getEditText(final EditText edit) {
	}

	/**
	 * Each span covers its match's exact range with SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at
	 * either edge stays outside the image.
	 */
	public Spannable addSmileySpans(CharSequence text) {
		int faceHight = getResources().getDimensionPixelOffset(
				R.dimen.face_item_hight);
		SpannableStringBuilder spBuilder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			LogUtil.v(TAG, "matcher.group():" + matcher.group());
			int id = mFaceIDMap.get(matcher.group());
			Drawable drawable = mContext.getResources().getDrawable(id);
			drawable.setBounds(0, 0, faceHight, faceHight);
			ImageSpan span = new ImageSpan(drawable, matcher.group());
			spBuilder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spBuilder;
	}

	/**
	 * Works as backspace: if the cursor sits right after a face string, the whole string is
	 * removed, otherwise one character is. For example, a 4-character face at 3..7 with the cursor
	 * at 7 removes 3..7 and leaves the cursor at 3. At position 0 nothing is removed and the
	 * cursor stays at 0.
	 */
	public Spannable removeMSpan(CharSequence text, int selectPos) {
		SpannableStringBuilder spBuilder = (SpannableStringBuilder) edit
				.getText();
		Matcher matcher = mPattern.matcher(text);
		boolean find = false;
		int newPos = 0;
		if (selectPos != 0) {
			while (matcher.find()) {
				LogUtil.v(TAG, "matcher.group():" + matcher.group());
				if (matcher.end() == selectPos) {
					spBuilder.replace(matcher.start(), matcher.end(), "");
					find = true;
					newPos = selectPos - matcher.group().length();
					break;
				}
			}
			if (!find) {
				if (selectPos >= 1) {
					spBuilder.delete(selectPos - 1, selectPos);
				}
				newPos = selectPos - 1;
			}
		}
		edit.setText(spBuilder);
		edit.setSelection(newPos);
		return spBuilder;
	}

	private Pattern buildPattern() {
		faceString = mContext.getResources().getStringArray(R.array.face_array);
		faceDrawableNameString = mContext.getResources().getStringArray(
				R.array.face_drawable_name_array);

		StringBuilder patternString = new StringBuilder();
		patternString.append('(');

		// Each entry is quoted so regex metacharacters in face strings match literally.
		// Alternatives are tried in array order, so where one face string is a prefix of another
		// at the same start, the earlier entry wins.
		for (String s : faceString) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Turns the trailing '|' into the closing parenthesis, which assumes face_array has at
		// least one entry.
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");

		LogUtil.v(TAG, "Pattern to string:" + patternString.toString());
		return Pattern.compile(patternString.toString());
	}
}
