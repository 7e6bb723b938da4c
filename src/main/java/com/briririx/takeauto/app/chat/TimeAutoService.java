/*
 * Declares a service that returns null from onBind, so it offers no binding, and has no other
 * behaviour.
 */
package com.briririx.takeauto.app.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TimeAutoService extends Service {

	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
