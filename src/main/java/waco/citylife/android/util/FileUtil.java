/*
 * Deletes a path recursively: delele wraps the path in a File, and delete walks directories
 * depth-first.
 */
package waco.citylife.android.util;

import java.io.File;

public class FileUtil {

	/**
	 * 删除文件；是目录时连同其中所有文件一起删除。路径不存在时什么也不做
	 */
	public static void delele(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// Children are deleted first because File.delete fails on a non-empty directory.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File child : files) {
				delete(child);
			}
		}
		// The boolean result of delete is ignored, so a failed delete passes silently.
		file.delete();
	}
}
