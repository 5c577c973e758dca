/*
 * Fetches a text resource from the download server and hands the result back on the main thread.
 * getAPI starts one new thread per call; that thread runs get and then posts either the decoded
 * body to onSuccess or the thrown exception to onFailure through a main-looper Handler, so
 * callbacks can touch views. get gives up after 15 seconds to connect or to read, and decodes the
 * whole body in memory as UTF-8.
 */
package com.fensarex.diary.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DiaryAPI {

	/** GETs DOWNLOAD_SERVER + path on a worker thread; the callback runs on the main thread. */
	public static void getAPI(Context context, final String path, final APICallback callback) {
		// Bound to the main looper rather than the caller's, so posting works whichever thread
		// calls getAPI.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = get(AppConstant.DOWNLOAD_SERVER + path);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(body);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e);
						}
					});
				}
			}
		}).start();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			int code = connection.getResponseCode();
			// Any status other than 200, such as 204 or 404, reaches onFailure as an IOException
			// naming the code and URL.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " for " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtil.streamCopy(in, out);
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
