/*
 * Names the columns, provider authority, MIME types, permissions and content URI for messages
 * stored in "rrkd_message", and builds the SQL that creates and drops that table. The create and
 * drop strings are only returned, and running them is up to the caller.
 */
package com.allevo.db;

import android.net.Uri;
import android.provider.BaseColumns;

import com.allevo.songcanapp.Logger;

public class MessageColumn implements BaseColumns {
	public static final String TABLE_NAME = "rrkd_message";

	public static final String MESSAGE_PROVIDER = "cn.weldetro.providers.message";

	public static final String MESSAGE_TYPE = "cn.weldetro.message";
	public static final String MESSAGE_ITEM_TYPE = "cn.weldetro.message.item";
	public static final String READ_MESSAGE = "cn.weldetro.permission.READ_MESSAGE";
	public static final String WRITE_MESSAGE = "cn.weldetro.permission.WRITE_MESSAGE";
	public static final Uri MESSAGE_URI = Uri.parse("content://"
			+ MESSAGE_PROVIDER + "/message");

	private static final String TAG = MessageColumn.class.getSimpleName();

	/**
	 * Only msg_id through expand, plus code, become columns in createTable. The names insert_date,
	 * url, dt, jt and msgt have no column there.
	 */
	public static final String MSG_ID = "msg_id";
	public static final String MSG_TYPE = "type";
	public static final String MSG_CONTENT = "content";
	public static final String MSG_IS_READ = "isread";
	public static final String MSG_RECEIVE_TIME = "receive_time";
	public static final String MSG_INSERT_DATE = "insert_date";
	public static final String MSG_GID = "gid";
	public static final String MSG_GN = "gn";
	public static final String MSG_MB = "mb";
	public static final String MSG_EXPAND = "expand";
	public static final String MSG_URL = "url";
	public static final String MSG_CODE = "code";
	public static final String MSG_DT = "dt";
	public static final String MSG_JT = "jt";
	public static final String MSG_MSGT = "msgt";
	
	/**
	 * Has no IF NOT EXISTS, so SQLite rejects it when the table already exists, and deleteTable's
	 * statement clears the way for a rebuild. Under SQLite's affinity rules the "LONG" declared
	 * types get NUMERIC affinity, since they contain no "INT".
	 */
	public static final String createTable() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append('(')
				.append(BaseColumns._ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(',')
				.append(MSG_ID).append(" LONG").append(',')
				.append(MSG_TYPE).append(" INTEGER DEFAULT 0").append(',')
				.append(MSG_CONTENT).append(" TEXT ").append(',')
				.append(MSG_IS_READ).append(" INTEGER DEFAULT 0").append(',')
				.append(MSG_RECEIVE_TIME).append(" LONG DEFAULT 0").append(',')
				.append(MSG_GID).append(" TEXT ").append(',')
				.append(MSG_GN).append(" TEXT ").append(',')
				.append(MSG_MB).append(" TEXT ").append(',')
				.append(MSG_EXPAND).append(" TEXT ").append(',')
				.append(MSG_CODE).append(" TEXT ").append(')');
		Logger.d(TAG, sb.toString());
		return sb.toString();
	}
	
	/**
	 * IF EXISTS keeps the drop from failing when the table is absent.
	 */
	public static String deleteTable(){
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		return sql;
	}
}
