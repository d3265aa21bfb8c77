/*
 * Places a subclass-supplied OSD view over a CameraCoderBaseView frame and renders it into a
 * bitmap. attach wraps the view from getOSDView in a RotateRelativeLayout and adds it to the
 * frame. layoutOsd re-places it for a rotation, using gravity and the frame's offsets, or, after
 * setOSDRect, primaryRect at 0 and 180 and secondaryRect otherwise. Both record the parent size,
 * offsets and ratios that captureBitmap reads to size its cached bitmap and fill the rect it is
 * given, so capturing needs attach first. detach removes the overlay and recycles the cached
 * bitmap.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rd.lib.ui.RotateRelativeLayout;

public abstract class OsdOverlay {

    private final int messageCode = 100;

    /**
     * Uses the no-argument Handler constructor, so an OsdOverlay must be constructed on a thread
     * that has a Looper. A message whose what equals messageCode lays out the OSD again, with the
     * rotation in arg1 and the OSD view in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case messageCode: {
                    layoutOsd(msg.arg1, (View) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private Context context;
    private Handler mainHandler;
    private int visibility = View.VISIBLE;
    /**
     * Used only when customLayout is false, both as the gravity of the wrap-content layout params
     * and in placeRect.
     */
    private int gravity = Gravity.BOTTOM | Gravity.LEFT;

    /**
     * Current placement as fractions of the parent. updateRatios overwrites these from primaryRect
     * or secondaryRect, and scheduleRatioUpdate overwrites them from the laid-out view's real
     * position.
     */
    private float leftRatio = 0.1f;
    private float topRatio = 0.9f;
    private float rightRatio = 1f;
    private float bottomRatio = 1f;
    /**
     * Recorded by attach and layoutOsd from the target frame. captureBitmap divides by parentWidth
     * and parentHeight, so it needs one of those calls on a laid-out frame first.
     */
    private int offsetX;
    private int offsetY;
    private int baseWidth;
    private int baseHeight;
    private int parentWidth;
    private int parentHeight;
    /**
     * Chooses how captureBitmap sizes the bitmap: true scales to the output size or to a density,
     * false scales to the video size.
     */
    private boolean rotated = true;
    /**
     * Wraps the OSD view. Its parent is the target frame, which layoutOsd finds as the OSD view's
     * grandparent.
     */
    private RotateRelativeLayout overlayLayout;
    protected abstract View getOSDView(Context context);

    protected abstract void onRefreshOSDView(View view);

    protected abstract void cleanUp();


    /**
     * Makes the overlay visible. It is posted 300 ms after each layoutOsd and cancelled by attach,
     * detach, relayoutOsd and removeRunnable.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (overlayLayout != null) {
                overlayLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Reused by captureBitmap while its size still matches; it is recycled only in detach or when
     * the size changes.
     */
    private Bitmap cachedBitmap;

    public OsdOverlay(Context context) {

        this.context = context;
        // Every runnable posted through this handler runs on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    Context getContext() {
        return context;
    }

    /**
     * Switches back to gravity placement; the new gravity takes effect at the next attach or
     * layoutOsd.
     */
    @Deprecated
    public void setOSDGravity(int gravity) {
        this.gravity = gravity;
        customLayout = false;
    }

    private boolean customLayout = false;
    /**
     * Fractions of the parent. primaryRect is used at rotation 0 and 180, secondaryRect at other
     * rotations.
     */
    private RectF primaryRect = new RectF(0.25f, 0.4f, 0.75f, 0.6f);
    private RectF secondaryRect = new RectF(0.4f, 0.25f, 0.6f, 0.75f);

    /**
     * Turns on custom placement and loads the primary ratios. If already attached, the overlay is
     * removed from the target, but only when removeOsdFrom's visibility checks pass, so the new
     * rects apply on the next attach.
     */
    public void setOSDRect(RectF primary, RectF secondary) {
        primaryRect = primary;
        secondaryRect = secondary;
        boolean isPrimary = true;
        updateRatios(isPrimary);
        customLayout = true;
        if (target != null) {
            removeOsdFrom(target.view, target);
        }
    }

    /**
     * Clamps each edge to 0..1, e.g. left -0.2 becomes 0 and right 1.3 becomes 1. A null rect
     * falls back to 0.5, 0.5, 1, 1.
     */
    private void updateRatios(boolean isPrimary) {
        RectF rectF = isPrimary ? primaryRect : secondaryRect;
        if (rectF != null) {
            leftRatio = Math.max(0f, Math.min(1f, rectF.left));
            topRatio = Math.max(0f, Math.min(1f, rectF.top));
            rightRatio = Math.max(0f, Math.min(1f, rectF.right));
            bottomRatio = Math.max(0f, Math.min(1f, rectF.bottom));
        } else {
            leftRatio = 0.5f;
            topRatio = 0.5f;
            rightRatio = 1f;
            bottomRatio = 1f;
        }
    }

    /**
     * Removing first keeps at most one pending copy of the runnable, and it also cancels a pending
     * showRunnable.
     */
    void postRunnable(Runnable runnable) {
        removeRunnable(runnable);
        mainHandler.post(runnable);
    }

    private void removeRunnable(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);

        if (overlayLayout != null) {
            overlayLayout.removeCallbacks(showRunnable);

        }
    }

    /**
     * Returns false without posting when osdView is null. Otherwise it drops any earlier post and
     * returns Handler.postDelayed's result.
     */
    boolean postDelayedRunnable(View osdView, Runnable runnable, long delay) {
        boolean post = false;
        if (osdView != null) {
            mainHandler.removeCallbacks(runnable);
            post = mainHandler.postDelayed(runnable, delay);
        }
        return post;
    }

    /**
     * Reverses attach: cancels both runnables, removes the overlay and recycles the cached
     * capture, so a bitmap returned earlier by captureBitmap can no longer be used.
     */
    void detach(View osdView, FrameLayout flLayout, Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
        if (overlayLayout != null) {
            overlayLayout.removeCallbacks(showRunnable);
        }
        removeOsdFrom(osdView, flLayout);
        if (cachedBitmap != null) {
            if (!cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
            }
            cachedBitmap = null;
        }
    }

    void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    /**
     * Needs overlayLayout from attach. The overlay is hidden, rotated, given new layout params and
     * then shown.
     */
    void layoutOsd(int rotation, View osdView) {
        if (overlayLayout != null) {
            overlayLayout.removeCallbacks(showRunnable);
            overlayLayout.setVisibility(View.GONE);
            FrameLayout flLayout;
            FrameLayout.LayoutParams rlp;
            overlayLayout.setRotation(rotation);
            if (overlayLayout != null) {
                boolean hor = true;
                if (rotation == 0 || rotation == 180) {
                    hor = true;
                } else {
                    hor = false;
                }

                updateRatios(hor);

                // Example with a primary rect of 0.1, 0.9, 1, 1 on a 1000x800 frame: rotation 0
                // gives left 100, top 720, right 1000, bottom 800, while rotation 180 mirrors
                // these to left 0, top 0, right 900, bottom 80.
                if (rotation == 0 || rotation == 180) {

                    flLayout = (FrameLayout) osdView.getParent().getParent();

                    offsetX = Math.abs(flLayout.getLeft());
                    offsetY = Math.abs(flLayout.getTop());
                    parentWidth = flLayout.getWidth();
                    parentHeight = flLayout.getHeight();
                    offsetRatioX = (float) ((0d + offsetX) / parentWidth);
                    offsetRatioY = (float) ((0d + offsetY) / parentHeight);
                    baseWidth = parentWidth;
                    baseHeight = parentHeight;

                    int left;
                    int top, right, bottom;
                    if (rotation == 180) {

                        left = (int) (baseWidth * (1 - rightRatio));
                        top = (int) (baseHeight * (1 - bottomRatio));
                        right = (int) (baseWidth * (1 - leftRatio));
                        bottom = (int) (baseHeight * (1 - topRatio));
                    } else {

                        left = (int) (baseWidth * leftRatio);
                        top = (int) (baseHeight * topRatio);
                        right = (int) (baseWidth * rightRatio);
                        bottom = (int) (baseHeight * bottomRatio);
                    }

                    // Gravity placement wraps the content and reads the ratios back 500 ms later
                    // from where the view landed. Custom placement sizes the params to the
                    // computed rect.
                    if (!customLayout) {
                        rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        rlp.gravity = gravity;
                        scheduleRatioUpdate(osdView);
                    } else {
                        rlp = new FrameLayout.LayoutParams(right - left, bottom - top);
                    }

                    rlp.leftMargin = !customLayout ? offsetX : left;
                    rlp.rightMargin = offsetX;
                    rlp.topMargin = !customLayout ? offsetY : top;
                    rlp.bottomMargin = offsetY;

                    // Kept for captureBitmap, which positions the rect using these margin ratios.
                    if (customLayout) {
                        marginRatioX = (float) (rlp.leftMargin / (parentWidth + 0f));
                        marginRatioY = (float) (rlp.topMargin / (parentHeight + 0f));
                    }
                    overlayLayout.setLayoutParams(rlp);
                    if (overlayLayout.getVisibility() != View.VISIBLE) {
                        overlayLayout.setVisibility(View.VISIBLE);
                    }
                } else {

                    flLayout = (FrameLayout) osdView.getParent().getParent();

                    // Turned by 90 or 270 degrees: the parent's width and height swap roles
                    int width = flLayout.getWidth();
                    int height = flLayout.getHeight();
                    parentHeight = width;
                    parentWidth = height;

                    offsetX = Math.abs(flLayout.getLeft());
                    offsetY = Math.abs(flLayout.getTop());

                    // These offset ratios divide by the unswapped frame size.
                    offsetRatioX = (float) ((0d + offsetX) / width);
                    offsetRatioY = (float) ((0d + offsetY) / height);

                    baseHeight = parentHeight;
                    baseWidth = parentWidth;


                    int left;
                    int top, right, bottom;
                    // Example with a secondary rect of 0.4, 0.25, 0.6, 0.75 on a 1000x800 frame:
                    // baseHeight is 1000 and baseWidth 800, so rotation 90 gives left 250, top
                    // 320, right 750, bottom 480, a 500x160 overlay.
                    if (rotation == 90) {
                        left = (int) (baseHeight * topRatio);
                        top = (int) (baseWidth * (1 - rightRatio));
                        right = (int) (baseHeight * bottomRatio);
                        bottom = (int) (baseWidth * (1 - leftRatio));
                    } else {
                        left = (int) (baseHeight * (1 - bottomRatio));
                        top = (int) (baseWidth * leftRatio);
                        right = (int) (baseHeight * (1 - topRatio));
                        bottom = (int) (baseWidth * rightRatio);
                    }

                    if (!customLayout) {
                        rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        rlp.gravity = gravity;
                    } else {
                        rlp = new FrameLayout.LayoutParams(right - left, bottom - top);
                    }

                    rlp.leftMargin = !customLayout ? offsetX : left;
                    rlp.rightMargin = offsetX;
                    rlp.topMargin = !customLayout ? offsetY : top;
                    rlp.bottomMargin = offsetY;

                    // At these rotations the margin ratios are taken directly from the rect's left
                    // and top.
                    if (customLayout) {
                        marginRatioX = leftRatio;
                        marginRatioY = topRatio;
                    }
                    overlayLayout.setLayoutParams(rlp);


                    if (overlayLayout.getVisibility() != View.VISIBLE) {
                        overlayLayout.setVisibility(View.VISIBLE);
                    }
                }
                applyVisibility(osdView);
            }

            overlayLayout.postDelayed(showRunnable, 300);
        }
    }

    private float offsetRatioX = 0;
    private float offsetRatioY = 0;

    /**
     * Stores the target, takes a new OSD view from the subclass and wraps it in a new overlay on
     * each call. When getOSDView returns null, nothing is added and null is returned. At 0 and 180
     * the overlay is added here; other rotations add it invisible and let layoutOsd place it.
     */
    View attach(CameraCoderBaseView coderBaseView, boolean hori, final int rotation) {
        target = coderBaseView;
        FrameLayout flLayout = target;
        View osdView = null;
        boolean hor = true;
        if (overlayLayout != null) {
            overlayLayout.removeCallbacks(showRunnable);
        }
        osdView = getOSDView(getContext());
        if (osdView != null) {
            FrameLayout.LayoutParams rlp;
            hor = hori;
            // hori selects primaryRect when true and secondaryRect when false.
            updateRatios(hor);
            overlayLayout = new RotateRelativeLayout(flLayout.getContext());

            offsetX = Math.abs(flLayout.getLeft());
            offsetY = Math.abs(flLayout.getTop());
            parentWidth = flLayout.getWidth();
            parentHeight = flLayout.getHeight();

            offsetRatioX = (float) ((0d + offsetX) / parentWidth);
            offsetRatioY = (float) ((0d + offsetY) / parentHeight);

            baseWidth = parentWidth;
            baseHeight = parentHeight;
            if (customLayout) {
                // Custom placement stretches the OSD view over the overlay, while gravity
                // placement wraps it.
                RelativeLayout.LayoutParams relayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                overlayLayout.addView(osdView, relayout);
            } else {
                RelativeLayout.LayoutParams relayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                overlayLayout.addView(osdView, relayout);
            }


            if (rotation == 0 || rotation == 180) {

                int left = (int) (baseWidth * (rotation == 180 ? 1 - rightRatio : leftRatio));
                int top = (int) (baseHeight * (rotation == 180 ? 1 - bottomRatio : topRatio));
                int right = (int) (baseWidth * (rotation == 180 ? 1 - leftRatio : rightRatio));
                int bottom = (int) (baseHeight * (rotation == 180 ? 1 - topRatio : bottomRatio));
                overlayLayout.setRotation(rotation);

                if (!customLayout) {

                    rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    rlp.gravity = gravity;
                    scheduleRatioUpdate(osdView);
                } else {
                    rlp = new FrameLayout.LayoutParams(right - left, bottom - top);
                }

                if (hori) {
                    rlp.leftMargin = !customLayout ? offsetX : left;
                    rlp.rightMargin = offsetX;
                    rlp.topMargin = customLayout ? top : offsetY;
                    rlp.bottomMargin = offsetY;
                } else {
                    rlp.leftMargin = !customLayout ? offsetX : left;
                    rlp.rightMargin = offsetX;
                    rlp.topMargin = !customLayout ? offsetY : top;
                    rlp.bottomMargin = offsetY;
                }
                // marginRatioX and marginRatioY end up holding leftRatio and topRatio.
                if (customLayout) {
                    marginRatioX = rlp.leftMargin / (parentWidth + 0f);
                    marginRatioY = rlp.topMargin / (parentHeight + 0f);
                    marginRatioX = leftRatio;
                    marginRatioY = topRatio;
                }
                flLayout.addView(overlayLayout, rlp);
            } else {
                overlayLayout.setVisibility(View.INVISIBLE);
                flLayout.addView(overlayLayout);
                layoutOsd(rotation, osdView);
            }
        }
        return osdView;
    }

    /**
     * Hides the view. The applyVisibility step in layoutOsd later sets the OSD view back to the
     * stored visibility.
     */
    public void onOriChange(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    // Once the view is laid out, derive the ratios from its actual position.
    private void scheduleRatioUpdate(final View anchor) {
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Offsets are subtracted so the ratios are relative to the frame: a view at left
                // 140 with offsetX 40 in a 1000-wide base gives leftRatio 0.1.
                leftRatio = (float) ((anchor.getLeft() - offsetX + 0d) / baseWidth);
                topRatio = (float) ((anchor.getTop() - offsetY + 0d) / baseHeight);
                rightRatio = (float) ((anchor.getRight() - offsetX + 0d) / baseWidth);
                bottomRatio = (float) ((anchor.getBottom() - offsetY + 0d) / baseHeight);

            }
        }, 500);
    }

    private float marginRatioX = 0;
    private float marginRatioY = 0;

    private CameraCoderBaseView target;


    /**
     * Lays the OSD out again at the target's current rotation, and does nothing without an OSD
     * view or an attached target.
     */
    void relayoutOsd(View osdView, boolean hori) {
        if (overlayLayout != null) {
            overlayLayout.removeCallbacks(showRunnable);
        }
        if (osdView != null && target != null) {

            layoutOsd(target.rotation, osdView);
        }
    }

    /**
     * Changes the view only when its visibility differs from the stored value.
     */
    private void applyVisibility(View osdView) {
        if (osdView != null && osdView.getVisibility() != visibility) {
            osdView.setVisibility(visibility);
        }
    }

    /**
     * Stores the value for later layouts and, if attached, applies it to the target's view at
     * once.
     */
    public void setOSDVisible(int visible) {
        visibility = visible;
        if (target != null && target.view != null) {
            if (target.view.getVisibility() != visibility) {
                target.view.setVisibility(visibility);
            }
        }
    }

    /**
     * Removes the overlay only when osdView is non-null and both the frame and the overlay are
     * visible; otherwise the overlay stays. Any exception, including one from a null flLayout, is
     * printed and swallowed.
     */
    void removeOsdFrom(View osdView, FrameLayout flLayout) {
        try {
            if (osdView != null && flLayout.getVisibility() == View.VISIBLE && overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {

                flLayout.removeView(overlayLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void refreshOSDView(View osdView) {
        onRefreshOSDView(osdView);
    }

    /**
     * Draws osdView into cachedBitmap and writes its placement into rect, returning null while the
     * view has no size. The returned bitmap is shared: the next call redraws or replaces it and
     * detach recycles it, so callers should neither keep nor recycle it.
     */
    Bitmap captureBitmap(View osdView, Rect rect, int videoWidth, int videoHeight, int rotate, boolean hori, int x, int y) {
        int width = osdView.getWidth();
        int height = osdView.getHeight();
        int dpiWidth = 0;
        int dpiHeight = 0;

        if (width > 0 && height > 0) {
            int densityDpi = 320;
            int imageWidth = 0;
            int imageHeight = 0;
            int rwidth = rect.width();
            int rheight = rect.height();

            // Rotated custom mode scales by the output size x and y against the parent, swapping
            // them when hori. For example, a 200-wide view in a 1000-wide parent with x 1920 and
            // hori false gives dpiWidth 384.
            if (rotated) {
                if (customLayout) {
                    if (hori) {
                        dpiWidth = width * y / parentWidth;
                        dpiHeight = height * x / parentHeight;
                    } else {
                        dpiWidth = width * x / parentWidth;
                        dpiHeight = height * y / parentHeight;
                    }
                } else {

                    // Rotated gravity mode picks a density from the rect's size and rescales the
                    // view's size from the screen density to that density.
                    densityDpi = densityFor(rwidth, rheight);
                    dpiWidth = scaleDimension(width, densityDpi);
                    dpiHeight = scaleDimension(height, densityDpi);

                }
            } else {
                // Unrotated mode scales by the video size, which is swapped when hori is true.
                if (hori) {
                    imageWidth = videoHeight;
                    imageHeight = videoWidth;
                } else {
                    imageWidth = videoWidth;
                    imageHeight = videoHeight;
                }
                dpiWidth = width * imageWidth / parentWidth;
                dpiHeight = height * imageHeight / parentHeight;
            }


            // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so
            // both computed sizes must be positive.
            if (cachedBitmap == null) {
                cachedBitmap = Bitmap.createBitmap(dpiWidth, dpiHeight, Bitmap.Config.ARGB_8888);
            } else {

                if (dpiWidth != cachedBitmap.getWidth() || dpiHeight != cachedBitmap.getHeight()) {
                    cachedBitmap.recycle();

                    cachedBitmap = Bitmap.createBitmap(dpiWidth, dpiHeight, Bitmap.Config.ARGB_8888);
                }
            }
            Canvas canvas = new Canvas(cachedBitmap);
            // This draw filter adds anti-aliasing and bitmap filtering to every draw on the
            // canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            if (rotated) {
                if (customLayout) {
                    if (hori) {
                        rect.set((int) (y * marginRatioX), (int) (x * marginRatioY), (int) (y * marginRatioX) + dpiWidth, (int) (x * marginRatioY) + dpiHeight);
                    } else {
                        rect.set((int) (x * marginRatioX), (int) (y * marginRatioY), 100, 100);
                    }
                    canvas.scale((float) (dpiWidth / (width + 0f)), (float) (dpiHeight / (height + 0f)));
                } else {
                    placeRect(rect, dpiWidth, dpiHeight, osdView);
                    // Scales drawing by the target density divided by the bitmap's own density.
                    float scole = (float) densityDpi / cachedBitmap.getDensity();
                    canvas.scale(scole, scole);
                }

            } else {
                if (hori) {
                    rect.set((int) (videoHeight * marginRatioX), (int) (videoWidth * marginRatioY), 0, 0);
                } else {
                    rect.set((int) (videoWidth * marginRatioX), (int) (videoHeight * marginRatioY), 0, 0);
                }
                canvas.scale((float) (dpiWidth / (width + 0d)), (float) (dpiHeight / (height + 0d)));
            }

            // Clears the pixels left from the previous capture before drawing.
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            osdView.draw(canvas);
            canvas.save();
            return cachedBitmap;
        }
        return null;
    }

    /**
     * rwidth takes the rect's height and rheight takes its width. offsetTo keeps the rect's size
     * and moves only its top-left corner.
     */
    private void placeRect(Rect rect, int width, int height, View osdView) {

        int right, bottom;
        int rwidth = rect.height();
        int rheight = rect.width();
        if (!customLayout) {
            // The checks run in this order because the LEFT and RIGHT gravity bits include the
            // CENTER_HORIZONTAL bit. With LEFT the centred value is computed and then reset to 0;
            // with RIGHT it is replaced by the right-aligned value. TOP and BOTTOM relate to
            // CENTER_VERTICAL the same way.
            if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                // Centred values are nudged to an even number: rt 101 becomes 102, and rt 100 also
                // becomes 102.
                int rt = (rwidth - width) / 2;
                int pos = rt % 2;
                right = rt + (2 - pos);
            } else {
                right = 0;
            }

            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                right = 0;
            }

            if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                int rt = rwidth - width - 4;
                int pos = rt % 2;
                right = rt - (2 - pos);
            }

            if ((gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                int rt = (rheight - height) / 2;
                int pos = rt % 2;
                bottom = rt + (2 - pos);
            } else {
                bottom = 0;
            }
            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                bottom = 0;
            }

            // With the default BOTTOM|LEFT gravity, rheight 1920 and height 100, rt is 1816, which
            // is even, so bottom is 1814. An odd rt such as 1817 gives 1816.
            if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                int rt = rheight - height - 4;
                int pos = rt % 2;
                bottom = rt - (2 - pos);
            }
            rect.offsetTo(right, bottom);
        } else {
            // Custom placement scales the ratios by the rect's swapped dimensions.
            right = (int) (rwidth * leftRatio);
            bottom = (int) (rheight * topRatio);
            rect.set(right, bottom, right + width, bottom + height);
        }
    }

    /**
     * Only exact sizes match, in either orientation: 1920x1080 gives 480 dpi, 1280x720 gives 320
     * and 640x480 gives 240. Any other size uses the screen's densityDpi.
     */
    private int densityFor(int width, int height) {

        int result = 240;

        if (width == 1920 && height == 1080
                || width == 1080 && height == 1920) {
            result = DisplayMetrics.DENSITY_XXHIGH;
        } else if (width == 1280 && height == 720
                || width == 720 && height == 1280) {
            result = DisplayMetrics.DENSITY_XHIGH;
        } else if (width == 640 && height == 480
                || width == 480 && height == 640) {
            result = DisplayMetrics.DENSITY_HIGH;
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            result = dm.densityDpi;
        }
        return result;
    }

    // Scales a size from the screen density to the given density, rounded up to a multiple of 4.
    private int scaleDimension(int value, int density) {
        // Adding half the screen dpi rounds to the nearest value. For example, 201 px moved from
        // 320 dpi to 480 gives (201*480+160)/320 = 302, then 302 + 2 = 304. The value is returned
        // unchanged when either density is 0 or the two are equal.
        int result = value;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int dpi = dm.densityDpi;
        if (dpi != 0 && density != 0 && dpi != density) {
            result = ((value * density + (dpi >> 1)) / dpi);
            result += 4 - result % 4;
        }
        return result;
    }
}
