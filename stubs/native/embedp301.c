/*
 * Stand-in for the IDEAS session library of the native desktop host (embedp301): the JNI side of
 * com.vallavio.aberdeen.interop.ideas.sdk.providers.embed.EmbedIdeasSession and
 * DLLDispatcher.postGalaxyEvent, plus the host's event loop that DLLDispatcher wakes when the
 * session is not stand-alone.
 *
 * The business objects are kept in memory here. Their model and first objects are read from the
 * model file of the IDEAS server stand-in (stubs/com/vallavio/stubs/ideas/ideas-model.txt, or the
 * file named by -Dideas.standin.model), so the classes, attributes, walks and menus are the same
 * as over TCP. Values are held in the server's wire form (keys "classSite+seq", dates
 * yyyyMMddHHmmss). Depths, target values and coordinates are computed here from the wellpath
 * stations, slots and targets (minimum curvature; transverse Mercator for latitude/longitude).
 *
 * Settings (Java system properties): ideas.standin.model, ideas.standin.version (default v2.0.0,
 * read at each version request: the IDEAS->DEX engine wants 2.x, IDEAS<->WITSML want 3.x),
 * ideas.standin.site (default 16).
 *
 * Built by the Maven build with gcc into ${buildDir}/native/libembedp301.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <math.h>
#include <ctype.h>

#define F(n) Java_com_vallavio_aberdeen_interop_ideas_sdk_providers_embed_EmbedIdeasSession_##n
#define SEP "\x16"

/* ------------------------------------------------------------------ model */

typedef struct { char *name, *type, *rclass, *rattr; } Attr;
typedef struct Cls {
  char *name; int parent; int concrete; int id;
  char *menuAttr, *nameAttr;
  Attr *attrs; int nattrs;
} Cls;
typedef struct { char *name, *value; } Val;
typedef struct { long long key; int cls; Val *vals; int nvals; int lock; int dirty; } Obj;
typedef struct { char *tag; long long key; } Cooked;
typedef struct { int cls; char **attrs; int nattrs; } WalkEntry;
typedef struct { char *name; WalkEntry *e; int n; } Walk;

static Cls *classes; static int nclasses;
static Obj **objs; static int nobjs, capobjs;
static Cooked *cooked; static int ncooked;
static Walk *walks; static int nwalks;
static long long site = 16;
static long long nextSeq[4096];
static int loaded = 0;
static char version[64] = "v2.0.0";
static pthread_mutex_t modelLock = PTHREAD_MUTEX_INITIALIZER;

static char *dupstr(const char *s) { char *d = malloc(strlen(s) + 1); strcpy(d, s); return d; }

static int clsByName(const char *n) {
  for (int i = 0; i < nclasses; i++) if (!strcmp(classes[i].name, n)) return i;
  return -1;
}
static int clsById(int id) {
  for (int i = 0; i < nclasses; i++) if (classes[i].id == id) return i;
  return -1;
}
static int isKindOf(int c, int p) {
  for (; c >= 0; c = classes[c].parent) if (c == p) return 1;
  return 0;
}
static Attr *findAttr(int c, const char *n) {
  for (; c >= 0; c = classes[c].parent)
    for (int i = 0; i < classes[c].nattrs; i++) if (!strcmp(classes[c].attrs[i].name, n)) return &classes[c].attrs[i];
  return NULL;
}
static int isRef(Attr *a) { return !strcmp(a->type, "Pointer") || !strcmp(a->type, "Link") || !strcmp(a->type, "KEY"); }
static int classIdOf(long long key) { return (int) ((key >> 32) & 0xFFF); }
static void keyString(long long key, char *buf) {
  sprintf(buf, "%lld+%lld", (long long) (((unsigned long long) key) >> 32), key & 0xFFFFFFFFLL);
}
static long long parseKey(const char *s) {
  const char *p = strchr(s, '+');
  if (!p) return 0;
  return (atoll(s) << 32) | atoll(p + 1);
}
static long long newKey(int c) {
  long long seq = ++nextSeq[classes[c].id & 0xFFF];
  return (((site << 12) | classes[c].id) << 32) | seq;
}

static Obj *findObj(long long key) {
  for (int i = 0; i < nobjs; i++) if (objs[i]->key == key) return objs[i];
  return NULL;
}
static const char *getVal(Obj *o, const char *n) {
  for (int i = 0; i < o->nvals; i++) if (!strcmp(o->vals[i].name, n)) return o->vals[i].value;
  return NULL;
}
static void setVal(Obj *o, const char *n, const char *v) {
  for (int i = 0; i < o->nvals; i++)
    if (!strcmp(o->vals[i].name, n)) { free(o->vals[i].value); o->vals[i].value = dupstr(v); return; }
  o->vals = realloc(o->vals, sizeof(Val) * (o->nvals + 1));
  o->vals[o->nvals].name = dupstr(n);
  o->vals[o->nvals].value = dupstr(v);
  o->nvals++;
}
static double getD(Obj *o, const char *n) {
  const char *v = o ? getVal(o, n) : NULL;
  return (v && *v) ? strtod(v, NULL) : NAN;
}
static double getD0(Obj *o, const char *n) { double d = getD(o, n); return isnan(d) ? 0 : d; }
static Obj *ref(Obj *o, const char *n) {
  const char *v = o ? getVal(o, n) : NULL;
  return (v && *v) ? findObj(parseKey(v)) : NULL;
}
static Obj *addObj(int c, long long key) {
  Obj *o = calloc(1, sizeof(Obj));
  o->key = key; o->cls = c;
  if (nobjs == capobjs) { capobjs = capobjs ? capobjs * 2 : 256; objs = realloc(objs, sizeof(Obj *) * capobjs); }
  objs[nobjs++] = o;
  char k[48]; keyString(key, k); setVal(o, "Num", k);
  return o;
}
static void removeObj(Obj *o) {
  for (int i = 0; i < nobjs; i++)
    if (objs[i] == o) { memmove(&objs[i], &objs[i + 1], sizeof(Obj *) * (nobjs - i - 1)); nobjs--; break; }
  for (int i = 0; i < o->nvals; i++) { free(o->vals[i].name); free(o->vals[i].value); }
  free(o->vals); free(o);
}

typedef struct { long long *k; int n, cap; } KeyList;
static void klAdd(KeyList *l, long long k) {
  for (int i = 0; i < l->n; i++) if (l->k[i] == k) return;
  if (l->n == l->cap) { l->cap = l->cap ? l->cap * 2 : 16; l->k = realloc(l->k, sizeof(long long) * l->cap); }
  l->k[l->n++] = k;
}
static int cmpKey(const void *a, const void *b) {
  long long x = *(const long long *) a, y = *(const long long *) b;
  return x < y ? -1 : x > y;
}

/* The objects a Set attribute holds (found through its reciprocal), or the one a reference names. */
static void members(Obj *o, const char *attrName, KeyList *out) {
  Attr *a = o ? findAttr(o->cls, attrName) : NULL;
  if (!a) return;
  if (!strcmp(a->type, "Set")) {
    int rc = clsByName(a->rclass);
    char ks[48]; keyString(o->key, ks);
    for (int i = 0; i < nobjs; i++) {
      const char *v;
      if (isKindOf(objs[i]->cls, rc) && (v = getVal(objs[i], a->rattr)) && !strcmp(v, ks)) klAdd(out, objs[i]->key);
    }
  } else if (isRef(a)) {
    Obj *r = ref(o, attrName);
    if (r) klAdd(out, r->key);
  }
}
static void extent(int c, KeyList *out) {
  for (int i = 0; i < nobjs; i++) if (isKindOf(objs[i]->cls, c)) klAdd(out, objs[i]->key);
}
static const char *displayName(Obj *o) {
  static char buf[48];
  Cls *c = &classes[o->cls];
  for (int k = o->cls; k >= 0; k = classes[k].parent)
    if (classes[k].nameAttr) { Obj *n = ref(o, classes[k].nameAttr); if (n && n != o) return displayName(n); break; }
  const char *n = findAttr(o->cls, "Name") ? getVal(o, "Name") : NULL;
  (void) c;
  if (n && *n) return n;
  keyString(o->key, buf);
  return buf;
}

static char *readFile(const char *path) {
  FILE *f = fopen(path, "rb");
  if (!f) return NULL;
  fseek(f, 0, SEEK_END); long n = ftell(f); fseek(f, 0, SEEK_SET);
  char *t = malloc(n + 1);
  if (fread(t, 1, n, f) != (size_t) n) { fclose(f); free(t); return NULL; }
  t[n] = 0; fclose(f);
  return t;
}
static char *trim(char *s) {
  while (isspace((unsigned char) *s)) s++;
  char *e = s + strlen(s);
  while (e > s && isspace((unsigned char) e[-1])) *--e = 0;
  return s;
}

/* Reads the model file: classes and their attributes, then the objects (see the file's header). */
static int loadModel(const char *path, char *err) {
  char *text = readFile(path);
  if (!text) { sprintf(err, "No model file %s", path); return 0; }
  int fixed[4096] = {0};
  for (char *p = text; (p = strstr(p, " id=")); p++) { int id = atoi(p + 4); if (id > 0 && id < 4096) fixed[id] = 1; }
  char **objLines = NULL; int nObjLines = 0;
  int cur = -1, nextAuto = 1;
  char *save = NULL;
  for (char *line = strtok_r(text, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
    char *t = trim(line);
    if (!*t || *t == '#') continue;
    if (!strncmp(t, "object ", 7)) { objLines = realloc(objLines, sizeof(char *) * (nObjLines + 1)); objLines[nObjLines++] = t; continue; }
    char *tok[16]; int nt = 0; char *s2 = NULL;
    for (char *w = strtok_r(t, " \t", &s2); w && nt < 16; w = strtok_r(NULL, " \t", &s2)) tok[nt++] = w;
    if (!strcmp(tok[0], "class")) {
      classes = realloc(classes, sizeof(Cls) * (nclasses + 1));
      Cls *c = &classes[nclasses];
      memset(c, 0, sizeof(Cls));
      c->name = dupstr(tok[1]);
      c->parent = strcmp(tok[2], "-") ? clsByName(tok[2]) : -1;
      c->concrete = !strcmp(tok[3], "Y");
      for (int i = 4; i < nt; i++) {
        if (!strncmp(tok[i], "menu=", 5)) c->menuAttr = dupstr(tok[i] + 5);
        if (!strncmp(tok[i], "name=", 5)) c->nameAttr = dupstr(tok[i] + 5);
        if (!strncmp(tok[i], "id=", 3)) c->id = atoi(tok[i] + 3);
      }
      if (!c->id) { while (fixed[nextAuto]) nextAuto++; c->id = nextAuto++; }
      cur = nclasses++;
    } else if (cur >= 0 && nt >= 2) {
      Cls *c = &classes[cur];
      c->attrs = realloc(c->attrs, sizeof(Attr) * (c->nattrs + 1));
      Attr *a = &c->attrs[c->nattrs++];
      a->name = dupstr(tok[0]); a->type = dupstr(tok[1]); a->rclass = a->rattr = NULL;
      if (nt > 2) {
        char *dot = strchr(tok[2], '.');
        if (dot) { *dot = 0; a->rclass = dupstr(tok[2]); a->rattr = dupstr(dot + 1); }
      }
    }
  }
  /* objects: keys first, then the values (which may name later objects) */
  char **ids = malloc(sizeof(char *) * (nObjLines + 1));
  long long *idKeys = malloc(sizeof(long long) * (nObjLines + 1));
  char ***parts = malloc(sizeof(char **) * (nObjLines + 1));
  int *nparts = malloc(sizeof(int) * (nObjLines + 1));
  for (int i = 0; i < nObjLines; i++) {
    parts[i] = NULL; nparts[i] = 0;
    char *s3 = NULL;
    for (char *p = strtok_r(objLines[i], "|", &s3); p; p = strtok_r(NULL, "|", &s3)) {
      parts[i] = realloc(parts[i], sizeof(char *) * (nparts[i] + 1));
      parts[i][nparts[i]++] = trim(p);
    }
    char *tok[16]; int nt = 0; char *s4 = NULL;
    for (char *w = strtok_r(parts[i][0], " \t", &s4); w && nt < 16; w = strtok_r(NULL, " \t", &s4)) tok[nt++] = w;
    int c = nt > 2 ? clsByName(tok[2]) : -1;
    if (c < 0) { sprintf(err, "Unknown class in object %s", nt > 1 ? tok[1] : "?"); return 0; }
    long long key = 0;
    for (int k = 3; k < nt; k++) if (!strncmp(tok[k], "key=", 4)) key = parseKey(tok[k] + 4);
    if (!key) key = newKey(c);
    ids[i] = tok[1]; idKeys[i] = key;
    addObj(c, key);
    for (int k = 3; k < nt; k++)
      if (!strncmp(tok[k], "cooked=", 7)) {
        char *s5 = NULL;
        for (char *tg = strtok_r(tok[k] + 7, ",", &s5); tg; tg = strtok_r(NULL, ",", &s5)) {
          cooked = realloc(cooked, sizeof(Cooked) * (ncooked + 1));
          cooked[ncooked].tag = dupstr(tg); cooked[ncooked].key = key; ncooked++;
        }
      }
  }
  for (int i = 0; i < nObjLines; i++) {
    Obj *o = findObj(idKeys[i]);
    for (int p = 1; p < nparts[i]; p++) {
      char *eq = strchr(parts[i][p], '=');
      if (!eq) continue;
      *eq = 0;
      char *n = trim(parts[i][p]), *v = trim(eq + 1);
      if (!findAttr(o->cls, n)) { sprintf(err, "No attribute %s in %s", n, classes[o->cls].name); return 0; }
      char kb[48];
      if (*v == '@') {
        for (int j = 0; j < nObjLines; j++) if (!strcmp(ids[j], v + 1)) { keyString(idKeys[j], kb); v = kb; break; }
      }
      setVal(o, n, v);
    }
  }
  free(ids); free(idKeys); free(nparts); free(objLines);
  for (int i = 0; i < nObjLines; i++) free(parts[i]);
  free(parts);
  /* text stays allocated: the class names point into copies, the object values were copied */
  free(text);
  return 1;
}

/* ------------------------------------------------------------------ JNI helpers */

static JavaVM *jvm;

static void throwIdeas(JNIEnv *env, const char *msg) {
  jclass c = (*env)->FindClass(env, "com/vallavio/aberdeen/interop/ideas/sdk/IdeasException");
  if (c) (*env)->ThrowNew(env, c, msg);
}
static jobject box(JNIEnv *env, const char *cls, const char *sig, ...) {
  va_list ap;
  va_start(ap, sig);
  jclass c = (*env)->FindClass(env, cls);
  jmethodID m = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
  jobject r = (*env)->CallStaticObjectMethodV(env, c, m, ap);
  va_end(ap);
  return r;
}
static jobject boxLong(JNIEnv *env, long long v) { return box(env, "java/lang/Long", "(J)Ljava/lang/Long;", (jlong) v); }
static jobject boxDouble(JNIEnv *env, double v) { return box(env, "java/lang/Double", "(D)Ljava/lang/Double;", (jdouble) v); }
static jobject boxInt(JNIEnv *env, int v) { return box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", (jint) v); }
static jobject boxBool(JNIEnv *env, int v) { return box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", (jboolean) v); }

static jobject callObj(JNIEnv *env, jobject o, const char *name, const char *sig, ...) {
  va_list ap;
  va_start(ap, sig);
  jclass c = (*env)->GetObjectClass(env, o);
  jmethodID m = (*env)->GetMethodID(env, c, name, sig);
  jobject r = (*env)->CallObjectMethodV(env, o, m, ap);
  va_end(ap);
  return r;
}
static int isInstance(JNIEnv *env, jobject o, const char *cls) {
  jclass c = (*env)->FindClass(env, cls);
  return o && c && (*env)->IsInstanceOf(env, o, c);
}
/* Copies a Java string into buf (at most n bytes). */
static char *jstr(JNIEnv *env, jstring s, char *buf, int n) {
  if (!s) { buf[0] = 0; return buf; }
  const char *u = (*env)->GetStringUTFChars(env, s, NULL);
  snprintf(buf, n, "%s", u);
  (*env)->ReleaseStringUTFChars(env, s, u);
  return buf;
}
static char *toStr(JNIEnv *env, jobject o, char *buf, int n) {
  return jstr(env, (jstring) callObj(env, o, "toString", "()Ljava/lang/String;"), buf, n);
}
static char *sysProp(JNIEnv *env, const char *name, const char *def, char *buf, int n) {
  jclass c = (*env)->FindClass(env, "java/lang/System");
  jmethodID m = (*env)->GetStaticMethodID(env, c, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
  jstring r = (jstring) (*env)->CallStaticObjectMethod(env, c, m, (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, def));
  return jstr(env, r, buf, n);
}
/* The date form of the IDEAS wire values, shared with the TCP model (BaseObjectAttribute). */
static jobject dateFormat(JNIEnv *env) {
  jclass c = (*env)->FindClass(env, "com/vallavio/aberdeen/net/model/BaseObjectAttribute");
  return (*env)->GetStaticObjectField(env, c, (*env)->GetStaticFieldID(env, c, "DATE_FORMAT", "Ljava/text/DateFormat;"));
}
static jobject dateNull(JNIEnv *env) {
  jclass c = (*env)->FindClass(env, "com/vallavio/aberdeen/net/model/BaseObjectAttribute");
  return (*env)->GetStaticObjectField(env, c, (*env)->GetStaticFieldID(env, c, "DATE_NULL", "Ljava/util/Date;"));
}
static jlongArray keyArray(JNIEnv *env, KeyList *l) {
  jlongArray a = (*env)->NewLongArray(env, l->n);
  for (int i = 0; i < l->n; i++) { jlong k = l->k[i]; (*env)->SetLongArrayRegion(env, a, i, 1, &k); }
  return a;
}
static int readKeys(JNIEnv *env, jlongArray a, long long **out) {
  if (!a) { *out = NULL; return 0; }
  int n = (*env)->GetArrayLength(env, a);
  *out = malloc(sizeof(long long) * (n + 1));
  jlong *e = (*env)->GetLongArrayElements(env, a, NULL);
  for (int i = 0; i < n; i++) (*out)[i] = e[i];
  (*env)->ReleaseLongArrayElements(env, a, e, JNI_ABORT);
  return n;
}
static Obj *needObj(JNIEnv *env, long long key) {
  Obj *o = findObj(key);
  if (!o) {
    char k[48], m[128]; keyString(key, k);
    sprintf(m, "Object(%s) does not exist", k);
    throwIdeas(env, m);
  }
  return o;
}

/* A wire value as the Java type of its attribute (as the TCP model reads it). */
static jobject toJava(JNIEnv *env, Obj *o, Attr *a) {
  const char *v = getVal(o, a->name);
  const char *t = a->type;
  if (!v) v = "";
  if (!strcmp(t, "Set")) {
    KeyList l = {0};
    members(o, a->name, &l);
    if (!l.n) return NULL;
    qsort(l.k, l.n, sizeof(long long), cmpKey);
    jobject r = keyArray(env, &l);
    free(l.k);
    return r;
  }
  if (!strcmp(t, "KEY") && !strcmp(a->name, "Num")) return boxLong(env, o->key);
  if (isRef(a)) return boxLong(env, *v ? parseKey(v) : 0);
  if (!strcmp(t, "Double")) return boxDouble(env, *v ? strtod(v, NULL) : NAN);
  if (!strcmp(t, "Integer") || !strcmp(t, "Enum")) return boxInt(env, atoi(v));
  if (!strcmp(t, "Long")) return boxLong(env, atoll(v));
  if (!strcmp(t, "Boolean")) return boxBool(env, *v && !strchr("FfNn0", *v));
  if (!strcmp(t, "Date")) {
    if (!*v) return dateNull(env);
    return callObj(env, dateFormat(env), "parse", "(Ljava/lang/String;)Ljava/util/Date;", (*env)->NewStringUTF(env, v));
  }
  return (*env)->NewStringUTF(env, v);
}
/* A Java value in wire form; returns 0 for a Set, which is held through its reciprocals. */
static int fromJava(JNIEnv *env, Attr *a, jobject v, char *buf, int n) {
  buf[0] = 0;
  if (!strcmp(a->type, "Set")) return 0;
  if (!v) return 1;
  if (isRef(a)) {
    jlong k = (*env)->CallLongMethod(env, v, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, v), "longValue", "()J"));
    if (k) keyString(k, buf);
  } else if (!strcmp(a->type, "Date")) {
    if (!(*env)->CallBooleanMethod(env, v, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, v), "equals", "(Ljava/lang/Object;)Z"), dateNull(env)))
      jstr(env, (jstring) callObj(env, dateFormat(env), "format", "(Ljava/util/Date;)Ljava/lang/String;", v), buf, n);
  } else if (!strcmp(a->type, "Boolean")) {
    toStr(env, v, buf, n);
    strcpy(buf, !strcmp(buf, "true") ? "T" : "");
  } else {
    toStr(env, v, buf, n);
    if (!strcmp(buf, "NaN")) buf[0] = 0;
  }
  return 1;
}

/* ------------------------------------------------------------------ the host's event loop */

static pthread_mutex_t loopLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t loopCond = PTHREAD_COND_INITIALIZER;
static int posted = 0, loopRunning = 0, stopRequested = 0;
static jclass sessionClass;

/* Drains DLLDispatcher's queue on the host's thread, one makeCall per posted event, until
 * dllStopEventLoop ends it; the next post starts it again. */
static void *hostLoop(void *arg) {
  JNIEnv *env;
  (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
  int calls = 0;
  for (;;) {
    pthread_mutex_lock(&loopLock);
    while (!posted) pthread_cond_wait(&loopCond, &loopLock);
    posted--;
    pthread_mutex_unlock(&loopLock);
    jobject d = (*env)->GetStaticObjectField(env, sessionClass,
        (*env)->GetStaticFieldID(env, sessionClass, "dispatcher", "Lcom/vallavio/aberdeen/interop/ideas/sdk/providers/embed/DLLDispatcher;"));
    if (d) {
      jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, d), "makeCall", "()V");
      (*env)->CallVoidMethod(env, d, m);
      if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
      (*env)->DeleteLocalRef(env, d);
      calls++;
    }
    pthread_mutex_lock(&loopLock);
    if (stopRequested) {
      stopRequested = 0;
      loopRunning = 0;
      pthread_mutex_unlock(&loopLock);
      printf("embedp301 host loop: stopped after %d call(s)\n", calls);
      fflush(stdout);
      break;
    }
    pthread_mutex_unlock(&loopLock);
  }
  (*jvm)->DetachCurrentThread(jvm);
  return NULL;
}

JNIEXPORT void JNICALL Java_com_vallavio_aberdeen_interop_ideas_sdk_providers_embed_DLLDispatcher_postGalaxyEvent(JNIEnv *env, jobject self) {
  pthread_mutex_lock(&loopLock);
  posted++;
  if (!loopRunning) {
    pthread_t t;
    loopRunning = 1;
    pthread_create(&t, NULL, hostLoop, NULL);
    pthread_detach(t);
  }
  pthread_cond_signal(&loopCond);
  pthread_mutex_unlock(&loopLock);
}

JNIEXPORT void JNICALL F(dllStopEventLoop)(JNIEnv *env, jobject self) {
  pthread_mutex_lock(&loopLock);
  if (loopRunning) stopRequested = 1;
  pthread_mutex_unlock(&loopLock);
}

/* ------------------------------------------------------------------ session */

JNIEXPORT jboolean JNICALL F(dllInitialise)(JNIEnv *env, jobject self) {
  char path[1024], buf[64], err[512];
  (*env)->GetJavaVM(env, &jvm);
  sessionClass = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, self));
  pthread_mutex_lock(&modelLock);
  if (!loaded) {
    site = atoll(sysProp(env, "ideas.standin.site", "16", buf, sizeof buf));
    sysProp(env, "ideas.standin.model", "stubs/com/vallavio/stubs/ideas/ideas-model.txt", path, sizeof path);
    if (!loadModel(path, err)) {
      pthread_mutex_unlock(&modelLock);
      throwIdeas(env, err);
      return JNI_FALSE;
    }
    loaded = 1;
  }
  pthread_mutex_unlock(&modelLock);
  /* the host already holds its database connection: the session attaches to it */
  return JNI_TRUE;
}

/* The version of the database the host holds: -Dideas.standin.version as it is at the call. */
JNIEXPORT jstring JNICALL F(dllGetServerVersion)(JNIEnv *env, jobject self) {
  sysProp(env, "ideas.standin.version", "v2.0.0", version, sizeof version);
  return (*env)->NewStringUTF(env, version);
}

JNIEXPORT jobject JNICALL F(dllGetClassInfo)(JNIEnv *env, jobject self) {
  jclass vc = (*env)->FindClass(env, "java/util/Vector");
  jobject v = (*env)->NewObject(env, vc, (*env)->GetMethodID(env, vc, "<init>", "()V"));
  jmethodID add = (*env)->GetMethodID(env, vc, "add", "(Ljava/lang/Object;)Z");
  jclass ci = (*env)->FindClass(env, "com/vallavio/aberdeen/interop/ideas/sdk/providers/embed/ClassInfo");
  jmethodID init = (*env)->GetMethodID(env, ci, "<init>", "(IILjava/lang/String;)V");
  for (int i = 0; i < nclasses; i++) {
    jobject o = (*env)->NewObject(env, ci, init, classes[i].id, classes[i].parent < 0 ? 0 : classes[classes[i].parent].id,
                                  (*env)->NewStringUTF(env, classes[i].name));
    (*env)->CallBooleanMethod(env, v, add, o);
    (*env)->DeleteLocalRef(env, o);
  }
  return v;
}

JNIEXPORT jlong JNICALL F(dllGetCookedKey)(JNIEnv *env, jobject self, jstring tag) {
  char t[256];
  jstr(env, tag, t, sizeof t);
  for (int i = 0; i < ncooked; i++) if (!strcmp(cooked[i].tag, t)) return cooked[i].key;
  return 0;
}

static void getAttrs(JNIEnv *env, jlong key, jobject map, int editable) {
  Obj *o = needObj(env, key);
  if (!o) return;
  jobject it = callObj(env, callObj(env, map, "entrySet", "()Ljava/util/Set;"), "iterator", "()Ljava/util/Iterator;");
  jclass itc = (*env)->GetObjectClass(env, it);
  jmethodID hasNext = (*env)->GetMethodID(env, itc, "hasNext", "()Z"), next = (*env)->GetMethodID(env, itc, "next", "()Ljava/lang/Object;");
  while ((*env)->CallBooleanMethod(env, it, hasNext)) {
    jobject e = (*env)->CallObjectMethod(env, it, next);
    char n[256];
    jstr(env, (jstring) callObj(env, e, "getKey", "()Ljava/lang/Object;"), n, sizeof n);
    Attr *a = findAttr(o->cls, n);
    if (!a) {
      char m[512]; sprintf(m, "No attribute %s in class %s", n, classes[o->cls].name);
      throwIdeas(env, m);
      return;
    }
    callObj(env, e, "setValue", "(Ljava/lang/Object;)Ljava/lang/Object;", toJava(env, o, a));
    if ((*env)->ExceptionCheck(env)) return;
    (*env)->DeleteLocalRef(env, e);
  }
}
static void setAttrs(JNIEnv *env, jlong key, jobject map) {
  Obj *o = needObj(env, key);
  if (!o) return;
  jobject it = callObj(env, callObj(env, map, "entrySet", "()Ljava/util/Set;"), "iterator", "()Ljava/util/Iterator;");
  jclass itc = (*env)->GetObjectClass(env, it);
  jmethodID hasNext = (*env)->GetMethodID(env, itc, "hasNext", "()Z"), next = (*env)->GetMethodID(env, itc, "next", "()Ljava/lang/Object;");
  while ((*env)->CallBooleanMethod(env, it, hasNext)) {
    jobject e = (*env)->CallObjectMethod(env, it, next);
    char n[256], v[4096];
    jstr(env, (jstring) callObj(env, e, "getKey", "()Ljava/lang/Object;"), n, sizeof n);
    Attr *a = findAttr(o->cls, n);
    if (!a) {
      char m[512]; sprintf(m, "No attribute %s in class %s", n, classes[o->cls].name);
      throwIdeas(env, m);
      return;
    }
    if (fromJava(env, a, callObj(env, e, "getValue", "()Ljava/lang/Object;"), v, sizeof v)) { setVal(o, n, v); o->dirty = 1; }
    (*env)->DeleteLocalRef(env, e);
  }
}

JNIEXPORT void JNICALL F(dllGetAttributes)(JNIEnv *env, jobject self, jlong key, jobject map, jint lock) {
  getAttrs(env, key, map, 0);
  Obj *o = findObj(key);
  if (o && lock > o->lock) o->lock = lock;
}
JNIEXPORT void JNICALL F(dllSetAttributes)(JNIEnv *env, jobject self, jlong key, jobject map) { setAttrs(env, key, map); }
JNIEXPORT void JNICALL F(dllGetEditableAttributes)(JNIEnv *env, jobject self, jlong key, jobject map, jint lock) {
  getAttrs(env, key, map, 1);
}
JNIEXPORT void JNICALL F(dllSetEditableAttributes)(JNIEnv *env, jobject self, jlong key, jobject map) { setAttrs(env, key, map); }
JNIEXPORT jstring JNICALL F(dllGetEditableType)(JNIEnv *env, jobject self, jlong key) {
  Obj *o = needObj(env, key);
  return o ? (*env)->NewStringUTF(env, classes[o->cls].name) : NULL;
}

static jintArray statusArray(JNIEnv *env, jlongArray keys) {
  long long *k; int n = readKeys(env, keys, &k);
  jintArray r = (*env)->NewIntArray(env, n);
  for (int i = 0; i < n; i++) { Obj *o = findObj(k[i]); jint s = o ? o->lock : 0; (*env)->SetIntArrayRegion(env, r, i, 1, &s); }
  free(k);
  return r;
}
JNIEXPORT jintArray JNICALL F(dllGetEditStatus)(JNIEnv *env, jobject self, jlongArray keys) { return statusArray(env, keys); }
JNIEXPORT jintArray JNICALL F(dllGetLockStatus)(JNIEnv *env, jobject self, jlongArray keys) { return statusArray(env, keys); }

JNIEXPORT jlongArray JNICALL F(dllNewObjects)(JNIEnv *env, jobject self, jstring cls, jint number) {
  char n[256], m[300];
  int c = clsByName(jstr(env, cls, n, sizeof n));
  if (c < 0 || !classes[c].concrete) { sprintf(m, "Cannot make objects of class %s", n); throwIdeas(env, m); return NULL; }
  KeyList l = {0};
  for (int i = 0; i < number; i++) { Obj *o = addObj(c, newKey(c)); o->lock = 2; o->dirty = 1; klAdd(&l, o->key); }
  jlongArray r = keyArray(env, &l);
  free(l.k);
  return r;
}
JNIEXPORT void JNICALL F(dllLoadObjects)(JNIEnv *env, jobject self, jlongArray keys, jint lock) {
  long long *k; int n = readKeys(env, keys, &k);
  for (int i = 0; i < n; i++) {
    Obj *o = needObj(env, k[i]);
    if (!o) break;
    if (lock > o->lock) o->lock = lock;
  }
  free(k);
}
JNIEXPORT jlongArray JNICALL F(dllLoadExtent)(JNIEnv *env, jobject self, jstring cls, jint lock) {
  char n[256], m[300];
  int c = clsByName(jstr(env, cls, n, sizeof n));
  if (c < 0) { sprintf(m, "BaseObjectClass(%s) does not exist", n); throwIdeas(env, m); return NULL; }
  KeyList l = {0};
  extent(c, &l);
  if (!l.n) return NULL;
  for (int i = 0; i < l.n; i++) { Obj *o = findObj(l.k[i]); if (lock > o->lock) o->lock = lock; }
  jlongArray r = keyArray(env, &l);
  free(l.k);
  return r;
}
JNIEXPORT void JNICALL F(dllDeleteObjects)(JNIEnv *env, jobject self, jlongArray keys) {
  long long *k; int n = readKeys(env, keys, &k);
  for (int i = 0; i < n; i++) { Obj *o = findObj(k[i]); if (o) removeObj(o); }
  free(k);
}
JNIEXPORT void JNICALL F(dllStoreObjects)(JNIEnv *env, jobject self, jlongArray keys) {
  long long *k; int n = readKeys(env, keys, &k);
  for (int i = 0; i < n; i++) { Obj *o = needObj(env, k[i]); if (!o) break; o->dirty = 0; }
  free(k);
}

/* ------------------------------------------------------------------ menus and walks */

static int menuSortDir = 1;
static const char *menuSortTag;
static int cmpMenu(const void *a, const void *b) {
  Obj *x = findObj(*(const long long *) a), *y = findObj(*(const long long *) b);
  int r;
  if (menuSortTag) {
    const char *u = getVal(x, menuSortTag), *v = getVal(y, menuSortTag);
    r = strcasecmp(u ? u : "", v ? v : "");
  } else
    r = strcasecmp(displayName(x), displayName(y));
  return menuSortDir < 0 ? -r : r;
}

JNIEXPORT jobject JNICALL F(dllMakeMenuRequest)(JNIEnv *env, jobject self, jlong key, jstring resident, jobjectArray attrs,
                                                jstring sortTag, jint sortDir) {
  char set[256], tag[256];
  KeyList l = {0};
  int isExtent = resident == NULL;
  if (isExtent) {
    int c = clsById(classIdOf(key));
    if (c < 0) { char k[48], m[128]; keyString(key, k); sprintf(m, "Key(%s) does not have a valid class id", k); throwIdeas(env, m); return NULL; }
    extent(c, &l);
  } else {
    Obj *o = needObj(env, key);
    if (!o) return NULL;
    members(o, jstr(env, resident, set, sizeof set), &l);
    /* a menu over link objects lists the objects they link to */
    for (int j = 0; j < l.n; j++) {
      Obj *it = findObj(l.k[j]);
      const char *via = NULL;
      for (int c = it->cls; c >= 0 && !via; c = classes[c].parent) via = classes[c].menuAttr;
      if (via) {
        Obj *to = ref(it, via);
        if (!to) { memmove(&l.k[j], &l.k[j + 1], sizeof(long long) * (l.n - j - 1)); l.n--; j--; }
        else l.k[j] = to->key;
      }
    }
  }
  menuSortTag = sortTag ? jstr(env, sortTag, tag, sizeof tag) : NULL;
  menuSortDir = sortDir < 0 ? -1 : 1;
  qsort(l.k, l.n, sizeof(long long), cmpMenu);
  jclass hc = (*env)->FindClass(env, "java/util/HashMap");
  jobject map = (*env)->NewObject(env, hc, (*env)->GetMethodID(env, hc, "<init>", "()V"));
  jmethodID put = (*env)->GetMethodID(env, hc, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
  int na = attrs ? (*env)->GetArrayLength(env, attrs) : 0;
  for (int j = 0; j < l.n; j++) {
    Obj *it = findObj(l.k[j]);
    char row[8192];
    snprintf(row, sizeof row, "%s" SEP "%s", classes[it->cls].name, displayName(it));
    for (int a = 0; a < na; a++) {
      char an[256];
      jstr(env, (jstring) (*env)->GetObjectArrayElement(env, attrs, a), an, sizeof an);
      Attr *at = findAttr(it->cls, trim(an));
      const char *v = at ? getVal(it, at->name) : NULL;
      if (!v || !*v) v = (at && isRef(at)) ? "0+0" : " ";
      strncat(row, SEP, sizeof row - strlen(row) - 1);
      strncat(row, v, sizeof row - strlen(row) - 1);
    }
    jobject k = boxLong(env, it->key), s = (*env)->NewStringUTF(env, row);
    (*env)->CallObjectMethod(env, map, put, k, s);
    (*env)->DeleteLocalRef(env, k); (*env)->DeleteLocalRef(env, s);
  }
  free(l.k);
  return map;
}

static Walk *findWalk(const char *n) {
  for (int i = 0; i < nwalks; i++) if (!strcmp(walks[i].name, n)) return &walks[i];
  return NULL;
}
JNIEXPORT jboolean JNICALL F(dllWalkExists)(JNIEnv *env, jobject self, jstring name) {
  char n[256];
  return findWalk(jstr(env, name, n, sizeof n)) != NULL;
}
/* The walk maps keys (standing for their classes) to the link, pointer and set attributes to follow. */
JNIEXPORT void JNICALL F(dllRegisterWalk)(JNIEnv *env, jobject self, jstring name, jobject config) {
  char n[256], m[600];
  jstr(env, name, n, sizeof n);
  if (findWalk(n)) { sprintf(m, "Walk(%s) already exists", n); throwIdeas(env, m); return; }
  Walk w = { dupstr(n), NULL, 0 };
  jobject it = callObj(env, callObj(env, config, "entrySet", "()Ljava/util/Set;"), "iterator", "()Ljava/util/Iterator;");
  jclass itc = (*env)->GetObjectClass(env, it);
  jmethodID hasNext = (*env)->GetMethodID(env, itc, "hasNext", "()Z"), next = (*env)->GetMethodID(env, itc, "next", "()Ljava/lang/Object;");
  while ((*env)->CallBooleanMethod(env, it, hasNext)) {
    jobject e = (*env)->CallObjectMethod(env, it, next);
    jobject k = callObj(env, e, "getKey", "()Ljava/lang/Object;");
    jlong key = (*env)->CallLongMethod(env, k, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, k), "longValue", "()J"));
    int c = clsById(classIdOf(key));
    if (c < 0) { char ks[48]; keyString(key, ks); sprintf(m, "Walk contains key(%s) which does not have a valid class identity", ks); throwIdeas(env, m); return; }
    jobjectArray names = (jobjectArray) callObj(env, e, "getValue", "()Ljava/lang/Object;");
    WalkEntry we = { c, NULL, names ? (*env)->GetArrayLength(env, names) : 0 };
    we.attrs = malloc(sizeof(char *) * (we.nattrs + 1));
    for (int i = 0; i < we.nattrs; i++) {
      char an[256];
      jstr(env, (jstring) (*env)->GetObjectArrayElement(env, names, i), an, sizeof an);
      Attr *a = findAttr(c, an);
      if (!a) { sprintf(m, "Walk contains an attribute(%s) that is not valid for class(%s)", an, classes[c].name); throwIdeas(env, m); return; }
      if (!isRef(a) && strcmp(a->type, "Set")) {
        sprintf(m, "Walk contains an attribute(%s) that is not pointer/link/set for class(%s)", an, classes[c].name);
        throwIdeas(env, m); return;
      }
      we.attrs[i] = dupstr(an);
    }
    w.e = realloc(w.e, sizeof(WalkEntry) * (w.n + 1));
    w.e[w.n++] = we;
  }
  walks = realloc(walks, sizeof(Walk) * (nwalks + 1));
  walks[nwalks++] = w;
}
JNIEXPORT void JNICALL F(dllUnregisterWalk)(JNIEnv *env, jobject self, jstring name) {
  char n[256], m[300];
  Walk *w = findWalk(jstr(env, name, n, sizeof n));
  if (!w) { sprintf(m, "Walk(%s) does not exist", n); throwIdeas(env, m); return; }
  int i = w - walks;
  memmove(&walks[i], &walks[i + 1], sizeof(Walk) * (nwalks - i - 1));
  nwalks--;
}
/* Breadth first from the starts; a class follows the attributes given for it and its ancestors. */
static void doWalk(Walk *w, long long *starts, int n, KeyList *results) {
  KeyList frontier = {0};
  for (int i = 0; i < n; i++) if (findObj(starts[i])) klAdd(&frontier, starts[i]);
  while (frontier.n) {
    KeyList next = {0};
    for (int i = 0; i < frontier.n; i++) {
      Obj *o = findObj(frontier.k[i]);
      for (int e = 0; e < w->n; e++)
        if (isKindOf(o->cls, w->e[e].cls))
          for (int a = 0; a < w->e[e].nattrs; a++) members(o, w->e[e].attrs[a], &next);
    }
    for (int i = 0; i < frontier.n; i++) klAdd(results, frontier.k[i]);
    free(frontier.k);
    frontier.k = NULL; frontier.n = frontier.cap = 0;
    for (int i = 0; i < next.n; i++) {
      int seen = 0;
      for (int j = 0; j < results->n && !seen; j++) seen = results->k[j] == next.k[i];
      if (!seen) klAdd(&frontier, next.k[i]);
    }
    free(next.k);
  }
  qsort(results->k, results->n, sizeof(long long), cmpKey);
}
JNIEXPORT jlongArray JNICALL F(dllWalk)(JNIEnv *env, jobject self, jlongArray starts, jstring name, jint lock) {
  char n[256], m[300];
  Walk *w = findWalk(jstr(env, name, n, sizeof n));
  if (!w) { sprintf(m, "Walk(%s) does not exist", n); throwIdeas(env, m); return NULL; }
  long long *k; int ns = readKeys(env, starts, &k);
  for (int i = 0; i < ns; i++) if (!needObj(env, k[i])) { free(k); return NULL; }
  KeyList r = {0};
  doWalk(w, k, ns, &r);
  for (int i = 0; i < r.n; i++) {
    Obj *o = findObj(r.k[i]);
    if (lock == 2) o->lock = 2; else if (lock == -1) o->lock = 0; else if (lock > o->lock) o->lock = lock;
  }
  jlongArray a = keyArray(env, &r);
  free(k); free(r.k);
  return a;
}

/* ------------------------------------------------------------------ operators and entity types */

static long long operatorOf(Obj *o) {
  Obj *role = NULL;
  for (int i = 0; i < ncooked; i++) if (!strcmp(cooked[i].tag, "refRelRole_Operates")) role = findObj(cooked[i].key);
  int controlled = clsByName("controlledObject"), named = clsByName("namedObject");
  while (o && isKindOf(o->cls, controlled)) {
    if (isKindOf(o->cls, named)) {
      KeyList l = {0};
      members(o, "RelationshipList", &l);
      for (int i = 0; i < l.n; i++) {
        Obj *r = findObj(l.k[i]);
        if (role && ref(r, "RefRelationshipRole") == role && ref(r, "LegalEntity")) { long long k = ref(r, "LegalEntity")->key; free(l.k); return k; }
      }
      free(l.k);
    }
    o = ref(o, "AccessParent");
  }
  return 0;
}
/* An object's way up to the objects that carry its location, used for the operator and the position. */
static Obj *upward(Obj *o) {
  static const char *ups[] = { "AccessParent", "Wellbore", "OwnerPath", "Well", "Slot", "Structure", "Field", "Target", NULL };
  for (int i = 0; ups[i]; i++) { Obj *u = ref(o, ups[i]); if (u && u != o) return u; }
  return NULL;
}
JNIEXPORT jlong JNICALL F(dllObjectDetermineOperator)(JNIEnv *env, jobject self, jlong key) {
  Obj *o = needObj(env, key);
  long long op = 0;
  for (int depth = 0; o && !op && depth < 16; depth++, o = upward(o)) op = operatorOf(o);
  return op;
}

/* The class right below entityTypeDetail that c descends from (c itself when it is not a detail). */
static int rootDetailClass(int c) {
  int etd = clsByName("entityTypeDetail");
  if (etd < 0 || !isKindOf(c, etd) || c == etd) return c;
  while (classes[c].parent != etd) c = classes[c].parent;
  return c;
}
static void hashSetAdd(JNIEnv *env, jobject set, const char *s) {
  jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, set), "add", "(Ljava/lang/Object;)Z");
  jstring j = (*env)->NewStringUTF(env, s);
  (*env)->CallBooleanMethod(env, set, add, j);
  (*env)->DeleteLocalRef(env, j);
}
static int hashSetHas(JNIEnv *env, jobject set, const char *s) {
  jmethodID has = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, set), "contains", "(Ljava/lang/Object;)Z");
  return (*env)->CallBooleanMethod(env, set, has, (*env)->NewStringUTF(env, s));
}
/* possible = the attributes of the root class and its subclasses that the object's class lacks */
JNIEXPORT void JNICALL F(dllEntityTypeDetailPopulatePossibleValues)(JNIEnv *env, jobject self, jlong key, jobject entered, jobject possible) {
  Obj *o = needObj(env, key);
  if (!o) return;
  int root = rootDetailClass(o->cls);
  (*env)->CallVoidMethod(env, possible, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, possible), "clear", "()V"));
  for (int c = 0; c < nclasses; c++)
    if (isKindOf(c, root))
      for (int a = 0; a < classes[c].nattrs; a++)
        if (!findAttr(o->cls, classes[c].attrs[a].name)) hashSetAdd(env, possible, classes[c].attrs[a].name);
}
/* Moves the object to the first class under the root that has every entered attribute. */
JNIEXPORT jlong JNICALL F(dllEntityTypeDetailChangeClass)(JNIEnv *env, jobject self, jlong key, jobject entered) {
  Obj *o = needObj(env, key);
  if (!o) return 0;
  int root = rootDetailClass(o->cls), target = -1;
  for (int c = 0; c < nclasses && target < 0; c++) {
    if (!isKindOf(c, root) || !classes[c].concrete) continue;
    int ok = 1;
    jobject arr = callObj(env, entered, "toArray", "()[Ljava/lang/Object;");
    int n = (*env)->GetArrayLength(env, arr);
    for (int i = 0; i < n && ok; i++) {
      char an[256];
      jstr(env, (jstring) (*env)->GetObjectArrayElement(env, arr, i), an, sizeof an);
      ok = findAttr(c, an) != NULL;
    }
    if (ok) target = c;
  }
  if (target < 0) { throwIdeas(env, "No class holds all entered attributes"); return 0; }
  if (target == o->cls) return key;
  Obj *n = addObj(target, newKey(target));
  for (int i = 0; i < o->nvals; i++)
    if (strcmp(o->vals[i].name, "Num") && findAttr(target, o->vals[i].name)) setVal(n, o->vals[i].name, o->vals[i].value);
  char ok[48], nk[48]; keyString(o->key, ok); keyString(n->key, nk);
  for (int i = 0; i < nobjs; i++)
    for (int v = 0; v < objs[i]->nvals; v++)
      if (!strcmp(objs[i]->vals[v].value, ok) && strcmp(objs[i]->vals[v].name, "Num")) setVal(objs[i], objs[i]->vals[v].name, nk);
  n->lock = 2; n->dirty = 1;
  removeObj(o);
  return n->key;
}
/* The entity type of the class that the most objects use. */
JNIEXPORT jlong JNICALL F(dllEntityTypeGetMostUsedType)(JNIEnv *env, jobject self, jstring cls) {
  char n[256];
  jstr(env, cls, n, sizeof n);
  int et = clsByName("entityType");
  long long best = 0; int bestCount = -1;
  for (int i = 0; i < nobjs; i++) {
    if (!isKindOf(objs[i]->cls, et)) continue;
    const char *ec = getVal(objs[i], "EntityClassName");
    if (!ec || strcmp(ec, n)) continue;
    KeyList l = {0};
    members(objs[i], "EntityObjectList", &l);
    if (l.n > bestCount) { bestCount = l.n; best = objs[i]->key; }
    free(l.k);
  }
  return best;
}

/* ------------------------------------------------------------------ wellpaths and depths */

typedef struct { double md, inc, azi, tvd, north, east, cov[6]; long long key; } Station;
static int cmpStation(const void *a, const void *b) {
  double x = ((const Station *) a)->md, y = ((const Station *) b)->md;
  return x < y ? -1 : x > y;
}
#define RAD (M_PI / 180.0)
/* Minimum curvature positions from measured depth, inclination and azimuth (degrees). */
static void minimumCurvature(Station *s, int n) {
  for (int i = 0; i < n; i++) {
    if (i == 0) { s[0].tvd = s[0].md * cos(s[0].inc * RAD); s[0].north = s[0].east = 0; continue; }
    double i1 = s[i - 1].inc * RAD, i2 = s[i].inc * RAD, a1 = s[i - 1].azi * RAD, a2 = s[i].azi * RAD, dmd = s[i].md - s[i - 1].md;
    double cd = cos(i2 - i1) - sin(i1) * sin(i2) * (1 - cos(a2 - a1));
    if (cd > 1) cd = 1;
    if (cd < -1) cd = -1;
    double dl = acos(cd), rf = dl > 1e-9 ? 2 / dl * tan(dl / 2) : 1;
    s[i].north = s[i - 1].north + dmd / 2 * (sin(i1) * cos(a1) + sin(i2) * cos(a2)) * rf;
    s[i].east = s[i - 1].east + dmd / 2 * (sin(i1) * sin(a1) + sin(i2) * sin(a2)) * rf;
    s[i].tvd = s[i - 1].tvd + dmd / 2 * (cos(i1) + cos(i2)) * rf;
  }
}
static Obj *currentWellpath(Obj *wb) {
  Obj *wp = ref(wb, "CurrentWellpath");
  if (!wp) { KeyList l = {0}; members(wb, "WellpathList", &l); if (l.n) wp = findObj(l.k[0]); free(l.k); }
  return wp;
}
/* The wellpath's stations in depth order, with their positions and position covariances. */
static int wellpathStations(Obj *wp, Station **out) {
  KeyList l = {0};
  if (wp) members(wp, "WellpathStation", &l);
  Station *s = calloc(l.n + 1, sizeof(Station));
  for (int i = 0; i < l.n; i++) {
    Obj *o = findObj(l.k[i]);
    s[i].md = getD0(o, "Depth"); s[i].inc = getD0(o, "DipVector_inc"); s[i].azi = getD0(o, "DipVector_dir"); s[i].key = o->key;
    static const char *covs[] = { "PositionErrorXX", "PositionErrorXY", "PositionErrorXZ", "PositionErrorYY", "PositionErrorYZ", "PositionErrorZZ" };
    for (int c = 0; c < 6; c++) s[i].cov[c] = getD(o, covs[c]);
  }
  qsort(s, l.n, sizeof(Station), cmpStation);
  minimumCurvature(s, l.n);
  free(l.k);
  *out = s;
  return l.n;
}
/* Interpolates one value against another along the stations (straight on past either end). */
static double along(Station *s, int n, double x, int fromTvd) {
  if (n == 0) return x;
  #define X(i) (fromTvd ? s[i].tvd : s[i].md)
  #define Y(i) (fromTvd ? s[i].md : s[i].tvd)
  if (n == 1 || x <= X(0)) {
    double c = cos(s[0].inc * RAD);
    return fromTvd ? (c > 1e-9 ? s[0].md + (x - s[0].tvd) / c : s[0].md) : s[0].tvd + (x - s[0].md) * c;
  }
  for (int i = 1; i < n; i++)
    if (x <= X(i)) return X(i) == X(i - 1) ? Y(i) : Y(i - 1) + (x - X(i - 1)) * (Y(i) - Y(i - 1)) / (X(i) - X(i - 1));
  double c = cos(s[n - 1].inc * RAD);
  return fromTvd ? (c > 1e-9 ? s[n - 1].md + (x - s[n - 1].tvd) / c : s[n - 1].md) : s[n - 1].tvd + (x - s[n - 1].md) * c;
  #undef X
  #undef Y
}
JNIEXPORT jdouble JNICALL F(dllWellboreComputeOtherDepth)(JNIEnv *env, jobject self, jlong key, jdouble pos, jint dim) {
  Obj *wb = needObj(env, key);
  if (!wb) return 0;
  if (!isKindOf(wb->cls, clsByName("wellbore"))) { throwIdeas(env, "Not a wellbore"); return 0; }
  Station *s; int n = wellpathStations(currentWellpath(wb), &s);
  double r = along(s, n, pos, dim == 'T');
  free(s);
  return r;
}
JNIEXPORT jobject JNICALL F(dllWellpathInterpolate)(JNIEnv *env, jobject self, jlong key, jdouble interval, jdouble courseLength,
                                                    jboolean doSlant, jint lockType, jint vector) {
  Obj *wp = needObj(env, key);
  if (!wp) return NULL;
  Station *s; int n = wellpathStations(wp, &s);
  jclass vc = (*env)->FindClass(env, "java/util/Vector");
  jobject v = (*env)->NewObject(env, vc, (*env)->GetMethodID(env, vc, "<init>", "()V"));
  jmethodID add = (*env)->GetMethodID(env, vc, "add", "(Ljava/lang/Object;)Z");
  jclass ic = (*env)->FindClass(env, "com/vallavio/aberdeen/math/InterpStation");
  jmethodID init = (*env)->GetMethodID(env, ic, "<init>", "(DDDDDDDDDDDD)V");
  jmethodID setId = (*env)->GetMethodID(env, ic, "setStationID", "(J)V");
  for (int i = 0; i < n; i++) {
    /* the stations, with their covariances, and points every interval between them on the same curve
       (tangential steps; their covariance is not known, NaN) */
    double md = s[i].md;
    do {
      double f = (i + 1 < n && s[i + 1].md > s[i].md) ? (md - s[i].md) / (s[i + 1].md - s[i].md) : 0;
      Station p = s[i];
      if (f > 0) {
        p.md = md; p.inc = s[i].inc + f * (s[i + 1].inc - s[i].inc); p.azi = s[i].azi + f * (s[i + 1].azi - s[i].azi);
        p.tvd = s[i].tvd + f * (s[i + 1].tvd - s[i].tvd); p.north = s[i].north + f * (s[i + 1].north - s[i].north);
        p.east = s[i].east + f * (s[i + 1].east - s[i].east);
      }
      if (f > 0) for (int c = 0; c < 6; c++) p.cov[c] = NAN;
      jobject o = (*env)->NewObject(env, ic, init, p.md, p.inc, p.azi, p.tvd, p.north, p.east,
                                    p.cov[0], p.cov[1], p.cov[2], p.cov[3], p.cov[4], p.cov[5]);
      if (f == 0) (*env)->CallVoidMethod(env, o, setId, (jlong) s[i].key);
      (*env)->CallBooleanMethod(env, v, add, o);
      (*env)->DeleteLocalRef(env, o);
      md += interval;
    } while (interval > 0 && i + 1 < n && md < s[i + 1].md);
  }
  free(s);
  return v;
}
/* The stations from this wellpath up through the wellbores it is connected to or part of. */
JNIEXPORT jlongArray JNICALL F(dllWellpathToSurface)(JNIEnv *env, jobject self, jlong key) {
  Obj *wp = needObj(env, key);
  if (!wp) return NULL;
  Obj *wb = ref(wp, "Wellbore");
  if (!wb) { throwIdeas(env, "Wellpath has no wellbore"); return NULL; }
  KeyList all = {0};
  double limit = 1e300;
  for (int depth = 0; wp && depth < 32; depth++) {
    Station *s; int n = wellpathStations(wp, &s);
    for (int i = 0; i < n; i++) if (s[i].md <= limit) klAdd(&all, s[i].key);
    if (n) limit = s[0].md;
    free(s);
    Obj *up = ref(wb, "ConnectedTo");
    if (!up) up = ref(wb, "PartOf");
    wb = up;
    wp = wb ? currentWellpath(wb) : NULL;
  }
  /* depth order */
  Station *st = calloc(all.n + 1, sizeof(Station));
  for (int i = 0; i < all.n; i++) { st[i].key = all.k[i]; st[i].md = getD0(findObj(all.k[i]), "Depth"); }
  qsort(st, all.n, sizeof(Station), cmpStation);
  for (int i = 0; i < all.n; i++) all.k[i] = st[i].key;
  jlongArray r = keyArray(env, &all);
  free(st); free(all.k);
  return r;
}
/* Solves the survey: positions for its stations by minimum curvature; false when it has none. */
JNIEXPORT jboolean JNICALL F(dllSurveyLogSolve)(JNIEnv *env, jobject self, jlong key) {
  Obj *svy = needObj(env, key);
  if (!svy) return JNI_FALSE;
  KeyList l = {0};
  members(svy, "SvyStationList", &l);
  Station *s = calloc(l.n + 1, sizeof(Station));
  for (int i = 0; i < l.n; i++) {
    Obj *o = findObj(l.k[i]);
    s[i].md = getD0(o, "MD"); s[i].inc = getD0(o, "Vector_inc"); s[i].azi = getD0(o, "Vector_dir");
  }
  qsort(s, l.n, sizeof(Station), cmpStation);
  minimumCurvature(s, l.n);
  int ok = l.n > 0;
  for (int i = 0; i < l.n; i++) ok = ok && !isnan(s[i].tvd);
  free(s); free(l.k);
  return ok;
}

/* ------------------------------------------------------------------ positions, coordinates, targets */

/* The object that carries a location for o: itself if it has Coord_x, else up its slot/structure. */
static Obj *located(Obj *o) {
  for (int depth = 0; o && depth < 16; depth++) {
    if (findAttr(o->cls, "Coord_x") && !isnan(getD(o, "Coord_x"))) return o;
    Obj *up = ref(o, "Slot");
    if (!up) up = ref(o, "Wellbore");
    if (!up) up = ref(o, "Well");
    if (!up) up = ref(o, "Structure");
    if (!up && findAttr(o->cls, "StructureList")) { KeyList l = {0}; members(o, "StructureList", &l); if (l.n) up = findObj(l.k[0]); free(l.k); }
    if (!up) up = ref(o, "Field");
    if (up == o) break;
    o = up;
  }
  return NULL;
}
static Obj *structureOf(Obj *o) {
  int st = clsByName("structure");
  for (int depth = 0; o && depth < 16; depth++) {
    if (isKindOf(o->cls, st)) return o;
    Obj *up = ref(o, "Structure");
    if (!up) up = ref(o, "Slot");
    if (!up) up = ref(o, "Wellbore");
    if (!up) up = ref(o, "Well");
    if (!up && findAttr(o->cls, "StructureList")) { KeyList l = {0}; members(o, "StructureList", &l); if (l.n) up = findObj(l.k[0]); free(l.k); }
    if (!up) up = ref(o, "Field");
    o = up;
  }
  return NULL;
}
static Obj *slotOf(Obj *o) {
  int sl = clsByName("slot");
  for (int depth = 0; o && depth < 16; depth++) {
    if (isKindOf(o->cls, sl)) return o;
    Obj *up = ref(o, "Slot");
    if (!up) up = ref(o, "Wellbore");
    if (!up) up = ref(o, "Well");
    o = up;
  }
  return NULL;
}
/* The central meridian of the structure's projection, else that of UTM zone 31 (3 degrees east). */
static double centralMeridian(Obj *o, int *found) {
  Obj *p = ref(ref(ref(structureOf(o), "GridDefn"), "CoordSystem"), "Projection");
  double cm = getD(p, "CentralMeridian");
  *found = p && !isnan(cm);
  return *found ? cm : 3.0;
}
/* Inverse transverse Mercator (UTM scale and false easting, WGS84): grid to latitude/longitude. */
static void gridToGeo(double east, double north, double lon0, double *lat, double *lon, double *conv) {
  double a = 6378137.0, f = 1 / 298.257223563, k0 = 0.9996, e2 = f * (2 - f), ep2 = e2 / (1 - e2);
  double x = east - 500000.0, m = north / k0;
  double mu = m / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
  double e1 = (1 - sqrt(1 - e2)) / (1 + sqrt(1 - e2));
  double p1 = mu + (3 * e1 / 2 - 27 * pow(e1, 3) / 32) * sin(2 * mu) + (21 * e1 * e1 / 16 - 55 * pow(e1, 4) / 32) * sin(4 * mu)
              + (151 * pow(e1, 3) / 96) * sin(6 * mu) + (1097 * pow(e1, 4) / 512) * sin(8 * mu);
  double c1 = ep2 * cos(p1) * cos(p1), t1 = tan(p1) * tan(p1), n1 = a / sqrt(1 - e2 * sin(p1) * sin(p1));
  double r1 = a * (1 - e2) / pow(1 - e2 * sin(p1) * sin(p1), 1.5), d = x / (n1 * k0);
  double phi = p1 - (n1 * tan(p1) / r1) * (d * d / 2 - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * pow(d, 4) / 24
              + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * pow(d, 6) / 720);
  double lam = (d - (1 + 2 * t1 + c1) * pow(d, 3) / 6 + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * pow(d, 5) / 120) / cos(p1);
  *lat = phi / RAD;
  *lon = lon0 + lam / RAD;
  *conv = atan(tan(lam) * sin(phi)) / RAD;
}

JNIEXPORT jobject JNICALL F(dllObjectDetermineCoordinateValue)(JNIEnv *env, jobject self, jlong key, jint dim, jboolean formatted, jobject uid) {
  Obj *o = needObj(env, key);
  if (!o) return NULL;
  char buf[256];
  Obj *loc = located(o);
  double x = loc ? getD0(loc, "Coord_x") : NAN, y = loc ? getD0(loc, "Coord_y") : NAN, lat, lon, conv;
  int haveCm;
  switch (dim) {
  case 0: case 1: case 2: case 3: case 4: {
    if (!loc) return NULL;
    double v = dim == 0 ? y : dim == 1 ? x : NAN;
    if (dim >= 2) { gridToGeo(x, y, centralMeridian(o, &haveCm), &lat, &lon, &conv); v = dim == 2 ? lat : dim == 3 ? lon : conv; }
    if (!formatted) return boxDouble(env, v);
    if (dim == 2 || dim == 3) {
      double av = fabs(v); int dd = (int) av, mm = (int) ((av - dd) * 60); double ss = ((av - dd) * 60 - mm) * 60;
      sprintf(buf, "%d %02d %06.3f %c", dd, mm, ss, dim == 2 ? (v < 0 ? 'S' : 'N') : (v < 0 ? 'W' : 'E'));
    } else
      sprintf(buf, "%.2f", v);
    return (*env)->NewStringUTF(env, buf);
  }
  case 5: {
    /* the geodetic datum of the coordinates: named by the coordinate system, else WGS84 */
    Obj *cs = ref(ref(structureOf(o), "GridDefn"), "CoordSystem");
    const char *n = cs ? getVal(cs, "Name") : NULL;
    return formatted ? (*env)->NewStringUTF(env, n && *n ? n : "WGS84") : NULL;
  }
  case 6: {
    Obj *cs = ref(ref(structureOf(o), "GridDefn"), "CoordSystem");
    const char *n = cs ? getVal(cs, "Note") : NULL;
    return formatted ? (n ? (*env)->NewStringUTF(env, n) : NULL) : NULL;
  }
  case 7: {
    double cm = centralMeridian(o, &haveCm);
    if (!haveCm) return NULL;
    if (!formatted) return boxDouble(env, cm);
    sprintf(buf, "%g", cm);
    return (*env)->NewStringUTF(env, buf);
  }
  case 8: {
    Obj *g = ref(structureOf(o), "GridDefn");
    int v = g ? atoi(getVal(g, "Alignment") ? getVal(g, "Alignment") : "0") : -1;
    if (!formatted) return boxInt(env, v);
    sprintf(buf, "%d", v);
    return (*env)->NewStringUTF(env, buf);
  }
  case 9: {
    /* the vertical datum of the slot: the latest one made at or before the filter date, else the first */
    Obj *slot = slotOf(o);
    if (!slot) return NULL;
    KeyList l = {0};
    members(slot, "VerticalDatumList", &l);
    if (!l.n) { free(l.k); return NULL; }
    Obj *best = findObj(l.k[0]);
    char when[32] = "";
    if (uid && isInstance(env, uid, "java/util/Date"))
      jstr(env, (jstring) callObj(env, dateFormat(env), "format", "(Ljava/util/Date;)Ljava/lang/String;", uid), when, sizeof when);
    if (*when)
      for (int i = 0; i < l.n; i++) {
        Obj *d = findObj(l.k[i]);
        const char *m = getVal(d, "Made");
        if (m && *m && strcmp(m, when) <= 0) best = d;
      }
    free(l.k);
    if (!formatted) return boxLong(env, best->key);
    return (*env)->NewStringUTF(env, getVal(best, "Name") ? getVal(best, "Name") : "");
  }
  case 10: {
    Obj *slot = slotOf(o);
    double v = slot ? getD0(slot, "ElevationAboveGround") : NAN;
    if (!formatted) return boxDouble(env, v);
    sprintf(buf, "%.2f", v);
    return (*env)->NewStringUTF(env, buf);
  }
  case 11: {
    /* a datum's elevation above sea level: above its slot, plus the slot's elevation */
    Obj *slot = slotOf(o);
    double v = getD0(o, "ElevationAboveSlot") + (slot ? getD0(slot, "ElevationAboveGround") : 0);
    if (!formatted) return boxDouble(env, v);
    sprintf(buf, "%.2f", v);
    return (*env)->NewStringUTF(env, buf);
  }
  default:
    throwIdeas(env, "Invalid coordinate value type!");
    return NULL;
  }
}

/* The name of the unit system of the object's operator, else of the first unit system. */
JNIEXPORT jobject JNICALL F(dllObjectDetermineCoordinateUnitSystem)(JNIEnv *env, jobject self, jlong key) {
  Obj *o = needObj(env, key);
  if (!o) return NULL;
  long long op = 0;
  for (Obj *p = o; p && !op; p = upward(p)) op = operatorOf(p);
  Obj *us = ref(findObj(op), "UnitSystem");
  if (!us) { KeyList l = {0}; extent(clsByName("unitSystem"), &l); if (l.n) us = findObj(l.k[0]); free(l.k); }
  return us ? (*env)->NewStringUTF(env, getVal(us, "Name") ? getVal(us, "Name") : "") : NULL;
}

/* The reference point: the located object's x, y and elevation (slot elevation or -water depth). */
static int refPoint(Obj *r, double *x, double *y, double *z) {
  Obj *loc = located(r);
  if (!loc) return 0;
  *x = getD0(loc, "Coord_x"); *y = getD0(loc, "Coord_y");
  *z = !isnan(getD(loc, "Coord_z")) ? getD(loc, "Coord_z") : getD0(loc, "ElevationAboveGround");
  return 1;
}
JNIEXPORT jdouble JNICALL F(dllTargetComputeValue)(JNIEnv *env, jobject self, jlong tkey, jlong rkey, jint type) {
  Obj *t = needObj(env, tkey);
  if (!t) return 0;
  /* a target, or one of its boundary points (X, Y at the target's depth) */
  Obj *tg = findAttr(t->cls, "Coord_x") ? t : ref(t, "Target");
  double tx = findAttr(t->cls, "Coord_x") ? getD0(t, "Coord_x") : getD0(t, "X");
  double ty = findAttr(t->cls, "Coord_y") ? getD0(t, "Coord_y") : getD0(t, "Y");
  double tz = getD0(tg, "Coord_z"), rx = 0, ry = 0, rz = 0;
  t = tg ? tg : t;
  Obj *r = findObj(rkey);
  if (r && !refPoint(r, &rx, &ry, &rz)) rx = ry = rz = 0;
  double n = ty - ry, e = tx - rx, lat, lon, conv;
  int cm;
  switch (type) {
  case 0: return hypot(n, e);
  case 1: { double a = atan2(e, n) / RAD; return a < 0 ? a + 360 : a; }
  case 2: return n;
  case 3: return e;
  case 4: return tz - rz;
  case 5: return getD0(t, "ShapeOffsetZ");
  case 6: return -getD0(t, "ShapeOffsetZ");
  case 7: return -getD0(t, "ShapeOffsetX");
  case 8: return getD0(t, "ShapeOffsetX");
  case 9: return getD0(t, "ShapeOffsetY");
  case 10: return -getD0(t, "ShapeOffsetY");
  case 11: return getD0(t, "ShapeOffsetX");
  case 12: return getD0(t, "ShapeOffsetY");
  case 13: return getD0(t, "UpVectorDir");
  case 14: return ty;
  case 15: return tx;
  case 16: case 17:
    gridToGeo(tx, ty, centralMeridian(r ? r : t, &cm), &lat, &lon, &conv);
    return type == 16 ? lat : lon;
  default:
    throwIdeas(env, "Invalid target value type");
    return 0;
  }
}
/* Offsets are x = east, y = north, z = elevation from the reference point. */
JNIEXPORT jobject JNICALL F(dllTargetGetOffsetPosition)(JNIEnv *env, jobject self, jlong tkey, jlong rkey) {
  Obj *t = needObj(env, tkey);
  if (!t) return NULL;
  double rx = 0, ry = 0, rz = 0;
  Obj *r = findObj(rkey);
  if (r) refPoint(r, &rx, &ry, &rz);
  jclass lc = (*env)->FindClass(env, "com/vallavio/aberdeen/interop/ideas/sdk/LocalPosition");
  return (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "(DDD)V"),
                           getD0(t, "Coord_x") - rx, getD0(t, "Coord_y") - ry, getD0(t, "Coord_z") - rz);
}
JNIEXPORT void JNICALL F(dllTargetSetOffsetPosition)(JNIEnv *env, jobject self, jlong tkey, jlong rkey, jobject pos) {
  Obj *t = needObj(env, tkey);
  if (!t) return;
  double rx = 0, ry = 0, rz = 0;
  Obj *r = findObj(rkey);
  if (r) refPoint(r, &rx, &ry, &rz);
  jclass lc = (*env)->GetObjectClass(env, pos);
  double x = (*env)->GetDoubleField(env, pos, (*env)->GetFieldID(env, lc, "x", "D"));
  double y = (*env)->GetDoubleField(env, pos, (*env)->GetFieldID(env, lc, "y", "D"));
  double z = (*env)->GetDoubleField(env, pos, (*env)->GetFieldID(env, lc, "z", "D"));
  char b[64];
  sprintf(b, "%.15g", rx + x); setVal(t, "Coord_x", b);
  sprintf(b, "%.15g", ry + y); setVal(t, "Coord_y", b);
  sprintf(b, "%.15g", rz + z); setVal(t, "Coord_z", b);
  t->dirty = 1;
}
