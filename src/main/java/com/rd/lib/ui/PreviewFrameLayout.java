package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that keeps its content at a given width-to-height ratio, as large as the space allows.
 */
public class PreviewFrameLayout extends FrameLayout {
    private double aspectRatio = 0;

    public PreviewFrameLayout(Context context) {
        super(context);
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param ratio width / height; 0 or less lets the frame fill its space
     */
    public void setAspectRatio(double ratio) {
        if (ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An open height (UNSPECIFIED, as a grid measures its cells) follows the width.
        boolean open = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        if (aspectRatio > 0 && width > 0 && (height > 0 || open)) {
            if (!open && width > height * aspectRatio) {
                width = (int) (height * aspectRatio + 0.5);
            } else {
                height = (int) (width / aspectRatio + 0.5);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
