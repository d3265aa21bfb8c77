/*
 * Shows the camera preview on a child SurfaceView, passes each NV21 preview frame to the recorder
 * while recording, and, when a capture is requested, turns one frame into a JPEG on a worker
 * thread. Surface callbacks drive the lifecycle: creation schedules the camera open, and
 * destruction cancels pending tasks, releases the camera and stops recording. A single
 * preallocated callback buffer is handed back to the camera after each frame. The state object is
 * shared with the worker: its busy flag keeps a second capture from starting, and its offsets,
 * quality and osd flag describe the pending capture and are reset afterwards.
 */
package com.rd.recorder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.rd.lib.utils.LogUtils;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.log.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

final class CameraPreviewView extends CameraCoderBaseView implements
		Camera.PreviewCallback, SurfaceHolder.Callback {
	private final String TAG = "CameraCoderView";

	/**
	 * Copy of the frame chosen for capture, guarded by this view's monitor; it is replaced only
	 * when null or too small for a frame.
	 */
	protected ByteBuffer frameBuffer;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private int counter = 0;
	/**
	 * Posted from surfaceCreated and removed in surfaceDestroyed, so the camera is opened only
	 * while a surface exists.
	 */
	private Runnable startPreviewTask = new Runnable() {
		@Override
		public void run() {
			surfaceReady = true;
			openCamera();
			setAudioMute(isAudioMuted());
		}
	};

	@Override
	public void onStartRecording() {

	}

	@Override
	protected void prepareEncoder() throws IOException {
		holder = surfaceView.getHolder();
		if (camera != null) {
			camera.setPreviewDisplay(holder);
			// The camera delivers frames only into buffers queued here, so without this call
			// onPreviewFrame would not run.
			camera.addCallbackBuffer(callbackBuffer);
			camera.setPreviewCallbackWithBuffer(this);
			displayOrientation = getDisplayRotation();
			camera.setDisplayOrientation(displayOrientation);
			camera.startPreview();
			previewing = true;
			// During a camera switch the success notice is suppressed; beginRecording clears
			// switching in its finally block.
			if (!switching) {
				RecorderManager.notifyFileSaved("打开预览成功");
			}
		}
	}

	@Override
	protected void onCameraSetup() {
		if (camera != null) {
			displayOrientation = getDisplayRotation();
			camera.setDisplayOrientation(displayOrientation);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Deferred by 50 ms; surfaceDestroyed removes it if it is still pending.
		postDelayed(cleanupRunnable, 50);
	}

	private FrameEncoder encodeThread = null;
	private byte[] callbackBuffer;

	public CameraPreviewView(Context context) {
		super(context);
		surfaceReady = true;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		surfaceView = new SurfaceView(getContext());
		addView(surfaceView, params);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void configureCamera() {
		super.configureCamera();
		if (getPreviewConfig() != null) {
			// NV21 uses 12 bits per pixel, so the buffer holds width × height × 1.5 bytes; for
			// 1280×720 that is 1,382,400 bytes.
			double rate = getPreviewConfig().getPixelWidth()
					* getPreviewConfig().getPixelHeight() * 12.0 / 8.0;
			callbackBuffer = new byte[(int) rate];
			focusAtCenter();
		}
	}

	/**
	 * Switches to the next camera: it releases the current one, then reopens through
	 * beginRecording, and switching stays true until that call finishes so prepareEncoder sends no
	 * notice.
	 */
	@Override
	public boolean isLegacyDevice() {
		switching = true;
		if (camera != null) {
			camera.stopPreview();
			previewing = false;
			camera.setPreviewCallbackWithBuffer(null);
			camera.release();
			camera = null;
		}
		previewing = false;
		int count = getCameraCount();
		// Cycles through camera ids: with two cameras, id 1 becomes 0 and id 0 becomes 1.
		cameraId = (cameraId + 1) % count;
		return beginRecording();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			try {
				focusAtCenter();
			} catch (Exception e) {
				LogUtils.log(TAG, e.getMessage());
			}
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected boolean canStart() {
		boolean ret;
		try {
			setCameraParameters();
			camera.addCallbackBuffer(callbackBuffer);
			camera.setPreviewCallbackWithBuffer(this);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
			LogUtils.log(TAG, "doStartVideoRecord error!");
		}
		return ret;
	}

	/**
	 * Opens the camera chosen by cameraId and brings it to a previewing state; a null camera or
	 * any exception yields false, and the finally block resets switching in either case.
	 */
	private boolean beginRecording() {
		boolean ret = true;
		try {
			// Camera.open(int) needs API level 9; older releases can open only the default camera.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				camera = Camera.open(cameraId);
			} else {
				camera = Camera.open();
			}
			if (camera == null) {
				return false;
			}
			// configurePreview runs before the recorder is handed getPreviewConfig(), and
			// prepareEncoder starts the preview before setCameraParameters is applied.
			configurePreview();
			recorder.setRecordOrientation(getRecordRotation());
			recorder.setVideoParams(getPreviewConfig());
			prepareEncoder();
			setCameraParameters();
			if (listener != null) {
				listener.onCameraOpened(camera);
				listener.releaseCamera();
			}
			invalidate();
			if (audioReady) {
				closeListener();
			}
			focusAtCenter();
		} catch (Exception e) {
			ret = false;
		} finally {
			switching = false;
		}
		return ret;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opening is delayed 100 ms; if the surface is destroyed first, surfaceDestroyed removes
		// the task.
		postDelayed(startPreviewTask, 100);
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only message 1 is reported as handled; every other message returns false after the base
		// class has seen it.
		if (msg.what == 1) {
			return true;
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Pins the surface buffer to the view's current size before orientation and preview are
		// refreshed.
		holder.setFixedSize(getWidth(), getHeight());
		startOrientation();
		refreshPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// Pending tasks are removed first so neither one can reopen the camera after it is
		// released here.
		removeCallbacks(cleanupRunnable);
		removeCallbacks(startPreviewTask);
		releaseCamera();
		if (recorder.isRecording()) {
			stopRecording();
		}
	}

	@Override
	public void onDestroyRecorder() {
		surfaceReady = false;
		releaseCamera();
		stopRecording();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// When camera has been set to null, as isLegacyDevice does, the frame is dropped and the
		// buffer is not re-queued.
		if (camera == null) {
			return;
		}
		if (audioReady && recorder.isRecording()) {
			recorder.pushPreviewFrame(data);
		}
		// A capture builds at most one FrameEncoder, which copies this frame; it starts only when
		// state is not busy, and onPrepare can start it later.
		if (isCapturing()) {
			if (encodeThread == null) {
				encodeThread = new FrameEncoder(data);
			}
			if (!state.isBusy() && encodeThread != null
					&& encodeThread.getState() == Thread.State.NEW) {
				encodeThread.start();
			}
		}
		// Hands the same buffer back so the camera can write the next frame into it.
		camera.addCallbackBuffer(callbackBuffer);
	}

	/**
	 * Worker that decodes one copied NV21 frame, mirrors, rotates and optionally resizes it, saves
	 * it to getOutputPath(), and broadcasts the result when osdEnabled is set.
	 */
	private final class FrameEncoder extends Thread {
		public FrameEncoder(byte[] data) {
			synchronized (CameraPreviewView.this) {
				if (frameBuffer == null) {
					frameBuffer = ByteBuffer.allocate(data.length);
				}
				// A buffer that is large enough is reused; rewind makes the copy start at index 0.
				if (frameBuffer.capacity() < data.length) {
					frameBuffer = ByteBuffer.allocate(data.length);
				}
				((Buffer) frameBuffer).rewind();
				frameBuffer.put(data);
			}
		}

		final public void run() {
			state.setBusy(true);
			Camera.Size previewSize = null;
			try {// 防止camera手动置null
				if (camera != null)
					previewSize = camera.getParameters().getPreviewSize();
			} catch (Exception e) {
				previewSize = null;
			}
			synchronized (CameraPreviewView.this) {
				if (previewSize != null && frameBuffer != null) {
					try {
						YuvImage image = new YuvImage(frameBuffer.array(),
								ImageFormat.NV21, previewSize.width,
								previewSize.height, null);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// JPEG quality is overlaySize but never below 80; saveJpeg receives
						// overlaySize again.
						image.compressToJpeg(new Rect(0, 0, previewSize.width,
								previewSize.height), Math.max(80,
								state.overlaySize), baos);
						Bitmap bitmap = BitmapFactory.decodeByteArray(
								baos.toByteArray(), 0, baos.size());
						baos.close();

						int originalWidth = bitmap.getWidth();
						int originalHeight = bitmap.getHeight();
						Matrix matrix = new Matrix();
						// The mirror comes before the rotation because postScale and postRotate
						// compose in call order.
						if (isFocusAvailable()) {
							matrix.postScale(-1, 1);// 水平镜像
						}
						if (displayOrientation == 90) {
							matrix.postRotate(90);
						} else {
							// Other orientations are rotated back by the remaining angle: 270
							// gives 90, 180 gives 180, and 0 needs no rotation.
							int degree = (360 - displayOrientation) % 360;
							if (degree != 0) {
								matrix.postRotate(degree);
							}
						}
						Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0,
								0, originalWidth, originalHeight, matrix, true);
						Bitmap bitmapOut = null;
						// Chooses the size passed to scaleAndCrop so that the rotated image's
						// aspect ratio is kept while one side matches the offsetX × offsetY
						// target.
						double widthHeightRatio = rotatedBitmap.getWidth()
								/ (rotatedBitmap.getHeight() + 0.0);
						double targetRatio = state.offsetX
								/ (state.offsetY + 0.0);
						if (state.offsetY > 0 && state.offsetX > 0) {// 裁剪
							if (widthHeightRatio == targetRatio) {
								bitmapOut = ImageUtils.scaleAndCrop(
										rotatedBitmap, state.offsetX,
										state.offsetY);
							} else if (widthHeightRatio > targetRatio) {
								// Wider than the target, so the height is fixed to offsetY; for a
								// 1280×720 image and a 300×300 target, the width becomes
								// (int)(1.778 × 300) = 533.
								int widthTmp = (int) (widthHeightRatio * state.offsetY);
								bitmapOut = ImageUtils.scaleAndCrop(
										rotatedBitmap, widthTmp,
										state.offsetY);
							} else {
								// Taller than the target, so the width is fixed to offsetX; for
								// 720×1280 and 300×300, the height becomes (int)(300 / 0.5625) =
								// 533.
								int heightTmp = (int) (state.offsetX / widthHeightRatio);
								bitmapOut = ImageUtils.scaleAndCrop(
										rotatedBitmap, state.offsetX,
										heightTmp);
							}
						} else if (state.osdEnabled) {
							bitmapOut = rotatedBitmap;
						}
						String outPath = getOutputPath();
						ImageUtils.saveJpeg(bitmapOut, state.overlaySize,
								outPath);
						if (!rotatedBitmap.isRecycled())
							rotatedBitmap.recycle();
						if (!bitmapOut.isRecycled())
							bitmapOut.recycle();
						if (!bitmap.isRecycled())
							bitmap.recycle();
						// Resets the request to its defaults (no target size, quality 80) and, for
						// an osd request, broadcasts code 1 with the saved path.
						synchronized (CameraPreviewView.this) {
							state.offsetX = 0;
							state.offsetY = 0;
							state.overlaySize = 80;
							if (state.osdEnabled) {
								getContext()
										.sendBroadcast(
												RecorderMessageReceiver
														.newResultIntent(
																1,
																outPath));
								state.osdEnabled = false;
							}
						}
					} catch (Exception e) {
						// On any failure an osd request is answered with code -1 and no path, and
						// the flag is cleared.
						synchronized (CameraPreviewView.this) {
							if (state.osdEnabled) {
								getContext()
										.sendBroadcast(
												RecorderMessageReceiver
														.newResultIntent(
																-1,
																null));
								state.osdEnabled = false;
							}
						}
					}
				}
			}
			// Clears busy and the thread reference, then ends capture mode, so the next capture
			// builds a new FrameEncoder.
			state.setBusy(false);
			encodeThread = null;
			synchronized (CameraPreviewView.this) {
				setCapturing(false);
			}
			System.gc();
		}
	}

	@Override
	public List<String> getSupportedModes() {
		// Returns null when the camera is null or its parameters cannot be read.
		List<String> supportedColorEffects = null;
		try {
			Camera.Parameters params = camera.getParameters();
			if (params != null) {
				supportedColorEffects = params.getSupportedColorEffects();
			}
		} catch (Exception e) {

		}
		return supportedColorEffects;
	}

	@Override
	public void releaseViews() {
		super.releaseViews();
		frameBuffer = null;
		holder = null;
		surfaceView = null;
	}

	@Override
	protected void onPrepare() {
		// Starts a FrameEncoder that onPreviewFrame created but has not yet started.
		if (isCapturing() && !isBusy() && encodeThread != null) {
			encodeThread.start();
		}
	}

	@Override
	public void onPreviewReady() {

	}

	@Override
	protected void onFaceStopped() {

	}

	@Override
	protected int[] getDefaultSize() {
		VideoConfig config = getPreviewConfig();
		int rotation = getDisplayRotation();
		int[] size = new int[2];
		// At 90 or 270 degrees the video width and height are swapped, so 1280×720 becomes
		// 720×1280.
		if (rotation % 180 != 0) {
			size[0] = config.getVideoHeight();
			size[1] = config.getVideoWidth();
		} else {
			size[0] = config.getVideoWidth();
			size[1] = config.getVideoHeight();
		}
		return size;
	}
}
