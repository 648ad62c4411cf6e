/*
 * Inflates the send_order_list layout for this fragment and looks up ten of its child views into
 * fields. No data, listeners or adapter are attached here, so the fields only hold references that
 * later code could use.
 */
package com.allevo.songcanapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevo.utils.BBListView;
import com.allevo.utils.SimpleFragment;

public class SendOrderList extends SimpleFragment {
	
	
	
	private ImageView iv_showNav;

	private TextView tv_businessname;

	private ImageView iv_kefu;

	private LinearLayout ll_date;

	private TextView tv_count_info;

	private TextView tv_today_time;

	private RelativeLayout rl_recored;

	/**
	 * Typed as the project's own BBListView, so the layout element with id lv_details must be that
	 * class or the cast fails at inflation time.
	 */
	private BBListView lv_details;

	private ImageView iv_default;

	private LinearLayout ll_Chat_popup;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; passing true would attach it twice.
		View v=inflater.inflate(R.layout.send_order_list, container,false);
		iv_showNav=(ImageView)v.findViewById(R.id.iv_showNav);
		tv_businessname=(TextView)v.findViewById(R.id.tv_businessname);
		iv_kefu=(ImageView)v.findViewById(R.id.iv_kefu);
		ll_date=(LinearLayout)v.findViewById(R.id.ll_date);
		tv_count_info=(TextView)v.findViewById(R.id.tv_count_info);
		tv_today_time=(TextView)v.findViewById(R.id.tv_today_time);
		rl_recored=(RelativeLayout)v.findViewById(R.id.rl_recored);
		lv_details=(BBListView)v.findViewById(R.id.lv_details);
		iv_default=(ImageView)v.findViewById(R.id.iv_default);
		ll_Chat_popup=(LinearLayout)v.findViewById(R.id.ll_Chat_popup);
		return v;
		
	}
}
