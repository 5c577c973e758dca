/*
 * Callback reporting whether a download finished or failed.
 */
package com.fensarex.diary.events;

public interface onDownloadComplete {
	public abstract void onCompelete();

	public abstract void onFailDownload();
}
