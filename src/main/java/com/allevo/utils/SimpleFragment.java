/*
 * Fragment base whose subclasses share an HTTP client and toast helpers that show nothing when the
 * fragment is detached or the text is blank.
 */
package com.allevo.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.allevo.songcanapp.R;

public class SimpleFragment extends Fragment {

	public static int WHAT_CLOSE=99999;
	public static final int CURRENT_STAT_FULL=11980;
	public static final int CURRENT_STAT_MORE=11981;
	public static final int CURRENT_STAT_EMPTY=11982;
	public RrkdHttpClient bbHttpClient = new RrkdHttpClient ();
	protected void displayMsg(String msg) {
		// Null, empty and whitespace-only text are all skipped; the activity check avoids a toast
		// after the fragment is detached.
		if (!TextUtils.isEmpty(msg) &&  !TextUtils.isEmpty(msg.trim())) {
			FragmentActivity activity = getActivity();
			if (activity != null ) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	protected void dispFailMsg(int statusCode, String responseString) {
		// Status -200 shows the server's own text; every other code shows the generic rrkd_net_bad
		// message.
		if(statusCode == -200) {
			displayMsg(responseString);
		} else {
			displayMsg(R.string.rrkd_net_bad);
		}
	}
	
	 protected void displayMsg(int msgId){
		 FragmentActivity activity = getActivity();
		 if (activity != null) {
			 Toast .makeText(activity, msgId, Toast.LENGTH_SHORT).show();
		}
	 }

}
