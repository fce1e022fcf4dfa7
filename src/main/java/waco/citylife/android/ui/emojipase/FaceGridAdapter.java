/*
 * Supplies the cells for one page of the emoji panel: that page's slice of up to 27 faces, blank
 * cells to fill the page, and a delete cell. Every page ends up with exactly 28 cells, with the
 * delete cell at index 27 (PAGE_SIZE). FaceFragment's click handler tests that index. Cells with
 * FaceId 0 stay blank, and every cell gets the height passed in.
 */
package waco.citylife.android.ui.emojipase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.FaceBean;
import waco.citylife.android.ui.adapter.BaseListAdapter;

public class FaceGridAdapter extends BaseListAdapter<FaceHolder, FaceBean> {
	public static final int PAGE_SIZE= 27;
	int hight;
	public FaceGridAdapter(Context ctx , List<FaceBean> tList , int page , int Hight) {
		super(ctx);
		hight = Hight;
		// The page covers indices page × 27 up to 27 more, clipped to the list; for example, page
		// 2 covers indices 54 to 80.
		int i = page * PAGE_SIZE;
        int iEnd = i + PAGE_SIZE;
        int mListSize = tList.size();
        while (i < mListSize && i < iEnd) {
            mBeanList.add(tList.get(i));
            i++;
        }
        // pad the page with empty cells and put the delete button in the last cell
        int count = mBeanList.size();
        // Equivalent to count < PAGE_SIZE. The loop fills indices count to 26 with blanks and puts
        // the delete cell at 27. A full page of 27 faces gets just the delete cell.
        if(count + 1  < PAGE_SIZE + 1){
        for(int j= count;j <PAGE_SIZE + 1 ;j++){
        	FaceBean bean = new FaceBean();
        	if(j == PAGE_SIZE){
        		bean.FaceId = R.drawable.del_btn_nor ;
        		bean.FaceString = "";
        	}else {
        		bean.FaceId = 0;
        		bean.FaceString = "";
			}
        	mBeanList.add(bean);
        	
        }
        }else {
        	FaceBean bean = new FaceBean();
        	bean.FaceId = R.drawable.del_btn_nor ;
        	bean.FaceString = "";
			mBeanList.add(bean);
        }
	}
	
	@Override
	protected void setViewContent(FaceHolder holder, FaceBean bean, int position) {
		// Blank cells are INVISIBLE rather than GONE, so the grid layout keeps their space.
		if(bean.FaceId != 0){
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setTag(bean.FaceId);
			holder.image.setImageResource(bean.FaceId);
		}else {
			holder.image.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.face_item, null);
	}

	@Override
	protected FaceHolder initHolder(View view) {
		FaceHolder holder = new FaceHolder();
		holder.image = (ImageView)view.findViewById(R.id.face_image);
		// The fixed row height comes from FaceFragment's cell height.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT ,  hight);
		view.setLayoutParams(params);
		return holder;
	}

	@Override
	protected void doRequest() {

	}
}
