/*
 * Declares the listener interfaces DuoRequest calls: a success listener, a result listener with a
 * completion signal, and an error listener receiving an HttpResult.
 */
package com.melnodex.video.request;

import com.melnodex.video.http.HttpResult;

/**
 * 网络请求回调
 *
 * @param <T>
 */
public interface RequestCallbacks<T> {
	/* 网络连接不可用 */
	public static final int ERR_NETWORK = -1;

	/**
	 * 网络请求成功
	 */
	public interface SuccessListener<T> {
		/**
		 * 网络请求成功回调
		 */
		public void onSuccess(T response);
	}

	/**
	 * 网络请求回调
	 */
	public interface ResultListener<T> {
		/**
		 * 网络请求回调
		 */
		public void onResult(T response);

		/**
		 * 当请求完成时回调
		 */
		public void onComplete();
	}

	/**
	 * 网络请求回调
	 */
	public static class EmptyResultListener<T> implements ResultListener<T> {

		/**
		 * Both methods do nothing, so a subclass can override only the callback it needs.
		 */
		@Override
		public void onResult(T response) {
		}

		@Override
		public void onComplete() {
		}
	}

	/**
	 * 网络请求失败
	 */
	public interface ErrorListener {
		/**
		 * 网络请求错误回调
		 */
		public void onError(HttpResult error);
	}
}
