/*
 * Blurs a StackBlur job's bitmap copy off the main thread, then posts the result to the job's
 * callback on the image view's main looper.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

public final class BlurThread extends Thread {
	final StackBlur stackBlur;

	public BlurThread(StackBlur stackBlur) {
		super();
		this.stackBlur = stackBlur;
	}

	@Override
	public final void run() {
		super.run();
		Bitmap originBitmap = this.stackBlur.blurredBitmap;
		Matrix matrix = new Matrix();
		// One ninth per side, so 900x900 becomes 100x100 and far fewer pixels are blurred.
		matrix.postScale(0.11111111f, 0.11111111f);
		Bitmap scaledBitmap = Bitmap.createBitmap(originBitmap, 0, 0,
				originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
		// The job's copy is recycled here, so it cannot be used again.
		originBitmap.recycle();
		final Bitmap blurredBitmap = StackBlur.stackBlur(scaledBitmap,
				this.stackBlur.radius);
		if (this.stackBlur.callback != null
				&& this.stackBlur.imageView != null) {
			new Handler(this.stackBlur.imageView.getContext().getMainLooper())
					.post(new Runnable() {
						@Override
						public final void run() {
							stackBlur.callback.onBlurred(blurredBitmap);
						}
					});
		}
	}
}
