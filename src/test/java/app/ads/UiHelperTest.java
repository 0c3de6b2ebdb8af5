package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.strek.wp.theme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The UI helpers: the guide overlay, the upgrade notification and its receiver, image loading
 * through Volley and the blurs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Idles the main looper in 100 ms steps until the condition holds, for at most 15 s. */
    private static boolean waitFor(BooleanSupplier condition) {
        // 150 steps of 100 ms of looper time make the 15 s. The 20 ms real sleeps give Volley and
        // blur threads time to answer between steps.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and keeps polling until the condition holds or
                    // the steps run out.
                    Thread.currentThread().interrupt();
                }
            }
        }
        return condition.getAsBoolean();
    }

    private boolean guideWindowShown() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // The guide overlay is recognised by its content_layout view among the window
            // manager's views.
            if (view.findViewById(R.id.content_layout) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void guideWindowShowsThenHidesItself() {
        GuideWindow.create(app).show();
        assertTrue(guideWindowShown());
        // The window must still be up after 7 s of looper time, and must remove itself within the
        // next 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(guideWindowShown());
        assertTrue(waitFor(() -> !guideWindowShown()));
    }

    @Test
    public void upgradeNotificationTapOpensThisAppsStorePage() throws Exception {
        assertTrue(UiHelper.showUpgradeNotification(app));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The upgrade notification is posted under id 100.
        Notification notification = shadowOf(manager).getNotification(100);
        assertEquals(app.getString(R.string.app_name),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        notification.contentIntent.send();
        // Lets the receiver run and start the store activity before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void marketDetailsResolvesTheReferrerWithDeviceIdsThenOpensTheStore() throws Exception {
        StandInServer.start();
        String click = StandInServer.BASE_URL + "/click/com.standin.offer.weather?pid=details";
        Activity activity = Robolectric.setupActivity(Activity.class);
        UiHelper.openMarketDetails(activity, "com.standin.offer.weather", click);
        // The https store link opens at once; the referrer resolution runs separately.
        assertEquals("https://play.google.com/store/apps/details?id=com.standin.offer.weather",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The resolution it started is cached under the click URL that carries the device ids.
        String withIds = Uri.parse(click).buildUpon()
                .appendQueryParameter("android_id", AppInfoUtils.getAndroidId(app))
                .appendQueryParameter("advertising_id", AppInfoUtils.getAdvertisingId(app)).build().toString();
        final boolean[] cacheHit = new boolean[1];
        // Up to 20 tries, because the first resolution may still be running. Each new request for
        // the same URL reports a hit once it has finished.
        for (int i = 0; i < 20 && !cacheHit[0]; i++) {
            final AtomicReference<Boolean> answer = new AtomicReference<>();
            ResolveRequest request = new ResolveRequest();
            request.urls.add(withIds);
            request.callback = (r, hit, uri, clickUrl, success) -> answer.set(hit);
            ResolveManager.getInstance(app).resolve(request);
            assertTrue(waitFor(() -> answer.get() != null));
            cacheHit[0] = answer.get();
        }
        assertTrue(cacheHit[0]);
    }

    @Test
    public void loadImageShowsTheServedPicture() throws Exception {
        StandInServer.start();
        final ImageView view = new ImageView(app);
        String url = StandInServer.BASE_URL + "/pages/0000ff.png";
        UiHelper.loadImage(view, url);
        // The tag is set to the URL at once, before the picture arrives.
        assertEquals(url, view.getTag());
        assertTrue(waitFor(() -> view.getDrawable() instanceof BitmapDrawable));
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The picture served at this path is expected to be blue at (0, 0).
        assertEquals(Color.BLUE, bitmap.getPixel(0, 0));
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
    }

    @Test
    public void blursGiveSmallerBlurredCopies() {
        // A 90×90 source: left half red, right half blue.
        Bitmap source = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 90; y++) {
                source.setPixel(x, y, x < 45 ? Color.RED : Color.BLUE);
            }
        }
        final AtomicReference<Bitmap> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        // The blur runs on BlurThread, but its callback must arrive on the main looper's thread.
        new BlurThread(new StackBlur(source, new ImageView(app), bitmap -> {
            thread.set(Thread.currentThread());
            result.set(bitmap);
        })).start();
        assertTrue(waitFor(() -> result.get() != null));
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        // The blurred copy is 10 pixels wide from the 90-pixel source.
        assertEquals(10, result.get().getWidth());
        // The edge pixels take colour from the other half.
        int left = result.get().getPixel(0, 5);
        assertTrue(Color.red(left) > Color.blue(left) && Color.blue(left) > 0);
        // The source itself stays as it was.
        assertEquals(Color.RED, source.getPixel(0, 0));

        // RenderScript's blur is native and does nothing under Robolectric: only the half-size
        // copy that BlurHelper blurs can be checked here.
        Bitmap half = BlurHelper.blurBitmap(app, source);
        // BlurHelper halves each side: 90 becomes 45.
        assertEquals(45, half.getWidth());
        assertEquals(45, half.getHeight());
    }
}
