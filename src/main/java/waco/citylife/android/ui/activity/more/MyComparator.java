package waco.citylife.android.ui.activity.more;

import java.util.Comparator;

import waco.citylife.android.bean.AttachmentBean;

/**
 * 已开启("Y")的插件排在未开启("N")的前面，同组保持原来的顺序
 */
class MyComparator implements Comparator<AttachmentBean> {

	@Override
	public int compare(AttachmentBean lhs, AttachmentBean rhs) {
		return rhs.Status.compareTo(lhs.Status);
	}
}
