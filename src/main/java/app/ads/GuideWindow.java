/*
 * Shows a non-interactive overlay at the bottom of the screen with an inflated guide layout and
 * slides its content in. After displayDuration, 8000 ms, it slides the content out and removes the
 * window. show adds the view and schedules this Runnable on the root view. run starts the exit
 * animation and removes the window when that animation ends. Errors while adding or removing the
 * window are ignored.
 */
package app.ads;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.strek.wp.theme.R;

public final class GuideWindow implements Runnable {

    WindowManager windowManager;
    View rootView;
    private View contentView;
    private WindowManager.LayoutParams layoutParams;
    protected Animation showAnim, hideAnim;

    private long displayDuration = 8000;

    public static GuideWindow create(Context context) {
        return new GuideWindow(context);
    }

    private GuideWindow(Context context) {
        Context appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The window takes no focus and no touches, so input goes to whatever is underneath.
        layoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        this.layoutParams = layoutParams;

        showAnim = AnimationUtils.loadAnimation(appContext, R.anim.slide_in_bottom);
        hideAnim = AnimationUtils.loadAnimation(appContext, R.anim.slide_out_bottom);
        showAnim.setDuration(300);
        hideAnim.setDuration(300);
        LayoutInflater inflater = LayoutInflater.from(appContext);
        // Inflated with no parent; the window layout params set its size when the view is added.
        rootView = inflater.inflate(R.layout.gp_guide_layout, null);
        contentView = rootView.findViewById(R.id.content_layout);
    }

    public final void show() {
        try {
            windowManager.addView(rootView, layoutParams);
        } catch (Exception e) {
        }
        // The slide-in starts even if addView failed.
        contentView.startAnimation(showAnim);
        rootView.postDelayed(this, displayDuration);
    }

    @Override
    public final void run() {
        // Clears the pending delayed call, so calling run early does not hide the window a second
        // time later.
        rootView.removeCallbacks(this);
        contentView.startAnimation(hideAnim);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // Errors are ignored, for example when the view was never attached.
                    windowManager.removeView(rootView);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
