package com.melsano.man.shirt.photo.suit.editor.tinoeditor.eraser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.melsano.man.shirt.photo.suit.editor.tinoactivities.tinoEraserActivity;

/**
 * The auto eraser's magnifier. While a finger is down it draws, above the brush point (below it
 * when there is no room above), a circle showing the picture around that point at twice its size,
 * through the screen's tileShader, with the brush ring or a dot at its centre.
 */
@SuppressLint("ViewConstructor")
public class TinoShaderView extends View {
    private static final float ZOOM = 2f;
    private final Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final int loupeRadius;
    private boolean showing;
    private float x, y, imageX, imageY, brush;

    public TinoShaderView(Context context) {
        super(context);
        loupeRadius = BitmapUtils.dpToPx(context, 50);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3f);
        ringPaint.setColor(Color.WHITE);
    }

    /**
     * (x, y) is the brush point in this view, (imageX, imageY) the same point in the picture and
     * brush the brush radius in picture pixels (0 for none).
     */
    void show(float x, float y, float imageX, float imageY, float brush) {
        this.x = x;
        this.y = y;
        this.imageX = imageX;
        this.imageY = imageY;
        this.brush = brush;
        showing = true;
        invalidate();
    }

    void hide() {
        showing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showing || tinoEraserActivity.tileShader == null) return;
        float cy = y - 2 * loupeRadius < 0 ? y + 2 * loupeRadius : y - 2 * loupeRadius;
        shaderMatrix.setTranslate(-imageX, -imageY);
        shaderMatrix.postScale(ZOOM, ZOOM);
        shaderMatrix.postTranslate(x, cy);
        tinoEraserActivity.tileShader.setLocalMatrix(shaderMatrix);
        shaderPaint.setShader(tinoEraserActivity.tileShader);
        canvas.drawCircle(x, cy, loupeRadius, shaderPaint);
        canvas.drawCircle(x, cy, loupeRadius, ringPaint);
        canvas.drawCircle(x, cy, brush > 0 ? brush * ZOOM : 3f, ringPaint);
    }
}
