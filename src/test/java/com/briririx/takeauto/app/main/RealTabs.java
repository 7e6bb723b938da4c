/*
 * Test-only Robolectric shadows that let the framework's real tab code run. prepare() must be
 * called before a tab activity starts, so the activity thread already holds a system context. The
 * empty Host, Spec and Activity shadows add no behaviour of their own. PackageManager answers the
 * one query the activity-start path makes.
 */
package com.briririx.takeauto.app.main;

import android.app.ActivityThread;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of TabHost, TabSpec and TabActivity keep the tabs in a list and start
 * no tab content. These empty shadows take their place (@Config(shadows = ...)), so the framework's
 * real TabHost runs: the tab indicators sit in the TabWidget and each tab's activity is started by
 * the LocalActivityManager, as on a device.
 */
public class RealTabs {

	/** The activity thread that starts the tab activities needs its system context. */
	public static void prepare() {
		// ActivityThread is a hidden framework class, so both the static lookup and the field
		// write go through reflection.
		Object thread = ReflectionHelpers.callStaticMethod(ActivityThread.class, "currentActivityThread");
		// The application's base context serves as the system context, so code that reads
		// mSystemContext gets a usable context instead of null.
		ReflectionHelpers.setField(thread, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
	}

	/**
	 * The shadow has no methods, so every call reaches the real TabHost code.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** Asked by the activity thread before it starts an activity; no SDK sandbox here. */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class PackageManager extends ShadowApplicationPackageManager {
		@Implementation
		protected String getSdkSandboxPackageName() {
			// The same fixed name is returned on every call, whatever the package state.
			return "com.android.sdksandbox";
		}
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}
}
