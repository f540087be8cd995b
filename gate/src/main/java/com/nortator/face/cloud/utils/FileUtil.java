package com.nortator.face.cloud.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/** The whole content of the file at filePath. */
	public static byte[] readFileByBytes(String filePath) throws IOException {
		// readAll closes the stream, also when reading fails.
		return readAll(new FileInputStream(filePath));
	}

	/** Everything the stream gives, which is then closed. */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int length;
			while ((length = in.read(buff)) != -1) {
				out.write(buff, 0, length);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Deletes the files in dir last modified more than ageMs milliseconds ago. */
	public static void deleteExpiredFiles(String dir, long ageMs) {
		File[] files = new File(dir).listFiles();
		// Null when dir is missing or not a folder; nothing is deleted then.
		if (files == null) {
			return;
		}
		// Example: ageMs 300000 keeps files changed within the last five minutes. Subfolders are
		// never touched.
		long oldest = System.currentTimeMillis() - ageMs;
		for (File f : files) {
			if (f.isFile() && f.lastModified() < oldest && !f.delete()) {
				System.out.println("删除过期文件失败：" + f.getAbsolutePath());
			}
		}
	}
}
