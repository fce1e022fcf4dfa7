/*
 * Thumbnail strip that keeps GalleryExt's one-item-per-fling behaviour and offers only the
 * constructor that takes layout attributes.
 */
package waco.citylife.android.ui.shops;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 缩略图条：与GalleryExt相同，一次滑动只移动一张
 */
public class MyGallery extends GalleryExt {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
