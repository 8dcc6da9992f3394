/*
 * Device stand-in for the framework's EGL classes under Robolectric. javax.* classes load outside
 * Robolectric's sandbox, and EGL10's static init builds com.google.android.gles_jni objects whose
 * classes EGLImpl and GLImpl run a native _nativeClassInit that nothing here provides. This library
 * registers a no-op for both on the system class loader's copies of the two classes, so that EGL10
 * initializes and the EGL stand-in (standin.StandInEGL) can answer its calls.
 */
#include <jni.h>

static void nativeClassInit(JNIEnv *env, jclass cls)
{
}

static void registerNoOp(JNIEnv *env, jobject loader, jmethodID loadClass, const char *name)
{
    JNINativeMethod method = { "_nativeClassInit", "()V", (void *) nativeClassInit };
    jclass cls = (*env)->CallObjectMethod(env, loader, loadClass, (*env)->NewStringUTF(env, name));
    (*env)->RegisterNatives(env, cls, &method, 1);
}

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    jclass loaderClass = (*env)->FindClass(env, "java/lang/ClassLoader");
    jobject loader = (*env)->CallStaticObjectMethod(env, loaderClass,
        (*env)->GetStaticMethodID(env, loaderClass, "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
    jmethodID loadClass = (*env)->GetMethodID(env, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
    registerNoOp(env, loader, loadClass, "com.google.android.gles_jni.EGLImpl");
    registerNoOp(env, loader, loadClass, "com.google.android.gles_jni.GLImpl");
    return JNI_VERSION_1_6;
}
