// Stand-in for ActiveAndroid's Update (com.activeandroid.query), not the real library:
// new Update(Model.class).set("col = value").where(clause, args).execute() runs one UPDATE with the
// values bound as parameters. (The library returns a separate Set object from set(); the chain is the same.)
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public final class Update {
	private final Class<? extends Model> mType;
	private String mSet;
	private String mWhere;
	private Object[] mArgs = new Object[0];

	public Update(Class<? extends Model> type) {
		mType = type;
	}

	/**
	 * Takes no bound arguments here, unlike the library's set(String, Object...).
	 */
	public Update set(String set) {
		mSet = set;
		return this;
	}

	public Update where(String where, Object... args) {
		mWhere = where;
		mArgs = args;
		return this;
	}

	public void execute() {
		String sql = "UPDATE " + ActiveAndroid.getTableName(mType) + " SET " + mSet;
		ActiveAndroid.getDatabase().execSQL(mWhere != null ? sql + " WHERE " + mWhere : sql, mArgs);
	}
}
