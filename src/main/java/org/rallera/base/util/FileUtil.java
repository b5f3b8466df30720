/*
 * Small file helpers: copying a stream into a file, deleting recursively, stripping an extension
 * and writing UTF-8 text. The writers create missing parent directories first and overwrite any
 * existing file.
 */
package org.rallera.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制、删除与写入工具
 */
public class FileUtil {

	public static void copyFile(String fromPath, String toPath, int bufferSize) throws Exception {
		// The input stream is opened here and closed by streamToFile, even when writing fails.
		streamToFile(new FileInputStream(fromPath), new File(toPath), bufferSize);
	}

	/**
	 * 把输入流写入文件并关闭输入流,目标目录不存在时先创建
	 */
	public static void streamToFile(InputStream in, File dst, int bufferSize) throws IOException {
		try {
			File parent = dst.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// The nested finally blocks close the output before the input. The input is closed
			// even if creating the output fails.
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[bufferSize];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void deleteAllFile(String path) {
		File file = new File(path);
		// listFiles returns null for a plain file or a missing path, so those are deleted
		// directly. Directories are emptied depth-first, because delete() removes only an empty
		// directory. Results of delete() are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAllFile(child.getAbsolutePath());
			}
		}
		file.delete();
	}

	public static void deleteDirectory(String path) {
		deleteAllFile(path);
	}

	/**
	 * 去掉扩展名的文件名
	 */
	public static String getSuffixName(String fileName) {
		// dot > 0 keeps names that start with a dot whole: "a.tar.gz" gives "a.tar", and
		// ".profile" stays ".profile".
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	public static void writeObjectToFile(String path, String text) throws Exception {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
