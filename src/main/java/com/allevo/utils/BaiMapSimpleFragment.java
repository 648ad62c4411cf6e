/*
 * Base fragment for pull-to-refresh lists that also need the user's current address. onCreate
 * takes the application's shared location manager, its cached address and its geocoder, and
 * registers this fragment as the geocoder's listener. getCurrentAddress answers from the cache;
 * otherwise searchCurrentAddress reverse-geocodes the last location and stores the caller's
 * listener. onGetReverseGeoCodeResult then builds an Address, caches it, hands it to the location
 * manager and delivers it. Refresh and last-item callbacks check connectivity before calling the
 * subclass hooks loadNewData and loadMoreData, and footerRefresher shows or hides the footer.
 */
package com.allevo.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.allevo.model.Address;
import com.allevo.songcanapp.Logger;
import com.allevo.songcanapp.R;
import com.allevo.songcanapp.RrkdApplication;

public class BaiMapSimpleFragment extends SimpleFragment implements
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener, OnGetGeoCoderResultListener {
	protected static final String TAG = "BaiMapSimpleFragment";
	protected RrkdLocationManager rrkdLocationManager;
	protected Address currentAddress;
	protected GeoCoder mGeoCoder;
	protected View footer;
	protected BBListView bbListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rrkdLocationManager = RrkdApplication.getApplication().getRrkdLocationManager();
		currentAddress = rrkdLocationManager.getCurrentAddress();
		mGeoCoder = RrkdApplication.getApplication().getRrkdGeoCoder();
		// The geocoder is obtained from the application rather than created here, so results go to
		// whichever listener was set on it last.
		mGeoCoder.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * The cached path calls searchStarted, onAddressResult and searchFinished synchronously in
	 * that order, so callers see the same sequence as the geocoding path.
	 */
	protected void getCurrentAddress(MyOwnSearchListenrer mySearchListener){
		if(currentAddress != null){
			mySearchListener.searchStarted();
			mySearchListener.onAddressResult(currentAddress);
			mySearchListener.searchFinished();
		}else {
			searchCurrentAddress(mySearchListener);
		}
	}
	
	/**
	 * Holds only one pending listener. A second search started before the first result arrives
	 * replaces it, and the result goes to the newer listener.
	 */
	private MyOwnSearchListenrer currentMySearchListener;
	private void setCurrentMyOwnSearchListenrer(MyOwnSearchListenrer mMySearchListener){
		currentMySearchListener = mMySearchListener;
	}
	
	private final MyOwnSearchListenrer getCurrentMyOwnSearchListenrer(){
		return currentMySearchListener;
	} 
	
	/**
	 * When the fragment is detached or the network is down, it returns without any listener
	 * callback. When no location is known yet, the listener gets searchStarted then searchFinished
	 * and no address. Otherwise the answer arrives later in onGetReverseGeoCodeResult.
	 */
	protected void searchCurrentAddress(MyOwnSearchListenrer mySearchListener){
		if(getActivity() == null){/*当前fragment未附着到activity时不做处理*/
			return;
		}
		if (!NetUtils.IsHaveInternet(getActivity())) {
			displayMsg("网络不可用");
			return;
		}
		mySearchListener.searchStarted();
		BDLocation lastLocation = rrkdLocationManager.getLastLocation();
		if (lastLocation == null) {
			mySearchListener.searchFinished();
			return;
		}
		setCurrentMyOwnSearchListenrer(mySearchListener);
		LatLng center = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(center));
	}
	
	protected void loadMoreData(){}
	protected void loadNewData(){}
	
	/**
	 * The Handler is built during field initialization, so it is bound to the Looper of the thread
	 * that constructs the fragment. footer must be assigned before any of these messages arrive.
	 * FULL and EMPTY hide it, MORE shows it, and other codes are ignored.
	 */
	protected Handler footerRefresher = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CURRENT_STAT_FULL:
				Logger.i(TAG, "CURRENT_STAT_FULL ---- ");
				footer.setVisibility(View.GONE);
				break;
			case CURRENT_STAT_MORE:
				footer.setVisibility(View.VISIBLE);
				Logger.i(TAG, "CURRENT_STAT_MORE ---- ");
				break;
			case CURRENT_STAT_EMPTY:
				footer.setVisibility(View.GONE);
				Logger.i(TAG, "CURRENT_STAT_EMPTY ---- ");
				break;
			default:
				break;
			}
		}
		
	};
	
	protected void onFinishedRefresh(){
		if(bbListView != null){
			// onRefreshComplete runs on the list's thread 500 ms later rather than at once.
			bbListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					bbListView.onRefreshComplete();
				}
			}, 500);
		}
	}
	
	protected void onStartRefresh(){
		if(bbListView != null  && getActivity() != null ){
			// Sets the pull header's last-updated label to the current date and time in
			// abbreviated form.
			String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), 
					System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
            bbListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		}
	}
	
	@Override
	public void onLastItemVisible() {
		// A bottom-reached event only loads more while a connection exists; otherwise a message is
		// shown.
		if(NetUtils.IsHaveInternet(getActivity())){
			loadMoreData();
		}else {
			displayMsg(R.string.rrkd_net_bad);
		}
	
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if(NetUtils.IsHaveInternet(getActivity())){
			loadNewData();
		}else {
			displayMsg(R.string.rrkd_net_bad);
		}
	}
	
	/**
	 * Only reverse geocoding is requested in this class, so forward results are ignored.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The listener is read before the error check so the failure path can still close the
		// search.
		final MyOwnSearchListenrer mySearchListener = getCurrentMyOwnSearchListenrer();
		// On error the listener gets only searchFinished, never onAddressResult.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Logger.e(TAG, "baidu search current addres error " + (result == null ? null : result.error));
			if (mySearchListener != null) {
				mySearchListener.searchFinished();
			}
			return;
		}
		if (mySearchListener != null) {
			BDLocation lastLocation = rrkdLocationManager.getLastLocation();
			final Address address = new Address();
			ReverseGeoCodeResult.AddressComponent component= result.getAddressDetail();
			// Null street parts become empty strings and are joined with no separator: street
			// "Main Rd" and number "8" give "Main Rd8", and two nulls give "".
			String tempStreet = component.street == null ? "" :component.street;
			String tempNumber = component.streetNumber == null ? "" :component.streetNumber;
			String addressLine = String.format("%s%s", tempStreet,tempNumber);
			address.setAddress(addressLine);
			address.setProvince(component.province);
			address.setCity(component.city);
			address.setCounty(component.district);
			// Coordinates come from the location manager's last fix, read again at callback time,
			// not from the geocode result.
			address.setLat(lastLocation.getLatitude());
			address.setLng(lastLocation.getLongitude());
			Logger.i(TAG, address.toString());
				// Replacing the cache lets later getCurrentAddress calls answer without geocoding.
				currentAddress = new Address(address);
				Logger.d(TAG, currentAddress.toString());
				if (rrkdLocationManager != null) {
					rrkdLocationManager.updateAddress(address);
				}
				if(getActivity() != null){
					// If this callback is not on the UI thread, onAddressResult is queued and
					// searchFinished below may reach the listener first. When the activity is
					// gone, onAddressResult is skipped but searchFinished still runs.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mySearchListener.onAddressResult(address);
						}
					});
				}
			mySearchListener.searchFinished();
		}

	}
	
	/**
	 * Callers should expect searchStarted, then at most one onAddressResult, then searchFinished,
	 * except in the early returns described above.
	 */
	public static interface MyOwnSearchListenrer{
		void searchStarted();
		void onAddressResult(Address address);
		void searchFinished();
	}
	
	/**
	 * Passing 0 as a button's string id hides that button, and titleResId 0 falls back to the
	 * default tip title. A click dismisses the dialog and then calls the listener, but only if the
	 * dialog was showing. The dialog is returned unshown and ignores touches outside it.
	 */
	protected Dialog createSimpleOkCacelDialog(int okStrId, final View.OnClickListener okListener,
			int cancelStrId, final View.OnClickListener cancelListener,
			final int contenId,int titleResId){
		final Dialog dlg = new Dialog(getActivity(), R.style.rrkddlg_custom);
		dlg.setContentView(R.layout.custom_dialog);
		dlg.setCanceledOnTouchOutside(false);
		TextView dialogTitle =(TextView) dlg.findViewById(R.id.dialogTitle);
		dialogTitle.setText(titleResId == 0? R.string.rrkd_tip : titleResId);
		final TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(contenId);
		TextView dialogLeftBtn = (TextView) dlg.findViewById(R.id.dialogLeftBtn);
		TextView dialogRightBtn = (TextView) dlg
				.findViewById(R.id.dialogRightBtn);
		if(cancelStrId == 0){
			dialogLeftBtn.setVisibility(View.GONE);
		}else {
			dialogLeftBtn.setText(cancelStrId);
			dialogLeftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dlg != null && dlg.isShowing()) {
						dlg.dismiss();
						if (cancelListener != null) {
							cancelListener.onClick(v);
						}

					}
				}
			});			
		}
		if(okStrId == 0){
			dialogRightBtn.setVisibility(View.GONE);
		}else {
			dialogRightBtn.setText(okStrId);
			dialogRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dlg != null && dlg.isShowing()) {
						dlg.dismiss();
						if (okListener != null) {
							okListener.onClick(v);
						}
					}
				}
			});			
		}	
		return dlg;
	}
}
