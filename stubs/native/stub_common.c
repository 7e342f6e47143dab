/*
 * Shared part of the two native stand-ins (not the real protocol libraries): see stub_common.h.
 */
#include "stub_common.h"

#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define ANDROID_LOG_INFO 4
#define STUB_MAX_KEPT 32

static char kept_keys[STUB_MAX_KEPT][64];
static char kept_values[STUB_MAX_KEPT][STUB_VALUE_LEN];
static int kept_count = 0;

void stub_log(JNIEnv *env, const char *tag, const char *fmt, ...) {
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof(line), fmt, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "%s: %s\n", tag, line);
        return;
    }
    jmethodID println = (*env)->GetStaticMethodID(env, log, "println",
            "(ILjava/lang/String;Ljava/lang/String;)I");
    jstring jtag = (*env)->NewStringUTF(env, tag);
    jstring jline = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, println, ANDROID_LOG_INFO, jtag, jline);
    (*env)->DeleteLocalRef(env, jtag);
    (*env)->DeleteLocalRef(env, jline);
    (*env)->DeleteLocalRef(env, log);
}

int stub_copy(JNIEnv *env, jstring s, char *out, size_t cap) {
    out[0] = '\0';
    if (s == NULL) {
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, cap, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return 1;
}

int stub_property(JNIEnv *env, jobject props, const char *key, char *out, size_t cap) {
    jclass cls = (*env)->GetObjectClass(env, props);
    jmethodID get = (*env)->GetMethodID(env, cls, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring jkey = (*env)->NewStringUTF(env, key);
    jstring value = (jstring) (*env)->CallObjectMethod(env, props, get, jkey);
    int found = stub_copy(env, value, out, cap);
    (*env)->DeleteLocalRef(env, jkey);
    (*env)->DeleteLocalRef(env, cls);
    if (value != NULL) {
        (*env)->DeleteLocalRef(env, value);
    }
    return found;
}

void stub_keep(const char *key, const char *value) {
    int i;
    for (i = 0; i < kept_count; i++) {
        if (strcmp(kept_keys[i], key) == 0) {
            break;
        }
    }
    if (i == kept_count) {
        if (kept_count == STUB_MAX_KEPT) {
            return;
        }
        kept_count++;
        snprintf(kept_keys[i], sizeof(kept_keys[i]), "%s", key);
    }
    snprintf(kept_values[i], sizeof(kept_values[i]), "%s", value);
}
