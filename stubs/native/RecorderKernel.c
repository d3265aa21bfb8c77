/*
 * Stand-in for the vendor's camera renderer library (libRecorderKernel): the natives of
 * com.rd.recorder.GL2Renderer. It draws nothing and applies no filter: it hands out one input
 * texture id, accepts any configuration and filter data, and answers that input texture as the
 * rendered output, so the preview, recording and screenshot code runs to its result.
 */
#include <jni.h>

static jint inputTexture = 1;

JNIEXPORT jint JNICALL Java_com_rd_recorder_GL2Renderer_initilize(JNIEnv *env, jobject thiz) {
    return inputTexture;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_GL2Renderer_initilizeConfiguration(JNIEnv *env,
        jobject thiz, jintArray values, jint orientation) {
    return values != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_GL2Renderer_initilizeFilter(JNIEnv *env, jobject thiz,
        jint type, jbyteArray raw) {
    return raw != NULL ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_rd_recorder_GL2Renderer_initilizeCustomFrameBmp(JNIEnv *env,
        jobject thiz, jobject bitmap) {
}

JNIEXPORT void JNICALL Java_com_rd_recorder_GL2Renderer_renderFrameFace(JNIEnv *env,
        jobject thiz, jobject bitmap) {
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_GL2Renderer_renderPreivewData(JNIEnv *env,
        jobject thiz, jintArray ids, jfloatArray matrix, jint fps) {
    return inputTexture;
}

JNIEXPORT jint JNICALL Java_com_rd_recorder_GL2Renderer_renderTexture(JNIEnv *env, jobject thiz,
        jint input, jfloatArray matrix, jint type, jintArray ids, jint fps) {
    return input;
}

JNIEXPORT void JNICALL Java_com_rd_recorder_GL2Renderer_setFacingFrontCamera(JNIEnv *env,
        jobject thiz, jboolean front, jint rotation) {
}

JNIEXPORT void JNICALL Java_com_rd_recorder_GL2Renderer_release(JNIEnv *env, jobject thiz) {
}
