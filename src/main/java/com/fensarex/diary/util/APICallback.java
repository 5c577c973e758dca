/*
 * Callback for a request, given the response text on success or the error on failure.
 */
package com.fensarex.diary.util;

public interface APICallback {
	public void onSuccess(String responeString);

	public void onFailure(Throwable ex);
}
