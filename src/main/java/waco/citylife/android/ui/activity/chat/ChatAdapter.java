/*
 * Binds a one-to-one conversation, loaded from ChatToSingleUserTable, into list rows. Each row is
 * shown either as the user's own bubble (chatFromLy) or as the other side's bubble (chat2Ly), with
 * text, location, voice or image content. doRequest replaces the whole list from the table. The
 * resend paths mark a row as sending, call a fetch, store the outcome in the table, then clear and
 * reload. Voice playback records the played row in the static mAnimPos, and setViewContent checks
 * it on every redraw to animate that row's icon.
 */
package waco.citylife.android.ui.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.ChatLocationBean;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.SendMsgFetch;
import waco.citylife.android.fetch.SendMsgFileFetch;
import waco.citylife.android.fetch.sql.MsgSearchFetch;
import waco.citylife.android.table.ChatToSingleUserTable;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.chat.voice.MediaPlayerUtil;
import waco.citylife.android.ui.activity.chat.voice.VoiceFileUtil;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class ChatAdapter extends BaseListViewAdapter<ChatViewHolder, MsgBean> {
	private static final String TAG = "ChatAdapter";
	/**
	 * List position whose voice icon runs the playing animation; -1 matches no row. Being static,
	 * it is shared by every instance of the adapter.
	 */
	public static int mAnimPos = -1;
	MsgSearchFetch fetcher = new MsgSearchFetch();
	/**
	 * Id of the other side of the conversation. It is combined with the logged-in UID to pick the
	 * chat table, names the voice folder, and is passed first to both resend fetches.
	 */
	private int mId;
	boolean MsgFrom = false;
	/**
	 * Placeholders only; both constructors replace them with dimension resources. Dip1002pix is
	 * the base padding of a voice bubble.
	 */
	int Dip1002pix = 100, fiveDim = 5;
	private AnimationDrawable animationDrawable;
	protected static final int REFRESH_VOICE_IMAGE_ANIM = 1;
	/**
	 * Redraws the list when sent REFRESH_VOICE_IMAGE_ANIM, so that changes to mAnimPos reach the
	 * rows on this handler's thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == REFRESH_VOICE_IMAGE_ANIM) {
				notifyDataSetChanged();
			}
		};
	};
	/**
	 * Same redraw, keyed on message code 122 instead.
	 */
	Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 122) {
				notifyDataSetChanged();
			}
		}
	};
	MediaPlayerUtil mediaPlay;
	ListView mListView;

	/**
	 * Leaves textView_msSS null and isfirstadds false, so the first-add banner logic in
	 * MsgTypeSwitcher is off.
	 */
	public ChatAdapter(Context ctx, int fromId, ListView listview) {
		super(ctx);
		this.mId = fromId;
		this.mListView = listview;
		Dip1002pix = ctx.getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin);
		fiveDim = ctx.getResources().getDimensionPixelSize(R.dimen.five_dimen_hight);
		mediaPlay = new MediaPlayerUtil();
	}

	private boolean isfirstadds;
	private TextView textView_msSS;

	/**
	 * With isfirstadd true, the first text message bound shows a "now friends" line in
	 * textView_msgs instead of a normal bubble.
	 */
	public ChatAdapter(Context ctx, int fromId, ListView listview, TextView textView_msgs, boolean isfirstadd) {
		super(ctx);
		this.mId = fromId;
		this.isfirstadds = isfirstadd;
		this.textView_msSS = textView_msgs;
		this.mListView = listview;
		Dip1002pix = ctx.getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin);
		fiveDim = ctx.getResources().getDimensionPixelSize(R.dimen.five_dimen_hight);
		mediaPlay = new MediaPlayerUtil();
	}

	/**
	 * Always null; rows are inflated by createItem(int) instead.
	 */
	@Override
	protected View createItem() {
		return null;
	}

	@Override
	protected View createItem(int position) {
		return View.inflate(context, R.layout.chat_item, null);
	}

	/**
	 * Looks up the views of both bubble sides once, so each recycled row can switch sides by
	 * visibility alone.
	 */
	@Override
	protected ChatViewHolder initHolder(View view) {
		ChatViewHolder holder = new ChatViewHolder();
		holder.head = (ImageView) view.findViewById(R.id.head);
		holder.date = (TextView) view.findViewById(R.id.date);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.head2 = (ImageView) view.findViewById(R.id.head2);
		holder.date2 = (TextView) view.findViewById(R.id.date2);
		holder.content2 = (TextView) view.findViewById(R.id.content2);

		holder.chat2Ly = (RelativeLayout) view.findViewById(R.id.chat_to_ly);
		holder.chatFromLy = (RelativeLayout) view.findViewById(R.id.chat_from_ly);

		holder.chat2Image = (ImageView) view.findViewById(R.id.chat2_image);
		holder.chatFromImage = (ImageView) view.findViewById(R.id.chat_from_image);

		// Caps bubble text at 55% of the stored screen width; for example, 1080 px gives a maximum
		// of 594 px.
		holder.content.setMaxWidth((int) (screenWidth * 0.55));
		holder.content2.setMaxWidth((int) (screenWidth * 0.55));

		holder.chat2VoiceImage = (ImageView) view.findViewById(R.id.chat2_voice_image);
		holder.chatFromVoiceImage = (ImageView) view.findViewById(R.id.chat_from_voice_image);

		holder.chat2LocLy = (RelativeLayout) view.findViewById(R.id.chat2_loc_rly);
		holder.chatFromLocLy = (RelativeLayout) view.findViewById(R.id.chat_from_loc_rly);
		holder.chat2LocText = (TextView) view.findViewById(R.id.chat2_loc_text);
		holder.chatFromLocText = (TextView) view.findViewById(R.id.chat_from_loc_text);

		holder.chatFromProgress = (ProgressBar) view.findViewById(R.id.chat_form_progress);
		holder.chatFromFileLen = (TextView) view.findViewById(R.id.msg_from_file_len);
		holder.chat2FileLen = (TextView) view.findViewById(R.id.msg_2_file_len);
		holder.reSendImage = (ImageView) view.findViewById(R.id.resend_image);

		return holder;
	}

	int imageAnimRes = R.anim.chat2_voice_image_anim;
	int voiceImageRes = R.drawable.bottle_receiver_voice_node;
	/**
	 * Stored display width, falling back to 100 when the preference is absent. Field initializers
	 * run after super(ctx) and before the constructor body.
	 */
	int screenWidth = SharePrefs.get(context, "key_display_width", 100);

	/**
	 * The side is chosen by comparing FromUID with the uid kept in preferences. Every branch
	 * resets the visibility of both layouts, because row views are reused for other messages.
	 */
	@Override
	protected void setViewContent(final ChatViewHolder holder, final MsgBean bean, final int position) {
		int self_id = SharePrefs.get(context, "key_user_uid", 0);

		if (bean.FromUID == self_id) {
			holder.chat2Ly.setVisibility(View.GONE);
			holder.chatFromLy.setVisibility(View.VISIBLE);

			holder.date.setText(TimeUtil.getTimeStr(bean.CreateDate));
			holder.chatFromImage.setTag(bean.SmallPicUrl + position);
			MsgTypeSwitcher(bean, holder.chatFromLy, holder.content, holder.chatFromImage, holder.chatFromVoiceImage,
					holder.chatFromLocLy, holder.chatFromLocText, position, true);

			// Voice (type 7) shows its length with a ” suffix, so FileLen 5 displays as 5”. Other
			// types clear the text, which a reused view might still hold.
			if (bean.MsgType == 7) {
				holder.chatFromFileLen.setText(bean.FileLen + "”");
			} else {
				holder.chatFromFileLen.setText("");
			}

			// With no icon URL, both Sex branches fall back to the same default drawable. For the
			// user's own messages, the session icon URL is loaded instead of the message's.
			if (StringUtil.isEmpty(bean.IconPicUrl)) {
				if (bean.Sex == 2) {
					holder.head.setImageResource(R.drawable.head_launcher_little);
				} else {
					holder.head.setImageResource(R.drawable.head_launcher_little);
				}
			} else {
				if (bean.FromUID == UserSessionManager.UserInfo.UID) {
					mImageFetcher.loadImage(UserSessionManager.UserInfo.IconPicUrl, holder.head, 7);
				} else {
					mImageFetcher.loadImage(bean.IconPicUrl, holder.head, 7);
				}

			}

			// 头像
			holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					if (bean.FromUID != UserSessionManager.UserInfo.UID) {
						intent = new Intent(context, FriDetailInfoActivity.class);
						intent.putExtra("UID", bean.FromUID);
						intent.putExtra("isFriend", true);
					} else {
						intent = new Intent(context, DetailInfoActivity.class);
					}
					context.startActivity(intent);
				}
			});
			// isSend 1 shows the progress spinner, 2 shows the resend icon, and any other value
			// hides both.
			switch (bean.isSend) {
			case 1:
				holder.chatFromProgress.setVisibility(View.VISIBLE);
				holder.reSendImage.setVisibility(View.GONE);
				break;
			case 2:
				holder.chatFromProgress.setVisibility(View.GONE);
				holder.reSendImage.setVisibility(View.VISIBLE);
				break;
			default:
				holder.chatFromProgress.setVisibility(View.GONE);
				holder.reSendImage.setVisibility(View.GONE);
				break;

			}
			// Images (6) and voice (7) go through the file resend; every other type is sent again
			// as text.
			holder.reSendImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bean.MsgType != 6 && bean.MsgType != 7) {
						resendChatText(bean, position);
					} else {
						resendVoiceFile(bean, position);
					}

				}
			});
		}

		else {
			// Message from the other side: the mirror layout with its own date, content and head
			// views.
			holder.chat2Ly.setVisibility(View.VISIBLE);
			holder.chatFromLy.setVisibility(View.GONE);
			holder.date2.setText(TimeUtil.getTimeStr(bean.CreateDate));

			holder.chat2Image.setTag(bean.SmallPicUrl + position);
			MsgTypeSwitcher(bean, holder.chat2Ly, holder.content2, holder.chat2Image, holder.chat2VoiceImage,
					holder.chat2LocLy, holder.chat2LocText, position, false);

			// A FileUrl containing "/voice" has already been downloaded by a tap. Otherwise the
			// length gets the unread icon appended by VoiceTextFormat.
			if (bean.MsgType == 7) {
				if (bean.FileUrl.contains("/voice")) {
					holder.chat2FileLen.setText(bean.FileLen + "”");
				} else {
					holder.chat2FileLen.setText(VoiceTextFormat(bean.FileLen + "”"));
				}

			} else {
				holder.chat2FileLen.setText("");
			}

			if (StringUtil.isEmpty(bean.IconPicUrl)) {
				if (bean.Sex == 2) {
					holder.head2.setImageResource(R.drawable.head_launcher_little);
				} else {
					holder.head2.setImageResource(R.drawable.head_launcher_little);
				}
			} else {
				if (bean.FromUID == UserSessionManager.UserInfo.UID) {
					mImageFetcher.loadImage(UserSessionManager.UserInfo.IconPicUrl, holder.head2, 7);
					;
				} else {
					mImageFetcher.loadImage(bean.IconPicUrl, holder.head2, 7);

				}
			}

			// 头像
			if (bean.FromUID != UserSessionManager.UserInfo.UID) {
				holder.head2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						intent = new Intent(context, FriDetailInfoActivity.class);
						intent.putExtra("UID", bean.FromUID);
						intent.putExtra("isFriend", true);
						context.startActivity(intent);
					}
				});
			}
		}

	}

	/**
	 * 重发纯文本消息
	 * 
	 * @param bean
	 * @param position
	 */
	private void resendChatText(final MsgBean bean, int position) {
		// Sends the message text again to mId. The row turns to "sending" at once, and its final
		// state comes from the table after the reply.
		SendMsgFetch fetch = new SendMsgFetch();
		fetch.setParams(mId, bean.Msg, bean.ToNickname, bean.ToIconPicUrl, null, 0.0, 0.0, 1, true);
		LogUtil.v(TAG, "MsgBean mBean.ID" + mId);
		LogUtil.v(TAG, "FromUID: " + bean.FromUID + "  ToUID: " + bean.ToUID);

		// Changes only the in-memory row so the spinner shows right away. The stored status is
		// written when the reply arrives.
		mBeanList.get(position).isSend = 1;
		notifyDataSetChanged();
		fetch.request(new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// A reply code of 0 stores status 0; anything else stores 2 (failed) and shows a
				// toast. Clearing and calling request() then rebuilds the rows from the table, so
				// they show the stored status.
				if (msg.what == 0) {
					ChatToSingleUserTable.setSendStatus(context, bean, 0);

				} else {
					ChatToSingleUserTable.setSendStatus(context, bean, 2);
					Toast.makeText(context, "发送失败。", Toast.LENGTH_SHORT).show();
				}
				clear();
				request();
			}
		});

	}

	/**
	 * 重发语音或图片文件
	 * 
	 * @param bean
	 * @param pos
	 */
	private void resendVoiceFile(final MsgBean bean, int pos) {
		// Follows the same sending, status and reload steps as resendChatText, but through
		// SendMsgFileFetch.
		SendMsgFileFetch mFetcher = new SendMsgFileFetch();
		// An image (type 6) is sent again from the picture its send cached under FileUrl.
		mFetcher.addParams(bean.MsgType == 6 ? mImageFetcher.getImageCache().getBitmapFromDiskCache(bean.FileUrl) : null,
				mId, 1, bean.MsgType, bean.FileLen, bean.ToNickname, bean.ToIconPicUrl, bean.FileUrl, bean.FileUrl, true);
		LogUtil.v(TAG, "MsgBean mBean.ID" + mId);
		LogUtil.v(TAG, "FromUID: " + bean.FromUID + "  ToUID: " + bean.ToUID);

		mBeanList.get(pos).isSend = 1;
		notifyDataSetChanged();
		mFetcher.request(new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					ChatToSingleUserTable.setSendStatus(context, bean, 0);

				} else {
					ChatToSingleUserTable.setSendStatus(context, bean, 2);
					Toast.makeText(context, "发送失败。", Toast.LENGTH_SHORT).show();
				}
				clear();
				request();
			}
		});

	}

	/**
	 * Shows exactly one of the four content views according to MsgType: 1 text, 10 location, 7
	 * voice, 6 image. Other types leave visibility as the last bind left it. isPendLeft is true
	 * for the user's own messages and picks the padding side and the drawables.
	 */
	private void MsgTypeSwitcher(final MsgBean bean, RelativeLayout chat2Ly, TextView tv, ImageView mImage,
			final ImageView voiceImage, RelativeLayout LocLy, TextView locText, final int pos, final boolean isPendLeft) {
		switch (bean.MsgType) {
		case 1:
			// The first text message bound while isfirstadds is set uses up the flag. It hides the
			// bubble if it is the fixed friend greeting, and it puts the nickname into the banner.
			if (isfirstadds) {
				if (bean.Msg.equals("我们已经是好友了，现在我们可以开始对话啦！")) {
					chat2Ly.setVisibility(View.GONE);
				}
				textView_msSS.setVisibility(View.VISIBLE);
				textView_msSS.setText("您已添加了" + bean.Nickname + "为好友，现在可以对话了.");
				isfirstadds = false;
				break;
			}
			ViewVisibleControl(tv, mImage, voiceImage, LocLy);
			// The fixed greeting text never appears as a bubble; its whole layout is hidden.
			if (bean.Msg.equals("我们已经是好友了，现在我们可以开始对话啦！")) {
				chat2Ly.setVisibility(View.GONE);
				break;
			}
			tv.setText(ParseMsgUtil.MsgConvetToHtml(bean.Msg, context));
			textView_msSS.setVisibility(View.GONE);
			break;
		// Msg holds the location as text; a parsed result makes the bubble open
		// UserLocationActivity with the bean's string form.
		case 10:
			textView_msSS.setVisibility(View.GONE);
			ViewVisibleControl(LocLy, tv, voiceImage, mImage);
			final ChatLocationBean chatLocBean = ParseLocationInfo(bean.Msg);
			LogUtil.v(TAG, "Location Msg:" + bean.Msg);
			if (chatLocBean != null) {
				locText.setText(chatLocBean.LocDesc);
				LocLy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, UserLocationActivity.class);
						intent.putExtra("Info", chatLocBean.toString());
						context.startActivity(intent);
					}
				});

			}
			break;
		case 7:
			textView_msSS.setVisibility(View.GONE);
			ViewVisibleControl(voiceImage, tv, LocLy, mImage);
			// Bubble padding grows with the clip length. With Dip1002pix 100 and FileLen 30, the
			// padding is 100 + 30*100/100 = 130 px, and the integer division comes after the
			// multiply. Own messages are padded on the left, the other side's on the right.
			int peddingLeft = Dip1002pix + (bean.FileLen * Dip1002pix / 100);

			if (isPendLeft) {
				voiceImageRes = R.drawable.chatto_voice_playing;
				voiceImage.setPadding(peddingLeft, 0, 0, 0);
			} else {
				voiceImageRes = R.drawable.bottle_receiver_voice_node;
				voiceImage.setPadding(0, 0, peddingLeft, 0);
			}

			voiceImage.setImageResource(voiceImageRes);
			// Only the row at mAnimPos swaps to imageAnimRes and starts it. The cast requires that
			// resource to inflate as an AnimationDrawable.
			if (mAnimPos == pos) {
				voiceImage.setImageResource(imageAnimRes);
				animationDrawable = (AnimationDrawable) voiceImage.getDrawable();
				animationDrawable.start();
			}
			voiceImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picks the animation and still drawables for this side. They are adapter-wide
					// fields, so the last tapped side decides what the next redraw animates.
					if (isPendLeft) {
						imageAnimRes = R.anim.chat2_voice_image_anim;
						voiceImageRes = R.drawable.chatto_voice_playing;
					} else {
						imageAnimRes = R.anim.chat_from_voice_image_anim;
						voiceImageRes = R.drawable.bottle_receiver_voice_node;
					}

					// Playback needs mounted external storage; without it a toast is shown and
					// nothing plays.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

						/**
						 * 这里bean.FileUrl 没有/voice 是第一次加载，去云文件下载文件到本地
						 */
						String temp = bean.FileUrl;
					
						if (!bean.FileUrl.contains("/voice")) {
							try {
								bean.FileUrl = VoiceFileUtil.WriteVoiceFileFroomService(bean.FileUrl,
										SystemConst.getVoiceChildFolder(mId), bean.ID,
										ChatToSingleUserTable.tableName(bean));
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						// The redraw after setting mAnimPos is what makes this row pick up the
						// animation.
						mAnimPos = pos;
						mediaPlay.startPlaying(temp, voiceImage, imageAnimRes, voiceImageRes);
						LogUtil.v(TAG, "bean.FileUrl: " + bean.FileUrl);
						notifyDataSetChanged();
					} else {
						Toast.makeText(context, "无SD卡，语音不可用。", 1000).show();
						return;
					}

				}
			});
			break;
		// Image bubbles are sized from SmallPicWidth and SmallPicHeight only when both are
		// nonzero; otherwise the reused view keeps its earlier size. A tap opens the gallery at
		// PicIndex.
		case 6:
			textView_msSS.setVisibility(View.GONE);
			ViewVisibleControl(mImage, tv, voiceImage, LocLy);
			mImageFetcher.setLoadingImage(R.drawable.trends_launcher);
			if (bean.SmallPicHeight != 0 && bean.SmallPicWidth != 0) {
				mImage.getLayoutParams().height = bean.SmallPicHeight;
				mImage.getLayoutParams().width = bean.SmallPicWidth;
			}
			mImageFetcher.loadImage(bean.SmallPicUrl, mImage, 0);
			mImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChatPhotoGalleryActivity.class);
					intent.putExtra("FromID", mId);
					intent.putExtra("pos", bean.PicIndex);
					context.startActivity(intent);
				}
			});
			break;

		}

	}

	/**
	 * Expects "lat:<n>lng:<n>locades:<text>" with lat: at the start. For
	 * "lat:31.2lng:121.4locades:Park", lngIndex is 8, giving Lat 31.2. descIndex is 17, giving Lng
	 * from substring(12, 17) = 121.4, and LocDesc is substring(25) = Park. A non-numeric segment
	 * throws NumberFormatException.
	 */
	private ChatLocationBean ParseLocationInfo(String info) {
		if (StringUtil.isEmpty(info)) {
			return null;
		}
		int length = info.length();
		ChatLocationBean bean = new ChatLocationBean();
		info.indexOf("lat:");
		int lngIndex = info.indexOf("lng:");
		int descIndex = info.indexOf("locades:");
		if (length > 4 && lngIndex > 4) {
			String latStr = info.substring(4, lngIndex);
			bean.Lat = Double.parseDouble(latStr);
		}
		if (lngIndex + 4 < length && descIndex > lngIndex) {
			String lngStr = info.substring(lngIndex + 4, descIndex);
			bean.Lng = Double.parseDouble(lngStr);
		}
		bean.LocDesc = info.substring(descIndex + 8, length);

		LogUtil.i(TAG, "lat:" + bean.Lat + " lng:" + bean.Lng + " locDesc:" + bean.LocDesc);

		return bean;
	}

	/**
	 * Appends "[]" and covers those two characters with the unread icon, drawn as a square twice
	 * five_dimen_hight. For example, "5”" becomes "5”[]", with the span at positions 2 to 4.
	 */
	public Spannable VoiceTextFormat(CharSequence txt) {
		String nText = txt + "[]";
		int faceHight = context.getResources().getDimensionPixelOffset(R.dimen.five_dimen_hight) * 2;
		SpannableStringBuilder spBuilder = new SpannableStringBuilder(nText);
		Drawable d = context.getResources().getDrawable(R.drawable.icon_unread);
		d.setBounds(0, 0, faceHight, faceHight);
		ImageSpan span = new ImageSpan(d, "[]");
		spBuilder.setSpan(span, txt.length(), nText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spBuilder;
	}

	/**
	 * Makes the first view visible and hides the other three; callers pass all four content views
	 * in some order.
	 */
	private void ViewVisibleControl(View vis, View gone, View gone2, View gone3) {
		vis.setVisibility(View.VISIBLE);
		gone.setVisibility(View.GONE);
		gone2.setVisibility(View.GONE);
		gone3.setVisibility(View.GONE);
	}

	@Override
	protected void doRequest() {
		if (UserSessionManager.isLogin()) {
			LogUtil.i(TAG, "UserSessionManager.UserInfo.UID = " + UserSessionManager.UserInfo.UID + " mid = " + mId);
		}
		final List<MsgBean> msgs = ChatToSingleUserTable.searchChat(context,
				ChatToSingleUserTable.tableName(UserSessionManager.UserInfo.UID, mId));
		mBeanList.clear();
		if (msgs != null) {
			appendData(msgs);
			mListView.setSelection(mBeanList.size());
		}
	}

	@Override
	public void initListView(ListView view) {
		super.initListView(view);
		// Stacking from the bottom keeps a short conversation against the input area, as chat
		// lists are read upward.
		view.setStackFromBottom(true);

	}

	@Override
	protected View createFooter() {
		return null;
	}

	/**
	 * Used before request() after a resend, so the reload starts from an empty list.
	 */
	public void clear() {
		mBeanList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list, so any change a caller makes alters the rows shown.
	 */
	public List<MsgBean> GetBeanList() {
		return mBeanList;
	}
}
