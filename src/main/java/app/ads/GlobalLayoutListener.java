/*
 * Layout listener that runs a callback on every global layout and unregisters itself once a shared
 * counter reaches two.
 */
package app.ads;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.atomic.AtomicInteger;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final AtomicInteger counter;
	final Runnable runnable;
	final int target;
	final View view;

	public GlobalLayoutListener(AtomicInteger counter, View view,
			Runnable runnable) {
		this.counter = counter;
		this.target = 2;
		this.view = view;
		this.runnable = runnable;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
		// The counter can be shared, and only the call that brings it to exactly 2 unregisters
		// this listener. The runnable still runs on that call.
		if (this.counter.addAndGet(1) == this.target) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				this.view.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
			} else {
				this.view.getViewTreeObserver().removeOnGlobalLayoutListener(
						this);
			}
		}
		if (this.runnable != null) {
			this.runnable.run();
		}
	}
}
