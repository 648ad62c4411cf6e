/*
 * Tests two pieces of the order list without going through the screens: how OrderDataCollects
 * merges pages and reports the footer state, and how MyAdapter draws one order row for each state.
 * orders builds parsed orders through the same OrderData.parseJson that takes server JSON. row
 * builds one order, draws it with MyAdapter, and flattens its visible parts into a short string,
 * so each state's whole row fits in one assertion.
 */
package com.allevo.songcanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allevo.adapter.MyAdapter;
import com.allevo.javabean.OrderData;
import com.allevo.model.OrderDataCollects;
import com.allevo.utils.SimpleFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
	@Rule
	public AppHost host = new AppHost();

	/**
	 * Builds n orders with goodsid "0" to "n-1", all in state "0"; orders(0) gives an empty list.
	 */
	private static ArrayList<OrderData> orders(int n) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < n; i++) {
			a.put(new JSONObject().put("goodsid", String.valueOf(i)).put("state", "0"));
		}
		return OrderData.parseJson(a);
	}

	@Test
	public void pagesReplaceOrAppendAndTellTheFooterState() throws Exception {
		OrderDataCollects c = new OrderDataCollects();
		// Taken before any page so the final assertSame can show that addList changes this same
		// list instead of swapping it.
		List<OrderData> live = c.getEntity();
		// Going by these asserts, the second argument is the page count and the third is the page
		// number. Page 1 of 0 with no orders reports EMPTY, and page 1 of 2 reports MORE.
		c.addList(orders(0), 0, 1);
		assertEquals(SimpleFragment.CURRENT_STAT_EMPTY, c.getCurrentStat());
		c.addList(orders(5), 2, 1);
		assertEquals(SimpleFragment.CURRENT_STAT_MORE, c.getCurrentStat());
		// Page 2 of 2 is appended to the five orders of page 1, giving 6. With no page after it,
		// the state is FULL and the current page is 2.
		c.addList(orders(1), 2, 2);
		assertEquals(SimpleFragment.CURRENT_STAT_FULL, c.getCurrentStat());
		assertEquals(6, live.size());
		assertEquals(2, c.getCurrentPageIndex());
		// 刷新：第一页替换，页数变多又有下一页
		c.addList(orders(5), 3, 1);
		assertEquals(5, live.size());
		assertEquals(SimpleFragment.CURRENT_STAT_MORE, c.getCurrentStat());
		assertSame(live, c.getEntity());
	}

	/** the row MyAdapter draws for an order: state, buttons, circles, lines, last column */
	private static String row(String state, String courier, String... times) throws Exception {
		// Each times value fills the key at the same index, and keys past the end get "". For
		// example, row("4", "", "10:00:00", "", "", "", "10:05:00") sets only sendtime and
		// recalltime.
		String[] keys = { "sendtime", "orderstime", "pickuptime", "signtime", "recalltime", "losetime" };
		JSONObject o = new JSONObject().put("state", state).put("voicetime", "3").put("couriername", courier);
		for (int i = 0; i < keys.length; i++) {
			o.put(keys[i], i < times.length ? times[i] : "");
		}
		// A null convertView makes the adapter build a new row, and the FrameLayout parent gives
		// it layout parameters.
		View v = new MyAdapter(AppHost.app(), OrderData.parseJson(new JSONArray().put(o)))
				.getView(0, null, new FrameLayout(AppHost.app()));
		// Format: the state text; then V or - for the visibility of each of three groups (buttons,
		// progress circles, courier items); then the three lines; then the qianstate text,
		// followed by the last-column time only when it is visible.
		StringBuilder b = new StringBuilder(((TextView) v.findViewById(R.id.waitstate)).getText());
		int[][] groups = { { R.id.bt_cuidan, R.id.bt_cancel }, { R.id.yuanjiedan, R.id.yuanquhuo, R.id.yuanqianshou },
				{ R.id.cansongyuan, R.id.iv_phone } };
		for (int[] g : groups) {
			b.append(' ');
			for (int id : g) {
				b.append(v.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : '-');
			}
		}
		b.append(' ');
		for (int id : new int[] { R.id.first, R.id.second, R.id.third }) {
			// A line counts as filled ('=') only when its background is a ColorDrawable of exactly
			// this color.
			b.append(((ColorDrawable) v.findViewById(id).getBackground()).getColor() == 0xff51c4d4 ? '=' : '.');
		}
		TextView last = (TextView) v.findViewById(R.id.qianshoutime);
		return b.append(' ').append(((TextView) v.findViewById(R.id.qianstate)).getText())
				.append(last.getVisibility() == View.VISIBLE ? last.getText() : "").toString();
	}

	@Test
	public void adapterDrawsEachState() throws Exception {
		// State "0": hasten and cancel are shown (VV), no circle or courier item is shown (---
		// --), no line is filled (...), and the time is hidden, so only 签收 remains.
		assertEquals("等待接单 VV --- -- ... 签收", row("0", "", "10:00:00"));
		assertEquals("等待取货 -- V-- VV =.. 签收", row("1", "张三", "10:00:00", "10:01:00"));
		assertEquals("等待签收 -- VV- VV ==. 签收", row("2", "张三", "10:00:00", "10:01:00", "10:02:00"));
		assertEquals("已完成 -- VVV VV === 签收10:03:00", row("3", "张三", "10:00:00", "10:01:00", "10:02:00", "10:03:00"));
		assertEquals("取消 -- --V -- ... 取消10:05:00", row("4", "", "10:00:00", "", "", "", "10:05:00"));
		assertEquals("失效 -- VVV -- ... 失效10:30:00", row("5", "", "10:00:00", "", "", "", "", "10:30:00"));
		assertEquals("双方互评 -- VVV VV === 签收10:03:00", row("6", "张三", "10:00:00", "10:01:00", "10:02:00", "10:03:00"));
	}
}
