/*
 * Stand-in for libbjdlna_mediarender, the DLNA/UPnP protocol stack (not rebuilt here): it keeps
 * the licence check in force, keeps and logs the properties it is given, and logs each event as
 * it would send it to subscribed controllers. No controller can reach it.
 */
#include "stub_common.h"

#define TAG "bjdlna_mediarender"
#define ERROR_DECODELICENSE_FAILED (-107)
#define ERROR_EMPTY_LICENSE (-109)

JNIEXPORT jint JNICALL
Java_com_ixtavik_dlna_mediarender_DlnaMediaRenderEgine_nativeInit(JNIEnv *env, jobject thiz,
                                                                  jobject properties) {
    char value[STUB_VALUE_LEN];
    if (stub_property(env, properties, "name", value, sizeof(value))) {
        stub_keep("name", value);
    }
    if (!stub_property(env, properties, "secretkey", value, sizeof(value))) {
        stub_log(env, TAG, "nativeInit: no licence given");
        return ERROR_EMPTY_LICENSE;
    }
    stub_log(env, TAG, "nativeInit: the licence cannot be decoded");
    return ERROR_DECODELICENSE_FAILED;
}

JNIEXPORT void JNICALL
Java_com_ixtavik_dlna_mediarender_DlnaMediaRenderEgine_nativeFini(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL
Java_com_ixtavik_dlna_mediarender_DlnaMediaRenderEgine_nativeUpdateProp(JNIEnv *env, jobject thiz,
                                                                        jstring name, jstring val) {
    char k[64], v[STUB_VALUE_LEN];
    stub_copy(env, name, k, sizeof(k));
    stub_copy(env, val, v, sizeof(v));
    stub_keep(k, v);
    stub_log(env, TAG, "nativeUpdateProp: %s=%s", k, v);
}

JNIEXPORT jboolean JNICALL
Java_com_ixtavik_dlna_mediarender_DlnaMediaRenderEgine_nativeResponseGenaEvent(
        JNIEnv *env, jobject thiz, jint type, jstring value1, jstring value2) {
    char v1[STUB_VALUE_LEN], v2[STUB_VALUE_LEN];
    stub_copy(env, value1, v1, sizeof(v1));
    stub_copy(env, value2, v2, sizeof(v2));
    stub_log(env, TAG, "GENA event type=%d value1=%s value2=%s", type, v1, v2);
    return JNI_TRUE;
}
