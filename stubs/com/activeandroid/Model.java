// Stand-in for ActiveAndroid's Model (com.activeandroid), not the real library: a row of its table,
// with save (insert or update by Id), delete and the row Id. A field holding another Model is stored
// as that row's Id and loaded back as a fresh object; a Date is stored as ms.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This stub does not override equals, so two loads of one row are unequal objects, whereas
 * ActiveAndroid's Model compares by table and Id.
 */
public abstract class Model {
	private Long mId = null;

	public final Long getId() {
		return mId;
	}

	/** Inserts a new row or updates this one; the Id is -1 when the insert broke a UNIQUE constraint. */
	public final Long save() {
		String table = ActiveAndroid.getTableName(getClass());
		ContentValues values = new ContentValues();
		try {
			for(Field field : getColumnFields(getClass())) {
				String name = field.getAnnotation(Column.class).name();
				Object value = field.get(this);
				if(value == null) {
					values.putNull(name);
				} else if(value instanceof Model) {
					values.put(name, ((Model) value).getId());
				} else if(value instanceof Date) {
					values.put(name, ((Date) value).getTime());
				} else if(value instanceof byte[]) {
					values.put(name, (byte[]) value);
				} else if(value instanceof Number) {
					values.put(name, ((Number) value).longValue());
				} else {
					// This stub stores a Boolean as its text, true or false, where ActiveAndroid
					// stores 1 or 0.
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if(mId == null) {
			mId = ActiveAndroid.getDatabase().insert(table, null, values);
		} else {
			ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[] { mId.toString() });
		}
		return mId;
	}

	public final void delete() {
		ActiveAndroid.getDatabase().delete(ActiveAndroid.getTableName(getClass()), "Id = ?", new String[] { String.valueOf(mId) });
	}

	/** Fills this object from the current row of a cursor over its table's columns. */
	@SuppressWarnings("unchecked")
	public final void loadFromCursor(Cursor cursor) {
		mId = cursor.getLong(cursor.getColumnIndex("Id"));
		try {
			for(Field field : getColumnFields(getClass())) {
				int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
				Class<?> type = field.getType();
				if(cursor.isNull(i)) {
					if(!type.isPrimitive()) {
						field.set(this, null);
					}
				} else if(type == int.class || type == Integer.class) {
					field.set(this, cursor.getInt(i));
				} else if(type == long.class || type == Long.class) {
					field.set(this, cursor.getLong(i));
				} else if(type == byte[].class) {
					field.set(this, cursor.getBlob(i));
				} else if(type == Date.class) {
					field.set(this, new Date(cursor.getLong(i)));
				} else if(Model.class.isAssignableFrom(type)) {
					field.set(this, new Select().from((Class<? extends Model>) type).where("Id = ?", cursor.getLong(i)).executeSingle());
				} else {
					// In this stub, boolean, double and float fields are also read here as
					// strings, where ActiveAndroid reads each with its own cursor getter.
					field.set(this, cursor.getString(i));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** The @Column fields of a model class and its superclasses. */
	static List<Field> getColumnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for(Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for(Field field : c.getDeclaredFields()) {
				if(field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
