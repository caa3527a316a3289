/*
 * Stand-in for the native library "zan-security" (libzan-security.so) loaded by
 * com.youzan.mobile.security.ZanSecurity. The real library decodes the installed blob, which hides
 * the app's secrets; this stand-in decodes nothing: it keeps the installed bytes per group and
 * returns no secret: an empty string, so ZanSecurity.getSecString answers "" for a group installed
 * from a resource (null for others) and requests carry empty values.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

struct group {
    char *name;
    jbyte *data;
    jsize length;
    struct group *next;
};

static struct group *groups;
static pthread_mutex_t groups_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT void JNICALL
Java_com_youzan_mobile_security_ZanSecurity_installNative(JNIEnv *env, jclass clazz, jstring groupName, jbyteArray data) {
    const char *name = (*env)->GetStringUTFChars(env, groupName, NULL);
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *copy = malloc(length > 0 ? length : 1);
    (*env)->GetByteArrayRegion(env, data, 0, length, copy);

    pthread_mutex_lock(&groups_lock);
    struct group *g = groups;
    while (g != NULL && strcmp(g->name, name) != 0) {
        g = g->next;
    }
    if (g == NULL) {
        g = calloc(1, sizeof(struct group));
        g->name = strdup(name);
        g->next = groups;
        groups = g;
    } else {
        free(g->data);
    }
    g->data = copy;
    g->length = length;
    pthread_mutex_unlock(&groups_lock);

    (*env)->ReleaseStringUTFChars(env, groupName, name);
}

JNIEXPORT jstring JNICALL
Java_com_youzan_mobile_security_ZanSecurity_getSecStringNative(JNIEnv *env, jclass clazz, jstring groupName, jstring key) {
    return (*env)->NewStringUTF(env, "");
}
