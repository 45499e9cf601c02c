/*
 * Stand-in for libNative, the game engine. It implements every native method that the Java code
 * declares and plays no game: each call prints one line through java.lang.System.out,
 *   [engine] [thread name] Class.method(arguments)
 * so that a run or a test can read what reached the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* Writes String.valueOf(object) into buffer. */
static const char *text(JNIEnv *env, jobject object, char *buffer, size_t size)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, string, valueOf, object);
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return buffer;
}

static void say(JNIEnv *env, const char *format, ...)
{
    char call[1024], name[128], line[1200];
    va_list args;
    va_start(args, format);
    vsnprintf(call, sizeof call, format, args);
    va_end(args);

    jclass thread = (*env)->FindClass(env, "java/lang/Thread");
    jobject current = (*env)->CallStaticObjectMethod(env, thread,
        (*env)->GetStaticMethodID(env, thread, "currentThread", "()Ljava/lang/Thread;"));
    jobject threadName = (*env)->CallObjectMethod(env, current,
        (*env)->GetMethodID(env, thread, "getName", "()Ljava/lang/String;"));
    snprintf(line, sizeof line, "[engine] [%s] %s", text(env, threadName, name, sizeof name), call);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    (*env)->CallVoidMethod(env, out,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V"),
        (*env)->NewStringUTF(env, line));
}

#define BOOL(b) ((b) ? "true" : "false")
#define CALLBACKS(kind, name) Java_dranozo_android_lite_Callbacks_00024##kind##_##name
#define GAME(name) Java_dranozo_android_GameWrapper_##name

JNIEXPORT void JNICALL CALLBACKS(Void, runOnCurrentThread)(JNIEnv *env, jclass c, jlong callback)
{
    say(env, "Callbacks.Void.runOnCurrentThread(%lld)", (long long)callback);
}

JNIEXPORT void JNICALL CALLBACKS(Void, runOnGameThread)(JNIEnv *env, jclass c, jlong callback)
{
    say(env, "Callbacks.Void.runOnGameThread(%lld)", (long long)callback);
}

JNIEXPORT void JNICALL CALLBACKS(Bool, runOnCurrentThread)(JNIEnv *env, jclass c, jlong callback, jboolean value)
{
    say(env, "Callbacks.Bool.runOnCurrentThread(%lld, %s)", (long long)callback, BOOL(value));
}

JNIEXPORT void JNICALL CALLBACKS(Bool, runOnGameThread)(JNIEnv *env, jclass c, jlong callback, jboolean value)
{
    say(env, "Callbacks.Bool.runOnGameThread(%lld, %s)", (long long)callback, BOOL(value));
}

JNIEXPORT void JNICALL CALLBACKS(String, runOnCurrentThread)(JNIEnv *env, jclass c, jlong callback, jstring value)
{
    char v[512];
    say(env, "Callbacks.String.runOnCurrentThread(%lld, %s)", (long long)callback, text(env, value, v, sizeof v));
}

JNIEXPORT void JNICALL CALLBACKS(String, runOnGameThread)(JNIEnv *env, jclass c, jlong callback, jstring value)
{
    char v[512];
    say(env, "Callbacks.String.runOnGameThread(%lld, %s)", (long long)callback, text(env, value, v, sizeof v));
}

JNIEXPORT void JNICALL Java_dranozo_android_lite_SDKWrapper_onVolumeChanged(JNIEnv *env, jclass c)
{
    say(env, "SDKWrapper.onVolumeChanged()");
}

JNIEXPORT void JNICALL GAME(nativeCreate)(JNIEnv *env, jclass c, jobject activity, jobject sdk, jstring obbPath)
{
    char a[256], s[256], o[512];
    say(env, "GameWrapper.nativeCreate(%s, %s, %s)", text(env, activity, a, sizeof a), text(env, sdk, s, sizeof s),
        text(env, obbPath, o, sizeof o));
}

JNIEXPORT void JNICALL GAME(nativeStart)(JNIEnv *env, jclass c) { say(env, "GameWrapper.nativeStart()"); }
JNIEXPORT void JNICALL GAME(nativeStop)(JNIEnv *env, jclass c) { say(env, "GameWrapper.nativeStop()"); }
JNIEXPORT void JNICALL GAME(nativeDestroy)(JNIEnv *env, jclass c) { say(env, "GameWrapper.nativeDestroy()"); }
JNIEXPORT void JNICALL GAME(nativeSurfaceDestroyed)(JNIEnv *env, jclass c) { say(env, "GameWrapper.nativeSurfaceDestroyed()"); }
JNIEXPORT void JNICALL GAME(nativeDrawFrame)(JNIEnv *env, jclass c) { say(env, "GameWrapper.nativeDrawFrame()"); }

JNIEXPORT void JNICALL GAME(nativeFocusChanged)(JNIEnv *env, jclass c, jboolean hasFocus)
{
    say(env, "GameWrapper.nativeFocusChanged(%s)", BOOL(hasFocus));
}

JNIEXPORT void JNICALL GAME(nativeOrientationChanged)(JNIEnv *env, jclass c, jint orientation)
{
    say(env, "GameWrapper.nativeOrientationChanged(%d)", orientation);
}

JNIEXPORT void JNICALL GAME(nativeSurfaceCreated)(JNIEnv *env, jclass c, jobject surface)
{
    char s[256];
    say(env, "GameWrapper.nativeSurfaceCreated(%s)", text(env, surface, s, sizeof s));
}

JNIEXPORT void JNICALL GAME(nativeSurfaceChanged)(JNIEnv *env, jclass c, jint width, jint height)
{
    say(env, "GameWrapper.nativeSurfaceChanged(%d, %d)", width, height);
}

JNIEXPORT void JNICALL GAME(nativeSafeAreaChanged)(JNIEnv *env, jclass c, jint left, jint right, jint top, jint bottom)
{
    say(env, "GameWrapper.nativeSafeAreaChanged(%d, %d, %d, %d)", left, right, top, bottom);
}

JNIEXPORT void JNICALL GAME(nativeAccelerometerUpdated)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
    say(env, "GameWrapper.nativeAccelerometerUpdated(%.2f, %.2f, %.2f)", x, y, z);
}

JNIEXPORT void JNICALL GAME(nativeKey)(JNIEnv *env, jclass c, jint keyCode, jboolean down)
{
    say(env, "GameWrapper.nativeKey(%d, %s)", keyCode, BOOL(down));
}

JNIEXPORT void JNICALL GAME(nativeTextInput)(JNIEnv *env, jclass c, jstring value)
{
    char v[512];
    say(env, "GameWrapper.nativeTextInput(%s)", text(env, value, v, sizeof v));
}

JNIEXPORT void JNICALL GAME(nativeTouch)(JNIEnv *env, jclass c, jint action, jint pointerId, jfloat x, jfloat y)
{
    say(env, "GameWrapper.nativeTouch(%d, %d, %.1f, %.1f)", action, pointerId, x, y);
}
