/*
 * Drives preview rendering on a GL thread through native methods, using a three-state machine in
 * onDrawFrame. State 1 follows surface creation. State 2 waits until camera and preview sizes are
 * known and the native configuration succeeds. State 3 renders each frame. onSurfaceCreated
 * creates the native input texture and a SurfaceTexture on it, loads filters from assets and hands
 * both to the host. onSurfaceChanged and updatePreviewSize record sizes and drop back to state 2
 * so the next frame reconfigures. Each rendered frame goes through either the live listener's
 * texture mapping or preview rendering with a face bitmap, then reaches host.captureFrame.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rd.lib.utils.LogUtils;
import com.rd.recorder.gl.GLRenderView.RendererCallback;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.log.Logger;

import java.io.IOException;
import java.io.InputStream;

class GL2Renderer implements RendererCallback {

	private static String logTag = "GL2Renderer";
	private CameraPreviewView2 host;
	/**
	 * Ids handed to native rendering: the constructor uses cameraAttribs while RecorderManager
	 * reports audio recording and null otherwise.
	 */
	private int[] previewTextureIds;
	private SurfaceTexture surfaceTexture;
	private int textureId;

	@SuppressWarnings("unused")
	private int	m_nNativeHandle;                          //native handle
	private int	previewWidth;                             //surface width
	private int	previewHeight;                             //surface height
	private final float[] transformMatrix = new float[16]; //transfor matrixs,get from surfaceTexture
	private final int[] cameraAttribs = new int[] { 0, 259 };
	private final int[] tmpArray = new int[1];
	private int configId;
	private int renderState;
	private int cameraWidth;
	private int cameraHeight;
	private boolean facingFront;
	private int frameCount = 0;
	private long lastTimestamp = 0;
	/**
	 * When set, the next state-3 frame renders with no face bitmap, flushes and returns without
	 * capturing anything.
	 */
	public boolean pendingRender = false;

	private int skippedFrames = 0;
	private boolean restartRequested = false;
	/**
	 * Last thumbnail sent to the handler; it is recycled when a different thumbnail replaces it.
	 */
	private Bitmap lastBitmap = null;
	private boolean firstFrame = true;
	private long lastSnapshotTime;
	long lastFrameTime;

	/**
	 * Posted once per frame on the non-live path. It sends a fresh thumbnail to the handler, or a
	 * clear message when there is no provider or the thumbnail is null or recycled.
	 */
	private Runnable snapshotTask = new Runnable() {

		@Override
		public void run() {
			if (bitmapSource != null) {
				long uptime = System.currentTimeMillis();
				lastSnapshotTime = uptime;
				final Bitmap thumbnail = bitmapSource.getThumbnail();
				if (thumbnail != null && !thumbnail.isRecycled()) {
					if (lastBitmap != null && lastBitmap != thumbnail && !lastBitmap.isRecycled()) {
						lastBitmap.recycle();
					}
					handler.obtainMessage(MSG_FRAME_BITMAP, thumbnail).sendToTarget();
					lastBitmap = thumbnail;
				} else {
					handler.obtainMessage(MSG_FRAME_CLEAR).sendToTarget();
				}
			} else {
				handler.obtainMessage(MSG_FRAME_CLEAR).sendToTarget();
			}
		}
	};

	public boolean customFrameReady = false;
	private BitmapProvider bitmapSource;
	private static final int MSG_FRAME_BITMAP = 0x38;
	private static final int MSG_FRAME_CLEAR = 0x39;
	/**
	 * Bound to the looper of the thread that built the renderer. It locks the renderer itself, the
	 * same monitor as state-3 rendering, so custom-frame updates never overlap a frame render.
	 */
	private Handler	handler					= new Handler() {

												@Override
												public void handleMessage(Message msg) {
													switch (msg.what) {
														case MSG_FRAME_BITMAP:
															synchronized (GL2Renderer.this) {
																initilizeCustomFrameBmp((Bitmap) msg.obj);
																if (!customFrameReady) {
																	customFrameReady = true;
																}
															}
															break;
														case MSG_FRAME_CLEAR:
															synchronized (GL2Renderer.this) {
																if (customFrameReady) {
																	customFrameReady = false;
																}
																initilizeCustomFrameBmp(null);
															}
															break;
													}
													// Drops queued snapshotTask runs after each message;
													// the next rendered frame posts a fresh one.
													handler.removeCallbacks(snapshotTask);
												}
											};

	@SuppressWarnings("unused")
	private boolean			initialized				= true;
	private int				orientation				= 0;
	/**
	 * Guards cameraWidth, cameraHeight and the state-2 demotion, which are shared between
	 * updatePreviewSize, invalidateSize and the configure step in onDrawFrame.
	 */
	private Object	frameLock		= new Object();
	@SuppressWarnings("unused")
	private int[]	reservedIds		= new int[] { 11, 10 };

	public GL2Renderer(CameraPreviewView2 host) {
		this.host = host;
		previewTextureIds = RecorderManager.isAudioRecording() ? cameraAttribs : null;
	}

	/**
	 * Sets the texture ids passed to the native renderer.
	 *
	 * @param ids texture ids, may be null
	 */
	public final void setPreviewTextureIds(int[] ids) {
		this.previewTextureIds = ids;
	}

	public final int getPreviewTexture() {
		// Returns the first id, or 0 when no ids are set.
		return previewTextureIds != null ? previewTextureIds[0] : 0;
	}

	public final SurfaceTexture getSurfaceTexture() {
		return surfaceTexture;
	}

	public final void setCameraFacingFront(boolean facingFront) {
		Logger.log("setCameraIsFacingFront-》"+facingFront);
		this.facingFront = facingFront;
		// send this argument to the native
		setFacingFrontCamera(this.facingFront, host.getDeviceRotation());
	}

	private void notifyCameraState(int state) {
		// Passes state as the setRotation argument to the object host.beginRecording() returns. It
		// is called with 1 around surface and size changes and with 0 on each rendered frame.
		host.beginRecording().setRotation(state);
	}

	final void resetFrameSkip() {
		this.skippedFrames = 0;
	}

	/**
	 * Marks the camera size as unknown.
	 */
	public final void invalidateSize() {
		synchronized (frameLock) {
			// -1 fails the positive-size check in state 2, so configuration waits until
			// updatePreviewSize stores real sizes.
			this.cameraWidth = cameraHeight = -1;
		}
	}

	/**
	 * invoke when surface is created
	 */
	@Override
	public final void onSurfaceCreated() {
		if (RecorderManager.encryptEnabled) {
			VideoConfig config = host.getPreviewConfig();
			// For frames wider or taller than 640 in encrypted mode, the GL renderer string is
			// parsed. With a T present, the text after the first T is used. Otherwise, with MP
			// present, the text between the first dash and MP is used. A value under 800, such as
			// 720 from a string ending in T720, posts switchPreviewMode to the host handler.
			if (config.getPixelWidth() > 640 || config.getPixelHeight() > 640) {
				String glRendererString = GLES20.glGetString(GLES20.GL_RENDERER);

				if (!TextUtils.isEmpty(glRendererString) && glRendererString.contains("Mali-")) {
					String sgNumber = "";
					if (glRendererString.contains("T")) {
						sgNumber = glRendererString.substring(glRendererString.indexOf("T") + 1,
								glRendererString.length());
					} else if (glRendererString.contains("MP")) {
						sgNumber = glRendererString.substring(glRendererString.indexOf("-") + 1,
								glRendererString.indexOf("MP"));
					}
					if (!TextUtils.isEmpty(sgNumber) && Integer.parseInt(sgNumber.trim()) < 800) {
						host.handler.post(new Runnable() {

							@Override
							public void run() {
								RecorderManager.switchPreviewMode();
							}
						});
					}
				}

			}
		}

		host.surfaceReady = true;

		// create the native renderer and its input texture
		textureId = initilize();
		// create the surface texture for displaying video
		surfaceTexture = new SurfaceTexture(textureId);
		// The next onDrawFrame advances this to 2.
		renderState = 1;
		loadFilters();

		// Must follow texture creation, since the host receives this SurfaceTexture along with the
		// current EGL context.
		host.postTextureTask(surfaceTexture, EGL14.eglGetCurrentContext());
		notifyCameraState(1);
		host.scheduleAutoStop();
	}

	/**
	 * invoked when surface is changed
	 */
	@Override
	public final void onSurfaceChanged(int width, int height) {
		this.previewWidth = width;
		this.previewHeight = height;
		host.restartPending = false;
		// Clears queued refreshRunnable posts, both through the host type and through its
		// CameraCoderBaseView view, then posts one fresh copy.
		host.handler.removeCallbacks(host.refreshRunnable);
		host.handler.removeCallbacks(((CameraCoderBaseView) host).refreshRunnable);
		host.handler.post(((CameraCoderBaseView) host).refreshRunnable);
		pendingRender = true;
		updatePreviewSize();
	}

	public final void updatePreviewSize() {
		synchronized (frameLock) {
			VideoConfig config = host.getPreviewConfig();
			int rotation = host.getDisplayRotation();
			// Any state past 2 drops back to 2 so the next frame reconfigures with new sizes;
			// state 1 is left alone.
			if (renderState > 2) {
				renderState = 2;
			}
			// A display rotation of 90 or 270 swaps the sides: a 1280x720 config gives cameraWidth
			// 720 and cameraHeight 1280.
			if (rotation % 180 != 0) {
				cameraWidth = config.getPixelHeight();
				cameraHeight = config.getPixelWidth();
			} else {
				cameraWidth = config.getPixelWidth();
				cameraHeight = config.getPixelHeight();
			}
			if (renderState >= 2) {
				renderState = 2;
			}
			notifyCameraState(1);
		}
	}

	/**
	 * invoked when surface is destroy
	 */
	@Override
	public final void onSurfaceDestroyed() {
		host.handler.obtainMessage(566).sendToTarget();

		if (surfaceTexture != null) {
			// Frame callbacks are detached before the texture is released and the field cleared;
			// native release follows.
			surfaceTexture.setOnFrameAvailableListener(null);
			surfaceTexture.release();
			surfaceTexture = null;
		}
		notifyCameraState(1);
		release();
	}

	public final void requestRender() {
		pendingRender = true;
	}

	/**
	 * Called for each frame; advances the render state and draws the current camera frame.
	 */
	@Override
	public final void onDrawFrame() {
		// Stamped on every call, whatever the state.
		lastFrameTime = System.currentTimeMillis();
		switch (renderState) {
			/**
			 * Surface created, move on to configuration
			 */
			case 1: {
				renderState = 2;
			}
				break;
			/**
			 * Configure native rendering once all sizes are known
			 */
			case 2: {
				synchronized (frameLock) {
					// All four sizes must be positive; until they are, state stays 2 and the check
					// repeats on every frame.
					if (cameraWidth > 0 && cameraHeight > 0 && previewWidth > 0 && previewHeight > 0) {
						orientation = host.getDeviceRotation();
						LogUtils.info(logTag, "Initialize range oritation:" + orientation + ",preview: "
								+ cameraWidth + "*" + cameraHeight + "----" + previewWidth + "*" + previewHeight);
						VideoConfig config = new VideoConfig();
						config.setCaptureSize(previewWidth, previewHeight);
						config.setCaptureSizeNoScale(cameraWidth, cameraHeight);
						config.setLandscape(facingFront);
						// pass preview size as argument to get the native
						// configuration identifier
						configId = initilizeConfiguration(config.getValues(), orientation);
						// -1 from native means configuration failed; state stays 2 and the next
						// frame tries again.
						if (-1 != configId) {
							// set the background clear color to black
							GLES20.glClearColor(0, 0, 0, 1);
							renderState = 3;
						}
						host.restartPending = false;
						if (RecorderManager.encryptEnabled && RecorderManager.getLiveListener() != null) {
							pendingRender = true;
						}
					}
				}
			}

				break;
			/**
			 * Render Frame
			 */
			case 3: {
				notifyCameraState(0);
				synchronized (this) {

					// Update the surface texture - use the most recent frame
					// received for everything
					surfaceTexture.updateTexImage();
					// A pending render or host restart skips output for this frame: the face
					// overlay is rendered empty and GL is flushed. pendingRender is cleared here,
					// while restartPending is cleared only in onSurfaceChanged and the configure
					// step.
					if (pendingRender || host.restartPending) {
						renderFrameFace(null);
						host.onFaceStopped();
						pendingRender = false;
						GLES20.glFlush();
						GLES20.glFinish();
						return;
					}

					surfaceTexture.getTransformMatrix(transformMatrix);

					int outputTexture;
					// Live path: the camera texture is rendered once, and the listener maps that
					// result. Only a positive id different from textureId is rendered again into
					// the output; otherwise output is 0.
					if (RecorderManager.encryptEnabled && RecorderManager.getLiveListener() != null) {
						int srcTex = renderTexture(textureId, transformMatrix, 1, previewTextureIds,
								RecorderManager.getFrameRate());
						int tx = RecorderManager.getLiveListener().mapIndex(srcTex);
						if (tx > 0 && tx != textureId) {

							outputTexture = renderTexture(tx, transformMatrix,
									0, null, RecorderManager.getFrameRate());
						} else {
							outputTexture = 0;
						}
					} else {
						// Non-live path: a thumbnail refresh is queued, then the face bitmap and
						// preview are rendered through native code.
						handler.post(snapshotTask);
						renderFrameFace(host.faceBitmap);
						outputTexture = renderPreivewData(previewTextureIds,
								transformMatrix, RecorderManager.getFrameRate());
					}

					// Every state-3 frame that is not skipped reaches the host, even when
					// outputTexture is 0.
					host.captureFrame(EGL14.eglGetCurrentContext(),
							surfaceTexture, outputTexture, transformMatrix,
							previewTextureIds, outputTexture);
				}
			}

				break;
		}
	}

	private void loadFilters() {
		try {
			// Each entry's text before the first dash is parsed as its filter type, for example 3
			// from an entry named 3-x. The first parsed entry is flagged as the default. Entries
			// without a numeric prefix are skipped without using up the default. An empty or
			// missing folder fills default values instead.
			String[] files = host.getResources().getAssets().list("filter");
			if (files != null && files.length > 0) {
				boolean defaultFilter = true;
				for (int i = 0; i < files.length; i++) {
					try {
						String entry = files[i];
						String[] akes = entry.split("-");
						if (akes != null && akes.length > 0) {
							int type = Integer.parseInt(akes[0]);
							host.appendValue(type, defaultFilter);
							loadFilter(type, "filter/" + entry);
							defaultFilter = false;
						}
					} catch (Exception e) {
					}
				}
			} else {
				host.fillDefaultValues();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * @return true if the filter file could not be read
	 */
	private boolean loadFilter(int id, String key) {
		// Returns true only if reading throws; a negative native result is logged but still counts
		// as success.
		boolean failed = true;
		try {
			// Open an InputStream for the binary data file containing the
			// filter parameters
			InputStream inputStream = host.getResources().getAssets()
					.open(key);

			// Create a raw byte buffer to receive the binary data file contents
			byte[] rawData = new byte[inputStream.available()];

			// Read the binary data into the raw byte buffer
			inputStream.read(rawData);

			// Close the input stream to release resource
			inputStream.close();

			int result = initilizeFilter(id, rawData); // pass the binary data
														// to initialize the
														// native camera filter
			if (result < 0) {
				LogUtils.error(logTag, "Initilize camera filter failed!");
			}

			failed = false;
		} catch (Exception ex) {
		}
		return failed;
	}

	// methods implemented natively to facilitate communication between
	// java application, android sdk and native code
	private native int initilize();

	/**
	 * Returns the configuration id; onDrawFrame treats -1 as failure.
	 */
	private native int initilizeConfiguration(int[] values, int orientation);

	private native int initilizeFilter(int ftype, byte[] raw);

	public native void initilizeCustomFrameBmp(Bitmap bitmap);

	public native void renderFrameFace(Bitmap bitmap);

	public native void renderOSD(Bitmap bitmap, int x, int y);

	private native int renderPreivewData(int[] ids, float[] matrix, int fps);

	/**
	 * Returns the id of the texture it rendered into, which onDrawFrame passes on as the output.
	 */
	private native int renderTexture(int inputTexture, float[] textureMatrix, int type, int[] ids, int fps);

	private native void setFacingFrontCamera(boolean facingFront, int deviceRotation);

	/**
	 * Called from onSurfaceDestroyed after the SurfaceTexture is released.
	 */
	private native void release();
}
