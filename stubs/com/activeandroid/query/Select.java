// Stand-in for ActiveAndroid's Select (com.activeandroid.query), not the real library: starts a query.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Offers no column list or distinct(), unlike the library's Select.
 */
public final class Select {
	public From from(Class<? extends Model> type) {
		return new From(type, false);
	}
}
