/*
 * Stand-in for the drawer-arrow library (not served): a plain Drawable with the three bars of a
 * menu button.
 */
package com.ikimuhendis.ldrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawerArrowDrawable(Context context) {
        paint.setColor(Color.DKGRAY);
    }

    public boolean isLayoutRtl() {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Always draws three static bars, never the arrow the library's drawable morphs into as a
        // drawer opens.
        float bar = b.height() / 7f;
        for (int i = 0; i < 3; i++) {
            float top = b.top + bar * (1 + 2 * i);
            canvas.drawRect(b.left, top, b.right, top + bar, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
