/*
 * Collects negative error codes, with zero for success, plus one shared exception slot whose trace
 * or message can be read as text.
 */
package com.melnodex.video.request;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 请求错误
 */
public class RequestError {

	public static final int NOT_FOUND_404 = -3; // 返回404
	public static final int SUCCESS = 0;
	public static final int UNKNOWN = -1; // 未知错误
	public static final int CONNECT_TIMEOUT_FOR_CONN = -2; // 连接超时(刚开始建立连接时)
	public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4; // IO时的超时
	public static final int CANCEL = -5; // 取消
	public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6; // 连接前没有网络了无
	public static final int HOST_NAME_RESOLVE_ERROR = -7; // 域名(hostname)解析错误
	public static final int UNCOMPRESS_ERROR = -8; // 解压错误
	public static final int OPEN_CONN_ERROR = -9; // 打开连接错误
	public static final int CONNECT_ERROR = -10; // 连接错误
	/**
	 * A single static slot shared by all callers; each assignment replaces the previous exception.
	 */
	public static Exception EXCEPTION = null;

	/**
	 * Returns an empty string when no exception is stored, otherwise "EXCEPTION=" followed by its
	 * full stack trace.
	 */
	public static String getExceptionTrace() {
		String errorTrace = "";
		if (null != EXCEPTION) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			EXCEPTION.printStackTrace(pw);
			errorTrace = "EXCEPTION=" + sw.toString();
		}
		return errorTrace;
	}

	public static String getExceptionMessage() {
		String errorTrace = "";
		if (null != EXCEPTION) {
			errorTrace = EXCEPTION.toString();
		}
		return errorTrace;
	}
}
