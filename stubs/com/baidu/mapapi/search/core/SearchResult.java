/*
 * 百度检索 SDK com.baidu.mapapi.search.core.SearchResult 的替身：检索结果的错误码。
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public ERRORNO error;

	/**
	 * Only three codes exist here; the SDK's ERRORNO has many more, such as NETWORK_ERROR.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
	}
}
