/*
 * Downloads a received voice message as <id>.amr into the conversation's folder on external
 * storage. It then stores the file's absolute path in that message's FileUrl column in the given
 * table and returns the path. A download error propagates as IOException before the table is
 * changed.
 */
package waco.citylife.android.ui.activity.chat.voice;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import waco.citylife.android.data.SystemConst;
import waco.citylife.android.sqlite.SQLiterSyncFetcherImp;
import waco.citylife.android.table.MsgTable;

/**
 * 收到的语音：第一次播放时下载到本地语音目录，并把会话表里这条消息的FileUrl改成本地路径
 */
public class VoiceFileUtil {

	public static String WriteVoiceFileFroomService(String url, String childFolder, long id, String tableName)
			throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + SystemConst.voice_file_path
				+ "/" + childFolder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file is named after the message id, so downloading the same message again overwrites
		// the same file.
		File file = new File(dir, id + ".amr");
		InputStream in = new URL(url).openStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
		String path = file.getAbsolutePath();
		SQLiteDatabase db = SQLiterSyncFetcherImp.getHelper();
		try {
			ContentValues values = new ContentValues();
			values.put(MsgTable.FIELD_FILEURL, path);
			// Matches the row on MsgTable.FIELD_ID; if the id is not in tableName, no row changes
			// but the path is still returned.
			db.update(tableName, values, MsgTable.FIELD_ID + "=?", new String[] { String.valueOf(id) });
		} finally {
			// The database is closed whether or not the update succeeded.
			db.close();
		}
		return path;
	}
}
