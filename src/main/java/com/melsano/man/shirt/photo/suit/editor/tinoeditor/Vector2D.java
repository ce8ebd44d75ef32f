/*
 * PointF with in-place normalisation and a signed angle in degrees between two vectors.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoeditor;

import android.graphics.PointF;

class Vector2D extends PointF {
    public Vector2D() {
    }
    public void normalize() {
        float magnitude = (float) Math.sqrt(x * x + y * y);
        x /= magnitude;
        y /= magnitude;
    }
    /**
     * Normalises both arguments in place, then subtracts their atan2 angles: a=(1,0) and b=(0,1)
     * give 90. Results lie between -360 and 360 and are not wrapped.
     */
    public static float angleBetween(Vector2D a,Vector2D b) {
        a.normalize();
        b.normalize();
        return (float) ((Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x)) * (180 / Math.PI));
    }
}
