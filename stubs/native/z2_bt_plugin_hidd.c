/*
 * Stand-in for the native library libz2_bt_plugin_hidd.so (the phone's Bluetooth stack and the
 * HID device behind it), for running the app under Robolectric.
 *
 * Holds the config slots (N.n1..n19), the settings store (NXml, saved in a plain line format),
 * a simulated HID device (mN) that reports state changes to MainActivity.onHiddStateUpdate, and
 * the computer's side (standin.RemoteHost.connect). Everything lives in process memory. No lock
 * is held while Java code runs, so the app may call back into the library from the callbacks.
 * Log lines: "key 0x%02x 0x%02x %d", "mouse %d %d %d %d %d %d", "state %d -> %d XX:XX:XX:XX:XX:XX".
 */
#define _XOPEN_SOURCE 700
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/types.h>

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
#define LOCK() pthread_mutex_lock(&mu)
#define UNLOCK() pthread_mutex_unlock(&mu)

/* ---------- helpers ---------- */
static void *xrealloc(void *p, size_t n) { p = realloc(p, n ? n : 1); if (!p) abort(); return p; }
static char *xstrdup(const char *s) { size_t n = strlen(s) + 1; return memcpy(xrealloc(NULL, n), s, n); }

/* Java string -> malloc'd (modified) UTF-8 copy; NULL for a null string. */
static char *jdup(JNIEnv *env, jstring s)
{
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return NULL;
    char *r = xstrdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

typedef struct { char *p; size_t n, cap; } Buf;
static void bput(Buf *b, const char *s, size_t n)
{
    if (b->n + n + 1 > b->cap) { b->cap = (b->n + n + 1) * 2; b->p = xrealloc(b->p, b->cap); }
    memcpy(b->p + b->n, s, n); b->n += n; b->p[b->n] = 0;
}
static void bprintf(Buf *b, const char *fmt, ...)
{
    char t[256]; va_list ap;
    va_start(ap, fmt); int n = vsnprintf(t, sizeof t, fmt, ap); va_end(ap);
    if (n > 0) bput(b, t, n < (int)sizeof t ? (size_t)n : sizeof t - 1);
}
static void bclear(Buf *b) { b->n = 0; if (b->p) b->p[0] = 0; }

static void mkdirs(const char *path)  /* mkdir -p */
{
    char t[4096]; size_t n = strlen(path);
    if (n >= sizeof t) return;
    memcpy(t, path, n + 1);
    for (char *p = t + 1; *p; p++) if (*p == '/') { *p = 0; mkdir(t, 0755); *p = '/'; }
    mkdir(t, 0755);
}

static Buf hidLog, stateLog;

/* ---------- config slots (com.velrorel.lib.N) ---------- */
typedef struct { int id, hasInt, ival; char *s; jbyte *b; jsize blen; } Cfg;
static Cfg *cfg; static int ncfg, capcfg;

static Cfg *cfgSlot(int id, int create)  /* lock held */
{
    for (int i = 0; i < ncfg; i++) if (cfg[i].id == id) return &cfg[i];
    if (!create) return NULL;
    if (ncfg == capcfg) { capcfg = capcfg ? capcfg * 2 : 32; cfg = xrealloc(cfg, capcfg * sizeof *cfg); }
    Cfg *c = &cfg[ncfg++];
    memset(c, 0, sizeof *c); c->id = id;
    return c;
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_lib_N_n1(JNIEnv *env, jclass cl, jint id, jint val)
{
    LOCK(); Cfg *c = cfgSlot(id, 1); c->hasInt = 1; c->ival = val; UNLOCK();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_lib_N_n4(JNIEnv *env, jclass cl, jint id, jstring val)
{
    char *s = jdup(env, val);
    if (!s) s = xstrdup("");
    LOCK(); Cfg *c = cfgSlot(id, 1); free(c->s); c->s = s; UNLOCK();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_lib_N_n6(JNIEnv *env, jclass cl, jint id, jbyteArray val)
{
    jsize n = val ? (*env)->GetArrayLength(env, val) : 0;
    jbyte *b = xrealloc(NULL, n);
    if (n) (*env)->GetByteArrayRegion(env, val, 0, n, b);
    LOCK(); Cfg *c = cfgSlot(id, 1); free(c->b); c->b = b; c->blen = n; UNLOCK();
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_velrorel_lib_N_n11(JNIEnv *env, jclass cl, jint id)
{
    LOCK(); Cfg *c = cfgSlot(id, 0); int r = c && c->hasInt ? c->ival : -1; UNLOCK();
    return r;
}

JNIEXPORT jstring JNICALL Java_com_velrorel_lib_N_n14(JNIEnv *env, jclass cl, jint id)
{
    LOCK(); Cfg *c = cfgSlot(id, 0);
    jstring r = (*env)->NewStringUTF(env, c && c->s ? c->s : "");
    UNLOCK();
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_velrorel_lib_N_n18(JNIEnv *env, jclass cl, jint id)
{
    LOCK(); Cfg *c = cfgSlot(id, 0);
    jsize n = c && c->b ? c->blen : 0;
    jbyteArray r = (*env)->NewByteArray(env, n);
    if (r && n) (*env)->SetByteArrayRegion(env, r, 0, n, c->b);
    UNLOCK();
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_lib_N_n19(JNIEnv *env, jclass cl, jboolean reApplied)
{
    return JNI_TRUE;
}

/* ---------- stack info, files, logs (com.velrorel.lib.N) ---------- */
JNIEXPORT jstring JNICALL Java_com_velrorel_lib_N_m3(JNIEnv *env, jclass cl)
{
    return (*env)->NewStringUTF(env, "bluedroid");
}

JNIEXPORT jstring JNICALL Java_com_velrorel_lib_N_m7(JNIEnv *env, jclass cl)
{
    static char dir[2048], path[2100];
    LOCK();
    if (!dir[0]) {
        const char *t = getenv("TMPDIR");
        if (!t || !*t) t = "/tmp";
        size_t n = strlen(t);
        while (n > 1 && t[n - 1] == '/') n--;
        if (n > 1500) { t = "/tmp"; n = 4; }
        snprintf(dir, sizeof dir, "%.*s/bt-standin-device/system/vendor/lib/hw", (int)n, t);
        snprintf(path, sizeof path, "%s/bluetooth.default.so", dir);
    }
    mkdirs(dir);
    UNLOCK();
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_lib_N_isSymlink(JNIEnv *env, jclass cl, jstring name)
{
    char *p = jdup(env, name); struct stat st;
    int r = p && lstat(p, &st) == 0 && S_ISLNK(st.st_mode);
    free(p);
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_velrorel_lib_N_readSymlink(JNIEnv *env, jclass cl, jstring name)
{
    char *p = jdup(env, name), buf[4096];
    ssize_t n = p ? readlink(p, buf, sizeof buf - 1) : -1;
    buf[n < 0 ? 0 : n] = 0;
    free(p);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_lib_N_isSameFile(JNIEnv *env, jclass cl, jstring a, jstring b)
{
    char *x = jdup(env, a), *y = jdup(env, b);
    struct stat s1, s2; int same = 0;
    if (x && y && !stat(x, &s1) && !stat(y, &s2) && S_ISREG(s1.st_mode) && S_ISREG(s2.st_mode)
        && s1.st_size == s2.st_size) {
        FILE *f = fopen(x, "rb"), *g = fopen(y, "rb");
        same = f && g;
        while (same) {
            char b1[4096], b2[4096];
            size_t n1 = fread(b1, 1, sizeof b1, f), n2 = fread(b2, 1, sizeof b2, g);
            if (n1 != n2 || memcmp(b1, b2, n1)) same = 0;
            else if (n1 == 0) break;
        }
        if (same && (ferror(f) || ferror(g))) same = 0;
        if (f) fclose(f);
        if (g) fclose(g);
    }
    free(x); free(y);
    return same ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_velrorel_lib_N_getDebugLog(JNIEnv *env, jclass cl)
{
    LOCK(); jstring r = (*env)->NewStringUTF(env, hidLog.p ? hidLog.p : ""); UNLOCK();
    return r;
}

JNIEXPORT jstring JNICALL Java_com_velrorel_lib_N_getBtDebugLog(JNIEnv *env, jclass cl, jint pluginId)
{
    LOCK(); jstring r = (*env)->NewStringUTF(env, stateLog.p ? stateLog.p : ""); UNLOCK();
    return r;
}

/* ---------- settings store (com.velrorel.lib.NXml) ---------- */
typedef struct { char *path, *type, *s; int kind, ival; } Ent;  /* kind 's' or 'i' */
typedef struct { char *file, *root; Ent *e; int n, cap; } Doc;
static Doc **docs; static int ndocs, capdocs;

static Doc *doc(jlong h) { return h > 0 && h <= ndocs ? docs[h - 1] : NULL; }

static char *npath(JNIEnv *env, jstring s)  /* path without trailing '/'; null -> "" */
{
    char *p = jdup(env, s);
    if (!p) return xstrdup("");
    size_t n = strlen(p);
    while (n && p[n - 1] == '/') p[--n] = 0;
    return p;
}

static int under(const char *p, const char *pre)
{
    size_t n = strlen(pre);
    return !strncmp(p, pre, n) && (p[n] == 0 || p[n] == '/');
}

static Ent *find(Doc *d, const char *p, const char *t)
{
    for (int i = 0; i < d->n; i++)
        if (!strcmp(d->e[i].path, p) && !strcmp(d->e[i].type, t)) return &d->e[i];
    return NULL;
}

static void dset(Doc *d, const char *p, const char *t, int kind, const char *s, int iv)
{
    Ent *e = find(d, p, t);
    if (!e) {
        if (d->n == d->cap) { d->cap = d->cap ? d->cap * 2 : 64; d->e = xrealloc(d->e, d->cap * sizeof *d->e); }
        e = &d->e[d->n++];
        e->path = xstrdup(p); e->type = xstrdup(t); e->s = NULL;
    }
    free(e->s);
    e->kind = kind; e->ival = iv; e->s = kind == 's' ? xstrdup(s) : NULL;
}

static void unesc(char *s)
{
    char *o = s;
    for (; *s; s++) {
        if (*s == '\\' && s[1]) { s++; *o++ = *s == 't' ? '\t' : *s == 'n' ? '\n' : *s == 'r' ? '\r' : *s; }
        else *o++ = *s;
    }
    *o = 0;
}

static void esc(FILE *f, const char *s)
{
    for (; *s; s++)
        switch (*s) {
        case '\t': fputs("\\t", f); break;
        case '\n': fputs("\\n", f); break;
        case '\r': fputs("\\r", f); break;
        case '\\': fputs("\\\\", f); break;
        default: fputc(*s, f);
        }
}

static int toInt(const char *s, int *out)
{
    char *end; long v = strtol(s, &end, 10);
    if (!*s || *end || v < -2147483647L - 1 || v > 2147483647L) return 0;
    *out = (int)v;
    return 1;
}

/* File format: a header line "#z2xml<TAB>root", then one entry a line:
 * kind ('s' or 'i') TAB path TAB type TAB value, with \ TAB CR LF escaped as \\ \t \r \n. */
static void load(Doc *d)
{
    FILE *fp = fopen(d->file, "rb");
    if (!fp) return;
    Buf b = {0}; char t[4096]; size_t n;
    while ((n = fread(t, 1, sizeof t, fp)) > 0) bput(&b, t, n);
    fclose(fp);
    for (char *line = b.p; line && *line;) {
        char *nl = strchr(line, '\n'), *f[4] = {line};
        int k = 0, iv = 0;
        if (nl) *nl = 0;
        for (char *p = line; *p && k < 3; p++) if (*p == '\t') { *p = 0; f[++k] = p + 1; }
        if (k == 3 && (line[0] == 's' || line[0] == 'i') && line[1] == 0) {
            unesc(f[1]); unesc(f[2]); unesc(f[3]);
            if (line[0] == 's' || toInt(f[3], &iv)) dset(d, f[1], f[2], line[0], f[3], iv);
        }
        line = nl ? nl + 1 : NULL;
    }
    free(b.p);
}

JNIEXPORT jlong JNICALL Java_com_velrorel_lib_NXml_open(JNIEnv *env, jclass cl, jstring file, jstring root)
{
    char *f = jdup(env, file);
    if (!f) return 0;
    Doc *d = calloc(1, sizeof *d);
    if (!d) abort();
    d->file = f;
    d->root = jdup(env, root);
    if (!d->root) d->root = xstrdup("");
    load(d);
    LOCK();
    if (ndocs == capdocs) { capdocs = capdocs ? capdocs * 2 : 8; docs = xrealloc(docs, capdocs * sizeof *docs); }
    docs[ndocs++] = d;
    jlong h = ndocs;
    UNLOCK();
    return h;
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_lib_NXml_save(JNIEnv *env, jclass cl, jlong h)
{
    int ok = 0;
    LOCK();
    Doc *d = doc(h);
    if (d) {
        size_t n = strlen(d->file);
        char *tmp = xrealloc(NULL, n + 8), *slash = strrchr(d->file, '/');
        if (slash && slash != d->file) {  /* make sure the folder exists */
            memcpy(tmp, d->file, slash - d->file); tmp[slash - d->file] = 0; mkdirs(tmp);
        }
        memcpy(tmp, d->file, n); memcpy(tmp + n, ".tmp", 5);
        FILE *f = fopen(tmp, "wb");
        if (f) {
            fputs("#z2xml\t", f); esc(f, d->root); fputc('\n', f);
            for (int i = 0; i < d->n; i++) {
                Ent *e = &d->e[i];
                fprintf(f, "%c\t", e->kind); esc(f, e->path); fputc('\t', f); esc(f, e->type); fputc('\t', f);
                if (e->kind == 's') esc(f, e->s); else fprintf(f, "%d", e->ival);
                fputc('\n', f);
            }
            ok = !ferror(f);
            ok = (fclose(f) == 0) && ok && rename(tmp, d->file) == 0;
            if (!ok) unlink(tmp);
        }
        free(tmp);
    }
    UNLOCK();
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_velrorel_lib_NXml_getUtf8(JNIEnv *env, jclass cl, jlong h, jstring path, jstring type)
{
    char *p = npath(env, path), *t = jdup(env, type), num[16];
    jstring r = NULL;
    LOCK();
    Doc *d = doc(h); Ent *e = d ? find(d, p, t ? t : "") : NULL;
    if (e) {
        if (e->kind == 'i') snprintf(num, sizeof num, "%d", e->ival);
        r = (*env)->NewStringUTF(env, e->kind == 's' ? e->s : num);
    }
    UNLOCK();
    free(p); free(t);
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_lib_NXml_setUtf8(JNIEnv *env, jclass cl, jlong h, jstring path, jstring type, jstring val)
{
    char *p = npath(env, path), *t = jdup(env, type), *v = jdup(env, val);
    LOCK();
    Doc *d = doc(h);
    if (d) dset(d, p, t ? t : "", 's', v ? v : "", 0);
    UNLOCK();
    free(p); free(t); free(v);
    return d ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_velrorel_lib_NXml_getInt(JNIEnv *env, jclass cl, jlong h, jstring path, jstring type)
{
    char *p = npath(env, path), *t = jdup(env, type);
    int r = -1;
    LOCK();
    Doc *d = doc(h); Ent *e = d ? find(d, p, t ? t : "") : NULL;
    if (e && e->kind == 'i') r = e->ival;
    else if (e && !toInt(e->s, &r)) r = -1;
    UNLOCK();
    free(p); free(t);
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_lib_NXml_setInt(JNIEnv *env, jclass cl, jlong h, jstring path, jstring type, jint val)
{
    char *p = npath(env, path), *t = jdup(env, type);
    LOCK();
    Doc *d = doc(h);
    if (d) dset(d, p, t ? t : "", 'i', NULL, val);
    UNLOCK();
    free(p); free(t);
    return d ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_com_velrorel_lib_NXml_getChildren(JNIEnv *env, jclass cl, jlong h, jstring parent)
{
    char *q = npath(env, parent);
    size_t qn = strlen(q);
    jobjectArray r = NULL;
    LOCK();
    Doc *d = doc(h);
    int ns = 0;
    const char **seg = d && d->n ? xrealloc(NULL, d->n * sizeof *seg) : NULL;
    size_t *len = d && d->n ? xrealloc(NULL, d->n * sizeof *len) : NULL;
    for (int i = 0; d && i < d->n; i++) {
        const char *p = d->e[i].path;
        if (strncmp(p, q, qn) || p[qn] != '/' || !p[qn + 1] || p[qn + 1] == '/') continue;
        const char *s = p + qn + 1, *end = strchr(s, '/');
        size_t n = end ? (size_t)(end - s) : strlen(s);
        int k = 0;
        while (k < ns && !(len[k] == n && !memcmp(seg[k], s, n))) k++;
        if (k == ns) { seg[ns] = s; len[ns++] = n; }
    }
    if (ns) {
        jclass sc = (*env)->FindClass(env, "java/lang/String");
        r = sc ? (*env)->NewObjectArray(env, ns, sc, NULL) : NULL;
        for (int k = 0; r && k < ns; k++) {
            char *s = xrealloc(NULL, len[k] + 1);
            memcpy(s, seg[k], len[k]); s[len[k]] = 0;
            jstring js = (*env)->NewStringUTF(env, s);
            free(s);
            if (!js) { r = NULL; break; }
            (*env)->SetObjectArrayElement(env, r, k, js);
            (*env)->DeleteLocalRef(env, js);
        }
    }
    UNLOCK();
    free(seg); free(len); free(q);
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_lib_NXml_exist(JNIEnv *env, jclass cl, jlong h, jstring path, jstring type)
{
    char *p = npath(env, path), *t = jdup(env, type);
    int r = 0;
    LOCK();
    Doc *d = doc(h);
    for (int i = 0; d && i < d->n && !r; i++)
        r = t ? !strcmp(d->e[i].path, p) && !strcmp(d->e[i].type, t) : under(d->e[i].path, p);
    UNLOCK();
    free(p); free(t);
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_lib_NXml_remove(JNIEnv *env, jclass cl, jlong h, jstring path, jstring type)
{
    char *p = npath(env, path), *t = jdup(env, type);
    int removed = 0;
    LOCK();
    Doc *d = doc(h);
    for (int i = 0; d && i < d->n;) {
        Ent *e = &d->e[i];
        if (t ? !strcmp(e->path, p) && !strcmp(e->type, t) : under(e->path, p)) {
            free(e->path); free(e->type); free(e->s);
            memmove(e, e + 1, (d->n - i - 1) * sizeof *e);
            d->n--; removed = 1;
        } else i++;
    }
    UNLOCK();
    free(p); free(t);
    return removed ? JNI_TRUE : JNI_FALSE;
}

/* ---------- HID device (com.velrorel.btpluginhidd.mN) and the computer (standin.RemoteHost) ---------- */
enum { stListen = 1, stConnecting = 3, stConnected = 5, stDisconnecting = 10, stClosed = 11, stTrialExpired = 13 };
static int devOpen, devState = stClosed, devCod, devHasAddr;
static unsigned char devAddr[6];

static int trialOk(void)  /* lock held; same rule as mN.hasLicense / mN.isTrialExpired */
{
    Cfg *c = cfgSlot(100, 0);
    if (c && c->s && c->s[0]) return 1;
    c = cfgSlot(2, 0);
    int start = c && c->hasInt ? c->ival : -1, now = (int)(time(NULL) / 60);
    int ahead = (int)((unsigned)now + 2880u), passed = (int)((unsigned)now - (unsigned)start);
    return !(ahead < start || passed >= 14400);  /* int wrap-around as in Java */
}

static void clearExc(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

/* Logs and reports a state change; call without the lock. a == NULL: zero address. */
static void report(JNIEnv *env, const unsigned char *a, int prev, int st)
{
    static const unsigned char zero[6];
    if (!a) a = zero;
    LOCK();
    bprintf(&stateLog, "state %d -> %d %02X:%02X:%02X:%02X:%02X:%02X\n", prev, st, a[0], a[1], a[2], a[3], a[4], a[5]);
    UNLOCK();
    clearExc(env);
    jclass cls = (*env)->FindClass(env, "com/velrorel/btpluginhidd/MainActivity");
    if (cls) {
        jmethodID m = (*env)->GetStaticMethodID(env, cls, "onHiddStateUpdate", "([BIIII)I");
        jbyteArray arr = m ? (*env)->NewByteArray(env, 6) : NULL;
        if (arr) {
            (*env)->SetByteArrayRegion(env, arr, 0, 6, (const jbyte *)a);
            (*env)->CallStaticIntMethod(env, cls, m, arr, prev, st, 0, 0);
            (*env)->DeleteLocalRef(env, arr);
        }
        (*env)->DeleteLocalRef(env, cls);
    }
    clearExc(env);
}

static int hexv(int c)
{
    return c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1;
}

static int parseAddr(JNIEnv *env, jstring js, unsigned char *a)  /* "AA:BB:CC:DD:EE:FF" */
{
    char *s0 = jdup(env, js), *s = s0;
    int ok = s != NULL;
    for (int i = 0; ok && i < 6; i++, s += 3) {
        int hi = hexv(s[0]), lo = hi < 0 ? -1 : hexv(s[1]);
        if (lo < 0 || (i == 5 ? s[2] != 0 : s[2] != ':' && s[2] != '-')) ok = 0;
        else a[i] = (unsigned char)(hi * 16 + lo);
    }
    free(s0);
    return ok;
}

/* The computer at a connects (fromHost) or the phone connects to it: states 3 then 5. */
static int connectFlow(JNIEnv *env, const unsigned char *a, int fromHost)
{
    LOCK();
    if (!devOpen || (fromHost && (devState != stListen || devHasAddr))) { UNLOCK(); return -1; }
    int prev = devState;
    if (!trialOk()) { UNLOCK(); report(env, a, prev, stTrialExpired); return stTrialExpired; }
    devState = stConnecting; memcpy(devAddr, a, 6); devHasAddr = 1;
    UNLOCK();
    report(env, a, prev, stConnecting);
    LOCK();
    int go = devOpen && devState == stConnecting && devHasAddr && !memcmp(devAddr, a, 6);
    if (go) devState = stConnected;
    UNLOCK();
    if (go) report(env, a, stConnecting, stConnected);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velrorel_btpluginhidd_mN_open(JNIEnv *env, jclass cl, jobject ctx, jint cod)
{
    LOCK();
    if (devOpen) { UNLOCK(); return 0; }
    int prev = devState;
    if (!trialOk()) { UNLOCK(); report(env, NULL, prev, stTrialExpired); return stTrialExpired; }
    bclear(&hidLog); bclear(&stateLog);
    devOpen = 1; devCod = cod; devHasAddr = 0; memset(devAddr, 0, 6); devState = stListen;
    UNLOCK();
    report(env, NULL, prev, stListen);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_btpluginhidd_mN_isOpen(JNIEnv *env, jclass cl)
{
    LOCK(); int r = devOpen; UNLOCK();
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_velrorel_btpluginhidd_mN_connect(JNIEnv *env, jclass cl, jobject ctx, jstring addr)
{
    unsigned char a[6];
    return parseAddr(env, addr, a) ? connectFlow(env, a, 0) : -1;
}

JNIEXPORT jint JNICALL Java_com_velrorel_btpluginhidd_mN_close(JNIEnv *env, jclass cl)
{
    unsigned char a[6];
    LOCK();
    if (!devOpen) { UNLOCK(); return 0; }
    int had = devHasAddr;
    memcpy(a, devAddr, 6);
    if (devState == stConnected) {
        devState = stDisconnecting;
        UNLOCK();
        report(env, a, stConnected, stDisconnecting);
        LOCK();
        if (!devOpen || devState != stDisconnecting) { UNLOCK(); return 0; }  /* closed meanwhile */
    }
    int prev = devState;
    devOpen = 0; devState = stClosed; devHasAddr = 0; memset(devAddr, 0, 6);
    UNLOCK();
    report(env, had ? a : NULL, prev, stClosed);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_btpluginhidd_mN_sendKey(JNIEnv *env, jclass cl, jint hid, jint mods, jint delta)
{
    LOCK();
    int ok = devOpen && devState == stConnected;
    if (ok) bprintf(&hidLog, "key 0x%02x 0x%02x %d\n", hid & 0xff, mods & 0xff, delta);
    UNLOCK();
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velrorel_btpluginhidd_mN_sendMouse(JNIEnv *env, jclass cl, jint dx, jint dy,
                                                                      jint vw, jint hw, jint buttons, jint delta)
{
    LOCK();
    int ok = devOpen && devState == stConnected;
    if (ok) bprintf(&hidLog, "mouse %d %d %d %d %d %d\n", dx, dy, vw, hw, buttons, delta);
    UNLOCK();
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_standin_RemoteHost_connect(JNIEnv *env, jclass cl, jstring addr)
{
    unsigned char a[6];
    return parseAddr(env, addr, a) && connectFlow(env, a, 1) == 0 ? JNI_TRUE : JNI_FALSE;
}
