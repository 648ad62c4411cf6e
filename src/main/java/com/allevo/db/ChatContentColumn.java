/*
 * Holds one chat message as a bean and supplies the SQL that creates its "message" table. DbTools
 * reads and fills instances by reflection over the public get/set methods whose names contain
 * "_d". getId_d maps to "_id", and any other getter maps to its lower-cased name after "get", so
 * getVoiceLength_d becomes "voicelength_d". Instances sort by time_d through compareTo.
 */
package com.allevo.db;

import android.provider.BaseColumns;

import com.allevo.songcanapp.Logger;

public class ChatContentColumn implements BaseColumns, Comparable {
	public static final String TABLE_NAME = "message";
	private static final String TAG = ChatContentColumn.class.getSimpleName();

	public static final String MSG_TYPE = "type";
	public static final String MSG_CONTENT = "content";

	private long id_d;
	private int type_d;
	private long time_d;
	private String content_d;
	private String name_d;
	private String toname_d;
	private int downloaded_d;
	private int uploaded_d;
	/**
	 * Starts as "0" rather than null, so an unset bean still reports "0" from getMsg_id_d, and
	 * DbTools writes that string.
	 */
	private String msg_id_d = "0";
	private int voicelength_d;
	/**
	 * DbTools stores this flag as 1 or 0. When it reads a row, it calls the setter only for those
	 * two values, so any other number leaves the flag false.
	 */
	private boolean isread_d;
	private String imagepath_d;
	private String goodsid_d;
	private String nick_d;


	public String getGoodsid_d() {
		return goodsid_d;
	}

	public String getMsg_id_d() {
		return msg_id_d;
	}

	public void setMsg_id_d(String msg_id_d) {
		this.msg_id_d = msg_id_d;
	}

	public void setGoodsid_d(String goodsid_d) {
		this.goodsid_d = goodsid_d;
	}
	public String getNick_d() {
		return nick_d;
	}

	public void setNick_d(String nick_d) {
		this.nick_d = nick_d;
	}

	public boolean getIsread_d() {
		return isread_d;
	}

	public void setIsread_d(boolean isread_d) {
		this.isread_d = isread_d;
	}

	public String getImagepath_d() {
		return imagepath_d;
	}

	public void setImagepath_d(String imagepath_d) {
		this.imagepath_d = imagepath_d;
	}

	public int getType_d() {
		return type_d;
	}

	public void setType_d(int type_d) {
		this.type_d = type_d;
	}

	public long getId_d() {
		return id_d;
	}


	public void setId_d(long id_d) {
		this.id_d = id_d;
	}


	public int getDownloaded_d() {
		return downloaded_d;
	}

	public void setDownloaded_d(int downloaded_d) {
		this.downloaded_d = downloaded_d;
	}

	public int getUploaded_d() {
		return uploaded_d;
	}

	public void setUploaded_d(int uploaded_d) {
		this.uploaded_d = uploaded_d;
	}

	public int getVoiceLength_d() {
		return voicelength_d;
	}

	public void setVoiceLength_d(int voiceLength) {
		this.voicelength_d = voiceLength;
	}

	public String gettoName_d() {
		return toname_d;
	}

	public void settoName_d(String toName) {
		this.toname_d = toName;
	}

	public String getName_d() {
		return name_d;
	}

	public void setName_d(String name_d) {
		this.name_d = name_d;
	}

	public String getContent_d() {
		return content_d;
	}

	public void setContent_d(String content_d) {
		this.content_d = content_d;
	}

	public long getTime_d() {
		return time_d;
	}

	public void setTime_d(long time_d) {
		this.time_d = time_d;
	}

	/**
	 * Builds "CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY AUTOINCREMENT,type
	 * INTEGER DEFAULT 0,content TEXT ,msg_id TEXT )", taking the msg_id name from MessageColumn.
	 * The statement is logged and returned, not executed here.
	 */
	public static final String createTable() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append('(')
				.append(BaseColumns._ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(',')
				.append(MSG_TYPE).append(" INTEGER DEFAULT 0").append(',')
				.append(MSG_CONTENT).append(" TEXT ").append(',')
				.append(MessageColumn.MSG_ID).append(" TEXT ").append(')');
		Logger.d(TAG, sb.toString());
		return sb.toString();
	}

	/**
	 * Orders by time_d ascending: times 100 and 200 give -1, and equal times give 0. Comparing
	 * instead of subtracting keeps large long gaps from overflowing an int. Any argument that is
	 * not a ChatContentColumn throws ClassCastException.
	 */
	@Override
	public int compareTo(Object arg0) {
		ChatContentColumn p = (ChatContentColumn) arg0;
		return time_d > p.time_d ? 1 : (time_d < p.time_d ? -1 : 0);
	}

	/**
	 * Lists goodsid, upload and download state, content, time, both names, voice length, id and
	 * type. The msg_id, read flag, image path and nick are left out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ChatContentColumn [ goodsid ");
		builder.append(goodsid_d);
		builder.append(", uploaded_d=");
		builder.append(uploaded_d);
		builder.append(", downloaded_d=");
		builder.append(downloaded_d);
		builder.append(", content_d=");
		builder.append(content_d);
		builder.append(", time_d=");
		builder.append(time_d);
		builder.append(", name_d=");
		builder.append(name_d);
		builder.append(", toname_d=");
		builder.append(toname_d);
		builder.append(", voicelength_d=");
		builder.append(voicelength_d);
		builder.append(", id_d=");
		builder.append(id_d);
		builder.append(", type_d=");
		builder.append(type_d);
		builder.append("]");
		return builder.toString();
	}
}
