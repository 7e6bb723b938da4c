// Stand-in for ActiveAndroid's Delete (com.activeandroid.query), not the real library: starts a
// DELETE that From.execute() runs.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
	public From from(Class<? extends Model> type) {
		return new From(type, true);
	}
}
