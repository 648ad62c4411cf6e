/*
 * An AsyncHttpClient subtype that adds no behaviour, used as the client type by RrkdHttpTools.
 */
package com.allevo.utils;

import com.loopj.android.http.AsyncHttpClient;

public class RrkdHttpClient extends AsyncHttpClient {
}
