package com.allevo.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.allevo.songcanapp.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DbTools {

	public static final String TAG = DbTools.class.getSimpleName();

	/**
	 * parameters[0] is context. parameters[1] is bean with getter and setter
	 * methods. Note:The Id field is named with "_d". All suffix "_d" fields and
	 * "get/set+Xxx_d()" methods are not recommended for other meanings.
	 * 
	 * 
	 * eg, have a bean as Bean.java.<br/>
	 * 
	 * <code>
	 * 	<br/>class Bean{<br/>
	 *   String a;<br/>
	 *   public void setA_d(String a){this.a = a;}<br/>
	 *   public String getA_d(){return this.a;}<br/>
	 * }<br/></code>
	 * 
	 * and then call this method to insert db. <code><br/>
	 * Bean bean = new Bean();<br/>
	 * String a= "adfasdfasdf";<br/>
	 * bean.setA_d(a);<br/>
	 * insertIntoDb(context,bean);<br/>
	 * </code> *<br/>
	 * Note:if "_d" Field's name is "id_d",it's added as "_id" as database table's
	 * primary key. or else the lower-cased name after "get" is used as the
	 * column name. <br/>
	 * 
	 * 
	 * @param parameters
	 * @return the Uri of inserted row, or null on failure.
	 * */
	public static Uri insertIntoDb(Object... parameters) {
		try {
			Context context = (Context) parameters[0];
			ContentValues values = new ContentValues();
			// Only public methods are seen, in no fixed order.
			Class<? extends Object> cla = parameters[1].getClass();
			Method[] methods = cla.getMethods();

			for (Method method : methods) {
				String mName = method.getName();
				// ignore get class.
				if (mName.startsWith("get") && !mName.startsWith("getClass")) {
					// "_d" may appear anywhere in the name, not only at the end; getters without
					// it are ignored.
					if (mName.contains(UtilConfig.DB_TAG)) {
						// Column is the name after "get" lower-cased, suffix kept:
						// getVoiceLength_d gives "voicelength_d".
						String fieldName = mName
								.substring(3, mName.length()).toLowerCase();
						Object value = method.invoke(parameters[1]);
						if (fieldName.equalsIgnoreCase("id"+UtilConfig.DB_TAG)) {
							// The id getter must return long or Long; any other type throws here
							// and the insert returns null.
							values.put("_id", (Long) value);
						} else {
							// A null value matches no branch, so the column is left out and gets
							// its default; types other than these six are dropped too.
							if (value instanceof String) {
								values.put(fieldName, (String) value);
							}
							if (value instanceof Integer) {
								values.put(fieldName, (Integer) value);
							}
							if (value instanceof Long) {
								values.put(fieldName, (Long) value);
							}
							if (value instanceof Boolean) {
								boolean b = (Boolean) value;
								if (b) {
									values.put(fieldName, 1);
								} else {
									values.put(fieldName, 0);
								}
							}
							if (value instanceof Double) {
								values.put(fieldName, (Double) value);
							}
							if (value instanceof Float) {
								values.put(fieldName, (Float) value);
							}
						}
					}
				}
			}

			Uri uri = context.getContentResolver().insert(
					Uri.parse("content://" + UtilConfig.Provider + "/"
							+ cla.getSimpleName()), values);
			Logger.d(TAG, "insertIntoDb return uri : "+uri);
			return uri;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, e.getMessage());
			return null;
		}

	}

	/**
	 * parameters[0] is context. parameters[1] is bean with getter and setter
	 * methods. Note:The Id field is named with "_d". All suffix "_d" fields and
	 * "get/set+Xxx_d()" methods are not recommended for other meanings. and
	 * the Id field is used as delete row selection.
	 * 
	 * 
	 * eg, have a bean as Bean.java.<br/>
	 * 
	 * <code>
	 * 	<br/>class Bean{<br/>
	 *   long id;<br/>
	 *   public void setId_d(long id){this.id = id;}<br/>
	 *   public long getId_d(){return this.id;}<br/>
	 * }<br/></code>
	 * 
	 * and then call this method to delete from db. <code><br/>
	 * Bean bean = new Bean();<br/>
	 * long id = 1;<br/>
	 * bean.setId_d(id);<br/>
	 * deleteFromDb(context,bean);<br/>
	 * </code> *<br/>
	 * Note:the "id_d" field is matched against the "_id" column of the
	 * database table. <br/>
	 * 
	 * 
	 * @param parameters
	 * */
	public static void deleteFromDb(Object... parameters) {
		try {
			Context context = (Context) parameters[0];
			Object value = null;
			Class<? extends Object> cla = parameters[1].getClass();
			Method[] methods = cla.getMethods();

			for (Method method : methods) {
				String mName = method.getName();
				// ignore get class.
				if (mName.startsWith("get") && !mName.startsWith("getClass")) {
					if (mName.contains(UtilConfig.DB_TAG)) {
						String fieldName = mName
								.substring(3, mName.length()).toLowerCase();
						if (fieldName.equalsIgnoreCase("id"+UtilConfig.DB_TAG)) {
							value = method.invoke(parameters[1]);
							// Only the first id getter found counts; without one, value stays null
							// and nothing is deleted.
							break;
						}
					}
				}
			}

			if (value != null) {
				context.getContentResolver().delete(
						Uri.parse("content://" + UtilConfig.Provider + "/"
								+ cla.getSimpleName()), "_id = " + (Long) value,
						null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, e.getMessage());
		}

	}

	/**
	 * parameters[0] is context. parameters[1] is bean with getter and setter
	 * methods. Note:The Id field is named with "_d". All suffix "_d" fields and
	 * "get/set+Xxx_d()" methods are not recommended for other meanings. and
	 * the Id field selects the row to update.
	 * 
	 * 
	 * eg, have a bean as Bean.java.<br/>
	 * 
	 * <code>
	 * 	<br/>class Bean{<br/>
	 *   long id;<br/>
	 *   public void setId_d(long id){this.id = id;}<br/>
	 *   public long getId_d(){return this.id;}<br/>
	 * }<br/></code>
	 * 
	 * and then call this method to update db. <code><br/>
	 * Bean bean = new Bean();<br/>
	 * long id = 1;<br/>
	 * bean.setId_d(id);<br/>
	 * updateFromDb(context,bean);<br/>
	 * </code> *<br/>
	 * Note:if "_d" Field's name is "id_d",it's added as "_id" as database table's
	 * primary key. or else the lower-cased name after "get" is used as the
	 * column name. <br/>
	 * 
	 * 
	 * @param parameters
	 * */
	public static void updateFromDb(Object... parameters) {
		try {
			Context context = (Context) parameters[0];
			Object idValue = null;
			ContentValues values = new ContentValues();
			Class<? extends Object> cla = parameters[1].getClass();
			Method[] methods = cla.getMethods();

			for (Method method : methods) {
				String mName = method.getName();
				// ignore get class.
				if (mName.startsWith("get") && !mName.startsWith("getClass")) {
					if (mName.contains(UtilConfig.DB_TAG)) {
						String fieldName = mName
								.substring(3, mName.length()).toLowerCase();
						Object value = method.invoke(parameters[1]);
						if (fieldName
								.equalsIgnoreCase("id"+UtilConfig.DB_TAG)) {
							// _id is also written into the values, set to the same id the row is
							// selected by.
							values.put("_id", (Long) value);
							idValue = value;
						} else {
							// Null fields are skipped, so an update never clears a column to null.
							if (value instanceof String) {
								values.put(fieldName, (String) value);
							}
							if (value instanceof Integer) {
								values.put(fieldName, (Integer) value);
							}
							if (value instanceof Long) {
								values.put(fieldName, (Long) value);
							}
							if (value instanceof Boolean) {
								boolean b = (Boolean) value;
								if (b) {
									values.put(fieldName, 1);
								} else {
									values.put(fieldName, 0);
								}
							}
							if (value instanceof Double) {
								values.put(fieldName, (Double) value);
							}
							if (value instanceof Float) {
								values.put(fieldName, (Float) value);
							}
						}
					}
				}
			}

			if (idValue != null) {
				Uri uri = Uri.parse("content://" + UtilConfig.Provider + "/"
						+ cla.getSimpleName());
				// The selection passed is null, so only the id appended to the URI can pick the
				// row to update.
				uri = ContentUris.withAppendedId(uri,(Long) idValue);
				
				context.getContentResolver().update(
						uri, values, null,null);
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, e.getMessage());
		}

	}

	/**
	 * parameters[0] is context. parameters[1] is Bean Class. parameters[2] is
	 * an optional String selection. Returns new instances of parameters[1]
	 * built from the rows of the database table.
	 * 
	 * Without parameters[2] all rows are queried. A selection like "_id = 1"
	 * queries the row whose id equals 1; "title = 'abc'" queries every row
	 * with that title.
	 * 
	 * 
	 * <br /> eg, have a bean as Bean.java.<br/>
	 * 
	 * <code>
	 * 	<br/>class Bean{<br/>
	 *   long id;<br/>
	 *   public void setId_d(long id){this.id = id;}<br/>
	 *   public long getId_d(){return this.id;}<br/>
	 * }<br/></code>
	 * 
	 * and then call this method to query db. <code><br/>
	 * long a = 1;<br/>
	 * queryFromDb(context,Bean.class,"_id = " + a);
	 *  * @param parameters
	 * @return List of Bean.class, or null on failure
	 * */
	public static ArrayList<Object> queryFromDb(Object... parameters) {
		Cursor cursor = null;
		try {

			Context context = (Context) parameters[0];
			// Here parameters[1] is a Class, not an instance; it needs a public no-argument
			// constructor for newInstance.
			Class<? extends Object> cla = (Class<?>) parameters[1];
			Method[] methods = cla.getMethods();
			ArrayList<Object> objList = new ArrayList<Object>();

			String selections = null;
			if (parameters.length > 2) {
				selections = (String) parameters[2];
			}
			cursor = context.getContentResolver().query(
					Uri.parse("content://" + UtilConfig.Provider + "/"
							+ cla.getSimpleName()), null, selections, null,
					null);

			// A null cursor yields an empty list rather than null.
			while (cursor != null && cursor.moveToNext()) {
				Object object = cla.newInstance();

				for (Method method : methods) {
					String methodName = method.getName();
					if (methodName.startsWith("set")
							&& methodName.contains(UtilConfig.DB_TAG)) {
						// strip the "set" prefix to get the column name
						String columeName = methodName.substring(3, methodName.length())
								.toLowerCase();
						// setId_d reads the "_id" column; other setters read the lower-cased name,
						// e.g. setName_d reads "name_d".
						if(columeName.equalsIgnoreCase("id"+UtilConfig.DB_TAG)){
							columeName = "_id";
						}

						// Every public set…_d method must take a parameter. Apart from String,
						// only primitive parameter types are filled; a boxed Integer or Long
						// setter is skipped.
						Class[] parmts = method.getParameterTypes();
						if (parmts[0] == (String.class)) {
							method.invoke(
									object,
									cursor.getString(cursor
											.getColumnIndex(columeName)));
						}
						if (parmts[0] == (int.class)) {
							method.invoke(
									object,
									cursor.getInt(cursor
											.getColumnIndex(columeName)));
						}
						if (parmts[0] == (long.class)) {
							method.invoke(
									object,
									cursor.getLong(cursor
											.getColumnIndex(columeName)));
						}
						if (parmts[0] == (double.class)) {
							method.invoke(
									object,
									cursor.getDouble(cursor
											.getColumnIndex(columeName)));
						}

						if (parmts[0] == (float.class)) {
							method.invoke(
									object,
									cursor.getFloat(cursor
											.getColumnIndex(columeName)));
						}
						if (parmts[0] == (boolean.class)) {
							int b = cursor
									.getInt(cursor.getColumnIndex(columeName));
							// Values other than 0 and 1 leave the field as the constructor set it.
							if (b == 0) {
								method.invoke(object, false);
							} else if (b == 1) {
								method.invoke(object, true);
							}
						}
					}
				}
				objList.add(object);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			return objList;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, e.getMessage());
			// The cursor is closed on failure as well, and the caller gets null instead of a
			// partial list.
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}

	}
}
