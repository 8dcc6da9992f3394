/*
 * Stand-in for the native game (library android_ndk behind juno.game.Native): the game itself is
 * native code that no registry serves, so this plays no game. It remembers what it is handed (the
 * version, paths, data files, touches, sizes, commands), counts steps, draws and GL inits, and hands
 * out as messages for Java the rest of any debug text that starts with "msg " ("msg bgm bgm_tone 1"
 * queues "bgm bgm_tone 1"), which is how a start, a test or a user plays the game's part. debug
 * answers 1 to "@back", so the activity always asks before leaving. saveToString gives the state as
 * one line; loadFromString takes the play counters of such a line back (bad text: fresh counters).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define QUEUE 64
#define TEXT 256

static struct {
    long steps, draws;
    int touches, action, id;
    float x, y;
} play;

static struct {
    char version[64], lang[64], debug[64], path[TEXT], pref[TEXT], image[TEXT];
    int width, height, initgl, paths, prefs, images;
} host;

static char queue[QUEUE][TEXT];
static int head, count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void copy(JNIEnv *env, char *dest, size_t size, jstring text)
{
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(dest, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, text, s);
}

static void fileGot(JNIEnv *env, char *dest, int *counter, jint id, jint size, jstring name)
{
    char n[128];
    copy(env, n, sizeof n, name);
    snprintf(dest, TEXT, "%d,%s,%d", id, n, size);
    (*counter)++;
}

JNIEXPORT void JNICALL Java_juno_game_Native_init(JNIEnv *env, jclass c, jint param, jstring version)
{
    memset(&play, 0, sizeof play);
    copy(env, host.version, sizeof host.version, version);
}

JNIEXPORT void JNICALL Java_juno_game_Native_release(JNIEnv *env, jclass c)
{
    memset(&play, 0, sizeof play);
    memset(&host, 0, sizeof host);
    pthread_mutex_lock(&lock);
    head = count = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_juno_game_Native_initGL(JNIEnv *env, jclass c)
{
    host.initgl++;
}

JNIEXPORT void JNICALL Java_juno_game_Native_loadFromString(JNIEnv *env, jclass c, jstring text)
{
    char s[1024];
    copy(env, s, sizeof s, text);
    if (sscanf(s, "steps=%ld draws=%ld touches=%d touch=%d,%f,%f,%d",
               &play.steps, &play.draws, &play.touches, &play.action, &play.x, &play.y, &play.id) != 7)
        memset(&play, 0, sizeof play);
}

JNIEXPORT jstring JNICALL Java_juno_game_Native_saveToString(JNIEnv *env, jclass c)
{
    char s[1024];
    snprintf(s, sizeof s, "steps=%ld draws=%ld touches=%d touch=%d,%.1f,%.1f,%d version=%s lang=%s "
             "debug=%s size=%dx%d initgl=%d paths=%d path=%s prefs=%d pref=%s images=%d image=%s",
             play.steps, play.draws, play.touches, play.action, play.x, play.y, play.id, host.version,
             host.lang, host.debug, host.width, host.height, host.initgl, host.paths, host.path,
             host.prefs, host.pref, host.images, host.image);
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT void JNICALL Java_juno_game_Native_draw(JNIEnv *env, jclass c)
{
    play.draws++;
}

JNIEXPORT void JNICALL Java_juno_game_Native_step(JNIEnv *env, jclass c)
{
    play.steps++;
}

JNIEXPORT jstring JNICALL Java_juno_game_Native_popMessage(JNIEnv *env, jclass c)
{
    char s[TEXT] = "";
    pthread_mutex_lock(&lock);
    if (count > 0) {
        strcpy(s, queue[head]);
        head = (head + 1) % QUEUE;
        count--;
    }
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT void JNICALL Java_juno_game_Native_resize(JNIEnv *env, jclass c, jint w, jint h)
{
    host.width = w;
    host.height = h;
}

JNIEXPORT void JNICALL Java_juno_game_Native_touch(JNIEnv *env, jclass c, jint action, jfloat x, jfloat y, jint index)
{
    play.touches++;
    play.action = action;
    play.x = x;
    play.y = y;
    play.id = index;
}

JNIEXPORT jint JNICALL Java_juno_game_Native_debug(JNIEnv *env, jclass c, jstring msg)
{
    char s[TEXT];
    copy(env, s, sizeof s, msg);
    if (strncmp(s, "msg ", 4) == 0) {
        pthread_mutex_lock(&lock);
        if (count < QUEUE)
            strcpy(queue[(head + count++) % QUEUE], s + 4);
        pthread_mutex_unlock(&lock);
        return 0;
    }
    sscanf(s, "%63s", strncmp(s, "lang_", 5) == 0 ? host.lang : host.debug);
    return strcmp(s, "@back") == 0;
}

JNIEXPORT void JNICALL Java_juno_game_Native_loadImageFromBinary(JNIEnv *env, jclass c, jint id, jbyteArray ary, jint size, jstring name)
{
    fileGot(env, host.image, &host.images, id, size, name);
}

JNIEXPORT void JNICALL Java_juno_game_Native_loadPrefFromBinary(JNIEnv *env, jclass c, jint id, jbyteArray ary, jint size, jstring name)
{
    fileGot(env, host.pref, &host.prefs, id, size, name);
}

JNIEXPORT void JNICALL Java_juno_game_Native_addPath(JNIEnv *env, jclass c, jstring path)
{
    copy(env, host.path, sizeof host.path, path);
    host.paths++;
}

JNIEXPORT jstring JNICALL Java_juno_game_Native_getActualFileName(JNIEnv *env, jclass c, jstring path)
{
    return path;
}
