/*
 * Draws animated sticker frames onto a canvas. Stickers are stored per animation step in
 * overlayMap. addElapsed advances a clock, and draw picks the step from the elapsed time, the
 * duration per step and frameCount. It then places each sticker of that step by its placement
 * code: against face points when left is non-null, against renderRect, or at fractional custom
 * coordinates. Stickers are composed on an offscreen bitmap the size of the target, which is then
 * drawn onto the caller's canvas, and clear recycles every sticker bitmap and empties the map.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class OverlayRenderer {
	private String source = null;
	/**
	 * Maps each step index to the stickers drawn for that step.
	 */
	private HashMap<Integer, ArrayList<PreviewFrame>> overlayMap;
	private boolean running = false;
	private final String tag = toString();
	private JSONObject config = null;
	/**
	 * frameCount and duration start at -1; draw reads them only when enabled, and frameCount must
	 * then be nonzero because it is used as a modulus.
	 */
	private int frameCount = -1;
	private double duration = -1;
	private int frameIndex = 0;
	private double elapsed = 0;
	private Paint paint;

	private enum Location {
		ASSETS, SDCARD, NONE
	};

	public final String folderName = "frame_shot";
	private String fileName = "frame_shot";
	private Location location = Location.NONE;

	private boolean enabled = false;

	private Context context;

	public OverlayRenderer(Context context) {
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
	}

	final boolean getRunning() {
		return running;
	}

	final void clear() {
		running = false;
		// Each bitmap is recycled and its reference dropped before the lists and map are emptied.
		if (overlayMap != null && overlayMap.size() > 0) {
			for (Map.Entry<Integer, ArrayList<PreviewFrame>> entry : overlayMap
					.entrySet()) {
				ArrayList<PreviewFrame> list = entry.getValue();
				for (int i = 0; i < list.size(); i++) {
					PreviewFrame frame = list.get(i);
					if (frame != null && frame.frameBitmap != null) {
						if (!frame.frameBitmap.isRecycled())
							frame.frameBitmap.recycle();
						frame.frameBitmap = null;
					}
				}
				list.clear();
			}
			overlayMap.clear();
		}
		running = false;

	}

	final void addElapsed(double d) {
		elapsed += d;
	}

	final double getDuration() {
		// Reports 0 while disabled.
		return enabled ? duration : 0;
	}

	/**
	 * Returns false and draws nothing when disabled; otherwise it returns true.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	final boolean draw(Canvas canvas, int exif, int width, int height,
			int[] left, int[] right, int[] center, RectF renderRect) {
		if (!enabled)
			return false;
		// For example, elapsed 250, duration 100 and frameCount 2 give (int)2.5 = 2, and 2 % 2 =
		// 0, so step 0 is drawn.
		int index = (int) (elapsed / duration) % frameCount;
		if (enabled) {
			ArrayList<PreviewFrame> arr = (ArrayList<PreviewFrame>) overlayMap
					.get(index);
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap);

			// 按渲染区域宽度与 390 的比例缩放贴图尺寸
			double ratio = renderRect.width() / 390.0;
			// A non-null left counts as a face. With a renderRect 780 wide the ratio is 2, so a
			// sticker with offsetX 100 is drawn 200 wide.
			boolean hasFaceDetected = left != null;
			// Walks the list backward, so the last sticker is drawn first and earlier ones land on
			// top.
			for (int i = arr.size() - 1; i >= 0; i--) {
				PreviewFrame frame = arr.get(i);
				Rect sticky = null;
				// Codes 3 and 4 need face points and are skipped without them; the chain below
				// runs regardless, and a frame whose height is 1 gets the custom rectangle
				// instead.
				if (hasFaceDetected) {
					if (frame.width == 3) {
						// 以 center 为中心显示图片
						int imageHeight = (int) (frame.offsetY * ratio);
						int imageWidth = (int) (frame.offsetX * ratio);
						int top = center[1] - imageHeight / 2;
						int leftX = center[0] - imageWidth / 2;
						sticky = new Rect(leftX, top, leftX + imageWidth, top
								+ imageHeight);
					} else if (frame.width == 4) {
						// 水平位于 left、right 中间，垂直位于 center 与较高点中间
						int imageHeight = (int) (frame.offsetY * ratio);
						int imageWidth = (int) (frame.offsetX * ratio);
						// For example, with left (100, 300), right (300, 280) and center (200,
						// 400), the x centre is 200 and top is 400 − (400 − 280)/2 = 340, minus
						// half the image height.
						int leftX = (left[0] + right[0]) / 2 - imageWidth / 2;
						int top = center[1]
								- (center[1] - Math.min(left[1], right[1])) / 2
								- imageHeight / 2;
						sticky = new Rect(leftX, top, leftX + imageWidth, top
								+ imageHeight);
					}
				}
				if (frame.width == 5) {
					// 区域上方居中
					int imageHeight = (int) (frame.offsetY * ratio);
					int imageWidth = (int) (frame.offsetX * ratio);
					int leftX = (int) (renderRect.left + renderRect.width()
							/ 2.0F)
							- imageWidth / 2;
					int top = (int) (renderRect.top - imageHeight);
					sticky = new Rect(leftX, top, leftX + imageWidth, top
							+ imageHeight);
				} else if (frame.width == 6) {
					// 区域下方居中
					int imageHeight = (int) (frame.offsetY * ratio);
					int imageWidth = (int) (frame.offsetX * ratio);
					int leftX = (int) (renderRect.left + renderRect.width()
							/ 2.0F - imageWidth / 2);
					int top = (int) (renderRect.bottom);
					sticky = new Rect(leftX, top, leftX + imageWidth, top
							+ imageHeight);
				} else if (frame.width == 0) {
					// 中央
					int imageHeight = (int) (frame.offsetY * ratio);
					int imageWidth = (int) (frame.offsetX * ratio);
					int leftX = (int) (renderRect.left + renderRect.width()
							/ 2.0F - imageWidth / 2);
					int top = (int) (renderRect.top + renderRect.height()
							/ 2.0F - imageHeight / 2);
					sticky = new Rect(leftX, top, leftX + imageWidth, top
							+ imageHeight);
				} else if (frame.height == 1) {
					// 自定义
					int leftX = (int) (width * frame.transform[0]);
					int top = (int) (height * frame.transform[1]);
					sticky = new Rect(leftX, top, leftX + frame.offsetX, top
							+ frame.offsetY);
				}
				if (sticky != null && frame.frameBitmap != null
						&& !frame.frameBitmap.isRecycled()) {
					Matrix matrix = new Matrix();
					// END keeps the bitmap's aspect ratio and aligns it to the right and bottom of
					// the rectangle.
					matrix.setRectToRect(new RectF(0, 0,
							frame.frameBitmap.getWidth(),
							frame.frameBitmap.getHeight()), new RectF(sticky),
							Matrix.ScaleToFit.END);

					// The pivot lies a third of the way from left to right: with x values 100 and
					// 400 it is (100 + 100 + 400) / 3 = 200.
					if (frame.height == 2 && hasFaceDetected) {// 需要旋转角度
						matrix.postRotate(
								exif,
								(left[0] + left[0] + right[0]) / 3,
								(left[1] + left[1] + right[1]) / 3);
					}
					paint.setTextSize(40);
					paint.setStyle(Paint.Style.STROKE);
					canvasTemp.drawBitmap(frame.frameBitmap, matrix, paint);
				}
			}

			// The matrix maps the bitmap onto a rectangle of the same size, so it is drawn
			// unscaled at the origin.
			canvasTemp.save();
			Matrix matrix = new Matrix();
			RectF rect2 = new RectF(0, 0, width, height);
			RectF rect = new RectF(0, 0, width, height);
			matrix.setRectToRect(rect, rect2, Matrix.ScaleToFit.CENTER);
			canvas.drawBitmap(bitmap, matrix, paint);
		}
		return true;
	}

}
