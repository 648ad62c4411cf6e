/*
 * Builds one order row per OrderData entry for a list view, filling a fresh row layout with the
 * order's times, courier, customer phone, order number and a voice clip button. Progress is drawn
 * in two passes: the four time strings first colour the connecting lines and show the step
 * markers, then the state code rewrites the status text, the cancel and hasten buttons, and
 * sometimes the markers again. Clicks on the voice, phone, hasten and cancel controls go to the
 * single registered onAdapterClickListener with the row position. The address panel toggle is
 * handled inside the row and never reaches the listener.
 */
package com.allevo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevo.javabean.OrderData;
import com.allevo.songcanapp.R;
import com.allevo.utils.PlayerButton;

import java.util.List;

public class MyAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so getCount and getView read whatever the caller's list holds
	 * at the time of each call.
	 */
	private List<OrderData> list;
	/**
	 * Stays null until a listener is set; every forwarding click handler checks it, so clicks are
	 * dropped while it is null.
	 */
	private onAdapterClickListener mListener = null;
	private Context context; // 运行上下文

	/**
	 * Callbacks receive the clicked view and the row position; the adapter performs none of these
	 * actions itself.
	 */
	public interface onAdapterClickListener {
		/**
		 * 收听按钮事件
		 */
		void onPlayItemClick(View v, int position);

		/**
		 * 拨打电话事件
		 */
		void onDialItemClick(View v, int position);

		/**
		 * 催单按钮事件
		 */
		void onHastenItemClick(View v, int position);

		/**
		 * Fired only by the quxiao button, which is made visible only for state "0".
		 */
		void onCancelItemClick(View v, int position);
	}

	/**
	 * Handlers read mListener when clicked, not when the row is built, so a listener set after
	 * rows are drawn still receives their clicks.
	 */
	public void setOnAdapterItemClickListener(onAdapterClickListener listener) {
		this.mListener = listener;
	}

	public MyAdapter(Context mContext, List<OrderData> mList) {
		this.list = mList;
		this.context = mContext;
	}

	@Override
	public int getCount() {
		// The list must not be null, or this throws on the first layout pass.
		return list.size();
	}

	public OrderData getItem(int position) {
		// No bounds check; an out-of-range position throws from List.get.
		return list.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so each row starts from
		// the layout's defaults; that is why most branches below only hide views and rely on the
		// layout to show them.
		convertView = LayoutInflater.from(context).inflate(R.layout.dingdan,
				parent, false);
		// The holder is not stored on the view; it survives only through the click handlers that
		// capture it.
		final ViewHolder holder = new ViewHolder();

		holder.waitstate = (TextView) convertView.findViewById(R.id.waitstate);
		holder.cansongname = (TextView) convertView
				.findViewById(R.id.cansongname);
		holder.xiadantime = (TextView) convertView
				.findViewById(R.id.xiadantime);
		holder.jiedantime = (TextView) convertView
				.findViewById(R.id.jiedantime);
		holder.quhuotime = (TextView) convertView.findViewById(R.id.quhuotime);
		holder.qianshoutime = (TextView) convertView
				.findViewById(R.id.qianshoutime);
		holder.player_btn = (PlayerButton) convertView
				.findViewById(R.id.player_btn);
		holder.cuidan = (TextView) convertView.findViewById(R.id.bt_cuidan);
		holder.quxiao = (TextView) convertView.findViewById(R.id.bt_cancel);
		holder.cansongyuan = (TextView) convertView
				.findViewById(R.id.cansongyuan);
		holder.xian = convertView.findViewById(R.id.xian);
		holder.first_line = convertView.findViewById(R.id.first);
		holder.second_line = convertView.findViewById(R.id.second);
		holder.third_line = convertView.findViewById(R.id.third);
		holder.yuanxiadan = (ImageView) convertView
				.findViewById(R.id.yuanxiadan);
		holder.yuanjiedan = (ImageView) convertView
				.findViewById(R.id.yuanjiedan);
		holder.yuanquhuo = (ImageView) convertView
				.findViewById(R.id.yuanquhuo);
		holder.yuanqianshou = (ImageView) convertView
				.findViewById(R.id.yuanqianshou);
		holder.iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
		holder.tv_phonenumber = (TextView) convertView
				.findViewById(R.id.tv_phonenumber);
		holder.tv_bianhao = (TextView) convertView.findViewById(R.id.tv_bianhao);
		holder.ll_dizhi = (LinearLayout) convertView.findViewById(R.id.ll_dizhi);
		holder.iv_xiangxi = (ImageView) convertView.findViewById(R.id.iv_xiangxi);
		holder.ll_xiangxi=(LinearLayout) convertView.findViewById(R.id.ll_xiangxi);
		holder.xiadanstate=(TextView) convertView.findViewById(R.id.xiadanstate);
		holder.jiedanstate=(TextView) convertView.findViewById(R.id.jiedanstate);
		holder.quhuostate=(TextView) convertView.findViewById(R.id.quhuostate);
		holder.qianstate=(TextView) convertView.findViewById(R.id.qianstate);
		final OrderData orderData = list.get(position);
		String voicetime = orderData.getVoicetime();
		// A duration of "12" shows as 12''; a null duration shows as null''.
		holder.player_btn.setText(voicetime + "''");
		// State must not be null, because equals is called on it further down.
		final String state = orderData.getState();
		String songhuoren = orderData.getCouriername();
		// A null or empty courier name hides the courier label, name and phone icon, and disables
		// the icon's clicks.
		if (songhuoren != null && !songhuoren.equals("")) {
			holder.cansongyuan.setVisibility(View.VISIBLE);
			holder.iv_phone.setVisibility(View.VISIBLE);
			holder.iv_phone.setClickable(true);
			holder.cansongname.setText(orderData.getCouriername());
		} else {
			holder.cansongname.setVisibility(View.INVISIBLE);
			holder.cansongyuan.setVisibility(View.INVISIBLE);
			holder.iv_phone.setVisibility(View.INVISIBLE);
			holder.iv_phone.setClickable(false);
		}
		String xiadan = orderData.getSendtime();
		String jiedan = orderData.getOrderstime();
		String quhuo = orderData.getPickuptime();
		String qianshou = orderData.getSigntime();
		// String concatenation turns a missing phone number or order number into the text null.
		holder.tv_phonenumber.setText("顾客电话：" + orderData.getCustomertelephone());
		holder.tv_bianhao.setText("订单编号：" + orderData.getOrdernum());

		// Each of the four times is shown when non-empty; otherwise only its text view is hidden,
		// and the step labels stay visible.
		if (xiadan != null && !xiadan.equals("")) {
			holder.xiadantime.setText(xiadan);
		} else {
			holder.xiadantime.setVisibility(View.INVISIBLE);
		}

		if (jiedan != null && !jiedan.equals("")) {
			holder.jiedantime.setText(jiedan);
		} else {
			holder.jiedantime.setVisibility(View.INVISIBLE);
		}

		if (quhuo != null && !quhuo.equals("")) {
			holder.quhuotime.setText(quhuo);
		} else {
			holder.quhuotime.setVisibility(View.INVISIBLE);
		}

		if (qianshou != null && !qianshou.equals("")) {
			holder.qianshoutime.setText(qianshou);
		} else {
			holder.qianshoutime.setVisibility(View.INVISIBLE);
		}

		// Runs only when the send time is exactly the empty string; a null send time skips this
		// block.
		if (xiadan != null && xiadan.equals("")) {
			holder.yuanjiedan.setVisibility(View.INVISIBLE);
			holder.yuanquhuo.setVisibility(View.INVISIBLE);
			holder.yuanqianshou.setVisibility(View.INVISIBLE);
		}

		// These three blocks run in order and each later one overwrites the line colours and
		// markers. For example, with jiedan and quhuo set but qianshou empty, the third block
		// wins: the first two lines get the progress colour and the jiedan and quhuo markers show.
		if (jiedan != null && !jiedan.equals("")) {
			holder.first_line.setBackgroundColor(0xff51c4d4);
			holder.second_line.setBackgroundColor(context.getResources()
					.getColor(com.baidu.navisdk.R.string.nsdk_string_rg_pick_point));
			holder.third_line.setBackgroundColor(context.getResources()
					.getColor(com.baidu.navisdk.R.string.nsdk_string_rg_pick_point));
			holder.yuanjiedan.setVisibility(View.VISIBLE);
			holder.yuanquhuo.setVisibility(View.INVISIBLE);
			holder.yuanqianshou.setVisibility(View.INVISIBLE);
		}
		if (quhuo != null && !quhuo.equals("")) {
			holder.first_line.setBackgroundColor(0xff51c4d4);
			holder.second_line.setBackgroundColor(0xff51c4d4);
			holder.third_line.setBackgroundColor(context.getResources()
					.getColor(com.baidu.navisdk.R.string.nsdk_string_rg_pick_point));
			holder.yuanjiedan.setVisibility(View.VISIBLE);
			holder.yuanquhuo.setVisibility(View.VISIBLE);
			holder.yuanqianshou.setVisibility(View.INVISIBLE);
		}
		if (qianshou != null && !qianshou.equals("")) {
			holder.first_line.setBackgroundColor(0xff51c4d4);
			holder.second_line.setBackgroundColor(0xff51c4d4);
			holder.third_line.setBackgroundColor(0xff51c4d4);
			holder.yuanjiedan.setVisibility(View.VISIBLE);
			holder.yuanquhuo.setVisibility(View.VISIBLE);
			holder.yuanqianshou.setVisibility(View.VISIBLE);
		}
		// Runs after the time blocks, so it overrides them. State "0" hides all three later
		// markers even if times exist, greys the later labels, and is the only state that shows
		// the cancel and hasten buttons.
		if (state.equals("0")) {
			holder.waitstate.setText("等待接单");
			holder.quxiao.setVisibility(View.VISIBLE);
			holder.cuidan.setVisibility(View.VISIBLE);
			holder.yuanjiedan.setVisibility(View.INVISIBLE);
			holder.yuanquhuo.setVisibility(View.INVISIBLE);
			holder.yuanqianshou.setVisibility(View.INVISIBLE);
			holder.jiedanstate.setTextColor(Color.LTGRAY);
			holder.quhuostate.setTextColor(Color.LTGRAY);
			holder.qianstate.setTextColor(Color.LTGRAY);

		} else if (state.equals("1")) {
			holder.waitstate.setText("等待取货");
			holder.quxiao.setVisibility(View.INVISIBLE);
			holder.cuidan.setVisibility(View.INVISIBLE);
		} else if (state.equals("2")) {
			holder.waitstate.setText("等待签收");
			holder.quxiao.setVisibility(View.INVISIBLE);
			holder.cuidan.setVisibility(View.INVISIBLE);
		} else if (state.equals("3")) {
			holder.waitstate.setText("已完成");
			holder.quxiao.setVisibility(View.INVISIBLE);
			holder.cuidan.setVisibility(View.INVISIBLE);
		} else if (state.equals("4")) {
			// State "4" reuses the last step's marker, label and time view to show the recall time
			// in place of the sign time.
			holder.waitstate.setText("取消");
			holder.quxiao.setVisibility(View.INVISIBLE);
			holder.cuidan.setVisibility(View.INVISIBLE);
			holder.jiedanstate.setTextColor(Color.LTGRAY);
			holder.quhuostate.setTextColor(Color.LTGRAY);
			holder.yuanqianshou.setVisibility(View.VISIBLE);
			holder.qianstate.setText("取消");
			holder.qianshoutime.setText(orderData.getRecalltime());
			holder.qianshoutime.setVisibility(View.VISIBLE);

		} else if (state.equals("5")) {
			// State "5" does the same with the lose time and also forces all three later markers
			// visible.
			holder.waitstate.setText("失效");
			holder.quxiao.setVisibility(View.INVISIBLE);
			holder.cuidan.setVisibility(View.INVISIBLE);
			holder.jiedanstate.setTextColor(Color.LTGRAY);
			holder.quhuostate.setTextColor(Color.LTGRAY);
			holder.yuanqianshou.setVisibility(View.VISIBLE);
			holder.yuanquhuo.setVisibility(View.VISIBLE);
			holder.yuanjiedan.setVisibility(View.VISIBLE);
			holder.qianstate.setText("失效");
			holder.qianshoutime.setText(orderData.getLosetime());
			holder.qianshoutime.setVisibility(View.VISIBLE);
		} else {
			holder.waitstate.setText("双方互评");
			holder.quxiao.setVisibility(View.INVISIBLE);
			holder.cuidan.setVisibility(View.INVISIBLE);

		}
		// The clip URL and duration are handed to the button before its click handler is attached.
		holder.player_btn.setVoicUrl(orderData.getVoiceurl(), voicetime);
		// Position is captured when the row is built, so every handler reports the position the
		// row was bound to.
		holder.player_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPlayItemClick(v, position);
				}

			}
		});

		holder.iv_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDialItemClick(v, position);
				}

			}
		});

		// Expands the address panel and hides the detail icon and divider. This toggle lives only
		// in the row's views, not in OrderData, so it resets whenever the row is inflated again.
		holder.ll_xiangxi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.iv_xiangxi.setVisibility(View.GONE);
				holder.xian.setVisibility(View.GONE);
				holder.ll_dizhi.setVisibility(View.VISIBLE);
			} 
		});
		
			// The reverse of the expand handler: it hides the address panel and restores the
			// detail icon and divider.
			holder.ll_dizhi.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					holder.iv_xiangxi.setVisibility(View.VISIBLE);
					holder.xian.setVisibility(View.VISIBLE);
					holder.ll_dizhi.setVisibility(View.GONE);
					
					
				}
			});
	
		// Hasten and cancel are only clickable in state "0", because every other state hides both
		// buttons.
		holder.cuidan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onHastenItemClick(v, position);
				}

			}
		});
		holder.quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCancelItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Plain bag of view references filled by findViewById in getView; it is never attached to the
	 * row as a tag.
	 */
	class ViewHolder {

		TextView waitstate;
		TextView cansongname;
		TextView xiadantime;
		TextView jiedantime;
		TextView quhuotime;
		TextView qianshoutime;
		PlayerButton player_btn;
		TextView cuidan;
		TextView quxiao;
		TextView cansongyuan;
		View xian;
		View first_line;
		View second_line;
		View third_line;
		ImageView yuanxiadan;
		ImageView yuanjiedan;
		ImageView yuanquhuo;
		ImageView yuanqianshou;
		ImageView iv_phone;
		TextView tv_phonenumber;
		TextView tv_bianhao;
		LinearLayout ll_dizhi;
		ImageView iv_xiangxi;
		LinearLayout ll_xiangxi;
		TextView xiadanstate;
		TextView jiedanstate;
		TextView quhuostate;
		TextView qianstate;
	}

}
