/*
 * Stand-in for libbj_airplay, the AirPlay protocol stack and renderer (not rebuilt here): it
 * keeps the licence check in force, keeps and logs what it is given, and hands a kicked-out
 * channel back to the module. No AirPlay sender can reach it.
 */
#include "stub_common.h"

#define TAG "bj_airplay"
#define BJ_AIRPLAY_ERROR_VERIFY_DECODELICENSE_FAILED (-107)
#define BJ_AIRPLAY_ERROR_VERIFY_ERROR_EMPTY_CLICENSE (-109)

JNIEXPORT jint JNICALL
Java_com_ixtavik_cbox_module_AirplayModule_init(JNIEnv *env, jobject thiz, jobject para) {
    char value[STUB_VALUE_LEN];
    if (stub_property(env, para, "name", value, sizeof(value))) {
        stub_keep("name", value);
    }
    if (!stub_property(env, para, "secretkey", value, sizeof(value))) {
        stub_log(env, TAG, "init: no licence given");
        return BJ_AIRPLAY_ERROR_VERIFY_ERROR_EMPTY_CLICENSE;
    }
    stub_log(env, TAG, "init: the licence cannot be decoded");
    return BJ_AIRPLAY_ERROR_VERIFY_DECODELICENSE_FAILED;
}

JNIEXPORT void JNICALL
Java_com_ixtavik_cbox_module_AirplayModule_fini(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL
Java_com_ixtavik_cbox_module_AirplayModule_rename(JNIEnv *env, jobject thiz, jstring name) {
    char value[STUB_VALUE_LEN];
    stub_copy(env, name, value, sizeof(value));
    stub_keep("name", value);
    stub_log(env, TAG, "rename: %s", value);
}

JNIEXPORT jint JNICALL
Java_com_ixtavik_cbox_module_AirplayModule_setPassword(JNIEnv *env, jobject thiz, jstring pwd) {
    char value[STUB_VALUE_LEN];
    stub_copy(env, pwd, value, sizeof(value));
    stub_keep("password", value);
    stub_log(env, TAG, "setPassword: '%s'", value);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_ixtavik_cbox_module_AirplayModule_kickOut(JNIEnv *env, jobject thiz, jobject channel) {
    stub_log(env, TAG, "kickOut: the sender's session ends");
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID rel = (*env)->GetMethodID(env, cls, "relMediaChannel",
            "(Lcom/ixtavik/cbox/module/MediaChannel;)V");
    (*env)->CallVoidMethod(env, thiz, rel, channel);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT jboolean JNICALL
Java_com_ixtavik_cbox_module_AirplayModule_updateProp(JNIEnv *env, jobject thiz, jstring key,
                                                      jstring val) {
    char k[64], v[STUB_VALUE_LEN];
    stub_copy(env, key, k, sizeof(k));
    stub_copy(env, val, v, sizeof(v));
    stub_keep(k, v);
    stub_log(env, TAG, "updateProp: %s=%s", k, v);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_ixtavik_cbox_module_AirplayModule_enableDiscover(JNIEnv *env, jobject thiz) {
    stub_keep("discoverable", "1");
    stub_log(env, TAG, "enableDiscover");
}

JNIEXPORT void JNICALL
Java_com_ixtavik_cbox_module_AirplayModule_disableDiscover(JNIEnv *env, jobject thiz) {
    stub_keep("discoverable", "0");
    stub_log(env, TAG, "disableDiscover");
}

JNIEXPORT void JNICALL
Java_com_ixtavik_cbox_module_AirplayModule_setRenderBuffer(JNIEnv *env, jobject thiz,
                                                           jobject channel, jobject data, jint w) {
}
