/*
 * Extracts a zip archive into a folder and packs a file or folder tree into a new zip archive,
 * using the java.util.zip classes. unzipFile walks the entries in archive order, checks each
 * target path with isInsideDir before writing, and reports the outcome as a boolean instead of
 * throwing. zipFile opens the output stream and hands the source to the recursive addToZip, which
 * writes files and empty folders as entries named relative to the source's parent folder.
 */
package com.tencent.gamehelper.webview;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * 解压文件
	 */
	@SuppressWarnings({ "rawtypes" })
	public static boolean unzipFile(String zipPath, String descDir) {
		ZipFile zipFile = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			zipFile = new ZipFile(zipPath);
			Enumeration entries = zipFile.entries();
			if (null != entries && null != zipFile) {
				while (entries.hasMoreElements()) {
					ZipEntry zipEntry = (ZipEntry) entries.nextElement();
					String entryName = zipEntry.getName();
					String fileName = descDir + "/" + entryName;
					// An entry whose canonical target lies outside descDir stops the whole
					// extraction with false; entries already written stay on disk.
					if (!isInsideDir(descDir, fileName)) {
						return false;
					}
					if (zipEntry.isDirectory()) {
						File dirFile = new File(fileName);
						if (!dirFile.exists()) {
							dirFile.mkdirs();
						}
					} else {
						// fileName always contains the '/' added above, so endIndex is never -1,
						// and the parent folder is created before the file is opened.
						int endIndex = fileName.lastIndexOf("/");
						File parentDir = new File(fileName.substring(0, endIndex));
						if (!parentDir.exists()) {
							parentDir.mkdirs();
						}
						bos = new BufferedOutputStream(new FileOutputStream(descDir + "/" + entryName));
						bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
						byte[] buffer = new byte[1024];
						int readLen = bis.read(buffer);
						while (readLen != -1) {
							bos.write(buffer, 0, readLen);
							readLen = bis.read(buffer);
						}
						// Each file's stream is closed inside the loop because bos is reused for
						// the next entry; the finally block closes whatever was opened last.
						bos.close();
					}
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (null != zipFile) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != bos) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != bis) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	private static boolean isInsideDir(String descDir, String fileName) throws IOException {
		// Both paths are canonicalized so '..' segments and links resolve before comparing, and
		// the separator is appended to the prefix so a sibling such as /data/out2 does not match
		// the base /data/out.
		String base = new File(descDir + "/").getCanonicalPath();
		String target = new File(fileName).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * 压缩文件
	 * 
	 * @param resFileName 要压缩的文件或目录
	 * @param zipFilePath 生成的压缩包的文件名
	 */
	public static void zipFile(String resFileName, String zipFilePath) throws Exception {
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFilePath));
		try {
			File resFile = new File(resFileName);
			// Entry names start at the source's own name: zipping /a/b gives baseDir '/a/' and
			// entries such as 'b/x.txt'.
			addToZip("" + resFile.getParent() + File.separator, resFile.getName(), zipOut);
			zipOut.finish();
		} finally {
			zipOut.close();
		}
	}

	/**
	 * 压缩文件
	 */
	private static void addToZip(String baseDir, String fileName, ZipOutputStream zipOut) throws Exception {
		if (zipOut == null)
			return;
		File file = new File(baseDir + fileName);
		if (file.isFile()) {
			ZipEntry entry = new ZipEntry(fileName);
			FileInputStream fileInput = new FileInputStream(file);
			try {
				zipOut.putNextEntry(entry);
				int bytesRead;
				byte[] buffer = new byte[1024 * 4];
				while ((bytesRead = fileInput.read(buffer)) != -1) {
					zipOut.write(buffer, 0, bytesRead);
				}
			} finally {
				fileInput.close();
			}
			zipOut.closeEntry();
		} else {
			String fileList[] = file.list();
			// A folder with no children still gets an entry ending in the separator so it can be
			// recreated on extraction; non-empty folders get no entry of their own, only entries
			// for their contents.
			if (fileList.length <= 0) {
				ZipEntry entry = new ZipEntry(fileName + File.separator);
				zipOut.putNextEntry(entry);
				zipOut.closeEntry();
			}
			for (int i = 0; i < fileList.length; i++) {
				addToZip(baseDir, fileName + File.separator + fileList[i], zipOut);
			}
		}
	}
}
