/*
 * Worker thread with a looper, whose single shared handler is created lazily.
 */
package app.ads;

import android.os.Handler;
import android.os.HandlerThread;

public final class BackgroundThread extends HandlerThread {
	public Handler handler;

	public BackgroundThread(String name) {
		super(name);
	}

	/**
	 * Call only after start(), because getLooper waits until the looper is ready.
	 */
	public final synchronized void ensureHandler() {
		if (this.handler == null) {
			this.handler = new Handler(getLooper());
		}
	}
}
