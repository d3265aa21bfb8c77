/*
 * Stand-in for the vendor's recorder library (libLiveRecorder): the natives of
 * com.rd.recorder.Recorder. It encodes nothing. Start opens the output file named in its
 * parameters (session|settings|path|...) and writes the parameter line into it; the microphone
 * PCM handed over while recording (not paused) is appended to it; the encode calls count frames
 * and answer that count; the recorded time is the wall time since start less the paused spans.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* Answer for a start whose path is missing or cannot be written: line 1, native error 14
 * ("invalid parameter" in the recorder's table). */
#define ERR_INVALID_PARAM (-((1 << 16) | 14))

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *out;
static long long startMs, pausedAtMs, pausedTotalMs;
static int paused, muted, frames;

static long long nowMs(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static long long elapsedMs(void) {
    if (out == NULL) {
        return 0;
    }
    return (paused ? pausedAtMs : nowMs()) - startMs - pausedTotalMs;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_initialize(JNIEnv *env, jobject thiz,
        jint type, jintArray values) {
    /* Type 6 carries the mute flag; the other settings need no keeping here. */
    if (type == 6 && values != NULL && (*env)->GetArrayLength(env, values) > 0) {
        jint flag;
        (*env)->GetIntArrayRegion(env, values, 0, 1, &flag);
        muted = flag != 0;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_startStreamTransmission(JNIEnv *env,
        jobject thiz, jstring params, jint orientation, jlong eglContext, jlong encoder,
        jint cpuCount, jobject audioPlayer) {
    const char *text = (*env)->GetStringUTFChars(env, params, NULL);
    /* The output path is the third '|' field. */
    const char *p = strchr(text, '|');
    if (p != NULL) {
        p = strchr(p + 1, '|');
    }
    char path[4096] = "";
    if (p != NULL) {
        p++;
        size_t n = strcspn(p, "|");
        if (n < sizeof(path)) {
            memcpy(path, p, n);
            path[n] = '\0';
        }
    }
    jint result = ERR_INVALID_PARAM;
    pthread_mutex_lock(&lock);
    if (out != NULL) {
        fclose(out);
        out = NULL;
    }
    if (path[0] != '\0' && (out = fopen(path, "wb")) != NULL) {
        fprintf(out, "%s\n", text);
        startMs = nowMs();
        pausedTotalMs = 0;
        paused = 0;
        frames = 0;
        result = 0;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, params, text);
    return result;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_stopStreamTransmission(JNIEnv *env,
        jobject thiz, jobject audioPlayer) {
    pthread_mutex_lock(&lock);
    if (out != NULL) {
        fclose(out);
        out = NULL;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_pauseStreamTransmission(JNIEnv *env,
        jobject thiz, jobject audioPlayer) {
    pthread_mutex_lock(&lock);
    if (out != NULL && !paused) {
        paused = 1;
        pausedAtMs = nowMs();
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_continueStreamTransmission(JNIEnv *env,
        jobject thiz, jobject audioPlayer) {
    pthread_mutex_lock(&lock);
    if (out != NULL && paused) {
        pausedTotalMs += nowMs() - pausedAtMs;
        paused = 0;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_getRecordUploadedTime(JNIEnv *env,
        jobject thiz) {
    pthread_mutex_lock(&lock);
    jint ms = (jint) elapsedMs();
    pthread_mutex_unlock(&lock);
    return ms;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_getRecordFps(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    long long ms = elapsedMs();
    jint fps = ms > 0 ? (jint) (frames * 1000LL / ms) : 0;
    pthread_mutex_unlock(&lock);
    return fps;
}

static jint countFrame(void) {
    pthread_mutex_lock(&lock);
    jint result = out != NULL ? ++frames : ERR_INVALID_PARAM;
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_videoEncodeAndTransmit(JNIEnv *env,
        jobject thiz) {
    return countFrame();
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_videoTextureEncodeAndTransmit(JNIEnv *env,
        jobject thiz, jboolean frontCamera, jint textureId, jlong timestamp, jfloatArray matrix,
        jintArray rectangle) {
    return countFrame();
}

JNIEXPORT void JNICALL Java_com_rd_recorder_Recorder_setCameraPreviewData(JNIEnv *env,
        jobject thiz, jbyteArray data) {
    /* The preview frame would be handed to the video encoder; the stand-in keeps none. */
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_audioEncodeAndTransmit(JNIEnv *env,
        jobject thiz, jshortArray data, jint length) {
    if (data == NULL || length <= 0) {
        return 0;
    }
    jsize size = (*env)->GetArrayLength(env, data);
    if (length > size) {
        length = size;
    }
    jshort *samples = (*env)->GetShortArrayElements(env, data, NULL);
    pthread_mutex_lock(&lock);
    if (out != NULL && !paused) {
        if (muted) {
            memset(samples, 0, length * sizeof(jshort));
        }
        fwrite(samples, sizeof(jshort), length, out);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseShortArrayElements(env, data, samples, JNI_ABORT);
    return length;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_setAudioMute(JNIEnv *env, jobject thiz,
        jboolean mute) {
    muted = mute != JNI_FALSE;
    return 0;
}

JNIEXPORT void JNICALL Java_com_rd_recorder_Recorder_enableMixAudio(JNIEnv *env, jobject thiz,
        jboolean enable) {
}

JNIEXPORT void JNICALL Java_com_rd_recorder_Recorder_setMixAudioFactor(JNIEnv *env, jobject thiz,
        jdouble factor) {
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_updateOSD(JNIEnv *env, jobject thiz,
        jobject bitmap, jint x, jint y) {
    return 0;
}

/* File encryption is a vendor feature the stand-in does not have: files stay as they are. */
JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_apiRDVideoEncypt(JNIEnv *env, jclass cls,
        jstring path) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_Recorder_apiIsRDEncyptVideo(JNIEnv *env, jclass cls,
        jstring path) {
    return 0;
}
