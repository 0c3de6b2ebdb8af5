/*
 * Holds a blur job (a mutable copy of the source bitmap, a target view, a callback and radius 7)
 * and implements the stack blur, which blurs a bitmap in place with a horizontal pass and then a
 * vertical pass. Each pass keeps running sums over a triangle-weighted window of 2*radius+1
 * pixels, so each output pixel costs the same work whatever the radius.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.widget.ImageView;

public final class StackBlur {
	public Bitmap blurredBitmap;
	BlurCallback callback;
	ImageView imageView;
	int radius;

	public StackBlur(Bitmap originBitmap, ImageView imageView,
			BlurCallback callback) {
		this.radius = 7;
		// copy with true gives the job its own mutable bitmap and leaves the caller's bitmap
		// untouched.
		this.blurredBitmap = originBitmap.copy(originBitmap.getConfig(), true);
		this.imageView = imageView;
		this.callback = callback;
	}

	/**
	 * Returns null for radius <= 0 and the same bitmap unchanged for radius 1. Otherwise it blurs
	 * sentBitmap in place and returns it, or returns null if writing back fails. A null bitmap or
	 * an unsupported config throws.
	 */
	public static Bitmap stackBlur(Bitmap sentBitmap, int radius) {
		Bitmap bitmap = null;
		if (radius <= 0) {
			// no blur for a non-positive radius
		} else if (null == sentBitmap) {
			throw new NullPointerException("Blur bitmap original isn't null");
		} else {
			Config config = sentBitmap.getConfig();
			if (config == Config.ARGB_8888 || config == Config.RGB_565) {
				if (radius != 1) {
					int i;
					int p;
					int yi;
					int stackpointer;
					int stackstart;
					int[] sir;
					int w = sentBitmap.getWidth();
					int h = sentBitmap.getHeight();
					int[] pix = new int[(w * h)];
					sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);
					int wm = w - 1;
					int hm = h - 1;
					int wh = w * h;
					int div = (radius + radius) + 1;
					short[] r = new short[wh];
					short[] g = new short[wh];
					short[] b = new short[wh];
					int[] vmin = new int[Math.max(w, h)];
					int x;
					int y;
					int rsum = 0;
					int gsum = 0;
					int bsum = 0;
					int goutsum = 0;
					int boutsum = 0;
					int routsum = 0;
					int index = 0;
					// The triangle weights sum to ((div+1)/2)^2, which is 64 for radius 7 (a
					// 15-pixel window), so divTable[sum] is the weighted average. The 256*64
					// entries cover sums up to 255*64.
					int divTableSize = 256 * (((div + 1) >> 1) * ((div + 1) >> 1));
					short[] divTable = new short[divTableSize];
					for (x = 0; x < divTableSize; x++) {
						divTable[x] = (short) (x / (((div + 1) >> 1) * ((div + 1) >> 1)));
					}
					int[][] stackb = new int[div][3];
					int pg = 0;
					int rinsum = 0;
					int ginsum = 0;
					int binsum = 0;
					int stackindex = 0;
					int rbs = (radius + 1) - Math.abs(0);
					for (y = 0; y < h; y++) {
						rsum = 0;
						gsum = 0;
						bsum = 0;
						routsum = 0;
						goutsum = 0;
						boutsum = 0;
						rsum = 0;
						gsum = 0;
						bsum = 0;
						rinsum = 0;
						ginsum = 0;
						binsum = 0;
						// Primes the window at the start of a row. Pixels left of the edge repeat
						// column 0 and those past the right edge clamp to wm. Weights run from
						// radius+1 at the centre down to 1 at the ends, and entries with i <= 0 go
						// to the outgoing sums while the rest go to the incoming sums.
						for (i = -radius; i <= radius; i++) {
							p = pix[index
									+ Math.min(wm, Math.max(i, 0))];
							sir = stackb[i + radius];
							sir[0] = (p & 16711680) >> 16;
							sir[1] = (p & 65280) >> 8;
							sir[2] = p & 255;
							rbs = (radius + 1) - Math.abs(i);
							rsum += sir[0] * rbs;
							gsum += sir[1] * rbs;
							bsum += sir[2] * rbs;
							if (i > 0) {
								rinsum += sir[0];
								ginsum += sir[1];
								binsum += sir[2];
							} else {
								routsum += sir[0];
								goutsum += sir[1];
								boutsum += sir[2];
							}
						}
						stackpointer = radius;
						x = 0;
						while (x < w) {
							r[index] = divTable[rsum];
							g[index] = divTable[gsum];
							b[index] = divTable[bsum];
							// Slides the window one pixel right. It drops the outgoing sums,
							// evicts the oldest stack slot and refills that slot with the pixel
							// radius+1 ahead, clamped to the last column.
							rsum -= routsum;
							gsum -= goutsum;
							bsum -= boutsum;
							stackstart = (stackpointer - radius) + div;
							sir = stackb[stackstart % div];
							routsum -= sir[0];
							goutsum -= sir[1];
							boutsum -= sir[2];
							if (y == 0) {
								// The clamped column offsets are the same for every row, so they
								// are computed on row 0 only. The vertical pass does the same for
								// row offsets on column 0.
								vmin[x] = Math.min(x + radius + 1, wm);
							}
							p = pix[pg + vmin[x]];
							sir[0] = (p & 16711680) >> 16;
							sir[1] = (p & 65280) >> 8;
							sir[2] = p & 255;
							rinsum += sir[0];
							ginsum += sir[1];
							binsum += sir[2];
							rsum += rinsum;
							gsum += ginsum;
							bsum += binsum;
							stackpointer = (stackpointer + 1) % div;
							sir = stackb[stackpointer % div];
							routsum += sir[0];
							goutsum += sir[1];
							boutsum += sir[2];
							rinsum -= sir[0];
							ginsum -= sir[1];
							binsum -= sir[2];
							index++;
							x++;
						}
						pg += w;
					}
					// The vertical pass reads the horizontally blurred channels and writes the
					// result back into pix.
					for (x = 0; x < w; x++) {
						rsum = 0;
						gsum = 0;
						bsum = 0;
						routsum = 0;
						goutsum = 0;
						boutsum = 0;
						rinsum = 0;
						ginsum = 0;
						binsum = 0;
						// index starts radius rows above the top, and max(0, index) clamps those
						// rows to row 0. index stops advancing once i reaches hm, so rows past the
						// bottom repeat the last row.
						index = -radius * w;
						for (i = -radius; i <= radius; i++) {
							yi = Math.max(0, index) + x;
							sir = stackb[i + radius];
							sir[0] = r[yi];
							sir[1] = g[yi];
							sir[2] = b[yi];
							rbs = (radius + 1) - Math.abs(i);
							rsum += r[yi] * rbs;
							gsum += g[yi] * rbs;
							bsum += b[yi] * rbs;
							if (i > 0) {
								rinsum += sir[0];
								ginsum += sir[1];
								binsum += sir[2];
							} else {
								routsum += sir[0];
								goutsum += sir[1];
								boutsum += sir[2];
							}
							if (i < hm) {
								index += w;
							}
						}
						stackindex = x;
						stackpointer = radius;
						y = 0;
						while (y < h) {
							// -16777216 is the mask 0xFF000000, which keeps each pixel's original
							// alpha while the colour channels come from the table.
							pix[stackindex] = ((((pix[stackindex] & -16777216) | (divTable[rsum] << 16)) | (divTable[gsum] << 8)) | divTable[bsum]);
							rsum -= routsum;
							gsum -= goutsum;
							bsum -= boutsum;
							stackstart = (stackpointer - radius) + div;
							sir = stackb[stackstart % div];
							routsum -= sir[0];
							goutsum -= sir[1];
							boutsum -= sir[2];
							if (x == 0) {
								vmin[y] = Math.min(y + radius + 1, hm) * w;
							}
							p = x + vmin[y];
							sir[0] = r[p];
							sir[1] = g[p];
							sir[2] = b[p];
							rinsum += sir[0];
							ginsum += sir[1];
							binsum += sir[2];
							rsum += rinsum;
							gsum += ginsum;
							bsum += binsum;
							stackpointer = (stackpointer + 1) % div;
							sir = stackb[stackpointer];
							routsum += sir[0];
							goutsum += sir[1];
							boutsum += sir[2];
							rinsum -= sir[0];
							ginsum -= sir[1];
							binsum -= sir[2];
							stackindex += w;
							y++;
						}
					}
					// sentBitmap itself is overwritten, so it must be mutable. If setPixels
					// throws, null is returned.
					try {
						bitmap = sentBitmap;
						bitmap.setPixels(pix, 0, w, 0, 0, w, h);
					} catch (Exception e) {
						e.printStackTrace();
						bitmap = null;
					}
				} else {
					bitmap = sentBitmap;
				}
			} else {
				throw new RuntimeException(
						"Blur bitmap only supported Bitmap.Config.ARGB_8888 and Bitmap.Config.RGB_565.");
			}
		}
		return bitmap;
	}

	/**
	 * BlurThread posts the blurred bitmap here on the main looper.
	 */
	public interface BlurCallback {
		void onBlurred(Bitmap bitmap);
	}
}
