// Stand-in for Getui's PushManager (com.igexin.sdk), not the real library. It delivers no pushes by
// itself; initialize makes a client id (kept in memory for the process) that the app sends to its server.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
	private static final PushManager sInstance = new PushManager();
	private String mClientId;

	public static PushManager getInstance() {
		return sInstance;
	}

	public synchronized void initialize(Context context) {
		if(mClientId == null) {
			// Made locally and at once, whereas Getui assigns the client id from its servers.
			mClientId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	/** The client id made by initialize, null before it. */
	public synchronized String getClientid(Context context) {
		return mClientId;
	}
}
