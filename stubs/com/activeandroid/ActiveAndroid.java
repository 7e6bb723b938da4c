// Stand-in for ActiveAndroid (com.activeandroid), not the real library: a small object store over
// android.database.sqlite. initialize opens the database; each model's table is created from its
// @Column fields the first time the model class is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ActiveAndroid {
	private static SQLiteDatabase sDatabase;
	private static final Set<Class<?>> sCreated = new HashSet<Class<?>>();

	private ActiveAndroid() {
	}

	/** Opens (or creates) the database file; tables are made again on first use after this. */
	public static synchronized void initialize(Context context) {
		// This stub always uses this name. ActiveAndroid takes the database name and version from
		// the manifest's AA_DB_NAME and AA_DB_VERSION meta-data and runs migration scripts when
		// the version rises, which this stub never does.
		sDatabase = context.getApplicationContext().openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
		sCreated.clear();
	}

	public static SQLiteDatabase getDatabase() {
		return sDatabase;
	}

	/** The table of a model class, created with its constraints and indexes if it does not exist yet. */
	public static synchronized String getTableName(Class<? extends Model> type) {
		Table table = type.getAnnotation(Table.class);
		String name = table != null ? table.name() : type.getSimpleName();
		if(sCreated.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
			Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
			List<String> indexed = new ArrayList<String>();
			for(Field field : Model.getColumnFields(type)) {
				Column column = field.getAnnotation(Column.class);
				sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
				if(column.unique()) {
					sql.append(" UNIQUE ON CONFLICT FAIL");
				}
				for(String group : column.uniqueGroups()) {
					if(!groups.containsKey(group)) {
						groups.put(group, new ArrayList<String>());
					}
					groups.get(group).add(column.name());
				}
				if(column.index()) {
					indexed.add(column.name());
				}
			}
			for(List<String> columns : groups.values()) {
				sql.append(", UNIQUE (").append(TextUtils.join(", ", columns)).append(") ON CONFLICT FAIL");
			}
			sDatabase.execSQL(sql.append(')').toString());
			for(String column : indexed) {
				sDatabase.execSQL("CREATE INDEX IF NOT EXISTS index_" + name + "_" + column + " ON " + name + " (" + column + ")");
			}
		}
		return name;
	}

	/**
	 * This stub gives double and float fields INTEGER, where ActiveAndroid declares them REAL.
	 */
	private static String sqlType(Class<?> type) {
		if(type == byte[].class) {
			return "BLOB";
		}
		if(type == String.class) {
			return "TEXT";
		}
		// int, long, their boxes, Date (ms) and referenced models (row Id).
		return "INTEGER";
	}
}
