/*
 * Turns a camera or picker result Intent into a Bitmap, and writes a Bitmap to external storage as
 * a full-quality JPEG. The two static methods share no state. A caller usually gets the bitmap
 * first, then hands it to the save method with a file name. The save method returns the written
 * path, or an empty string if anything fails.
 */
package waco.citylife.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PhotoTakerHelp {

	public static Bitmap getBitmapFromBundler(Context cxt, Intent data) {
		// mode is fixed at 0, so a null extras Bundle always leads to decoding the file at the
		// path of the Intent's data URI.
		int mode = 0;
		Bitmap bitmap = null;
		Bundle extras = data.getExtras();
		if (extras != null) {
			// When any extras exist, the "data" extra is used; if the Bundle lacks that key the
			// result is null.
			bitmap = (Bitmap) extras.get("data");
		} else if (mode == 0) {
			Uri uri = data.getData();
			bitmap = BitmapFactory.decodeFile(uri.getPath());
		} else {
			Toast.makeText(cxt, "获取图像失败", Toast.LENGTH_LONG).show();
		}
		return bitmap;
	}

	public static String savePhotoInSDCard(Bitmap photoBitmap,
			String fileSaveName) {
		String picturePath = "";
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			baos = new ByteArrayOutputStream();
			// The JPEG is compressed at quality 100 into memory, so the whole byte array exists
			// before any file is touched.
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] photoBytes = baos.toByteArray();

			String savePath = Environment.getExternalStorageDirectory()
					+ "/CityLife/tempImage";
			File saveFileDir = new File(savePath);
			if (!saveFileDir.exists()) {
				saveFileDir.mkdirs();
			}// 保存JPEG文件
			File saveFile = new File(savePath, fileSaveName);
			// Any earlier file of the same name is removed and a fresh empty file is created
			// before writing.
			saveFile.delete();
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}

			fos = new FileOutputStream(saveFile);
			bos = new BufferedOutputStream(fos);
			bos.write(photoBytes);

			// The path is assigned only after the write returns, so any earlier exception leaves
			// the empty string as the result.
			picturePath = saveFile.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			// bos is closed before fos, so its buffered bytes are flushed into the file stream
			// while that stream is still open.
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return picturePath;
	}

}
