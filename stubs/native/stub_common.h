/*
 * Shared part of the two native stand-ins (not the real protocol libraries): logging through
 * android.util.Log, as an Android native library logs, and a small store for what they are given.
 */
#ifndef STUB_COMMON_H
#define STUB_COMMON_H

#include <jni.h>
#include <stddef.h>

#define STUB_VALUE_LEN 256

/* Logs one line at INFO priority through android.util.Log.println. */
void stub_log(JNIEnv *env, const char *tag, const char *fmt, ...);

/* Copies a Java string into out (empty for null); returns 0 for null, 1 otherwise. */
int stub_copy(JNIEnv *env, jstring s, char *out, size_t cap);

/* Reads one entry of a java.util.Properties; returns 0 when it is absent. */
int stub_property(JNIEnv *env, jobject props, const char *key, char *out, size_t cap);

/* Keeps a key and its value, replacing an earlier value of that key. */
void stub_keep(const char *key, const char *value);


#endif
