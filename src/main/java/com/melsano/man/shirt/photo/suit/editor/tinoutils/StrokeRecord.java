/*
 * Keeps one finished brush stroke as copies of its path, matrix and paint, so the canvas can
 * replay it after reusing or resetting the originals.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoutils;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class StrokeRecord {
    Path path;
    Matrix matrix;
    Paint paint;

    public StrokeRecord(Path path, Matrix matrix, Paint paint) {
        this.path = new Path(path);
        this.matrix = new Matrix(matrix);
        this.paint = new Paint(paint);
    }

    public Matrix getMatrix() {
        return matrix;
    }


    public Paint getPaint() {
        return paint;
    }


    public Path getPath() {
        return path;
    }

}
