// Stand-in for ActiveAndroid's Join (com.activeandroid.query), not the real library: an INNER JOIN
// of a From, finished by on().
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public final class Join {
	private final From mFrom;
	private final String mTable;
	private String mAlias;

	Join(From from, Class<? extends Model> type) {
		mFrom = from;
		mTable = ActiveAndroid.getTableName(type);
	}

	public Join as(String alias) {
		mAlias = alias;
		return this;
	}

	/**
	 * Takes no bound arguments here, unlike the library's on(String, Object...) overload.
	 */
	public From on(String on) {
		mFrom.addJoin(" INNER JOIN " + mTable + (mAlias != null ? " AS " + mAlias : "") + " ON " + on);
		return mFrom;
	}
}
