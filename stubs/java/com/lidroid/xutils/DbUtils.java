// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: stores beans in SQLite, one table per class, one column per field.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Columns are the bean's own non-static int and String fields. An int field named id is
 * the INTEGER PRIMARY KEY AUTOINCREMENT; save leaves it to SQLite when it is 0.
 */
public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> opened = new HashMap<String, DbUtils>();
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		DbUtils utils = opened.get(path);
		if (utils == null || !utils.db.isOpen()) {
			utils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			opened.put(path, utils);
		}
		return utils;
	}

	/**
	 * For a class never saved, this stub creates the class's table and returns an empty list,
	 * where xUtils 2 returns null.
	 */
	public <T> List<T> findAll(Class<T> type) throws DbException {
		List<T> list = new ArrayList<T>();
		try {
			String table = createTableIfNotExist(type);
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			try {
				while (cursor.moveToNext()) {
					T bean = ctor.newInstance();
					for (Field f : columns(type)) {
						int i = cursor.getColumnIndex(f.getName());
						if (i < 0 || cursor.isNull(i))
							continue;
						if (f.getType() == int.class)
							f.setInt(bean, cursor.getInt(i));
						else
							f.set(bean, cursor.getString(i));
					}
					list.add(bean);
				}
			} finally {
				cursor.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return list;
	}

	public void save(Object bean) throws DbException {
		try {
			String table = createTableIfNotExist(bean.getClass());
			ContentValues values = new ContentValues();
			for (Field f : columns(bean.getClass())) {
				Object v = f.get(bean);
				if (isId(f) && ((Integer) v) == 0)
					continue;
				if (v == null)
					values.putNull(f.getName());
				else if (v instanceof Integer)
					values.put(f.getName(), (Integer) v);
				else
					values.put(f.getName(), (String) v);
			}
			db.insertOrThrow(table, null, values);
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> type) throws DbException {
		try {
			db.delete(createTableIfNotExist(type), null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private static boolean isId(Field f) {
		return f.getName().equals("id") && f.getType() == int.class;
	}

	/**
	 * Only int and String fields become columns, and others are skipped silently; xUtils 2 also
	 * stores long, boolean, Date and other field types.
	 */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			Class<?> t = f.getType();
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
					|| (t != int.class && t != String.class))
				continue;
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}

	private String createTableIfNotExist(Class<?> type) {
		String table = type.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (");
		String sep = "";
		for (Field f : columns(type)) {
			sql.append(sep).append('"').append(f.getName()).append('"');
			if (isId(f))
				sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			else
				sql.append(f.getType() == String.class ? " TEXT" : " INTEGER");
			sep = ", ";
		}
		db.execSQL(sql.append(')').toString());
		return table;
	}
}
