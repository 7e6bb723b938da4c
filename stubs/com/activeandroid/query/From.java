// Stand-in for ActiveAndroid's From (com.activeandroid.query), not the real library: the body of a
// SELECT or DELETE. A SELECT reads only the main table's columns (alias.*), so joined tables' Id and
// like-named columns never overwrite the model's own. Values are bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private final String mTable;
	private String mAlias;
	private final StringBuilder mJoins = new StringBuilder();
	private String mWhere;
	private Object[] mArgs = new Object[0];
	private String mOrderBy;

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
		mTable = ActiveAndroid.getTableName(type);
	}

	public From as(String alias) {
		mAlias = alias;
		return this;
	}

	/**
	 * This stub offers only innerJoin, while ActiveAndroid's From also has join, leftJoin,
	 * outerJoin, crossJoin, groupBy, having, limit and offset.
	 */
	public Join innerJoin(Class<? extends Model> type) {
		return new Join(this, type);
	}

	void addJoin(String join) {
		mJoins.append(join);
	}

	public From where(String where, Object... args) {
		mWhere = where;
		mArgs = args;
		return this;
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	/** The rows of a SELECT; a DELETE is run and gives null. */
	public <T extends Model> List<T> execute() {
		if(mDelete) {
			ActiveAndroid.getDatabase().execSQL(toSql(), mArgs);
			return null;
		}
		return query(toSql());
	}

	/** The first row of a SELECT, or null. */
	public <T extends Model> T executeSingle() {
		List<T> list = query(toSql() + " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	private String toSql() {
		StringBuilder sql = new StringBuilder(mDelete ? "DELETE FROM " : "SELECT " + (mAlias != null ? mAlias : mTable) + ".* FROM ");
		sql.append(mTable);
		if(mAlias != null) {
			sql.append(" AS ").append(mAlias);
		}
		sql.append(mJoins);
		if(mWhere != null) {
			sql.append(" WHERE ").append(mWhere);
		}
		if(mOrderBy != null) {
			sql.append(" ORDER BY ").append(mOrderBy);
		}
		return sql.toString();
	}

	@SuppressWarnings("unchecked")
	private <T extends Model> List<T> query(String sql) {
		String[] args = new String[mArgs.length];
		for(int i = 0; i < args.length; i++) {
			// This stub binds each argument as its toString, where ActiveAndroid first turns a
			// Boolean into 1 or 0.
			args[i] = mArgs[i].toString();
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
		try {
			while(cursor.moveToNext()) {
				Model model = mType.getDeclaredConstructor().newInstance();
				model.loadFromCursor(cursor);
				list.add((T) model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}
}
