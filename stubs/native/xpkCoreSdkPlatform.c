/*
 * Stand-in for the vendor's platform renderer (libxpkCoreSdkPlatform): the natives of
 * com.rd.xpk.editor.SurfaceRenderer. Nothing is drawn and no native context is made
 * (m_lNativeContext stays 0), so the renderer's state machine runs on its Java side alone.
 */
#include <jni.h>

#define SR(name) Java_com_rd_xpk_editor_SurfaceRenderer_##name

JNIEXPORT void JNICALL SR(native_1init)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL SR(native_1setup)(JNIEnv *env, jobject obj, jobject weakThis) {}
JNIEXPORT void JNICALL SR(native_1initRenderer)(JNIEnv *env, jobject obj, jint stage, jint w, jint h) {}
JNIEXPORT void JNICALL SR(native_1renderFrame)(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL SR(native_1reset)(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL SR(native_1viewDestroyed)(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL SR(native_1release)(JNIEnv *env, jobject obj) {}
JNIEXPORT void JNICALL SR(native_1finalize)(JNIEnv *env, jobject obj) {}
