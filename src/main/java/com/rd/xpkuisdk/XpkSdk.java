/*
 * Public entry point of the video editor SDK. It initializes the license, editor and recorder
 * once, holds the shared configuration, and launches the SDK's activities or broadcasts after
 * checking initialization and authorization. init must run first: until it succeeds, every
 * launcher that goes through checkAuth logs and returns without acting. Launchers read the UI and
 * camera settings from the lazily created ConfigStore, and several rewrite the camera
 * configuration through applyCameraFormat before starting an activity. release undoes init and
 * drops the shared managers and configuration, so a later init starts over.
 */
package com.rd.xpkuisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.rd.auth.RdAuth;
import com.rd.ianalysis.Analytics;
import com.rd.lib.utils.DeviceInfo;
import com.rd.recorder.RecorderManager;
import com.rd.util.HttpClientUtil;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.util.EditorUtils;
import com.rd.xpkuisdk.callback.CaptureCallback;
import com.rd.xpkuisdk.callback.EditorListener;
import com.rd.xpkuisdk.config.AppConfigManager;
import com.rd.xpkuisdk.data.ImageLoader;
import com.rd.xpkuisdk.database.IconRepository;
import com.rd.xpkuisdk.manager.ListenerRegistry;
import com.rd.xpkuisdk.data.MusicManager;
import com.rd.xpkuisdk.util.BackgroundExecutor;
import com.rd.xpkuisdk.util.ContextHolder;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.util.LicenseUtil;
import com.rd.xpkuisdk.util.PathUtil;
import com.rd.xpkuisdk.manager.CameraConfiguration;
import com.rd.xpkuisdk.manager.EditObject;
import com.rd.xpkuisdk.manager.OsdBuilder;
import com.rd.xpkuisdk.manager.UIConfiguration;
import com.rd.xpkuisdk.model.DataStore;
import com.rd.xpkuisdk.ui.FeatureFlags;

import java.io.Serializable;
import java.util.ArrayList;

public final class XpkSdk {

    /**
     * Holds a clip request in milliseconds, with the end offset derived from the start and the
     * clamped duration.
     */
    public static final class ClipParams implements Serializable {
        public final String path;
        public int duration = 0, startOffset = 500, endOffset;

        /**
         * @param path        媒体文件的位置
         * @param duration    裁剪的时长
         * @param startOffset 裁剪的开始时间
         */
        public ClipParams(String path, int duration, int startOffset) {
            // Duration is raised to at least 500 ms: a duration of 200 with startOffset 1000 gives
            // duration 500 and endOffset 1500.
            this.duration = Math.max(500, duration);
            this.startOffset = startOffset;
            this.endOffset = startOffset + this.duration;
            // The path is kept only for a positive requested duration, tested on the argument
            // before clamping, so a duration of 0 still yields a 500 ms range but an empty path.
            if (duration > 0) {
                this.path = path;
            } else {
                this.path = "";
            }

        }

    }

    /**
     * The trailer image that the editor shows at the end of an export, built from the export
     * configuration's seconds; every field is in ms. The head effect and the image's tail both
     * start the trailer duration before the end, and fade in over fadeDuration.
     */
    public static final class TrailerConfig {
        public final int headDuration, tailDuration, fadeDuration;
        public final String imagePath;

        public TrailerConfig(float duration, float fadeDuration, String imagePath) {
            // The cast truncates toward zero, so 2.5 s gives 2500 ms and 0.0015 s gives 1 ms.
            this.headDuration = (int) (duration * 1000);
            this.tailDuration = this.headDuration;
            this.fadeDuration = (int) (fadeDuration * 1000);
            this.imagePath = imagePath;
        }
    }

    /**
     * Built once in the static block below and passed to EnhanceVideoEditor.init as the reported
     * SDK version.
     */
    private static final String sdkVersion;
    private static final String liveSdkVersion;


    static {

        final String XPK_SDK_VERSION = "1.0.9";
        // A value that still contains its own token name is replaced by a fallback. "1.0.9" does
        // not, so sdkVersion becomes Android_RDVideoEditorSDK-1.0.9, while the live value does
        // contain its token, so liveSdkVersion ends in 1.0.1.
        sdkVersion = "Android_RDVideoEditorSDK-" + (XPK_SDK_VERSION.indexOf("XPK_SDK_VERSION") >= 0 ? "1.0.9" : XPK_SDK_VERSION);
        final String LIVE_SDK_VERSION = "@RD_LIVE_SDK_VERSION@";
        liveSdkVersion = "Android_RdLiveSDK-" + (LIVE_SDK_VERSION.indexOf("RD_LIVE_SDK_VERSION") >= 0 ? "1.0.1" : LIVE_SDK_VERSION);
    }


    /**
     * Set only after every init step succeeds and cleared by release; checkAuth refuses all
     * launchers while it is false.
     */
    private static boolean initialized = false;

    /**
     * Passed to EditorUtils.init, which init calls after setting it to true.
     */
    private static boolean editorEnabled = false;

    /**
     * Created lazily by getConfig and nulled by release, so the first getConfig after release
     * builds a new store.
     */
    private static ConfigStore config = null;

    /**
     * 启用视频编辑功能
     */
    public static void enableEditor() {
        editorEnabled = true;
    }

    /**
     * @param context          上下文
     * @param packCertPath     密钥
     * @param liveAppId        录制视频ID
     * @param liveAppKey       录制视频KEY
     * @param editorListener   监听
     * @return 是否初始化成功
     */
    public static boolean init(final Context context, final String packCertPath, final String liveAppId, final String liveAppKey, final EditorListener editorListener) {

        // A second init does not reload the license or engines; it only swaps the event listener
        // and reports success.
        if (initialized) {
            //只更新监听
            EventDispatcher.getInstance().setListener(editorListener);
            Log.w("XpkSdk", "xpksdk is initialized");
            return true;
        }

        try {

            // The license loads first, so a failure here aborts before any engine is set up and
            // leaves initialized false.
            LicenseUtil.load(context, packCertPath);

            ContextHolder.init(context);

            /**
             * 初始化编辑器
             */
            editorEnabled = true;
            // directoryProvider supplies the editor working directory from PathUtil each time it
            // is asked.
            EditorUtils.init(context, editorEnabled, directoryProvider);
            EnhanceVideoEditor.init(context, sdkVersion, DeviceInfo.getAppVersion(context), context.getPackageName(), "");
            RecorderManager.setDebug(EditorUtils.isLoggingEnabled());

            //录制功能需要一次就行了，配置密钥
            DeviceInfo.getAppVersion(context);
            // Recorder output goes to PathUtil's recorder directory, and the live app id and key
            // configure recording once per successful init.
            RecorderManager.init(
                    context,
                    liveAppId, liveAppKey,
                    PathUtil.getRecorderPath());
            EventDispatcher.getInstance().setListener(editorListener);

            // Set last, so an exception in any step above leaves the SDK uninitialized, and the
            // next init runs all the steps again.
            initialized = true;
        } catch (final IllegalAccessError e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.e("XpkSdk", e.getMessage());
            }
            return false;
        } catch (final Exception e) {
            if (!TextUtils.isEmpty(e.getMessage())) {
                Log.e("XpkSdk", e.getMessage());
            }
            return false;
        }
        return true;
    }

    /**
     * xpk 是否初始化成功
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static ConfigStore getConfig() {
        if (config == null) {
            config = new ConfigStore();
        }
        return config;
    }

    /**
     * 在activity 中重写
     * onActivityResult
     *
     * @param result
     */
    public static void startLiveCamera(final Context context, int result) {

        if (!checkAuth()) {
            return;
        }


        Intent intent = new Intent(context, LiveCameraActivity.class);

        // With an Activity and a positive request code, the camera reports back through
        // onActivityResult; otherwise it starts without a result, and a non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK because it has no task of its own to start the activity in.
        if (context instanceof Activity && result > 0) {
            ((Activity) context).startActivityForResult(intent, result);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        return;

    }

    /**
     * 查看 Activity里的
     * onActivityResult 目录
     *
     * @param context
     * @param result
     */
    public static void startSelectMediaForResult(final Context context, int result) {

        if (!checkAuth()) {
            return;
        }


        Intent intent = new Intent(context, SelectMediaActivity.class);

        // Rewrites the camera configuration for the UI's format type, so it matches that format
        // when the picker opens.
        applyCameraFormat(getConfig().getUIConfiguration().formatType);
        if (getConfig().getUIConfiguration().enableAddImage) {
            intent.putExtra("edit.addmenu.addimage", true);

        }

        // The context must be an Activity, since the launch casts it; a negative request code, as
        // from startSelectMedia, starts the picker without expecting a result.
        intent.putExtra("edit_tow_way", true); //双向

        ((Activity) context).startActivityForResult(intent, result);


    }

    /**
     * 查看 Activity里的
     * onActivityResult 目录
     *
     * @param context
     */
    public static void startSelectMedia(final Context context) {
        // -1 makes startActivityForResult act as a plain start, with no result delivered.
        startSelectMediaForResult(context, -1);

    }


    /**
     * @param context
     * @param mediaPaths 视频和图片混合
     * @param from       Activity.onActivityResult  RequestCode
     * @return 是否启动编辑
     */
    public static boolean startEditWithPaths(final Context context, final ArrayList<String> mediaPaths, int from) {

        if (!checkAuth()) {
            return false;
        }

        // A null or empty list is rejected before any media object is created.
        if (mediaPaths == null || mediaPaths.size() == 0) {
            Log.e("XpkSdk", context.getString(ResourceIds.StringRes.media_list_empty));
            return false;
        }

        /**
         * 格式化地址
         */
        ArrayList<MediaObject> list = new ArrayList<>();
        // Null paths, and paths for which createMediaObject returns null, are skipped, so three
        // paths with one null may still yield a one-element list; if nothing survives, the call
        // logs and returns false.
        for (String path : mediaPaths) {
            if (path != null) {

                MediaObject obj = EnhanceVideoEditor.createMediaObject(path);
                if (obj != null) {
                    list.add(obj);
                }
            }

        }

        if (list.size() == 0) {
            Log.e("XpkSdk", context.getString(ResourceIds.StringRes.media_list_empty));
            return false;
        }

        /**
         * 编辑界面 or 自动剪辑界面
         *
         */
        Intent intent;
        UIConfiguration uiConfiguration = getConfig().getUIConfiguration();
        applyCameraFormat(uiConfiguration.formatType);

        // The preview screen is used only when the UI configuration asks for it and FeatureFlags
        // does not disable previews; otherwise the editor opens directly.
        if (uiConfiguration.useEditPreview && !FeatureFlags.isPreviewDisabled()) {

            intent = new Intent(context, EditPreviewActivity.class);

        } else {

            intent = new Intent(context, VideoEditActivity.class);

        }

        Analytics.onEvent(context, "enterMeidaCount", context.getString(ResourceIds.StringRes.enter_media_count));
        // The editor reads the parsed media under the extra_media_list key.
        intent.putParcelableArrayListExtra("extra_media_list", list);


        ((Activity) context).startActivityForResult(intent, from);

        return true;
    }

    /**
     * 查看编辑页回调接口
     *
     * @param context
     * @param editObject
     */
    public static boolean startEditWithObject(final Context context, EditObject editObject) {

        if (!checkAuth()) {
            return false;
        }

        // Requires both an object and a media path; the path must create an ImageObject, since the
        // result is cast to one.
        if (editObject == null || editObject.getMediaPath() == null) {
            Log.e("XpkSdk", context.getString(ResourceIds.StringRes.media_list_empty));
            return false;
        }

        ArrayList<MediaObject> list = new ArrayList<>();

        ImageObject obj = (ImageObject) EnhanceVideoEditor.createMediaObject(editObject.getMediaPath());
        if (obj != null) {
            // Both clip range arguments take the object's duration, and the image takes the
            // object's width and height.
            obj.setClipRange(editObject.getDuration(), editObject.getDuration());
            obj.setRects(null, null, 0, 0);
            obj.setSize(editObject.getWidth(), editObject.getHeight());
            list.add(obj);
        }

        if (list.size() == 0) {
            Log.e("XpkSdk", context.getString(ResourceIds.StringRes.media_list_empty));
            return false;
        }

        /**
         * 编辑界面 or 自动剪辑界面
         *
         */
        Intent intent;
        UIConfiguration uiConfiguration = getConfig().getUIConfiguration();
        // Unlike startEditWithPaths, this launch leaves the camera configuration untouched and
        // always uses request code 102.
        if (uiConfiguration.useEditPreview && !FeatureFlags.isPreviewDisabled()) {

            intent = new Intent(context, EditPreviewActivity.class);

        } else {

            intent = new Intent(context, VideoEditActivity.class);

        }
        Analytics.onEvent(context, "enterMeidaCount", context.getString(ResourceIds.StringRes.enter_media_count));
        intent.putParcelableArrayListExtra("extra_media_list", list);


        ((Activity) context).startActivityForResult(intent, 102);

        return true;
    }

    /**
     * @param context
     * @param mediaPaths 混合版
     */
    public static boolean startEditWithPathsDefault(final Context context, final ArrayList<String> mediaPaths) {

        // Passes -1, so the editor is launched without expecting a result.
        return startEditWithPaths(context, mediaPaths, -1);

    }


    public static void startTrimMedia(final Context context, String path, int reuqest) {
        if (!checkAuth()) {
            return;
        }

        MediaObject media = null;
        // A null path opens the trimming screen with no media attached; a path that is not a video
        // shows a message and returns without launching.
        if (path != null) {

            media = EnhanceVideoEditor.createMediaObject(path);
            if (!(media instanceof VideoObject)) {
                DialogHelper.showMessage(context, null, context.getResources().getString(ResourceIds.StringRes.only_video_supported), 0);
                return;
            }

        }
        Intent intent = new Intent(context, TrimMediaActivity.class);
        intent.putExtra("intercept_media_objects", media);
        ((Activity) context).startActivityForResult(intent, reuqest);
    }

    /**
     * 选择相册调用
     *
     * @param formatType
     * @param request
     */
    public static void startAlbumSelect(final Context context, final int formatType, int request) {


        if (!checkAuth()) {
            return;
        }

        applyCameraFormat(formatType);

        Intent intent = new Intent(context, SelectMediaActivity.class);

        // The extra is clamped to 0..2, so 5 is sent as 2 and -3 as 0; applyCameraFormat above
        // receives the raw value, and any value other than 1 or 2 sets no format restriction
        // there.
        intent.putExtra("album_format_type", Math.max(0, Math.min(formatType, 2)));
        intent.putExtra("album_only", true);   //仅仅做选择相册功能

        ((Activity) context).startActivityForResult(intent, request);

    }

    /**
     * Format 2 means wide only with wide as the default, format 1 means square only, and any other
     * value clears all three flags. Every other camera setting is copied from the current
     * configuration into a new one, which then replaces it in the shared store.
     */
    private static void applyCameraFormat(int formatType) {
        boolean squareOnly = false;
        boolean wideOnly = false;
        boolean defaultWide = false;
        if (formatType == 2) {
            wideOnly = true;
            defaultWide = true;

        } else if (formatType == 1) {
            squareOnly = true;
        }


        CameraConfiguration configuration = getConfig().getCameraConfiguration();

        CameraConfiguration configuration1 = new CameraConfiguration.Builder()
                .setSquareOnly(squareOnly)
                .setWideOnly(wideOnly)
                .setDefaultWide(defaultWide)
                .setFrontCamera(configuration.frontCamera)
                .setMaxDuration(configuration.maxDuration)
                .setMinDuration(configuration.minDuration)
                .setWatermarkPath(configuration.watermarkPath)
                .setWatermarkEnabled(configuration.watermarkEnabled)
                .setBeautyEnabled(configuration.beautyEnabled)
                .setFilterEnabled(configuration.filterEnabled)
                .setMusicEnabled(configuration.musicEnabled)
                .setRecordMode(configuration.recordMode)
                .setAlbumEnabled(configuration.albumEnabled)
                .setCameraFacing(configuration.cameraFacing)
                .setVideoBitrate(configuration.videoBitrate)
                .setUseSystemCamera(configuration.useSystemCamera)
                .setSquareMaxDuration(configuration.squareMaxDuration)
                .setPortraitMinDuration(configuration.portraitMinDuration)
                .setLaunchMode(configuration.launchMode)
                .setSkipEditor(configuration.skipEditor)
                .setSaveToGallery(configuration.saveToGallery)
                .setUseOsd(configuration.useOsd)
                .setOsdHeaderDuration(configuration.osdHeaderDuration)
                .setOsdEndDuration(configuration.osdEndDuration)
                .setShowDeleteButtons(configuration.showDeleteButtons)
                .setInsertMediaStore(configuration.insertMediaStore)
                .setUseAudioControl(configuration.useAudioControl)
                .setRoomName(configuration.roomName)
                .setMute(configuration.mute)
                .setHideBackCamera(configuration.hideBackCamera)
                .setHideFrontCamera(configuration.hideFrontCamera)
                .setHideSwitchCamera(configuration.hideSwitchCamera)
                .setUseFrontCamera(configuration.useFrontCamera)
                .build();
        getConfig().setCameraConfiguration(configuration1);
    }

    /**
     * 自定义编辑
     *
     * @param context
     * @param mediaList
     */
    static void startPreviewEdit(final Context context, ArrayList<MediaObject> mediaList, Intent intent) {


        Intent it;
        // The screen is chosen from useEditPreview alone, with no FeatureFlags check; mediaList
        // must be non-empty because its first path is passed as temp_file.
        if (getConfig().getUIConfiguration().useEditPreview) {
            it = new Intent(context, EditPreviewActivity.class);
        } else {
            it = new Intent(context, VideoEditActivity.class);
        }
        it.putExtra("extra_media_list", mediaList);
        it.putExtra("来自录像界面->editpriview->videoedit", true);
        it.putExtra("temp_file", mediaList.get(0).getPath());

        // The caller's extras are copied last, so any of its keys that match the ones set above
        // replace them.
        if (intent.getExtras() != null && intent.getExtras().size() > 0) {
            it.putExtras(intent.getExtras());
        }

        context.startActivity(it);
    }


    /**
     * Stays at -1 until setSpeed is called.
     */
    private static double speed = -1;

    static double getSpeed() {

        return speed;  //快放功能
    }

    /**
     * 录制视频使用 快放功能
     *
     * @param speed
     */
    public static void setSpeed(double speed) {

        // Values below 1 are raised to 1, so 0.5 is stored as 1 and 2.0 stays 2.0.
        XpkSdk.speed = Math.max(speed, 1);
    }

    /**
     * 返回录制模式
     */
    static int getRecordMode() {
        return ContextHolder.getRecordMode();
    }

    /**
     * 单独查看视频
     *
     * @param context
     * @param path
     */
    public static void startVideoPreview(final Context context, String path) {
        if (!checkAuth()) {
            return;
        }
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("action_path", path);
        // Added for every context, which lets a non-Activity context start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendCaptureResult(final Context context, int mode) {
        if (!checkAuth()) {
            return;
        }
        // Receivers must register for this exact action string and read the mode under the
        // matching extra key.
        Intent intent = new Intent("返回截取类型的广播");
        intent.putExtra("返回截取的类型", mode);
        context.sendBroadcast(intent);
    }

    public static void sendAlbumPaths(final Context context, ArrayList<String> list) {

        // The list is checked before authorization, so an empty list is logged even before init.
        if (list == null || list.size() == 0) {
            Log.e("XpkSdk", context.getString(ResourceIds.StringRes.media_list_empty));
            return;
        }

        if (!checkAuth()) {
            return;
        }
        Intent intent = new Intent("自定义相册");
        intent.putStringArrayListExtra("媒体地址列表", list);
        context.sendBroadcast(intent);
    }


    public static void startCapture(final Context context, final String packCertPath, CaptureCallback callback) {

        if (!checkAuth()) {
            return;
        }
        CaptureLauncher.start(context, packCertPath, callback);

    }

    public static void openCaptureView() {
        if (!checkAuth()) {
            return;
        }
        CaptureLauncher.openView();
    }


    /**
     * A class supplied by the host app; createOsdBuilder instantiates it reflectively on each
     * call.
     */
    private static Class<?> m_clsOSDBuilder = null;

    public static void setOsdBuilderClass(Class<?> clsOSDBuilder) {
        m_clsOSDBuilder = clsOSDBuilder;
    }

    static OsdBuilder createOsdBuilder(Context context, boolean separate) {
        if (m_clsOSDBuilder != null) {
            try {
                // getConstructor needs a public constructor taking (Context, Boolean), and
                // separate is boxed to match; any reflection or constructor failure is printed and
                // null is returned, as when no class is set.
                return (OsdBuilder) m_clsOSDBuilder.getConstructor(Context.class, Boolean.class).newInstance(context, separate);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.e("createOSDBuilder", "m_clsOSDBuilder is null");
        }
        return null;

    }

    /**
     * Held in a static field so EditorUtils can ask for the editor directory later; the path is
     * fetched from PathUtil on every getTag call.
     */
    private static EditorUtils.TagProvider directoryProvider = new EditorUtils.TagProvider() {

        @Override
        public String getTag() {
            return PathUtil.getEditorPath();
        }
    };


    public static void release(final Context context) {

        // Clearing initialized first makes every launcher refuse until init runs again.
        loadState = 0;
        initialized = false;
        ContextHolder.reset();
        AppConfigManager.getInstance().release();
        IconRepository.getInstance().release();
        ImageLoader.getInstance().release();
        ListenerRegistry.getInstance().release();
        MusicManager.getInstance().release();

        Analytics.release(context);
        RecorderManager.destroy();
        DataStore.getInstance(context).clear();
        ConfigStore config = XpkSdk.getConfig();
        HttpClientUtil.cancelAll();

        if (config != null) {
            ConfigStore.clearConfigurations();

        }
        // Dropping the store makes the next getConfig build a new one.
        XpkSdk.config = null;

        // Temporary files are deleted on a background thread, so release returns without waiting
        // for the disk work.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                PathUtil.clearTemp();
            }
        });


    }

    /**
     * Refuses until init succeeds, then asks RdAuth for the feature state. A state of 0 allows; 1
     * (expired) and -1 (not started) log, re-initialize RdAuth and refuse; any other value, such
     * as 2, is allowed.
     */
    private static boolean checkAuth() {
        if (!initialized) {
            Log.e("XpkSdk", "Xpk SDK not initialized!");
            return false;
        }

        int authResult = RdAuth.getBeautyState();
        if (authResult == 0) {
            return true;
        } else if (authResult == 1) {//expired
            Log.e("XpkSdk", "This feature has expired, please contact us!");
            RdAuth.reinit();
            return false;
        } else if (authResult == -1) {//not started
            Log.e("XpkSdk", "This feature is not yet available!");
            RdAuth.reinit();
            return false;
        }
        return true;
    }

    /**
     * Reset to 0 by release.
     */
    private static int loadState = 0;

}
