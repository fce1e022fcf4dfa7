/*
 * Backs the friend search result list. It holds the paging state, PageSize 10 with PageIndex
 * starting at 1, and a SearchUserNewListFetch that the owning activity's doRequest override
 * drives, because this class's own doRequest is empty. Each row shows the avatar, name, age, a sex
 * icon and the signature, plus either a like toggle (when phone is empty) or an add button (when
 * it is not). The toggle calls likeU or DislikeU, which update the backing item's LikeStatus and
 * refresh the list. The footer click advances PageIndex and requests the next page.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.bean.FindFriBean;
import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.fetch.PopularityLikeYouFetch;
import waco.citylife.android.fetch.PopulartyDisLikeYouFetch;
import waco.citylife.android.fetch.SearchUserNewListFetch;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.StringUtil;

public class FindResultAdapter extends BaseListViewAdapter<FindResultViewHolder,FriendBean>{

    SearchUserNewListFetch fetcher = new SearchUserNewListFetch();
    int PageSize = 10;
    int PageIndex = 1;
    FindFriBean mParam;
    String phone = "";
    /**
     * phonenum selects the row mode for every row: empty gives the like toggle, non-empty gives
     * the add button.
     */
    public FindResultAdapter(Context ctx,FindFriBean param,String phonenum) {
        super(ctx);
        mParam = param;
        this.phone = phonenum;
    }

    @Override
    protected View createItem() {
        return View.inflate(context, R.layout.find_fri_result_item, null);
    }

    @Override
    protected FindResultViewHolder initHolder(View view) {
        FindResultViewHolder holder = new FindResultViewHolder();
        holder.icon = (ImageView)view.findViewById(R.id.head);
        holder.name = (TextView)view.findViewById(R.id.textView_b);
        holder.sex = (ImageView)view.findViewById(R.id.personal_sex_age_iv);
        holder.age = (TextView)view.findViewById(R.id.personal_sex_age_tv);
        holder.personalInfo = (TextView)view.findViewById(R.id.order_text3);
        holder.add = (TextView)view.findViewById(R.id.textView3);
        holder.likeiv=(ImageView)view.findViewById(R.id.personal_like_iv);
        return holder;
    }

    @Override
    protected void setViewContent(FindResultViewHolder holder, final FriendBean bean,
            final int position) {
        holder.icon.setTag(bean.IconPicUrl);
        // A missing avatar URL gets the default head image directly instead of a fetch.
        if(StringUtil.isEmpty(bean.IconPicUrl)) {
            holder.icon.setImageResource(R.drawable.head_launcher_little);
        }else{
            mImageFetcher.loadImage(bean.IconPicUrl, holder.icon, 7);
        }
        holder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Started with request code 3 so the result returns to
                // FindResultActivity.onActivityResult; the cast below requires context to be that
                // activity.
                Intent intent = new Intent(context, FriDetailInfoActivity.class);
                intent.putExtra("UID", bean.UID);
                intent.putExtra("isFriend", false);
                intent.putExtra("positions", position);
                ((FindResultActivity)context).startActivityForResult(intent, 3);
            }
        });

        holder.name.setText(ParseMsgUtil.convetToHtml(bean.Nickname,context));
        holder.age.setText(StringUtil.getFilterString(String.valueOf(bean.Age)));
        // Sex 1 shows the male icon, and every other value shows the female one.
        if(bean.Sex == 1 ){
            holder.sex.setImageResource(R.drawable.bg_male);
        }else{
            holder.sex.setImageResource(R.drawable.bg_famale);
        }
        holder.personalInfo.setText(ParseMsgUtil.convetToHtml(StringUtil.getFilterString(bean.Signature),context));

        if (StringUtil.isEmpty(phone)) {

            holder.add.setVisibility(View.GONE);
            holder.likeiv.setVisibility(View.VISIBLE);

            // A LikeStatus other than 0 or 1 leaves the selected state as the reused row view last
            // had it.
            if (bean.LikeStatus == 1)
            {
                holder.likeiv.setSelected(true);

            }
            else if(bean.LikeStatus == 0)
            {
                holder.likeiv.setSelected(false);

            }

            holder.likeiv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only LikeStatus 1 counts as liked, so any other value makes a tap send a
                    // like.
                    if (bean.LikeStatus == 1 ) {
                        DislikeU(bean.UID, position);
                    } else {
                        likeU(bean.UID, position);

                    }

                }
            });

        }else{
            holder.likeiv.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);
            holder.add.setText("添加");
            holder.add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SendCheckInfoActivity.class);
                    intent.putExtra("ID", bean.UID);
                    context.startActivity(intent);
                }
            });
        }

    }

    private void likeU(int UID,final int pos) {
        final PopularityLikeYouFetch mFetch = new PopularityLikeYouFetch();
        WaitingView.show(context);
        mFetch.setParamters(UID);
        mFetch.request(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                WaitingView.hide();

                // Here only a positive what counts as success, whereas DislikeU also accepts 0. On
                // a failure with -1 two toasts appear: the first carries the retry hint and the
                // second the bare error text.
                if (msg.what > 0) {
                    ((FriendBean) mBeanList.get(pos)).LikeStatus = (1);
                    Toast.makeText(context, mFetch.getErrorDes() + "", Toast.LENGTH_SHORT).show();

                } else {
                    if (msg.what == -1) {
                        Toast.makeText(context, mFetch.getErrorDes() + ",请重试。",
                                Toast.LENGTH_SHORT).show();

                    }

                    Toast.makeText(context, mFetch.getErrorDes() + "", Toast.LENGTH_SHORT).show();
                }

                // The list refreshes whatever the outcome, but the item changes only on success.
                notifyDataSetChanged();

            }
        });

    }

    /**
     * 不喜欢他
     *
     * @param UID
     * @param pos
     */
    private void DislikeU(int UID,final int pos) {
        final PopulartyDisLikeYouFetch mdisFetch = new PopulartyDisLikeYouFetch();

        WaitingView.show(context);
        LogUtil.v("找寻好友页面", "dislikeu  " + UID);
        mdisFetch.setParamters(UID);
        mdisFetch.request(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                WaitingView.hide();
                // Success sets the backing item to not liked; codes below -1 show no message and
                // only trigger the refresh.
                if (msg.what >= 0) {
                    ((FriendBean) mBeanList.get(pos)).LikeStatus = (0);
                    Toast.makeText(context, mdisFetch.getErrorDes() + "", Toast.LENGTH_SHORT).show();
                } else {
                    if (msg.what == -1) {
                        Toast.makeText(context, mdisFetch.getErrorDes() + ",请重试。",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                notifyDataSetChanged();
            }

        });

    }

    @Override
    protected View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index advances before the request so that doRequest sends the next page,
                // whose rows are then appended after the ones already shown.
                PageIndex++;
                request();
            }
        };
    }

    /**
     * Left empty because the activity overrides it with the real search request.
     */
    @Override
    protected void doRequest() {

    }

}
