package com.lenovo.android.LenovoLeWidget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;

/**
 * Creates bitmaps scaled to the size of icons for other applications.
 */
final class IconResizer {
    /**
     * Target size. The canvas and bounds rect are reused by every resize call instead of being
     * allocated per icon.
     */
    private final int width;
    private final int height;
    private final Rect bounds = new Rect();
    private final DisplayMetrics metrics;
    private final Canvas canvas = new Canvas();

    /**
     * Creates an icon resizer for the given size.
     */
    public IconResizer(final int width, final int height, final DisplayMetrics metrics) {
        // The filter clears DITHER_FLAG and sets FILTER_BITMAP_FLAG for everything drawn through
        // this canvas, so scaled bitmaps are smoothed.
        this.canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
                        Paint.FILTER_BITMAP_FLAG));
        this.metrics = metrics;
        this.width = width;
        this.height = height;
    }

    /**
     * @param icon An icon that has not been resized nor had metrics applied to it. A null or
     *            failing icon is replaced by an empty placeholder of the target size.
     */
    public final Drawable resize(final Drawable icon) {
        Drawable newIcon;
        int toWidth = this.width;
        int toHeight = this.height;

        if (icon == null) {
            newIcon = new PlaceholderDrawable(toWidth, toHeight);
        } else {
            try {
                if (icon instanceof PaintDrawable) {
                    final PaintDrawable painter = (PaintDrawable)icon;
                    // A PaintDrawable has no bitmap, so its intrinsic size is set to the target
                    // and it then counts as fitting.
                    painter.setIntrinsicWidth(toWidth);
                    painter.setIntrinsicHeight(toHeight);
                } else if (icon instanceof BitmapDrawable) {
                    // Ensure the bitmap has a density.
                    final BitmapDrawable bitmapDrawable = (BitmapDrawable)icon;
                    // Bitmaps without a density get the display density, so their intrinsic size
                    // is scaled for this screen.
                    if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                        bitmapDrawable.setTargetDensity(this.metrics);
                    }
                }

                final int iconWidth = icon.getIntrinsicWidth();
                final int iconHeight = icon.getIntrinsicHeight();
                // Drawables reporting a non-positive intrinsic size are returned unchanged.
                if (iconWidth > 0 && iconHeight > 0) {
                    // Scale the icon proportionally to the cell size
                    if (toWidth < iconWidth || toHeight < iconHeight) {
                        // The icon is bigger than the cell, scale it to fit
                        final float ratio = (float)iconWidth / iconHeight;
                        // Keeps the aspect ratio. For example, a target of 48x48 and an icon of
                        // 96x64 give ratio 1.5 and toHeight 32, drawn at y offset 8.
                        if (iconWidth > iconHeight) {
                            toHeight = (int) (toWidth / ratio);
                        } else if (iconHeight > iconWidth) {
                            toWidth = (int) (toHeight * ratio);
                        }
                        
                        // Opaque icons that fill the target use RGB_565 to halve memory. Anything
                        // with transparency or with margins around it needs ARGB_8888.
                        final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE
                                || toWidth != this.width || toHeight != this.height ?
                                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                        // The output is always the full target size, with the scaled icon centred
                        // inside it.
                        final Bitmap thumb = Bitmap.createBitmap(this.width, this.height, c);
                        final Canvas canvas = this.canvas;
                        canvas.setBitmap(thumb);
                        // Copy the old bounds to restore them later
                        // If we were to do oldBounds = icon.getBounds(),
                        // the call to setBounds() that follows would
                        // change the same instance and we would lose the
                        // old bounds
                        this.bounds.set(icon.getBounds());
                        final int x = (this.width - toWidth) / 2;
                        final int y = (this.height - toHeight) / 2;
                        icon.setBounds(x, y, x + toWidth, y + toHeight);
                        icon.draw(canvas);
                        // Restores the original bounds so the caller's drawable is left as it was.
                        icon.setBounds(this.bounds);

                        final BitmapDrawable bitmapIcon = new BitmapDrawable(thumb);
                        bitmapIcon.setTargetDensity(this.metrics);
                        newIcon = bitmapIcon;
                    } else if (iconWidth < toWidth && iconHeight < toHeight) {
                        final Bitmap thumb = Bitmap.createBitmap(this.width, this.height,
                                Bitmap.Config.ARGB_8888);

                        final Canvas canvas = this.canvas;
                        canvas.setBitmap(thumb);
                        // Copy the old bounds to restore them later
                        // If we were to do oldBounds = icon.getBounds(),
                        // the call to setBounds() that follows would
                        // change the same instance and we would lose the
                        // old bounds
                        this.bounds.set(icon.getBounds());
                        final int x = (toWidth - iconWidth) / 2;
                        final int y = (toHeight - iconHeight) / 2;
                        icon.setBounds(x, y, x + iconWidth, y + iconHeight);
                        icon.draw(canvas);
                        icon.setBounds(this.bounds);

                        final BitmapDrawable bitmapIcon = new BitmapDrawable(thumb);
                        bitmapIcon.setTargetDensity(this.metrics);
                        newIcon = bitmapIcon;
                    } else {
                        // Reached when the icon matches the target on one axis and does not exceed
                        // it on the other. It is returned as is.
                        newIcon = icon;
                    }
                } else {
                    newIcon = icon;
                }
            } catch (Throwable t) {
                // Any failure gives a blank placeholder of the current, possibly aspect-adjusted,
                // size.
                newIcon = new PlaceholderDrawable(toWidth, toHeight);
            }
        }
        return newIcon;
    }
}
