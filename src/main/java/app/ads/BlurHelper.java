/*
 * Produces a blurred, half-size copy of a bitmap with the RenderScript blur intrinsic, and returns
 * null if any step throws.
 */
package app.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class BlurHelper {
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Bitmap blurBitmap(Context context, Bitmap src) {
		RenderScript rs = null;
		try {
			// Halving each side first cuts the blurred pixels fourfold (400x300 becomes 200x150),
			// and the result stays at that half size.
			int width = Math.round(src.getWidth() * 0.5f);
			int height = Math.round(src.getHeight() * 0.5f);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, width, height,
					false);

			Bitmap dstBitmap = Bitmap.createBitmap(scaledBitmap);

			rs = RenderScript.create(context);

			ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs,
					Element.U8_4(rs));
			Allocation allIn = Allocation.createFromBitmap(rs, scaledBitmap);
			Allocation allOut = Allocation.createFromBitmap(rs, dstBitmap);
			// 25 is the largest radius the blur intrinsic accepts.
			blurScript.setRadius(25.0f);
			blurScript.setInput(allIn);

			blurScript.forEach(allOut);
			// Copies the blurred pixels back into dstBitmap, which is the bitmap returned to the
			// caller.
			allOut.copyTo(dstBitmap);
			allIn.destroy();
			allOut.destroy();
			blurScript.destroy();
			return dstBitmap;
		} catch (Throwable t) {
			return null;
		} finally {
			// Destroying the context also frees whatever it still holds after a failure.
			if (rs != null) {
				rs.destroy();
			}
		}
	}
}
