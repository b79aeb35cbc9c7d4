// Stand-in for xUtils 2 (not served by any reachable registry): the parameters of one request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<Object[]> fileParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		// Keeps repeated names; xUtils keeps one file per name.
		fileParams.add(new Object[] { name, file });
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	/** name/value pairs sent in the body (a null value is sent as a bare name) */
	public List<String[]> getBodyParams() {
		return bodyParams;
	}

	public List<String[]> getQueryParams() {
		return queryParams;
	}

	/** name/File pairs; any makes the body multipart */
	public List<Object[]> getFileParams() {
		return fileParams;
	}
}
