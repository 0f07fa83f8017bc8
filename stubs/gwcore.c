/*
 * Stand-in for the game engine's native core libgwcore, which GWApkUtils and IOUtils declare
 * native methods of. It is not the engine: it keeps the activity handed to it, never passes the
 * add-on check (execAddonVerify always refuses), reads the app's signature through the
 * PackageManager, and copies data where the engine would encrypt or decrypt it.
 */
#include <jni.h>

#define GWAPK(name) Java_com_brineria_gwjniutils_gwcoreutils_apk_GWApkUtils_##name
#define GWIO(name) Java_com_brineria_gwjniutils_gwcoreutils_apk_IOUtils_##name

static jobject g_activity = NULL;

static void release_activity(JNIEnv *env) {
    if (g_activity != NULL) {
        (*env)->DeleteGlobalRef(env, g_activity);
        g_activity = NULL;
    }
}

JNIEXPORT void JNICALL GWAPK(nativeSetContext)(JNIEnv *env, jclass cls, jobject activity) {
    release_activity(env);
    if (activity != NULL) {
        g_activity = (*env)->NewGlobalRef(env, activity);
    }
}

JNIEXPORT void JNICALL GWAPK(nativeExecApplicationQuit)(JNIEnv *env, jclass cls) {
    release_activity(env);
}

/* The engine's add-on check is not rebuilt: every add-on is refused. */
JNIEXPORT jint JNICALL GWAPK(execAddonVerify)(JNIEnv *env, jclass cls, jbyteArray bin, jint length,
                                              jbyteArray key, jint keylen) {
    return -1;
}

/* The first signing certificate as hex chars (Signature.toCharsString()), or null when none. */
JNIEXPORT jstring JNICALL GWAPK(nativeGetSignature)(JNIEnv *env, jclass cls, jobject context) {
    const jint GET_SIGNATURES = 0x40;
    jclass ctxClass = (*env)->GetObjectClass(env, context);
    jobject pm = (*env)->CallObjectMethod(env, context, (*env)->GetMethodID(env, ctxClass,
            "getPackageManager", "()Landroid/content/pm/PackageManager;"));
    jobject name = (*env)->CallObjectMethod(env, context, (*env)->GetMethodID(env, ctxClass,
            "getPackageName", "()Ljava/lang/String;"));
    jobject info = (*env)->CallObjectMethod(env, pm, (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, pm), "getPackageInfo",
            "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"), name, GET_SIGNATURES);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jobjectArray signatures = (jobjectArray) (*env)->GetObjectField(env, info, (*env)->GetFieldID(env,
            (*env)->GetObjectClass(env, info), "signatures", "[Landroid/content/pm/Signature;"));
    if (signatures == NULL || (*env)->GetArrayLength(env, signatures) == 0) {
        return NULL;
    }
    jobject first = (*env)->GetObjectArrayElement(env, signatures, 0);
    return (jstring) (*env)->CallObjectMethod(env, first, (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, first), "toCharsString", "()Ljava/lang/String;"));
}

/* The engine's cipher is not rebuilt: data comes back as a copy. */
static jbyteArray copy_bytes(JNIEnv *env, jbyteArray data) {
    if (data == NULL) {
        return NULL;
    }
    jsize length = (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, length);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, length, bytes);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL GWIO(encrypt)(JNIEnv *env, jclass cls, jbyteArray data) {
    return copy_bytes(env, data);
}

JNIEXPORT jbyteArray JNICALL GWIO(decrypt)(JNIEnv *env, jclass cls, jbyteArray data) {
    return copy_bytes(env, data);
}
