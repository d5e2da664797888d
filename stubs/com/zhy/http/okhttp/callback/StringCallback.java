/*
 * Replacement for the callback of the OkHttpUtils library (com.zhy.http.okhttp), which no
 * registry here serves: only the members that MainActivity overrides.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * The library's StringCallback extends a generic Callback; this one stands alone.
 */
public abstract class StringCallback {

	/** A failed request, or a reply outside 2xx. */
	public abstract void onError(Call call, Exception e);

	/** The body of a 2xx reply. */
	public abstract void onResponse(String response);
}
