/*
 * Plays one voice message at a time. startPlaying first releases any earlier player, swaps the
 * icon to an animation and prepares and starts the file or URL. Completion or a failure resets
 * ChatAdapter.mAnimPos to -1 and calls SetOnPause, which releases the player and restores the
 * still icon.
 */
package waco.citylife.android.ui.activity.chat.voice;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import waco.citylife.android.ui.activity.chat.ChatAdapter;

/**
 * 播放语音消息(本地文件或网络地址)，播放时语音图标显示动画，结束后换回静止图标
 */
public class MediaPlayerUtil {
	private MediaPlayer mPlayer;
	private ImageView mImage;
	private int mImageRes;

	public void startPlaying(String path, ImageView image, int animRes, int imageRes) {
		SetOnPause();
		mImage = image;
		mImageRes = imageRes;
		mImage.setImageResource(animRes);
		((AnimationDrawable) mImage.getDrawable()).start();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				ChatAdapter.mAnimPos = -1;
				SetOnPause();
			}
		});
		try {
			mPlayer.setDataSource(path);
			// prepare is synchronous, so for a network path the calling thread waits until the
			// source is ready.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			ChatAdapter.mAnimPos = -1;
			SetOnPause();
		}
	}

	/**
	 * 停止播放并释放资源
	 */
	public void SetOnPause() {
		// A null player means nothing is playing, so repeated calls do nothing and leave the icon
		// as it is.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			mImage.setImageResource(mImageRes);
		}
	}
}
