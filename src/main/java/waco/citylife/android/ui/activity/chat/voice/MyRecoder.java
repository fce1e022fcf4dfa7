/*
 * Records push-to-talk clips. startRecording drops any clip still running, creates the folder and
 * starts a new AMR file named after the current time. PauseRecord and continueRecord only toggle
 * whether the clip will be kept. finishRecord stops the recorder, stores the length in whole
 * seconds and deletes the file when it was cancelled, failed or is empty. GetFileName and
 * getFileTime describe the last clip that finishRecord handled.
 */
package waco.citylife.android.ui.activity.chat.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;

import waco.citylife.android.data.SystemConst;

/**
 * 按住说话的录音：文件写在 外部存储/CityLife/voice/会话目录/ 下，AMR格式
 */
public class MyRecoder {
	private String mFolder;
	private MediaRecorder mRecorder;
	private String mFileName;
	private long mStartTime;
	private int mFileTime;
	private boolean isCancel = false;

	public MyRecoder(Context context, String childFolder) {
		mFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + SystemConst.voice_file_path + "/"
				+ childFolder;
	}

	public void startRecording() {
		// Cancelling and deleting a leftover clip first keeps a single MediaRecorder alive at a
		// time.
		SetOnPause();
		File dir = new File(mFolder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mFileName = mFolder + "/" + System.currentTimeMillis() + ".amr";
		isCancel = false;
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFileName);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The start time is taken after start(), so setup time does not count toward the length.
		mStartTime = SystemClock.elapsedRealtime();
	}

	/**
	 * 手指上移：松开后取消，不发送
	 */
	public void PauseRecord() {
		isCancel = true;
	}

	/**
	 * 手指移回：松开后照常发送
	 */
	public void continueRecord() {
		isCancel = false;
	}

	/**
	 * 停止录音；没有在录、已取消或没有得到录音文件时返回false并删掉文件
	 */
	public boolean finishRecord() {
		if (mRecorder == null) {
			return false;
		}
		boolean ok = !isCancel;
		try {
			// stop throws when no audio data was captured, e.g. after a very short press; that
			// case counts as a failure and the file is deleted.
			mRecorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		mRecorder.release();
		mRecorder = null;
		// 不足一秒按一秒算
		mFileTime = (int) ((SystemClock.elapsedRealtime() - mStartTime + 999) / 1000);
		File file = new File(mFileName);
		// A length of 0 also covers a file that was never created.
		if (!ok || file.length() == 0) {
			file.delete();
			return false;
		}
		return true;
	}

	public String GetFileName() {
		return mFileName;
	}

	/**
	 * 录音时长(秒)
	 */
	public int getFileTime() {
		return mFileTime;
	}

	/**
	 * 界面暂停：丢弃正在录的声音
	 */
	public void SetOnPause() {
		if (mRecorder != null) {
			isCancel = true;
			finishRecord();
		}
	}
}
