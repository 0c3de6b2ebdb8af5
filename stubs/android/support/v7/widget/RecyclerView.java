/*
 * Stands in for the Android support library v7 (recyclerview-v7), which is not available to this
 * build: android.support.v7.widget.RecyclerView, reduced to a small vertical list with the members
 * the app's screens call.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A list that creates and binds one holder per adapter item when the adapter is set, lets its
 * layout manager measure and place the item views with the offsets the item decorations ask for,
 * and scrolls vertically when dragged. Holders are not recycled.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final ArrayList<ItemDecoration> itemDecorations = new ArrayList<ItemDecoration>();
    /** The holders of the current adapter, in adapter order. */
    final ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>();
    private final State state = new State();
    private final Rect decorRect = new Rect();
    private final int touchSlop;
    private int contentHeight;
    private float lastTouchY;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        requestLayout();
    }

    public void addItemDecoration(ItemDecoration decor) {
        itemDecorations.add(decor);
        requestLayout();
    }

    /**
     * Drops the views of the previous adapter, then creates, adds and binds one holder for every
     * item of the new one, each with the view type the adapter gives for its position.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        state.itemCount = adapter == null ? 0 : adapter.getItemCount();
        // Items are bound here at once; the real list binds them during layout, only as they show.
        for (int position = 0; position < state.itemCount; position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.position = position;
            holders.add(holder);
            addView(holder.itemView);
            adapter.onBindViewHolder(holder, position);
        }
        scrollTo(0, 0);
        requestLayout();
    }

    /**
     * The adapter position of the item whose view this is, or NO_POSITION for any other view.
     */
    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        // The real list throws IllegalArgumentException for a view that is not its child.
        return NO_POSITION;
    }

    /**
     * Sums the offsets every item decoration asks for around the child into insets.
     */
    void getItemDecorInsets(View child, Rect insets) {
        insets.set(0, 0, 0, 0);
        for (ItemDecoration decor : itemDecorations) {
            decorRect.set(0, 0, 0, 0);
            decor.getItemOffsets(decorRect, child, this, state);
            insets.left += decorRect.left;
            insets.top += decorRect.top;
            insets.right += decorRect.right;
            insets.bottom += decorRect.bottom;
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        // Without a layout manager nothing is measured or placed, as with the real list.
        contentHeight = layoutManager == null ? 0 : layoutManager.measureItems(this, width);
        setMeasuredDimension(width, resolveSize(contentHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager != null) {
            layoutManager.layoutItems(this);
        }
        // The content may have shrunk, so the scroll position is clamped again.
        scrollTo(0, getScrollY());
    }

    /**
     * Scrolls vertically only, kept between the top and the end of the content.
     */
    @Override
    public void scrollTo(int x, int y) {
        // The real list ignores scrollTo with a warning; here it moves the content.
        super.scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - lastTouchY) > touchSlop) {
            // A vertical drag past the touch slop is taken from the children and scrolls the list.
            dragging = true;
            lastTouchY = event.getY();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // No fling follows the release, unlike the real list.
            scrollBy(0, (int) (lastTouchY - event.getY()));
        }
        lastTouchY = event.getY();
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // The real linear manager defaults to wrap content in both directions.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    /**
     * Gives the list its item count, one view holder per item, and binds data into the holders.
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }
    }

    /**
     * Holds one item's view; the list keeps its adapter position and decoration insets.
     */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        final Rect decorInsets = new Rect();

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /**
     * Asks for room around item views. The default asks for none.
     */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * What the list currently shows, as handed to item decorations.
     */
    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }
    }

    /**
     * Measures and places the item views of a list.
     */
    public abstract static class LayoutManager {
        /** Measures every item view for a list of the given width; returns the content height. */
        abstract int measureItems(RecyclerView parent, int width);

        /** Places the measured item views. */
        abstract void layoutItems(RecyclerView parent);
    }
}
