/*
 * Renders one word: the picture of the style's current frame stretched over the view, with the
 * text centred in front in a chosen or default colour, an optional stroke and a font loaded from a
 * file. Each change of size, text, font, scale, centre or style runs place(), which measures the
 * content, sizes and positions the view around the centre point and applies the rotation. The
 * export constructor picks the frame by mask path, and save() draws, masks and writes a PNG.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.rd.xpkuisdk.model.IconItem;
import com.rd.xpkuisdk.model.WordFrame;
import com.rd.xpkuisdk.util.WordSync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A caption or effect word drawn over the player: the picture of its style's current frame with
 * its text in front, in its colour, stroke and font, scaled and turned. On screen it sits in the
 * player's FrameLayout at its centre point; while editable it can be dragged, and its top-left
 * corner deletes it. Offscreen (the builders) it draws itself into a PNG with save().
 */
public class SubtitleRenderer extends View {
    public interface DeleteListener {
        void onDelete(SubtitleRenderer view);
    }

    public interface ClickListener {
        void onClick(SubtitleRenderer view);
    }

    /**
     * Text size at scale 1; the drawn size is this times scale, so scale 1.5 gives 60.
     */
    private static final int BASE_TEXT_SIZE = 40;
    /**
     * Margin added on every side of the measured content, so the view is 32px wider and taller
     * than its text or picture.
     */
    private static final int PADDING = 16;
    /**
     * Side of the top-left square that takes a delete tap while editable; the red circle drawn
     * there has this diameter.
     */
    private static final int HANDLE = 36;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bitmap filtering smooths the frame picture when it is stretched to the view.
     */
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Colour chosen for the word, -1 when it keeps the style's colour. */
    private int textColor;
    /** Colour the text is drawn in when no colour was chosen. */
    private int defaultColor;
    /**
     * Zero means no stroke pass is drawn.
     */
    public int strokeColor;
    private int strokeWidth;
    private int textStyle;
    private String text;
    private String font;
    private float scale;
    private int angle;
    /**
     * Size of the player area; used only to find its middle when auto-centring.
     */
    private final Point canvasSize;
    /**
     * Centre point in the parent's coordinates; place() puts the middle of the view here.
     */
    private Point center;
    /**
     * When set, each place() moves the centre to the middle of canvasSize; a drag clears it.
     */
    private boolean autoCenter;
    private IconItem style;
    private WordFrame frame;
    /**
     * Decoded picture cached with the path it came from, so the file is decoded again only when
     * the frame's path changes.
     */
    private Bitmap frameBitmap;
    private String frameBitmapPath;
    private String maskPath;
    private String outputPath;
    private boolean editable;
    private DeleteListener deleteListener;
    private ClickListener clickListener;
    private float downX, downY;
    /**
     * Set once a drag passes the slop, so the following up is not taken as a tap.
     */
    private boolean moved;
    /**
     * The frame-stepping runnable posted on this view; removed before a new one starts and on
     * recycle.
     */
    private Runnable animation;

    /** A word shown over the player. frame names the picture or the text of the style's first frame. */
    public SubtitleRenderer(Context context, int textColor, String text, int defaultColor, String font, float scale,
                            Point canvasSize, Point center, int angle, int textStyle, IconItem style, String frame) {
        super(context);
        this.textColor = textColor;
        this.text = text;
        this.defaultColor = defaultColor;
        this.scale = scale;
        this.canvasSize = canvasSize;
        this.center = center;
        this.angle = angle;
        this.textStyle = textStyle;
        this.style = style;
        // center is already set, so setFont runs place() before a frame is chosen; the place() at
        // the end measures again with the frame.
        setFont(font);
        selectFrame(frame);
        // Its width and colour are set before each draw by preparePaints.
        strokePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(Color.RED);
        place();
    }

    /** A word drawn offscreen into a PNG for the export; the frame is the one whose mask is given. */
    public SubtitleRenderer(Context context, String text, String font, int color, int strokeColor, int strokeWidth,
                            Point canvasSize, Point center, int angle, float scale, IconItem style, String maskPath) {
        super(context);
        this.text = text;
        // -1 means no chosen colour, so the given colour is used as the default by preparePaints.
        this.textColor = -1;
        this.defaultColor = color;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.canvasSize = canvasSize;
        this.center = center;
        this.angle = angle;
        this.scale = scale;
        this.style = style;
        this.maskPath = maskPath;
        setFont(font);
        // With a mask path the frame is the one whose mask matches, otherwise the first one; if
        // none matches, frame stays null and only text is drawn.
        for (int i = 0; style != null && i < style.frames.size(); i++) {
            WordFrame f = style.frames.valueAt(i);
            if (maskPath != null ? maskPath.equals(f.maskPath) : i == 0) {
                frame = f;
                break;
            }
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        place();
    }

    /**
     * Matches each frame's picture path or text, falling back to the first frame; frame stays null
     * only when there is no style or it has no frames.
     */
    private void selectFrame(String name) {
        frame = null;
        for (int i = 0; style != null && i < style.frames.size(); i++) {
            WordFrame f = style.frames.valueAt(i);
            if (name != null && (name.equals(f.path) || name.equals(f.text))) {
                frame = f;
                break;
            }
        }
        if (frame == null && style != null && style.frames.size() > 0) {
            frame = style.frames.valueAt(0);
        }
    }

    private Bitmap frameBitmap() {
        // Gives null when there is no frame, no path or no file there; the cached bitmap is reused
        // while the path is unchanged.
        String path = frame != null ? frame.path : null;
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        if (!path.equals(frameBitmapPath)) {
            frameBitmap = BitmapFactory.decodeFile(path);
            frameBitmapPath = path;
        }
        return frameBitmap;
    }

    private String shownText() {
        // Typed text wins; when empty the frame's own text is shown, else an empty string.
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return frame != null && frame.text != null ? frame.text : "";
    }

    private void preparePaints() {
        // Runs before every measure and draw, so the paints always follow the current scale, font,
        // style and colours.
        float size = BASE_TEXT_SIZE * scale;
        textPaint.setTextSize(size);
        strokePaint.setTextSize(size);
        Typeface typeface = Typeface.DEFAULT;
        // A font path that is not a file, or one Typeface cannot load, falls back to the default
        // face.
        if (!TextUtils.isEmpty(font) && new File(font).isFile()) {
            try {
                typeface = Typeface.createFromFile(font);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        textPaint.setTypeface(Typeface.create(typeface, textStyle));
        strokePaint.setTypeface(textPaint.getTypeface());
        // Colour order: chosen colour, then default colour, then white; -1 stands for unset in
        // both.
        textPaint.setColor(textColor != -1 ? textColor : defaultColor != -1 ? defaultColor : Color.WHITE);
        strokePaint.setColor(strokeColor);
        // Stroke width is at least 4, then scaled and halved: width 0 at scale 1 gives 2, width 10
        // at scale 2 gives 10.
        strokePaint.setStrokeWidth(Math.max(strokeWidth, 4) * scale / 2);
    }

    /** Width and height of the word's content at its scale. */
    private int[] contentSize() {
        // Each side is the larger of the text and the scaled picture: text 120 wide with a
        // 100-wide picture at scale 1.5 gives 150, then 182 after padding.
        preparePaints();
        float w = textPaint.measureText(shownText());
        float h = textPaint.getFontSpacing();
        Bitmap bmp = frameBitmap();
        if (bmp != null) {
            w = Math.max(w, bmp.getWidth() * scale);
            h = Math.max(h, bmp.getHeight() * scale);
        }
        return new int[]{(int) Math.ceil(w) + PADDING * 2, (int) Math.ceil(h) + PADDING * 2};
    }

    /** Sizes the view to its content and places its centre at the centre point. */
    private void place() {
        int[] size = contentSize();
        if (autoCenter && canvasSize != null) {
            center = new Point(canvasSize.x / 2, canvasSize.y / 2);
        }
        // Example: centre (300, 200) and size 182 x 100 give left 209 and top 150.
        int left = center.x - size[0] / 2;
        int top = center.y - size[1] / 2;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size[0], size[1], Gravity.LEFT | Gravity.TOP);
        lp.leftMargin = left;
        lp.topMargin = top;
        // Margins under LEFT|TOP gravity keep the position through later layouts, and layout()
        // applies it at once.
        setLayoutParams(lp);
        layout(left, top, left + size[0], top + size[1]);
        // Rotation turns around the view's pivot, which defaults to its centre, so the word turns
        // about the centre point.
        setRotation(angle);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas, getWidth(), getHeight());
        // The red circle marks the corner that onTouchEvent treats as delete.
        if (editable) {
            canvas.drawCircle(HANDLE / 2f, HANDLE / 2f, HANDLE / 2f, handlePaint);
        }
    }

    /**
     * Shared by onDraw and save so the screen and the PNG match; the picture fills the whole area,
     * padding included.
     */
    private void drawContent(Canvas canvas, int width, int height) {
        preparePaints();
        Bitmap bmp = frameBitmap();
        if (bmp != null) {
            canvas.drawBitmap(bmp, null, new RectF(0, 0, width, height), framePaint);
        }
        String shown = shownText();
        float x = (width - textPaint.measureText(shown)) / 2;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting the mean of ascent and descent puts the middle of the glyphs on the vertical
        // centre.
        float y = height / 2f - (fm.ascent + fm.descent) / 2;
        // The stroke is drawn first so the fill covers its inner half.
        if (strokeColor != 0) {
            canvas.drawText(shown, x, y, strokePaint);
        }
        canvas.drawText(shown, x, y, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves while dragged.
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (editable) {
                    int dx = (int) (event.getRawX() - downX);
                    int dy = (int) (event.getRawY() - downY);
                    // Movement up to 8px on both axes is ignored until a drag starts; after that
                    // each move applies in full and resets the origin.
                    if (moved || Math.abs(dx) > 8 || Math.abs(dy) > 8) {
                        moved = true;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // A manual move ends auto-centring, else place() would snap the view back
                        // to the middle.
                        autoCenter = false;
                        setCenter(new Point(center.x + dx, center.y + dy));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // The delete corner is tested in the view's own coordinates, only when no drag
                    // happened.
                    if (editable && event.getX() < HANDLE && event.getY() < HANDLE) {
                        if (deleteListener != null) {
                            deleteListener.onDelete(this);
                        }
                    } else if (clickListener != null) {
                        clickListener.onClick(this);
                    } else {
                        // Without a click listener the view's standard click handling runs.
                        performClick();
                    }
                }
                return true;
            // Other actions are consumed as well, so the whole gesture stays with this view.
            default:
                return true;
        }
    }

    public void setFont(String font) {
        this.font = font;
        // With no centre yet, only the path is stored.
        if (center != null) {
            place();
        }
    }

    public String getFont() {
        return font;
    }

    /** Drops the chosen font for the default one. */
    public void useDefaultFont(boolean useDefault) {
        // false leaves the current font as it is.
        if (useDefault) {
            setFont(null);
        }
    }

    public void setStrokeColor(int strokeColor) {
        // Stroke colour does not change the size, so a redraw is enough without place().
        this.strokeColor = strokeColor;
        invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setText(String text) {
        this.text = text;
        place();
    }

    public String getText() {
        // Returns what is shown, which is the frame's text when no text was typed.
        return shownText();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setCenter(Point center) {
        this.center = center;
        place();
    }

    public Point getCenter() {
        return center;
    }

    public void setAutoCenter(boolean autoCenter) {
        this.autoCenter = autoCenter;
        place();
    }

    public void setScale(float scale) {
        this.scale = scale;
        place();
    }

    public float getScale() {
        return scale;
    }

    public float getAngle() {
        return angle;
    }

    public void setStyle(IconItem style) {
        this.style = style;
        // The current frame is kept when the new style holds it, else the first frame is taken;
        // style must not be null.
        if (frame == null || style.frames.indexOfValue(frame) < 0) {
            selectFrame(null);
        }
        // The style's font colour becomes the default only while no colour was chosen.
        if (style.getFontStyle() != null && textColor == -1) {
            defaultColor = style.getFontStyle().getColor();
        }
        place();
    }

    /** Shows the frame that carries this text (or the text itself over the current frame). */
    public void setFrameText(String frameText, boolean refresh) {
        // When no frame carries the text, the current frame is kept; the view is only redrawn,
        // never resized here.
        for (int i = 0; style != null && i < style.frames.size(); i++) {
            WordFrame f = style.frames.valueAt(i);
            if (frameText != null && frameText.equals(f.text)) {
                frame = f;
                break;
            }
        }
        if (refresh) {
            invalidate();
        }
    }

    /**
     * Shows the style's frames one after another while the view is attached: the animation of a
     * word lasting duration ms, repeated when loop is set.
     */
    public void playAnimation(boolean play, final IconItem item, final int duration, final boolean loop, float scale) {
        // An earlier animation is stopped first, so two runnables never step frames together.
        removeCallbacks(animation);
        this.style = item;
        this.scale = scale;
        place();
        if (!play || item.frames.size() < 2) {
            return;
        }
        // Frame keys are times; the tick is the gap between the first two, at least 1ms. Keys 0,
        // 100, 200 give step 100 and, without loopLength, length 300.
        final int step = Math.max(item.frames.keyAt(1) - item.frames.keyAt(0), 1);
        final int length = item.loopLength > 0 ? item.loopLength : item.frames.keyAt(item.frames.size() - 1) + step;
        animation = new Runnable() {
            private int time;

            @Override
            public void run() {
                time += step;
                // A pass ends at the style's length or, when duration is positive, at the word's
                // duration; without loop the runnable stops posting itself.
                if (time >= length || time >= duration && duration > 0) {
                    if (!loop) {
                        return;
                    }
                    time = 0;
                    WordSync.reset();
                }
                frame = WordSync.frameAt(time, item.frames);
                invalidate();
                postDelayed(this, step);
            }
        };
        postDelayed(animation, step);
    }

    public void refresh() {
        place();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    public void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    /** Draws the word into the PNG at the output path. */
    public void save() {
        int[] size = contentSize();
        // Requires outputPath to be set; the bitmap has the same size as the on-screen view would.
        Bitmap bmp = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawContent(canvas, size[0], size[1]);
        Bitmap mask = maskPath != null && new File(maskPath).isFile() ? BitmapFactory.decodeFile(maskPath) : null;
        if (mask != null) {
            Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
            // DST_IN keeps the drawn pixels only where the mask, stretched to the word's size, is
            // opaque.
            p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, null, new Rect(0, 0, size[0], size[1]), p);
            mask.recycle();
        }
        File file = new File(outputPath);
        // Parent folders are created first so writing to a new path can succeed.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write removes the partial file; the bitmap is recycled either way.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            bmp.recycle();
        }
    }

    /** Stops the animation and frees the frame picture. */
    public void recycle() {
        removeCallbacks(animation);
        animation = null;
        frameBitmap = null;
        // Clearing the cached path makes the next draw decode the picture again.
        frameBitmapPath = null;
    }
}
