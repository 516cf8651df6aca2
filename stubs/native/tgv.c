/*
 * Stand-in for the TGV Core, the engine's native core (libtgv.so). The real core is a renderer and
 * is not rebuilt here. This library implements the native methods of com.renvaren.tgv.lib that the
 * Java layer calls, so that it runs: it reads the document it is started on (a file by its path;
 * /content/, /cpcontent/ and .mcf resource names through the registered TGVFile), answers with the
 * events that the Java layer expects, draws each printed page as a plain white page, and logs every
 * call it receives, with its arguments, through android.util.Log under the tag "TGVCore".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define TAG "TGVCore"
/* The stand-in lays a document out at this many bytes a page. */
#define BYTES_PER_PAGE 2000
/* TGVError's value for a document that gives no data. */
#define ERROR_NO_DATA 2

static jclass logClass;
static jmethodID logI;
static jmethodID fireInitComplete, fireDocumentLoaded, fireScreenPagesChanged, fireDocumentOnScreen, fireError,
    fireDocumentClosed;
static jclass configClass;
static jmethodID configGetInstance, fireConfigReady;
static jmethodID fileOpen, fileRead, fileClose;

static jobject tgvFile;    /* registered by TGVFile.initFile */
static jobject tgvRequest; /* registered by TGVRequest.initRequest */

static char document[1024]; /* the open document, empty when none is */
static int pages;

static void say(JNIEnv *env, const char *fmt, ...)
{
    char buf[4096];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    jstring tag = (*env)->NewStringUTF(env, TAG);
    jstring msg = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticIntMethod(env, logClass, logI, tag, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
}

static const char *jstr(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL)
    {
        snprintf(buf, size, "(null)");
        return buf;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

/* The Java string s as C text, valid to the end of the enclosing block. */
#define STR(s) jstr(env, (s), (char[1024]){0}, 1024)

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    logClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/util/Log"));
    logI = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jclass app = (*env)->FindClass(env, "com/renvaren/tgv/lib/app/TGVApp");
    fireInitComplete = (*env)->GetMethodID(env, app, "fireInitComplete", "()V");
    fireDocumentLoaded = (*env)->GetMethodID(env, app, "fireDocumentLoaded", "(Ljava/lang/String;)V");
    fireScreenPagesChanged = (*env)->GetMethodID(env, app, "fireScreenPagesChanged", "(II)V");
    fireDocumentOnScreen = (*env)->GetMethodID(env, app, "fireDocumentOnScreen", "(Ljava/lang/String;)V");
    fireError = (*env)->GetMethodID(env, app, "fireError", "(IZ)V");
    fireDocumentClosed = (*env)->GetMethodID(env, app, "fireDocumentClosed", "()V");
    configClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/renvaren/tgv/lib/config/TGVConfig"));
    configGetInstance = (*env)->GetStaticMethodID(env, configClass, "getInstance", "()Lcom/renvaren/tgv/lib/config/TGVConfig;");
    fireConfigReady = (*env)->GetMethodID(env, configClass, "fireConfigReady", "()V");
    jclass file = (*env)->FindClass(env, "com/renvaren/tgv/lib/TGVFile");
    fileOpen = (*env)->GetMethodID(env, file, "fileOpen", "(Ljava/lang/String;I)Lcom/renvaren/tgv/lib/TGVFile$AssetStream;");
    fileRead = (*env)->GetMethodID(env, file, "fileRead", "(Lcom/renvaren/tgv/lib/TGVFile$AssetStream;[BI)I");
    fileClose = (*env)->GetMethodID(env, file, "fileClose", "(Lcom/renvaren/tgv/lib/TGVFile$AssetStream;)I");
    if ((*env)->ExceptionCheck(env))
        return JNI_ERR;
    return JNI_VERSION_1_6;
}

#define NATIVE(ret, cls, name, ...) JNIEXPORT ret JNICALL Java_com_renvaren_tgv_lib_##cls##_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

/* ---- documents ---- */

/* Reads name through the registered TGVFile; the number of bytes read, or -1. */
static long readThroughFile(JNIEnv *env, const char *name)
{
    if (tgvFile == NULL)
        return -1;
    jstring jname = (*env)->NewStringUTF(env, name);
    jobject stream = (*env)->CallObjectMethod(env, tgvFile, fileOpen, jname, 0);
    (*env)->DeleteLocalRef(env, jname);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    if (stream == NULL)
        return -1;
    jbyteArray buf = (*env)->NewByteArray(env, 4096);
    long total = 0;
    jint n;
    while ((n = (*env)->CallIntMethod(env, tgvFile, fileRead, stream, buf, 4096)) > 0)
        total += n;
    (*env)->CallIntMethod(env, tgvFile, fileClose, stream);
    (*env)->DeleteLocalRef(env, buf);
    say(env, "read %s through TGVFile: %ld bytes", name, total);
    return n < 0 ? -1 : total;
}

/* Reads the document at path; the number of bytes read, or -1. */
static long readDocument(JNIEnv *env, const char *path)
{
    if (strncmp(path, "/content/", 9) == 0 || strncmp(path, "/cpcontent/", 11) == 0)
        return readThroughFile(env, path);
    if (strstr(path, ".mcf/") != NULL)
    {
        /* the core's own resources: the path of a file://localhost URL names an asset */
        return readThroughFile(env, path[0] == '/' ? path + 1 : path);
    }
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return -1;
    char buf[4096];
    long total = 0;
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, f)) > 0)
        total += (long)n;
    fclose(f);
    return total;
}

static void openDocument(JNIEnv *env, jobject app, const char *path)
{
    long size = readDocument(env, path);
    if (size < 0)
    {
        say(env, "cannot read document %s", path);
        (*env)->CallVoidMethod(env, app, fireError, ERROR_NO_DATA, JNI_FALSE);
        return;
    }
    snprintf(document, sizeof document, "%s", path);
    pages = size > 0 ? (int)(1 + (size - 1) / BYTES_PER_PAGE) : 1;
    say(env, "document loaded: %s, %ld bytes, %d pages", path, size, pages);
    jstring url = (*env)->NewStringUTF(env, path);
    (*env)->CallVoidMethod(env, app, fireDocumentLoaded, url);
    (*env)->CallVoidMethod(env, app, fireScreenPagesChanged, 1, pages);
    (*env)->CallVoidMethod(env, app, fireDocumentOnScreen, url);
    say(env, "document on screen: %s", path);
}

NATIVE(jint, app_TGVApp, nativeStart, jstring appName, jstring path, jint view)
{
    say(env, "start app=%s path=%s view=%d", STR(appName), STR(path), view);
    document[0] = '\0';
    pages = 0;
    jobject cfg = (*env)->CallStaticObjectMethod(env, configClass, configGetInstance);
    (*env)->CallVoidMethod(env, cfg, fireConfigReady);
    (*env)->CallVoidMethod(env, self, fireInitComplete);
    if (path != NULL)
        openDocument(env, self, STR(path));
    return 0;
}

NATIVE(jint, app_TGVApp, nativeLoadDocument, jstring path, jint flags, jint view)
{
    say(env, "loadDocument path=%s flags=%d view=%d", STR(path), flags, view);
    if (document[0] != '\0')
    {
        document[0] = '\0';
        (*env)->CallVoidMethod(env, self, fireDocumentClosed);
    }
    openDocument(env, self, STR(path));
    return 0;
}

NATIVE(jboolean, app_TGVApp, nativeShutDown)
{
    say(env, "shutDown");
    document[0] = '\0';
    return JNI_TRUE;
}

/* ---- configuration, locale and host ---- */

NATIVE(void, config_TGVConfig, nativeSetInt, jstring key, jint value)
{
    say(env, "config %s=%d", STR(key), value);
}

NATIVE(void, config_TGVConfig, nativeSetString, jstring key, jstring value)
{
    say(env, "config %s=%s", STR(key), STR(value));
}

NATIVE(void, locale_TGVLocale, nativeSetLocale, jstring name, jint value)
{
    say(env, "setLocale %s (%d)", STR(name), value);
}

NATIVE(jint, TGVTrial, trialLength) { return 30; }

NATIVE(void, TGVTcp, initTcp) { say(env, "initTcp"); }
NATIVE(void, TGVSystem, initSystem) { say(env, "initSystem"); }
NATIVE(void, TGVFileSys, nativeCardMounted, jboolean mounted) { say(env, "cardMounted %d", mounted); }
NATIVE(void, TGVNetwork, nativeNetworkConnected, jboolean connected) { say(env, "networkConnected %d", connected); }

NATIVE(void, TGVDisplay, nativeSetActiveRectangle, jint width, jint height, jint left, jint top)
{
    say(env, "activeRectangle %dx%d at %d,%d", width, height, left, top);
}

NATIVE(void, TGVDisplay, nativeDialogVisible, jboolean visible) { say(env, "dialogVisible %d", visible); }

NATIVE(void, TGVFile, initFile)
{
    if (tgvFile != NULL)
        (*env)->DeleteGlobalRef(env, tgvFile);
    tgvFile = (*env)->NewGlobalRef(env, self);
    say(env, "initFile: TGVFile registered");
}

NATIVE(void, TGVFile, freeResources) { say(env, "freeResources"); }

/* ---- input and state ---- */

NATIVE(void, app_TGVApp, nativeSetHeapLimit, jint kb) { say(env, "setHeapLimit %d KB", kb); }
NATIVE(void, app_TGVApp, nativeSetExpandingHeap) { say(env, "setExpandingHeap"); }
NATIVE(void, app_TGVApp, nativeKeyPress, jint key, jint flags) { say(env, "keyPress key=0x%X flags=%d", key, flags); }
NATIVE(void, app_TGVApp, nativeKeyRelease, jint key) { say(env, "keyRelease key=0x%X", key); }

NATIVE(void, app_TGVApp, nativePointerDown, jint id, jlong time, jint x, jint y)
{
    say(env, "pointerDown id=%d time=%lld x=%d y=%d", id, (long long)time, x, y);
}

NATIVE(void, app_TGVApp, nativePointerUp, jint id, jlong time, jint x, jint y)
{
    say(env, "pointerUp id=%d time=%lld x=%d y=%d", id, (long long)time, x, y);
}

NATIVE(void, app_TGVApp, nativePointerMove, jint id, jlong time, jint x, jint y)
{
    say(env, "pointerMove id=%d time=%lld x=%d y=%d", id, (long long)time, x, y);
}

NATIVE(void, app_TGVApp, nativeImeTextComposing, jstring text) { say(env, "imeTextComposing \"%s\"", STR(text)); }
NATIVE(void, app_TGVApp, nativeImeTextCommitted, jstring text) { say(env, "imeTextCommitted \"%s\"", STR(text)); }

NATIVE(void, app_TGVApp, nativeKeyboardVisible, jboolean inlineEntry, jboolean visible)
{
    say(env, "keyboardVisible inline=%d visible=%d", inlineEntry, visible);
}

NATIVE(void, app_TGVApp, nativeActivate) { say(env, "activate"); }
NATIVE(void, app_TGVApp, nativeDeactivate) { say(env, "deactivate"); }
NATIVE(void, app_TGVApp, nativeExposed) { say(env, "exposed"); }
NATIVE(void, app_TGVApp, nativeHidden) { say(env, "hidden"); }
NATIVE(void, app_TGVApp, nativeIsBoxOneCloud, jstring url) { say(env, "isBoxOneCloud url=%s", STR(url)); }

NATIVE(void, app_TGVApp, nativeNotifyUploadResult, jstring name, jboolean success)
{
    say(env, "notifyUploadResult name=%s success=%d", STR(name), success);
}

/* ---- requests ---- */

NATIVE(void, request_TGVRequest, initRequest)
{
    if (tgvRequest != NULL)
        (*env)->DeleteGlobalRef(env, tgvRequest);
    tgvRequest = (*env)->NewGlobalRef(env, self);
    say(env, "initRequest: TGVRequest registered");
}

#define NOTIFY(name) NATIVE(void, request_TGVRequest, nativeNotify##name, jint handle, jint result, jstring text) \
    { say(env, "notify" #name " handle=%d result=%d text=%s", handle, result, STR(text)); }

NOTIFY(String)
NOTIFY(GetClipboard)
NOTIFY(GetSavePath)
NOTIFY(GetImage)
NOTIFY(GoogleDocsLogin)
NOTIFY(ExcelCellEdit)
NOTIFY(MessageEdit)
NOTIFY(PrintDocument)
NOTIFY(UploadDocument)
NOTIFY(DocumentPassword)

NATIVE(void, request_TGVRequest, nativeNotifySearchNextPage, jint handle, jint result)
{
    say(env, "notifySearchNextPage handle=%d result=%d", handle, result);
}

NATIVE(void, request_TGVRequest, nativeNotifyTransition, jint handle, jint result)
{
    say(env, "notifyTransition handle=%d result=%d", handle, result);
}

NATIVE(void, request_TGVRequest, nativeNotifyBoxLogin, jint handle, jint result, jstring access, jstring refresh)
{
    say(env, "notifyBoxLogin handle=%d result=%d accessToken=%s refreshToken=%s", handle, result, STR(access), STR(refresh));
}

static const char *stringField(JNIEnv *env, jobject obj, const char *name, char *buf, size_t size)
{
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Ljava/lang/String;");
    return jstr(env, (*env)->GetObjectField(env, obj, id), buf, size);
}

NATIVE(void, request_TGVRequest, nativeNotifySearchForPrinters, jint handle, jint result, jobject printers)
{
    jsize n = printers == NULL ? 0 : (*env)->GetArrayLength(env, printers);
    say(env, "notifySearchForPrinters handle=%d result=%d printers=%d", handle, result, n);
    for (jsize i = 0; i < n; i++)
    {
        jobject p = (*env)->GetObjectArrayElement(env, printers, i);
        jclass c = (*env)->GetObjectClass(env, p);
        char id[512], name[512], description[512];
        say(env, "printer identifier=%s name=%s description=%s colour=%d emulation=%d",
            stringField(env, p, "identifier", id, sizeof id), stringField(env, p, "name", name, sizeof name),
            stringField(env, p, "description", description, sizeof description),
            (*env)->GetBooleanField(env, p, (*env)->GetFieldID(env, c, "colour", "Z")),
            (*env)->GetIntField(env, p, (*env)->GetFieldID(env, c, "emulation", "I")));
        (*env)->DeleteLocalRef(env, c);
        (*env)->DeleteLocalRef(env, p);
    }
}

/* ---- printing ---- */

NATIVE(void, print_TGVPrint, nativePrintProgress, jint page, jint percent)
{
    say(env, "printProgress page=%d percent=%d", page, percent);
}

static void le(unsigned char *p, unsigned v, int bytes)
{
    for (int i = 0; i < bytes; i++)
        p[i] = (unsigned char)(v >> (8 * i));
}

/* Draws page of the open document as a plain white page: a one-bit BMP of width by height. */
NATIVE(jboolean, print_TGVPrint, nativeRenderPage, jint page, jint dpi, jint width, jint height, jstring path)
{
    const char *file = STR(path);
    say(env, "renderPage page=%d dpi=%d size=%dx%d path=%s", page, dpi, width, height, file);
    if (document[0] == '\0' || page < 1 || page > pages || width <= 0 || height <= 0)
    {
        say(env, "renderPage: page %d is not in the open document", page);
        return JNI_FALSE;
    }
    FILE *f = fopen(file, "wb");
    if (f == NULL)
        return JNI_FALSE;
    unsigned row = ((unsigned)width + 31) / 32 * 4;
    unsigned char header[62] = {'B', 'M'};
    le(header + 2, 62 + row * height, 4);
    le(header + 10, 62, 4);
    le(header + 14, 40, 4);
    le(header + 18, width, 4);
    le(header + 22, height, 4);
    le(header + 26, 1, 2);
    le(header + 28, 1, 2);
    le(header + 38, dpi * 10000 / 254, 4);
    le(header + 42, dpi * 10000 / 254, 4);
    le(header + 46, 2, 4);
    le(header + 58, 0xFFFFFF, 4); /* colour 1 is white */
    int ok = fwrite(header, 1, sizeof header, f) == sizeof header;
    unsigned char white[4096];
    memset(white, 0xFF, sizeof white);
    for (int y = 0; ok && y < height; y++)
        for (unsigned done = 0; ok && done < row; done += sizeof white)
        {
            size_t n = row - done < sizeof white ? row - done : sizeof white;
            ok = fwrite(white, 1, n, f) == n;
        }
    ok = (fclose(f) == 0) && ok;
    return ok ? JNI_TRUE : JNI_FALSE;
}
