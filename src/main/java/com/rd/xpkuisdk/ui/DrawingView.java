/*
 * Keeps the drawing as a list of strokes, each a path with its own paint fixed when the finger
 * went down, so later changes of colour, size or eraser mode affect only new strokes. A touch down
 * starts a stroke and empties the redo list, moves extend the stroke, and onDraw replays every
 * stroke in order. undo moves the newest stroke onto the redo list and redo moves it back, both
 * last in, first out. clear empties both lists.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The doodle canvas over the preview: a finger draws strokes with the chosen brush (its colour is
 * the colour of the brush's art) and size, or erases; strokes can be undone and redone.
 */
public class DrawingView extends View {

    private static final class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    /**
     * Strokes in drawing order. onDraw paints them first to last, so an eraser stroke removes only
     * what was drawn before it.
     */
    private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    /**
     * Strokes taken off by undo, newest last. Starting a new stroke empties this list.
     */
    private final ArrayList<Stroke> undone = new ArrayList<Stroke>();
    /**
     * The stroke under the finger. It is null between gestures, so moves without a preceding down
     * are ignored.
     */
    private Stroke current;
    private int color = Color.RED;
    private float size = 10;
    private boolean erasing;

    public DrawingView(Context context) {
        super(context);
        init();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Erasing clears pixels, which needs a layer of its own.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /** Stroke width: the size (0..40) plus 1 pixel. */
    public void setBrushSize(int size) {
        // A size of 0 still gives a 1 pixel line.
        this.size = size + 1;
    }

    /** The brush's colour is the colour at the centre of its art. */
    public void setBrush(int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        // A 3 by 3 bitmap has a single centre pixel, (1, 1), which is read back as the brush
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, 3, 3);
        drawable.draw(canvas);
        // OR-ing in full alpha makes the colour fully opaque even where the art is translucent at
        // its centre.
        color = bitmap.getPixel(1, 1) | 0xff000000;
        bitmap.recycle();
        erasing = false;
    }

    public void useEraser() {
        erasing = true;
    }

    public void usePen() {
        erasing = false;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        undone.clear();
        current = null;
        invalidate();
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Width and mode are copied into this paint now, so the stroke keeps them however the
        // brush changes afterwards.
        paint.setStrokeWidth(size);
        if (erasing) {
            paint.setColor(Color.TRANSPARENT);
            // CLEAR sets the pixels under the path to transparent instead of painting a colour.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(color);
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(x, y);
                current = new Stroke(path, newPaint());
                // The stroke joins the list at once, so onDraw shows it while the finger is still
                // moving.
                strokes.add(current);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path.lineTo(x, y);
                    current = null;
                }
                break;
            default:
                // Any other action value, such as a second pointer going down, is declined without
                // a redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }
}
