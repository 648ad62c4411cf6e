/*
 * A process-wide singleton gate that decides which push message types pass. A type in the black
 * list is always rejected, and a type in the white list is accepted. Any other type passes only
 * while mAllowed is true. The monitor's run sets mAllowed once login activates it, and logout
 * clears it.
 */
package com.allevo.utils;

import com.allevo.observers.ObservableMonitor;

import java.util.ArrayList;

public class PushMsgFilter {

	private static PushMsgFilter sPushMsgControler;
	private boolean mAllowed = false;
	private long mFilterTime = 3000;
	private ArrayList<Integer> mWhite = new ArrayList<Integer>();
	private ArrayList<Integer> mBlack = new ArrayList<Integer>();
	private ObservableMonitor filterMonitor = new ObservableMonitor(mFilterTime) {

		@Override
		protected void run() {
			mAllowed = true;
		}
	};

	private PushMsgFilter() {
		mAllowed = false;
	}

	public static synchronized PushMsgFilter getPushFilter() {
		if (sPushMsgControler == null) {
			sPushMsgControler = new PushMsgFilter();
		}
		return sPushMsgControler;
	}

	public void login() {
		filterMonitor.activate();
	}

	public void white(ArrayList<Integer> white) {
		mWhite.addAll(white);
	}

	public void black(ArrayList<Integer> black) {
		mBlack.addAll(black);
	}

	/**
	 * For example, with black [5], white [7] and mAllowed false: 5→false, 7→true, 9→false. With an
	 * empty white list, only mAllowed decides.
	 */
	public boolean filter(int msgType) {
		int mtc = 0;
		int mtw = mWhite.size();
		int mtb = 0;

		mtb = mBlack.size();
		for (mtc = 0; mtc < mtb; ++mtc) {
			Integer mt = mBlack.get(mtc);
			if (mt == msgType) {
				return false;
			}
		}
		if (mtw == 0) {
			return mAllowed;
		}

		for (mtc = 0; mtc < mtw; ++mtc) {
			Integer mt = mWhite.get(mtc);
			if (mt == msgType) {
				return true;
			}
		}
		return mAllowed;
	}

	public void logout() {
		mAllowed = false;
		filterMonitor.dispose();
	}
}
