package com.milatec.frame.web;

import java.util.Map;

/**
 * 接口回调（主线程）
 */
public interface ApiListener {
	/** 请求成功：原样返回的 json */
	void onComplete(String requestUrl, String jsonStr);

	/** 服务器返回 flag=error：flag、message */
	void onError(Map<String, String> error);

	/** 网络异常或返回的不是 json */
	void onException(Exception e);
}
