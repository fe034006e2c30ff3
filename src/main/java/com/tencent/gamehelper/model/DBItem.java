/*
 * Maps a subclass's public fields to a SQLite table by reflection, with column names equal to
 * field names. initAutoDBInfo runs once per class and builds a DBInfo holding the field list, a
 * name-to-field map, column types and CREATE TABLE text; subclasses hand it back from getDBInfo.
 * getContentValues and convertFrom copy values out to ContentValues and in from a Cursor through
 * CursorFieldHelper, chosen per field type. getWhereSql and getWhereArgsValue turn the
 * getWhereArgs column names into a selection and its matching arguments.
 */
package com.tencent.gamehelper.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.gamehelper.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class DBItem {
	public static final String FIELD_PREFIX = "f_";
	private static final String TAG = "com.tencent.gamehelper.model.DBItem";

	public static class DBInfo {
		public String tableName;
		public Field[] fields;
		public Map<String, String> colsMap = new HashMap<String, String>();
		public Map<String, Field> mapField;
		public String sql;
		public String createSql;
		public String primaryKey;
	}

	public abstract long getRowId();

	public abstract void setRowId(long rowId);
	
	public abstract DBInfo getDBInfo();
	
	public String[] getWhereArgs() {
		return new String[] {getDBInfo().primaryKey};
	}

	/**
	 * Values line up index by index with the ? placeholders from getWhereSql; a slot whose field
	 * read fails stays null.
	 */
	public String[] getWhereArgsValue() {
		String[] whereArgs = getWhereArgs();
		String[] values = new String[whereArgs.length];
		DBInfo info = getDBInfo();
		for(int i = 0; i < whereArgs.length; i++) {
			String arg = whereArgs[i];
			Field field = info.mapField.get(arg);
			try {
				values[i] = getStringParams(field.get(this));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		return values;
	}

	/**
	 * Columns {"f_roleId","f_belongToRoleId","f_properType"} give "f_roleId = ? AND
	 * f_belongToRoleId = ? AND f_properType = ?"; no columns give "".
	 */
	public String getWhereSql() {
		String[] columns = getWhereArgs();
		String whereSql = "";
		if (columns.length > 0) {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < columns.length; i++) {
				
				if ( i + 1 < columns.length) {
					sb.append(columns[i]);
					sb.append(" = ? AND ");
				} else {
					sb.append(columns[i]);
					sb.append(" = ?");
				}
			}
			
			whereSql = sb.toString();
		}
		
		return whereSql;
	}
	
	/**
	 * Plain concatenation, so a long 5 becomes "5" and null becomes "null".
	 */
	public static String getStringParams(Object obj) {
		return "" + obj;
	}
	
	/**
	 * A null cursor does nothing. Every field needs a matching column: getColumnIndexOrThrow
	 * throws IllegalArgumentException, which is caught outside the loop, so fields after a missing
	 * column stay unchanged.
	 */
	public void convertFrom(Cursor cursor) {
		if (cursor == null) 
			return ;
		
		DBInfo info = getDBInfo();
		Field[] fields = info.fields;
		try {
			for(Field field : fields) {
				String fieldName = field.getName();
				String columName = field.getName();
				
				if (info.primaryKey.equals(fieldName)) {
					// The key is read with getInt and boxed as a long, so the key field must be a
					// long for field.set to accept it.
					long objValue = cursor.getInt(cursor.getColumnIndexOrThrow(columName));
					try {
						field.set(this, objValue);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				} else {
					CursorFieldHelper.setter(field.getType())
							.invoke(field, this, cursor, cursor.getColumnIndexOrThrow(columName));
				}
			}
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		}
	}
	
	public ContentValues getContentValues() {
		DBInfo info = getDBInfo();
		Field[] fields = info.fields;
		
		ContentValues values = new ContentValues();
		
		try {
			for(Field field : fields) {
				String fieldName = field.getName();
				Object value = field.get(this);
				
				/** 主键未赋值时跳过 */
				if (info.primaryKey.equals(fieldName) && (Long)value <= 0L) {
					continue;
				}
				
				CursorFieldHelper.getter(field.getType()).invoke(field, this, values);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return values;
	}
	
	protected static String getCreateSql(DBInfo dbInfo) {
		String beginStr = "CREATE TABLE IF NOT EXISTS " + dbInfo.tableName + " ( ";
		beginStr += dbInfo.sql;
		beginStr += ");";
		return beginStr;
	}

	/**
	 * Prints MsgInfo's generated create statement to standard output.
	 */
	public static void main(String[] args) {
		System.out.println(MsgInfo.CREATE_TABLE);
	}

	/**
	 * The table name is the simple class name. A field is kept when it is public, not final and
	 * either annotated or prefixed f_. An annotated field bypasses the prefix rule, and if several
	 * fields carry primaryKey 1, the last one found wins. getDeclaredFields returns fields in no
	 * guaranteed order, so column order is not fixed by source order.
	 */
	public static DBInfo initAutoDBInfo(Class<?> clazz) {
		DBInfo dbInfo = new DBInfo();
		dbInfo.tableName = clazz.getSimpleName();

		List<Field> fields = new LinkedList<Field>();
		Map<String, Field> mapField = new HashMap<String, Field>();

		for (Field field : clazz.getDeclaredFields()) {
			int modifier = field.getModifiers();
			String name = field.getName();
			if (name != null && Modifier.isPublic(modifier)
					&& !Modifier.isFinal(modifier)) {
				if (field.isAnnotationPresent(DBFieldAnnotation.class) ) {
					int primary = field.getAnnotation(DBFieldAnnotation.class).primaryKey();
					if (primary == 1) {
						dbInfo.primaryKey = field.getName();
					}
				} else if (!name.startsWith(FIELD_PREFIX)) {
					continue;
				}
				fields.add(field);
				
				mapField.put(field.getName(), field);
			}
		}
		dbInfo.fields = fields.toArray(new Field[]{});
		dbInfo.mapField = mapField;

		dbInfo.colsMap = getColsMap(dbInfo.fields);
		dbInfo.sql = getSql(dbInfo.fields);
		
		dbInfo.createSql = getCreateSql(dbInfo);
		
		return dbInfo;
	}
	
	private static Map<String, String> getColsMap(Field[] fields) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i++) {
			Field fld = fields[i];
			String type = CursorFieldHelper.type(fld.getType());
			if (type == null) {

				LogUtil.d(TAG,"failed identify on column: " + fld.getName() + ", skipped");
				continue;
			}
			map.put(fld.getName(), type);
		}
		return map;
	}

	/**
	 * Each kept field becomes "<name> <type>". A primary key uses INTEGER with PRIMARY KEY
	 * AUTOINCREMENT and ignores defValue. Other annotated fields get a default, quoted for TEXT
	 * and BLOB columns, so defValue "x" gives " default 'x' ".
	 */
	private static String getSql(Field[] fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			Field fld = fields[i];
			String type = CursorFieldHelper.type(fld.getType());
			if (type == null) {
				LogUtil.d(TAG,"failed identify on column: " + fld.getName() + ", skipped");
				continue;
			}
			
			int primary = 0;
			String def = "";
			if (fld.isAnnotationPresent(DBFieldAnnotation.class)) {
				primary = fld.getAnnotation(DBFieldAnnotation.class).primaryKey();
				if (primary == 1) {
					def = "";
				} else if(type.equals("TEXT") || type.equals("BLOB")) {
					def = " default '" + fld.getAnnotation(DBFieldAnnotation.class).defValue() + "' ";
				} else {
					def = " default " + fld.getAnnotation(DBFieldAnnotation.class).defValue() + " ";
				}
			}
			
			if (sb != null) {
				sb.append(fld.getName() 
						+ " " + (primary == 1 ? " INTEGER " : type)
						+ def
						+ (primary == 1 ? " PRIMARY KEY AUTOINCREMENT " : "" ));
				sb.append(i == (fields.length - 1) ? "" : ", ");
			}
		}

		return sb.toString();
	}
}
