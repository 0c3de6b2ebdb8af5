/*
 * Stands in for the Android support library v7 (recyclerview-v7), which is not available to this
 * build: android.support.v7.widget.LinearLayoutManager, vertical orientation only.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stacks the item views top to bottom at the list's width, each inside its margins and the
 * offsets its item decorations ask for.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
        // A vertical list at the parent's width needs nothing from the context.
    }

    @Override
    int measureItems(RecyclerView parent, int width) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = parent.getPaddingTop() + parent.getPaddingBottom();
        // All items are measured, unlike the real manager, which lays out only those filling the
        // viewport.
        for (RecyclerView.ViewHolder holder : parent.holders) {
            View child = holder.itemView;
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            Rect insets = holder.decorInsets;
            parent.getItemDecorInsets(child, insets);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            child.measure(
                    ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight()
                            + insets.left + insets.right + lp.leftMargin + lp.rightMargin, lp.width),
                    ViewGroup.getChildMeasureSpec(heightSpec, 0, lp.height));
            height += insets.top + lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin + insets.bottom;
        }
        return height;
    }

    @Override
    void layoutItems(RecyclerView parent) {
        int top = parent.getPaddingTop();
        for (RecyclerView.ViewHolder holder : parent.holders) {
            View child = holder.itemView;
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            Rect insets = holder.decorInsets;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            top += insets.top + lp.topMargin;
            int left = parent.getPaddingLeft() + insets.left + lp.leftMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + lp.bottomMargin + insets.bottom;
        }
    }
}
