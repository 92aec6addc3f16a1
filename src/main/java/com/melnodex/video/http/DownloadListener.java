package com.melnodex.video.http;

/**
 * 下载器回调
 */
public interface DownloadListener {

	/**
	 * 每到接到指定大小数据回调1次，根据请求设置
	 */
	public void onData(HttpRequest request, int step, int totalSize, byte[] data, int dataSize);

	/**
	 * 下载成功
	 * @param result 网络请求结果
	 */
	public void onSuccess(HttpRequest request, HttpResult result);

	/**
	 * 下载失败
	 * @param result 网络请求结果
	 */
	public void onFailure(HttpRequest request, HttpResult result);

	/**
	 * 下载出错
	 * @param errorCode 错误码
	 * @param result 网络请求结果
	 */
	public void onError(HttpRequest request, int errorCode, HttpResult result);
}
