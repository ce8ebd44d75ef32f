package com.melsano.man.shirt.photo.suit.editor.tinoutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.melsano.man.shirt.photo.suit.editor.R;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Paint/erase view. Strokes are drawn in view coordinates and mapped into bufferBitmap through
 * inverseMatrix. bufferBitmap is shown through displayMatrix with a contrast/brightness filter.
 */
@SuppressLint("ViewConstructor")
public class PaintCanvasView extends View {


    /**
     * Represents a Matrix for inverse of the display matrix as set in setBitmap, needed for drawing the stroke
     */
    public Matrix inverseMatrix;
    public Paint strokePaint;
    /*
     Lists holding all the stroke records
    */
    ArrayList<StrokeRecord> undoStrokes = new ArrayList<>();
    /**
     * undo() moves the last record here, and starting a new stroke clears it. Redo therefore only
     * works right after undos.
     */
    ArrayList<StrokeRecord> redoStrokes = new ArrayList<>();
    public boolean canTransform=true;
    public boolean active=true;
    private int touchMode = 0;
    private float currentAngle = 0;
    float cursorX;
    float cursorY;
    boolean drawMode = true;
    public Paint ringPaint;
    public Paint dotPaint;
    public Matrix displayMatrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    PointF touchStart = new PointF();
    PointF pinchCenter = new PointF();
    /**
     * Starts at 1 so it is never zero before a pinch is measured. touchMode 2 is only entered when
     * it is above 10.
     */
    float pinchDistance = 1f;
    float[] startPointers = null;
    float startAngle = 0f;
    /**
     * Pixels the brush sits above the finger. Both the path and the cursor use touchY minus this.
     */
    public int brushOffset=30;
    /**
     * This is the Brush Radius to be recorded into the stroke paint
     */
    public float brushRadius = 35F;
    private float contrast;
    private float brightness;
    /**
     * Holds the original bitmap being manipulated
     */
    private Bitmap originalBitmap;
    /**
     * Holds the bitmap that the recorded strokes are redrawn over
     */
    private Bitmap sourceBitmap;
    float scale;
    /**
     * Represents the bitmap to be drawn into canvas and saved
     */
    public Bitmap bufferBitmap;
    Canvas bufferCanvas;
    Path currentPath;
    private Bitmap cursorBitmap;
    private Matrix cursorMatrix;
    private int viewWidth;
    private int viewHeight;
    private float lastX;
    private float lastY;
    /**
     * Variables to store the latest touch coordinates
     */
    float touchX;
    float touchY;
    /**
     * Shader built from the source bitmap and the display matrix
     */
    private Shader tileShader;
    float lastAngle;

    public PaintCanvasView(Context context, Bitmap original) {
        super(context);


        originalBitmap = original;
        scale = 0.0f;
        touchX = 0.0f;
        touchY = 0.0f;

        contrast = 1f;
        brightness = 1f;

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // The width is the diameter: radius 35 gives a 70 px line. Changing brushRadius later
        // resizes the cursor but not this width.
        strokePaint.setStrokeWidth(brushRadius * 2F);
        strokePaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3F);
        ringPaint.setColor(ContextCompat.getColor(context,R.color.md_red_700));

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(3F);
        dotPaint.setColor(ContextCompat.getColor(context,R.color.green));

        currentPath = new Path();

        cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tinoimg_blank);
        cursorMatrix = new Matrix();


    }


    /**
     * Computes the angle in degrees between the first two touch pointers,
     * falling back to the last known angle
     */
    private float getRotationAngle(MotionEvent me) {
        try {
            if (me != null && me.getPointerCount() >= 2) {

                // atan2 of the vector from pointer 1 to pointer 0, in degrees from -180 to 180. It
                // is cached so calls with fewer than two pointers return the last angle.
                lastAngle = (float) Math.toDegrees(Math.atan2(me.getY(0) - me.getY(1),

                        me.getX(0) - me.getX(1)));
                return (float) Math.toDegrees(Math.atan2(me.getY(0) - me.getY(1),

                        me.getX(0) - me.getX(1)));
            }

        } catch (Exception ignored) {

        }

        return lastAngle;

    }


    /**
     * Generates a path connecting the current drawing stroke's innate coordinates
     * to new coordinates acquired from the current drawing stroke
     *
     * @param newX the next X coordinate of a stroke
     * @param newY the next Y coordinate of a stroke
     */
    private void smoothPathTo(float newX, float newY) {
        float dx = Math.abs(newX - lastX);
        float dy = Math.abs(newY - lastY);
        // Moves under 4 px on both axes are ignored to damp jitter. lastX/lastY only advance when
        // a segment is added.
        if (dx >= 4 || dy >= 4) {
            // Curves to the midpoint using the previous point as control, so segments join
            // smoothly. Example: last (0,0), new (10,4) gives control (0,0) and end (5,2).
            currentPath.quadTo(lastX, lastY, (newX + lastX) / 2, (newY + lastY) / 2);
            lastX = newX;
            lastY = newY;
        }
    }

    /**
     * Computes the midpoint between the two touch pointers (fingers)
     *
     * @param pt    a PointF instance to store the midpoint coordinates
     * @param event the touch MotionEvent
     */
    private void computeMidpoint(PointF pt, MotionEvent event) {
        // Needs at least two pointers. It is only called after pointerDistance returned more than
        // 10.
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        pt.set(x, y);
    }

    /**
     * Computes the distance between the two touch pointers (fingers)
     *
     * @param event the MotionEvent
     * @return the distance
     */
    @SuppressLint("FloatMath")
    private float pointerDistance(MotionEvent event) {
        try {
            float x = 0;
            float y = 0;

            // Returns 0 for null or one-pointer events, so the callers' "> 10" check also rejects
            // those.
            if (event != null && event.getPointerCount() >= 2) {
                x = event.getX(0) - event.getX(1);
                y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            } else {
                return 0.0f;
            }

        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Initiates the coordinates for a brand new stroke
     *
     * @param newX the X coordinate of stroke start point
     * @param newY the Y coordinate of stroke start point
     */
    private void startPath(float newX, float newY) {
        currentPath.reset();
        currentPath.moveTo(newX, newY);
        lastX = newX;
        lastY = newY;
    }

    /**
     * Clears the canvas and undo history by rewriting with the original bitmap.
     */
    @SuppressLint("NewApi")
    private void clearAll() {
        // Drops every stroke and redraws sourceBitmap alone. Leaves draw mode on, transforms off,
        // the cursor hidden and SCREEN blending for new strokes.
        setDrawMode(true);
        canTransform=false;
        active=true;
        redoStrokes.clear();
        undoStrokes.clear();
        ringPaint.setAlpha(0);
        dotPaint.setAlpha(0);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        redrawAll();
        invalidate();
    }

    /**
     * Finishing a stroke.
     * Ends the path at the last touch coordinate, then saves the stroke to record/history.
     */
    private void finishPath() {
        // Ends the path at the last accepted point, closing the gap left by the midpoint curves.
        currentPath.lineTo(lastX, lastY);
        // The last segment (or a tap's dot) is painted here, since the path is reset below.
        bufferCanvas.setMatrix(inverseMatrix);
        bufferCanvas.drawPath(currentPath, strokePaint);
        // StrokeRecord copies path, matrix and paint, so the reset below and later paint changes
        // leave this record as drawn.
        undoStrokes.add(new StrokeRecord(currentPath, inverseMatrix, strokePaint));
        currentPath.reset();


    }


    /**
     * Builds a buffer the size of bmp and fits it with the larger axis scale, so the image covers
     * the fit area. Example: 540x960 area, 1080x1440 bitmap gives 0.5 vs 0.667, so the scale is
     * 0.667. If allocation fails, bufferBitmap keeps its previous value.
     */
    private void setBitmap(Bitmap bmp) {
        try {

            sourceBitmap = bmp;
            try {
                bufferBitmap = Bitmap.createBitmap(bmp.getWidth(),
                        bmp.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError err) {
                return;
            }

            float scaleX = viewWidth * 1.0f / (1.0f * bmp.getWidth());
            float scaleY = viewHeight * 1.0f / (1.0f * bmp.getHeight());

            float max = scaleX > scaleY ? scaleX : scaleY;

            displayMatrix.setScale(max, max);
            bufferCanvas = new Canvas(bufferBitmap);
            inverseMatrix = new Matrix();
            // inverseMatrix is set only here. Later pans and zooms change displayMatrix but not
            // this.
            displayMatrix.invert(inverseMatrix);
            bufferCanvas.drawBitmap(bmp, 0, 0, null);
            tileShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            tileShader.setLocalMatrix(new Matrix(displayMatrix));
            // A new bitmap invalidates all stroke history.
            undoStrokes.clear();
            redoStrokes.clear();
            invalidate();
        } catch (Exception ignored) {
        }
    }

    public void enableEraser() {
        setDrawMode(true);
        canTransform=false;
        active=true;
        ringPaint.setAlpha(255);
        dotPaint.setAlpha(255);
        strokePaint.setColor(Color.TRANSPARENT);
        // CLEAR makes strokes turn buffer pixels transparent. The colour and shader are then
        // irrelevant, and the shader is dropped.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setShader(null);

    }

    public boolean isDrawMode() {
        return drawMode;
    }


    /**
     * Rebuilds the buffer from sourceBitmap, replaying each stroke with its saved matrix in list
     * order. It does not invalidate; callers do.
     */
    public void redrawAll() {
        try {
            // Identity first so sourceBitmap lands at 0,0 in buffer pixels, whatever matrix the
            // last stroke or onDraw left behind.
            bufferCanvas.setMatrix(new Matrix());
            bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            bufferCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            for (StrokeRecord ss : undoStrokes) {
                bufferCanvas.setMatrix(ss.getMatrix());
                bufferCanvas.drawPath(ss.getPath(), ss.getPaint());
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Redoes the last undone stroke (if any)
     */
    public void redo() {
        if (redoStrokes.isEmpty()) return;
        undoStrokes.add(redoStrokes.remove(redoStrokes.size() - 1));
        redrawAll();
        invalidate();
    }

    /**
     * Clears the drawing canvas and reinitializes it with the original bitmap image
     */
    public void clear() {
        clearAll();
    }

    /**
     * ability to undo strokes until no stroke from session is left
     * stores each stroke into a buffer for bitmap reverting/generation
     * and redrawing.
     */
    public void undo() {
        setDrawMode(true);
        canTransform=false;
        canTransform=true;
        ringPaint.setAlpha(0);
        dotPaint.setAlpha(0);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        // The mode changes above apply even when there is nothing to undo.
        if (undoStrokes.isEmpty()) return;
        redoStrokes.add(undoStrokes.remove(undoStrokes.size() - 1));
        redrawAll();
        invalidate();
    }


    /**
     * Routes touches to pan/zoom and hides the cursor. touchX/touchY stop updating while inactive.
     */
    public void enableZoomMode() {
        setDrawMode(false);
        canTransform=true;
        active=false;
        ringPaint.setAlpha(0);
        dotPaint.setAlpha(0);
        strokePaint.setAlpha(0);

    }


    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            Bitmap canvasBitmap;

            // Each RGB channel is multiplied by contrast, then brightness is added on the 0-255
            // scale; alpha is unchanged. Example: contrast 1.5, brightness 1 turns 100 into 151.
            ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                    contrast, 0, 0, 0, brightness,
                    0, contrast, 0, 0, brightness,
                    0, 0, contrast, 0, brightness,
                    0, 0, 0, 1, 0});

            Paint paint;
            paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

            if (bufferBitmap != null) {
                canvasBitmap = bufferBitmap;
                canvas.drawBitmap(canvasBitmap, displayMatrix, paint);
                 if (drawMode&&active) {
                     // Before any touch, the cursor is placed at a fixed point.
                     if (touchX==0f &&touchY==0f) {
                         touchX = 90;
                         touchY = 750;

                     }

                    cursorX = touchX;
                    cursorY = touchY - brushOffset;

                    // Scales the cursor image to the brush diameter: a 70 px brush over a 140 px
                    // image gives 0.5.
                    scale = brushRadius * 2f / (cursorBitmap.getWidth() * 1.0f);
                    cursorMatrix.setScale(scale, scale);
                    cursorMatrix.postTranslate(cursorX - brushRadius, cursorY - brushRadius);


                    canvas.drawCircle(cursorX, cursorY, brushRadius, ringPaint);
                    canvas.drawBitmap(cursorBitmap, cursorMatrix, null);
                    canvas.drawCircle(touchX, touchY, viewWidth / 20, dotPaint);

                    // The in-progress path is painted into buffer pixels on every frame.
                    // finishPath paints its last segment and records it for later replay.
                    bufferCanvas.setMatrix(inverseMatrix);
                    bufferCanvas.drawPath(currentPath, strokePaint);

                }
            } else {
                strokePaint.setTextSize(50);
                canvas.drawText("No image", viewWidth / 4, viewHeight / 2, strokePaint);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fitting in setBitmap uses half the view size.
        viewWidth = w / 2;
        viewHeight = h / 2;
        try {
            setBitmap(originalBitmap);
        } catch (Exception ignored) {

        }
    }

    /**
     * Handles stroke manipulation through touch detection
     *
     * @param ev the Motion Event
     * @return always true
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {

        if (active) {
            touchX = ev.getX();
            touchY = ev.getY();
        }
        float x = touchX;
        float y = touchY-brushOffset;


        // ACTION_MASK strips the pointer index bits, so pointer down/up match for any finger.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!drawMode) {   //Manipulate background (rescale or move) STARTS HERE
                    savedMatrix.set(displayMatrix);
                    touchStart.set(ev.getX(), ev.getY());
                    touchMode = 1;
                } else {          //Add stroke to background STARTS HERE
                    if (!redoStrokes.isEmpty()) redoStrokes.clear();
                    startPath(x, y);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (!drawMode && canTransform) {    //Manipulate background (scale/rotate) PINCHED
                    pinchDistance = pointerDistance(ev);
                    // Fingers 10 px apart or less do not start a pinch, which avoids huge ratios
                    // from a tiny divisor.
                    if (pinchDistance > 10) {
                        savedMatrix.set(displayMatrix);
                        computeMidpoint(pinchCenter, ev);
                        touchMode = 2;
                    }
                    startPointers = new float[4];
                    startPointers[0] = ev.getX(0);
                    startPointers[1] = ev.getX(1);
                    startPointers[2] = ev.getY(0);
                    startPointers[3] = ev.getY(1);
                    startAngle = getRotationAngle(ev);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!drawMode && canTransform) {
                    if (touchMode == 1) {     //Translate/ Move
                        displayMatrix.set(savedMatrix);
                        float dx = ev.getX() - touchStart.x;
                        float dy = ev.getY() - touchStart.y;
                        displayMatrix.postTranslate(dx, dy);
                    } else if (touchMode == 2) {   //Scale/ Rotate
                        float newDist = pointerDistance(ev);
                        if (newDist > 10) {
                            displayMatrix.set(savedMatrix);
                            // The ratio is measured against the start distance and applied to
                            // savedMatrix, so it does not compound across moves.
                            float scale = newDist / pinchDistance;
                            displayMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
                        }

                        if ((startPointers != null && ev.getPointerCount() == 2) || ev.getPointerCount() == 3) {

                            currentAngle = getRotationAngle(ev);
                            float angle = currentAngle - startAngle;

                            float[] data = new float[9];
                            displayMatrix.getValues(data);
                            float cx = data[2];
                            float cy = data[5];
                            float scale = data[0];

                            // The pivot is the matrix translation plus half the measured size
                            // times data[0]. Example: translation (100,50), data[0] 2, view
                            // 1080x1920 gives (1180,1970).
                            cx = cx + (getMeasuredWidth() / 2) * scale;
                            cy = cy + (getMeasuredHeight() / 2) * scale;

                            displayMatrix.postRotate(angle, cx, cy);
                        }

                    }
                }
                // Runs on every move, even while transforming. The path is only recorded on
                // ACTION_UP when drawing is active.
                smoothPathTo(x, y);
                break;

            case MotionEvent.ACTION_UP:
                if (drawMode&&active) {  //Stroke drawing has finished
                    finishPath();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:   //Background manipulation has finished
                // Lifting any one finger ends both pan and pinch until the next ACTION_DOWN.
                touchMode = 0;
                startPointers = null;
                break;
        }

        invalidate();

        return true;
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
        invalidate();
    }

    public void setContrast(int c) {
        // c is a percentage: 100 gives 1.0 (unchanged), 150 gives 1.5. The float divisor avoids
        // integer truncation.
        contrast = c/100F;
        invalidate();
    }
}
