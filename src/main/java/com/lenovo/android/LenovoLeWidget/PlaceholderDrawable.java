/*
 * An invisible drawable that reports a fixed intrinsic and minimum size. IconResizer returns it
 * when an icon is null or fails to resize, so the slot still gets the target size.
 */
package com.lenovo.android.LenovoLeWidget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

final class PlaceholderDrawable extends Drawable {
    private final int width;
    private final int height;

    PlaceholderDrawable(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws nothing; the alpha and color filter setters below are no-ops for the same reason.
     */
    @Override
    public final void draw(final Canvas canvas) {
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.width;
    }

    @Override
    public final int getMinimumHeight() {
        return this.height;
    }

    @Override
    public final int getMinimumWidth() {
        return this.width;
    }

    /**
     * Reported as translucent so views do not treat it as covering what lies behind it.
     */
    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(final int alpha) {
    }

    @Override
    public final void setColorFilter(final ColorFilter cf) {
    }

}
