/*
 * Activity base that passes its four lifecycle callbacks on to registered listeners, always after
 * the framework's own handling has run. addLifeCycleListener ignores duplicates, and
 * LifeCycleAdapter lets a listener override only the callbacks it needs. Every dispatch walks a
 * snapshot of the list, so adding or removing a listener during a callback only affects later
 * events.
 */
package cn.fendatra.midlibrary.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Activity that tells its listeners when it is created, destroyed, started and stopped, so that
 * background jobs can follow the screen (for example hide their progress dialog while stopped).
 */
public class MonitoredActivity extends Activity {

	/**
	 * Kept in registration order, which is the order in which listeners are told.
	 */
	private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();

	public static interface LifeCycleListener {
		public void onActivityCreated(MonitoredActivity activity);

		public void onActivityDestroyed(MonitoredActivity activity);

		public void onActivityStarted(MonitoredActivity activity);

		public void onActivityStopped(MonitoredActivity activity);
	}

	public static class LifeCycleAdapter implements LifeCycleListener {
		public void onActivityCreated(MonitoredActivity activity) {
		}

		public void onActivityDestroyed(MonitoredActivity activity) {
		}

		public void onActivityStarted(MonitoredActivity activity) {
		}

		public void onActivityStopped(MonitoredActivity activity) {
		}
	}

	public void addLifeCycleListener(LifeCycleListener listener) {
		// Compared with equals, so a listener added twice is still told only once.
		if (mListeners.contains(listener))
			return;
		mListeners.add(listener);
	}

	public void removeLifeCycleListener(LifeCycleListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * A copy is walked, because a listener may remove itself while it is told (BackgroundJob does
	 * on destroy).
	 */
	private ArrayList<LifeCycleListener> listeners() {
		return new ArrayList<LifeCycleListener>(mListeners);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super runs first. A listener that a subclass adds after calling super.onCreate therefore
		// misses onActivityCreated.
		super.onCreate(savedInstanceState);
		for (LifeCycleListener listener : listeners()) {
			listener.onActivityCreated(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Listeners are told after super.onDestroy, when the framework has already finished its
		// teardown.
		super.onDestroy();
		for (LifeCycleListener listener : listeners()) {
			listener.onActivityDestroyed(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (LifeCycleListener listener : listeners()) {
			listener.onActivityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (LifeCycleListener listener : listeners()) {
			listener.onActivityStopped(this);
		}
	}
}
