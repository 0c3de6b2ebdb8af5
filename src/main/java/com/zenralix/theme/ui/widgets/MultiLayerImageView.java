package com.zenralix.theme.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws a stack of image layers, bottom first. Each layer is centred in the view and then moved,
 * scaled and faded by its own values; animators change those values and call notifyUpdate.
 */
public class MultiLayerImageView extends View {
    /**
     * List order is drawing order: index 0 is the bottom layer and also sets the fit for all
     * layers.
     */
    private final ArrayList<ImageLayer> layers = new ArrayList<ImageLayer>();

    public MultiLayerImageView(Context context) {
        super(context);
    }

    public MultiLayerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a layer above the existing ones. The frames are the images setIndex picks from; the
     * first one shows until then.
     */
    public ImageLayer addLayer(Drawable... frames) {
        ImageLayer layer = new ImageLayer(frames);
        layers.add(layer);
        // This lets a new layer show without waiting for another notifyUpdate.
        invalidate();
        return layer;
    }

    /**
     * Redraws the view with the layers' current values.
     */
    public void notifyUpdate() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layers.isEmpty()) {
            return;
        }
        // All layers are shrunk by the factor that fits the bottom layer into the view, so they
        // keep their places relative to each other on small screens.
        Drawable base = layers.get(0).frames[layers.get(0).index];
        float fit = 1f;
        if (base.getIntrinsicWidth() > 0 && base.getIntrinsicHeight() > 0) {
            // fit never exceeds 1, so layers shrink but never grow. For example, a 400×800 base in
            // a 300×600 view gives 0.75.
            fit = Math.min(1f, Math.min((float) getWidth() / base.getIntrinsicWidth(),
                    (float) getHeight() / base.getIntrinsicHeight()));
        }
        for (ImageLayer layer : layers) {
            layer.draw(canvas, getWidth(), getHeight(), fit);
        }
    }

    /**
     * One image of the stack. offsetX and offsetY move it in pixels from the centre, scale grows
     * it around the view's centre, alpha (0 to 1) fades it, and index picks its frame.
     */
    public static final class ImageLayer {
        final Drawable[] frames;
        /**
         * Stays within 0 to frames.length - 1 through setIndex.
         */
        int index;
        private float scale = 1f;
        /**
         * An int, unlike offsetX, so vertical moves are whole pixels.
         */
        private int offsetY;
        public float offsetX;
        public float alpha = 1f;

        ImageLayer(Drawable[] frames) {
            this.frames = new Drawable[frames.length];
            for (int i = 0; i < frames.length; i++) {
                // Mutated so fading this layer leaves other users of the same image alone.
                this.frames[i] = frames[i].mutate();
            }
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }

        /**
         * Picks the frame to show, kept within the frames the layer has.
         */
        public void setIndex(int index) {
            // For example, with 3 frames, -2 gives 0 and 9 gives 2.
            this.index = Math.max(0, Math.min(index, frames.length - 1));
        }

        void draw(Canvas canvas, int width, int height, float fit) {
            Drawable frame = frames[index];
            // An image without a size of its own fills the view.
            int w = frame.getIntrinsicWidth() > 0 ? Math.round(frame.getIntrinsicWidth() * fit) : width;
            // A frame without a size of its own is not scaled by fit.
            int h = frame.getIntrinsicHeight() > 0 ? Math.round(frame.getIntrinsicHeight() * fit) : height;
            // Integer division: an odd leftover pixel goes to the right or bottom.
            int left = (width - w) / 2;
            int top = (height - h) / 2;
            frame.setBounds(left, top, left + w, top + h);
            // The alpha is clamped first; for example, 0.5 gives round(127.5) = 128.
            frame.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
            int saveCount = canvas.save();
            // Translating before scaling keeps the offset in view pixels, not multiplied by scale.
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scale, width / 2f, height / 2f);
            frame.draw(canvas);
            // This undoes this layer's move and scale so the next layer starts from the plain
            // canvas.
            canvas.restoreToCount(saveCount);
        }
    }
}
