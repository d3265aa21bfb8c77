/*
 * Stand-in for the vendor's editing engine (libxpkCoreSdk).
 *
 * - MediaObject: its native side is a key/value and array store, and this stand-in keeps that
 *   store for real (one per object, copied on native_setup(src)), so paths, durations, ids,
 *   ranges and flags survive. Unset numbers read 0, unset bytes null, array reads out of range -1.
 * - EnhanceVideoEditor: the engine's probe and encoder. No decoding or encoding happens here:
 *   the probe knows the files this engine wrote and reads MPEG audio frame headers (the
 *   microphone stand-in writes such frames); the encoder copies its source file to the output,
 *   reports progress and remembers the output's duration and size for the probe.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { jint key; jlong value; } Entry;
typedef struct { jint key; jbyte *data; jsize len; } Bytes;
typedef struct { jlong *items; jint size; jint cap; } Array;

#define ARRAYS 8

typedef struct {
    Entry *entries; jint entryCount;
    Bytes *bytes; jint bytesCount;
    Array arrays[ARRAYS];
} Store;

static jfieldID handleField;

static Store *store_of(JNIEnv *env, jobject obj, int create) {
    Store *s = (Store *) (intptr_t) (*env)->GetLongField(env, obj, handleField);
    if (s == NULL && create) {
        s = calloc(1, sizeof(Store));
        (*env)->SetLongField(env, obj, handleField, (jlong) (intptr_t) s);
    }
    return s;
}

static void store_free(Store *s) {
    int i;
    for (i = 0; i < s->bytesCount; i++) free(s->bytes[i].data);
    for (i = 0; i < ARRAYS; i++) free(s->arrays[i].items);
    free(s->bytes);
    free(s->entries);
    free(s);
}

static Entry *find_entry(Store *s, jint key) {
    int i;
    for (i = 0; s != NULL && i < s->entryCount; i++) if (s->entries[i].key == key) return &s->entries[i];
    return NULL;
}

static Bytes *find_bytes(Store *s, jint key) {
    int i;
    for (i = 0; s != NULL && i < s->bytesCount; i++) if (s->bytes[i].key == key) return &s->bytes[i];
    return NULL;
}

static void set_value(Store *s, jint key, jlong value) {
    Entry *e = find_entry(s, key);
    if (e == NULL) {
        s->entries = realloc(s->entries, (s->entryCount + 1) * sizeof(Entry));
        e = &s->entries[s->entryCount++];
        e->key = key;
    }
    e->value = value;
}

static void set_bytes(Store *s, jint key, const jbyte *data, jsize len) {
    Bytes *b = find_bytes(s, key);
    if (b == NULL) {
        s->bytes = realloc(s->bytes, (s->bytesCount + 1) * sizeof(Bytes));
        b = &s->bytes[s->bytesCount++];
        b->key = key;
    } else {
        free(b->data);
    }
    b->len = data == NULL ? -1 : len;
    b->data = NULL;
    if (data != NULL) {
        b->data = malloc(len > 0 ? len : 1);
        memcpy(b->data, data, len);
    }
}

static void array_set(Array *a, jint index, jlong value) {
    if (index < 0 || index >= a->size) {
        if (a->size == a->cap) {
            a->cap = a->cap ? a->cap * 2 : 4;
            a->items = realloc(a->items, a->cap * sizeof(jlong));
        }
        a->items[a->size++] = value;
    } else {
        a->items[index] = value;
    }
}

static Array *array_of(Store *s, jint arr) {
    return (s == NULL || arr < 0 || arr >= ARRAYS) ? NULL : &s->arrays[arr];
}

#define MO(name) Java_com_rd_xpk_editor_modal_MediaObject_##name

JNIEXPORT void JNICALL MO(native_1init)(JNIEnv *env, jclass cls) {
    handleField = (*env)->GetFieldID(env, cls, "m_lNativeHandle", "J");
}

JNIEXPORT void JNICALL MO(native_1setup)(JNIEnv *env, jobject obj, jobject src) {
    Store *s = store_of(env, obj, 1);
    Store *from = src == NULL ? NULL : store_of(env, src, 0);
    int i;
    if (from == NULL) return;
    for (i = 0; i < from->entryCount; i++) set_value(s, from->entries[i].key, from->entries[i].value);
    for (i = 0; i < from->bytesCount; i++) set_bytes(s, from->bytes[i].key, from->bytes[i].data, from->bytes[i].len);
    for (i = 0; i < ARRAYS; i++) {
        int j;
        for (j = 0; j < from->arrays[i].size; j++) array_set(&s->arrays[i], -1, from->arrays[i].items[j]);
    }
}

JNIEXPORT void JNICALL MO(native_1finalize)(JNIEnv *env, jobject obj) {
    Store *s = store_of(env, obj, 0);
    if (s != NULL) {
        (*env)->SetLongField(env, obj, handleField, 0);
        store_free(s);
    }
}

JNIEXPORT jint JNICALL MO(native_1setData__I_3B)(JNIEnv *env, jobject obj, jint key, jbyteArray bytes) {
    Store *s = store_of(env, obj, 1);
    if (bytes == NULL) {
        set_bytes(s, key, NULL, 0);
    } else {
        jsize len = (*env)->GetArrayLength(env, bytes);
        jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
        set_bytes(s, key, data, len);
        (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    }
    return 0;
}

JNIEXPORT void JNICALL MO(native_1setData__II)(JNIEnv *env, jobject obj, jint key, jint value) {
    set_value(store_of(env, obj, 1), key, value);
}

JNIEXPORT void JNICALL MO(native_1setData__IJ)(JNIEnv *env, jobject obj, jint key, jlong value) {
    set_value(store_of(env, obj, 1), key, value);
}

JNIEXPORT jbyteArray JNICALL MO(native_1getByteArray)(JNIEnv *env, jobject obj, jint key) {
    Bytes *b = find_bytes(store_of(env, obj, 0), key);
    jbyteArray result;
    if (b == NULL || b->data == NULL) return NULL;
    result = (*env)->NewByteArray(env, b->len);
    (*env)->SetByteArrayRegion(env, result, 0, b->len, b->data);
    return result;
}

JNIEXPORT jint JNICALL MO(native_1getInteger)(JNIEnv *env, jobject obj, jint key) {
    Entry *e = find_entry(store_of(env, obj, 0), key);
    return e == NULL ? 0 : (jint) e->value;
}

JNIEXPORT jlong JNICALL MO(native_1getLong)(JNIEnv *env, jobject obj, jint key) {
    Entry *e = find_entry(store_of(env, obj, 0), key);
    return e == NULL ? 0 : e->value;
}

JNIEXPORT void JNICALL MO(native_1setArrayData)(JNIEnv *env, jobject obj, jint arr, jint index, jlong value) {
    Array *a = array_of(store_of(env, obj, 1), arr);
    if (a != NULL) array_set(a, index, value);
}

JNIEXPORT jlong JNICALL MO(native_1getArrayData)(JNIEnv *env, jobject obj, jint arr, jint index) {
    Array *a = array_of(store_of(env, obj, 0), arr);
    return (a == NULL || index < 0 || index >= a->size) ? -1 : a->items[index];
}

JNIEXPORT jint JNICALL MO(native_1getArrayDataSize)(JNIEnv *env, jobject obj, jint arr) {
    Array *a = array_of(store_of(env, obj, 0), arr);
    return a == NULL ? 0 : a->size;
}

JNIEXPORT jint JNICALL MO(native_1removeArrayData)(JNIEnv *env, jobject obj, jint arr) {
    Array *a = array_of(store_of(env, obj, 0), arr);
    if (a != NULL) a->size = 0;
    return 0;
}

/* ---- probe and encoder ---- */

typedef struct Written { char *path; jint duration, width, height; struct Written *next; } Written;
static Written *written;

static Written *find_written(const char *path) {
    Written *w;
    for (w = written; w != NULL; w = w->next) if (strcmp(w->path, path) == 0) return w;
    return NULL;
}

static const int bitrates[] = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
static const int rates[] = {44100, 48000, 32000, 0};

/* Counts MPEG-1 Layer III frames; returns the duration in ms, or 0 if the file holds none. */
static jint mp3_duration(FILE *f, jint *rate, jint *channels, jint *bitrate) {
    unsigned char h[10];
    long frames = 0;
    if (fread(h, 1, 10, f) == 10 && memcmp(h, "ID3", 3) == 0) {
        fseek(f, 10 + ((h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f)), SEEK_SET);
    } else {
        fseek(f, 0, SEEK_SET);
    }
    while (fread(h, 1, 4, f) == 4 && h[0] == 0xff && (h[1] & 0xfe) == 0xfa) {
        int kbps = bitrates[h[2] >> 4], hz = rates[(h[2] >> 2) & 3];
        if (kbps == 0 || hz == 0) break;
        *rate = hz;
        *bitrate = kbps * 1000;
        *channels = (h[3] >> 6) == 3 ? 1 : 2;
        frames++;
        fseek(f, 144 * kbps * 1000 / hz + ((h[2] >> 1) & 1) - 4, SEEK_CUR);
    }
    return *rate == 0 ? 0 : (jint) (frames * 1152 * 1000 / *rate);
}

/* info: [0] width, [1] height, [2] has video, [3] sample rate, [4] channels, [5] bitrate. */
JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1probe(JNIEnv *env, jclass cls,
        jstring jpath, jintArray jinfo) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    jint info[6] = {0, 0, 0, 0, 0, 0};
    jint duration = 0;
    Written *w = find_written(path);
    if (w != NULL) {
        info[0] = w->width;
        info[1] = w->height;
        info[2] = 1;
        duration = w->duration;
    } else {
        FILE *f = fopen(path, "rb");
        if (f != NULL) {
            duration = mp3_duration(f, &info[3], &info[4], &info[5]);
            fclose(f);
        }
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    (*env)->SetIntArrayRegion(env, jinfo, 0, 6, info);
    return duration;
}

/*
 * Copies src to dst in chunks, calling the editor's onEncodeProgress(percent) after each one;
 * a false answer cancels. Returns 0 on success, -1 when a file cannot be opened, -2 when
 * cancelled (dst is removed).
 */
JNIEXPORT jint JNICALL Java_com_rd_xpk_editor_EnhanceVideoEditor_native_1export(JNIEnv *env, jobject obj,
        jstring jsrc, jstring jdst, jint duration, jint width, jint height) {
    jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), "onEncodeProgress", "(I)Z");
    const char *src = (*env)->GetStringUTFChars(env, jsrc, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, jdst, NULL);
    FILE *in = fopen(src, "rb");
    FILE *out = in == NULL ? NULL : fopen(dst, "wb");
    jint result = 0;
    if (out == NULL) {
        result = -1;
    } else {
        char buf[8192];
        long total, done = 0;
        size_t n;
        fseek(in, 0, SEEK_END);
        total = ftell(in);
        fseek(in, 0, SEEK_SET);
        do {
            n = fread(buf, 1, sizeof(buf), in);
            fwrite(buf, 1, n, out);
            done += n;
            if (!(*env)->CallBooleanMethod(env, obj, progress, (jint) (total > 0 ? done * 100 / total : 100))) {
                result = -2;
                break;
            }
        } while (n == sizeof(buf));
        fclose(out);
    }
    if (in != NULL) fclose(in);
    if (result == -2) {
        remove(dst);
    } else if (result == 0) {
        Written *w = find_written(dst);
        if (w == NULL) {
            w = calloc(1, sizeof(Written));
            w->path = strdup(dst);
            w->next = written;
            written = w;
        }
        w->duration = duration;
        w->width = width;
        w->height = height;
    }
    (*env)->ReleaseStringUTFChars(env, jsrc, src);
    (*env)->ReleaseStringUTFChars(env, jdst, dst);
    return result;
}
