/*
 * Gives a theme class a handle on one host activity. It wraps a base context while holding the
 * target activity, and resolves views, colors and drawables from the target's own resources, by id
 * or by resource name. Subclasses override the empty lifecycle hooks, which a loader calls as the
 * target activity moves through its lifecycle.
 */
package com.zenralix.themelib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public abstract class ThemeActivity extends ContextWrapper {
    /**
     * Every lookup reads from this activity, not from the wrapped base context.
     */
    protected final Activity mTargetActivity;

    public ThemeActivity(Context base, Activity targetActivity) {
        super(base);
        mTargetActivity = targetActivity;
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    protected void onStart() {
    }

    protected void onRestart() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    /**
     * Looks up a view in the target activity.
     * @param targetId  view id
     */
    @Deprecated
    final public <V> V findViewById(int targetId) {
        // The cast is unchecked, so a wrong type only fails as a ClassCastException at the
        // caller's assignment.
        return (V) mTargetActivity.findViewById(targetId);
    }

    /**
     * Looks up a view in the target activity by the name of its id resource.
     * @param targetId  id resource name in the target package
     */
    @Deprecated
    final public <V> V findViewByIdName(String targetId) {
        return findViewById(findTargetTypedId(targetId, ResType.id));
    }

    final public <V> V findTargetViewById(int targetId) {
        return findViewById(targetId);
    }

    final public <V> V findTargetViewByIdName(String targetId) {
        return findViewByIdName(targetId);
    }

    final public int getTargetColor(String targetColor) {
        int id = findTargetTypedId(targetColor, ResType.color);
        return mTargetActivity.getResources().getColor(id);
    }

    final public Drawable getTargetDrawable(String targetDrawable) {
        int id = findTargetTypedId(targetDrawable, ResType.drawable);
        return mTargetActivity.getResources().getDrawable(id);
    }

    /**
     * Resolves the name in the target's package, with the enum constant's name as the type, so
     * "header" with ResType.id looks up id/header. getIdentifier gives 0 when no such resource
     * exists, and getColor or getDrawable then throw.
     */
    protected final int findTargetTypedId(String name, ResType type) {
        String typeStr = type.name();
        String packageName = mTargetActivity.getPackageName();
        return mTargetActivity.getResources().getIdentifier(name, typeStr, packageName);
    }

    public static enum ResType {
        /**
         * Constant names are passed verbatim as resource type strings, so they must stay lowercase
         * and match Android's type names.
         */
        id, anim, attr, bool, color, dimen, string, integer, layout, style, styleable, drawable
    }

}
