/*
 * Bare Service whose onBind returns null, so clients cannot bind to it.
 */
package com.briririx.takeauto.XiaoXi.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TimeAutoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
