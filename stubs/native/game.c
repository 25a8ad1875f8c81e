/*
 * Stand-in for the game's native library (libgame.so). The game and its GUI engine are not
 * rebuilt here; this implements only SoftwareKeyboardBridge's native functions. It keeps the
 * focused text box's text (a character appends, a DEL removes the last one) and writes each change,
 * and each change of the keyboard's visibility, out through android.util.Log under the tag "Game".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define KEYCODE_DEL 67
#define MAX_TEXT 4096

static jchar text[MAX_TEXT];
static jsize text_length;

/* Log.i("Game", prefix + suffix), suffix being UTF-16 text. */
static void log_line(JNIEnv *env, const char *prefix, const jchar *suffix, jsize suffix_length) {
    jchar line[MAX_TEXT + 64];
    jsize length = 0;
    for (const char *c = prefix; *c; c++) line[length++] = (jchar) *c;
    memcpy(line + length, suffix, suffix_length * sizeof(jchar));
    length += suffix_length;
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Game"), (*env)->NewString(env, line, length));
}

static void log_text(JNIEnv *env) {
    log_line(env, "text ", text, text_length);
}

static void log_event(JNIEnv *env, const char *format, int value) {
    char line[64];
    snprintf(line, sizeof line, format, value);
    log_line(env, line, NULL, 0);
}

JNIEXPORT void JNICALL
Java_com_norvavex_bronline_game_core_keyboardHelper_SoftwareKeyboardBridge_onKeyDown(JNIEnv *env, jobject self, jint keyCode) {
    log_event(env, "keyDown %d", keyCode);
    if (keyCode == KEYCODE_DEL && text_length > 0) {
        text_length--;
        /* a character outside the BMP is one surrogate pair */
        if (text_length > 0 && (text[text_length] & 0xFC00) == 0xDC00 && (text[text_length - 1] & 0xFC00) == 0xD800) {
            text_length--;
        }
        log_text(env);
    }
}

JNIEXPORT void JNICALL
Java_com_norvavex_bronline_game_core_keyboardHelper_SoftwareKeyboardBridge_onKeyUp(JNIEnv *env, jobject self, jint keyCode) {
    log_event(env, "keyUp %d", keyCode);
}

JNIEXPORT void JNICALL
Java_com_norvavex_bronline_game_core_keyboardHelper_SoftwareKeyboardBridge_onChar(JNIEnv *env, jobject self, jchar c) {
    if (text_length < MAX_TEXT) {
        text[text_length++] = c;
    }
    log_text(env);
}

JNIEXPORT void JNICALL
Java_com_norvavex_bronline_game_core_keyboardHelper_SoftwareKeyboardBridge_onSetVisible(JNIEnv *env, jobject self, jboolean visible) {
    log_event(env, "keyboardVisible %d", visible);
}
