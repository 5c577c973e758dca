/*
 * Static file helpers for renaming, creating a folder, extracting a zip archive and listing a
 * folder's file names. unzipFile reads the archive from external storage and writes each entry
 * under a target in app-private or external storage, using isInsideDir, dirChecker and streamCopy
 * for each entry. It returns false when an exception stops extraction.
 */
package com.fensarex.diary.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
	/**
	 * Shared by all callers; holds the last folder that createNewFolder resolved.
	 */
	private static File filename;

	public static void renameFile(String fromtext, String totext) {
		try {
			File from = new File(fromtext);
			File to = new File(totext);
			if (from.exists())
				from.renameTo(to);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates nameFolder under external storage when it is mounted; otherwise it falls back to the
	 * app cache directory itself and ignores nameFolder.
	 */
	public static void createNewFolder(Context context, String nameFolder) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			filename = new File(Environment.getExternalStorageDirectory(), nameFolder);
		} else {
			filename = context.getCacheDir();
		}
		if (!filename.exists())
			filename.mkdirs();
	}

	/** Returns false when the archive could not be read or a file could not be written. */
	public static boolean unzipFile(String _zipFor, String dirLocal, Context context, boolean checkItem) {
		ZipInputStream zin = null;
		try {
			// _zipFor and dirLocal are appended as they are, so both must start with a separator.
			String zipFile = Environment.getExternalStorageDirectory() + _zipFor;
			String location;

			if (checkItem) {
				location = context.getFilesDir().toString() + dirLocal;
			} else {
				location = Environment.getExternalStorageDirectory() + dirLocal;
			}

			// With a trailing separator the bound is location itself; otherwise entry names are
			// appended to location as a name prefix, so its parent folder is the bound.
			File baseDir = location.endsWith(File.separator) ? new File(location) : new File(location).getAbsoluteFile().getParentFile();

			FileInputStream fin = new FileInputStream(zipFile);
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				// An entry whose canonical path falls outside baseDir, for example a name
				// containing ../, is logged and skipped.
				if (baseDir == null || !isInsideDir(baseDir, new File(location + ze.getName()))) {
					Log.e("Decompress", "Skipping entry outside target folder: " + ze.getName());
					zin.closeEntry();
					continue;
				}
				if (ze.isDirectory()) {
					dirChecker(location, ze.getName());
				} else {
					File file = new File(location + ze.getName());
					File dir = new File(file.getParent());
					dir.mkdirs();

					FileOutputStream fout = new FileOutputStream(location + ze.getName());
					try {
						streamCopy(zin, fout);
						int c = zin.read();
						while (c != -1) {
							fout.write(c);
							c = zin.read();
						}
						zin.closeEntry();
					} finally {
						fout.close();
					}
				}

			}
			// Reached only after every entry has been handled.
			return true;
		} catch (UTFDataFormatException e) {
			Log.e("Decompress", "UTFDataFormatException", e);
		} catch (Exception e) {
			Log.e("Decompress", "Exception", e);
		} finally {
			try {
				if (zin != null)
					zin.close();
			} catch (IOException e) {
			}
		}
		return false;
	}

	/**
	 * Copies in 32 KiB chunks until end of stream; neither stream is closed here.
	 */
	public static void streamCopy(InputStream in, OutputStream out) throws IOException {
		byte[] byffer = new byte[32 * 1024];
		int c;
		while (true) {
			c = in.read(byffer);
			if (c == -1)
				break;
			out.write(byffer, 0, c);
		}
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first; the appended
	 * separator keeps /a/b from matching /a/bc.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	private static void dirChecker(String location, String entryName) {
		File newFile = new File(location + entryName);
		if (!newFile.isDirectory()) {
			newFile.mkdirs();
		}
	}

	/**
	 * Returns bare file names, not paths: an empty list when the folder is missing or unreadable,
	 * and null only for a null path.
	 */
	public static ArrayList<String> getListFileFromSDCard(Context context, String pathFolderSDCard) {
		ArrayList<String> listFile = new ArrayList<String>();
		if (pathFolderSDCard != null) {
			File extSD = new File(pathFolderSDCard);
			File[] fileList = extSD.listFiles();
			for (int i = 0; fileList != null && i < fileList.length; i++) {
				listFile.add(fileList[i].getName());
			}
		} else {
			listFile = null;
		}
		return listFile;
	}

}
