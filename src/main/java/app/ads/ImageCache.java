package app.ads;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's in-memory image cache: least recently used bitmaps go first once an eighth of the
 * heap is filled.
 */
public final class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public ImageCache() {
        // The limit is counted in kilobytes: an eighth of the maximum heap. A 256 MB heap gives
        // 32768 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    /**
     * Sized in kilobytes.
     */
    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Never less than 1, so even bitmaps under 1 KB count toward the limit.
        return Math.max(1, bitmap.getByteCount() / 1024);
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

    /**
     * Keeps a bitmap fetched for the URL under the key ImageLoader looks up for a plain
     * get(url, listener), so such a load is then answered from memory.
     */
    public void cacheBitmap(String url, Bitmap bitmap) {
        // This prefix has to match, character for character, the key ImageLoader builds for width
        // 0, height 0 and CENTER_INSIDE. Otherwise the entry is never found.
        putBitmap("#W0#H0#S" + ImageView.ScaleType.CENTER_INSIDE.ordinal() + url, bitmap);
    }
}
