/*
 * Replacement for the OkHttpUtils library (com.zhy.http.okhttp), which no registry here serves:
 * only the members that MainActivity calls. The GET, its parameters as the query, goes out through
 * okhttp3, and its outcome reaches the callback on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
	private static final OkHttpClient CLIENT = new OkHttpClient();

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static class GetBuilder {
		private HttpUrl.Builder url;

		public GetBuilder url(String url) {
			this.url = HttpUrl.get(url).newBuilder();
			return this;
		}

		/**
		 * Here url must be called before addParams; the library's builder collects params in any
		 * order and adds them at build.
		 */
		public GetBuilder addParams(String key, String value) {
			url.addQueryParameter(key, value);
			return this;
		}

		public RequestCall build() {
			return new RequestCall(new Request.Builder().url(url.build()).build());
		}
	}

	public static class RequestCall {
		private final Request request;
		private long readTimeOut;

		RequestCall(Request request) {
			this.request = request;
		}

		public RequestCall readTimeOut(long readTimeOut) {
			this.readTimeOut = readTimeOut;
			return this;
		}

		public void execute(final StringCallback callback) {
			final Handler main = new Handler(Looper.getMainLooper());
			// An unset readTimeOut gives 0, which okhttp3 takes as no read timeout; the library
			// then keeps its client's default.
			OkHttpClient client = CLIENT.newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).build();
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(final Call call, final IOException e) {
					main.post(() -> callback.onError(call, e));
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try (Response r = response) {
						final String body = r.body().string();
						if (r.isSuccessful()) {
							main.post(() -> callback.onResponse(body));
						} else {
							onFailure(call, new IOException("HTTP " + r.code()));
						}
					}
				}
			});
		}
	}
}
