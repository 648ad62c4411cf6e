/*
 * Gathers paged order lists into one list for display and reports whether more pages remain.
 */
package com.allevo.model;

import com.allevo.javabean.OrderData;
import com.allevo.utils.SimpleFragment;

import java.util.ArrayList;

/**
 * 分页加载的订单列表
 */
public class OrderDataCollects {

	/** 适配器显示的订单列表 */
	private ArrayList<OrderData> entity = new ArrayList<OrderData>();
	private int pageCount;
	private int currentPageIndex;

	public ArrayList<OrderData> getEntity() {
		return entity;
	}

	/** 第一页替换原有数据，之后的页追加在后面 */
	public void addList(ArrayList<OrderData> list, int pageCount, int pageIndex) {
		// A page index of 1 or less starts a fresh list, so reloading the first page replaces the
		// rows instead of repeating them; later pages are appended.
		if (pageIndex <= 1) {
			entity.clear();
		}
		entity.addAll(list);
		this.pageCount = pageCount;
		this.currentPageIndex = pageIndex;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	/** 没有数据、还有下一页、已是最后一页 */
	public int getCurrentStat() {
		// Example: with pageCount 3, index 2 gives MORE and index 3 gives FULL. pageCount 0 gives
		// EMPTY whatever the index.
		if (pageCount == 0) {
			return SimpleFragment.CURRENT_STAT_EMPTY;
		}
		if (currentPageIndex < pageCount) {
			return SimpleFragment.CURRENT_STAT_MORE;
		}
		return SimpleFragment.CURRENT_STAT_FULL;
	}
}
