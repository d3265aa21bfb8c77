/*
 * Stand-in for the vendor's native base library (libRdBase): the licence natives of
 * com.rd.auth.RdAuth. The licence server cannot be reached, so every answer refuses:
 * no key is ever accepted, every feature answers "expired" and the SDK never counts as inited.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_rd_auth_RdAuth_checkAppkey(JNIEnv *env, jclass cls, jstring key,
        jstring secret, jstring packageName, jstring signature, jstring cachedSecret) {
    /* The key is never checked against a server, so nothing is granted. */
}

JNIEXPORT jint JNICALL Java_com_rd_auth_RdAuth_enableItem(JNIEnv *env, jclass cls, jint type) {
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_rd_auth_RdAuth_inited(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

/*
 * Answers the RTMP request the way a refusing server would: a broadcast to the recorder's
 * receiver with code 403 and no address.
 */
JNIEXPORT void JNICALL Java_com_rd_auth_RdAuth_getLiveRtmp(JNIEnv *env, jclass cls, jstring liveId) {
    jfieldID ctxField = (*env)->GetStaticFieldID(env, cls, "context", "Landroid/content/Context;");
    jobject ctx = (*env)->GetStaticObjectField(env, cls, ctxField);
    if (ctx == NULL) {
        return;
    }
    jclass intentCls = (*env)->FindClass(env, "android/content/Intent");
    jmethodID ctor = (*env)->GetMethodID(env, intentCls, "<init>", "(Ljava/lang/String;)V");
    jmethodID putExtra = (*env)->GetMethodID(env, intentCls, "putExtra",
            "(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
    jobject intent = (*env)->NewObject(env, intentCls, ctor,
            (*env)->NewStringUTF(env, "thisrdjnirtmp推流地址"));
    (*env)->CallObjectMethod(env, intent, putExtra, (*env)->NewStringUTF(env, "pushrtmpdata"),
            (*env)->NewStringUTF(env, "{\"code\":403,\"message\":\"licence refused\"}"));
    jclass ctxCls = (*env)->GetObjectClass(env, ctx);
    jmethodID send = (*env)->GetMethodID(env, ctxCls, "sendBroadcast", "(Landroid/content/Intent;)V");
    (*env)->CallVoidMethod(env, ctx, send, intent);
}
