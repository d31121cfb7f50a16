/*
 * Stand-in for the Galaxy library of the native desktop host (embedg301): the JNI side of
 * com.vallavio.aberdeen.embed.galaxy.GalaxyQ.postGalaxyEvent, and the host's event loop that
 * takes the posted GalaxyEvents. The loop shows each event on standard output the way the host
 * shows them to its user: a GalaxyMessage as "[galaxy message|error] title: text", a
 * GalaxyLogStream as "[galaxy log N] text" (reading, and so clearing, the stream), anything else
 * by its toString. A blocking event's poster is woken once the event has been handled.
 *
 * Built by the Maven build with gcc into ${buildDir}/native/libembedg301.so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct Ev { jobject ge; struct Ev *next; } Ev;
static Ev *head, *tail;
static int loopRunning = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
static JavaVM *jvm;
/* found from the posting thread: the host's own thread has no class loader of the application */
static jclass messageClass, logClass;

static jobject call(JNIEnv *env, jobject o, const char *name, const char *sig) {
  return (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig));
}
static void print(JNIEnv *env, const char *prefix, jstring title, jstring text) {
  const char *t = title ? (*env)->GetStringUTFChars(env, title, NULL) : NULL;
  const char *m = text ? (*env)->GetStringUTFChars(env, text, NULL) : "";
  if (t) printf("%s %s: %s\n", prefix, t, m); else printf("%s %s\n", prefix, m);
  fflush(stdout);
  if (t) (*env)->ReleaseStringUTFChars(env, title, t);
  if (text) (*env)->ReleaseStringUTFChars(env, text, m);
}

static void handle(JNIEnv *env, jobject ge) {
  jclass gc = (*env)->GetObjectClass(env, ge);
  jobject obj = call(env, ge, "getObject", "()Ljava/lang/Object;");
  jint type = (*env)->CallIntMethod(env, ge, (*env)->GetMethodID(env, gc, "getType", "()I"));
  jclass msg = messageClass, log = logClass;
  char prefix[64];
  if (obj && (*env)->IsInstanceOf(env, obj, msg)) {
    print(env, type ? "[galaxy error]" : "[galaxy message]", (jstring) call(env, obj, "getTitle", "()Ljava/lang/String;"),
          (jstring) call(env, obj, "getMessage", "()Ljava/lang/String;"));
  } else if (obj && (*env)->IsInstanceOf(env, obj, log)) {
    snprintf(prefix, sizeof prefix, "[galaxy log %d]", (int) type);
    print(env, prefix, NULL, (jstring) call(env, obj, "getMessage", "()Ljava/lang/String;"));
  } else {
    snprintf(prefix, sizeof prefix, "[galaxy event %d]", (int) type);
    print(env, prefix, NULL, obj ? (jstring) call(env, obj, "toString", "()Ljava/lang/String;") : NULL);
  }
  if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
  if ((*env)->CallBooleanMethod(env, ge, (*env)->GetMethodID(env, gc, "isBlocking", "()Z"))) {
    (*env)->MonitorEnter(env, ge);
    (*env)->CallVoidMethod(env, ge, (*env)->GetMethodID(env, gc, "notify", "()V"));
    (*env)->MonitorExit(env, ge);
  }
}

static void *hostLoop(void *arg) {
  JNIEnv *env;
  (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
  for (;;) {
    pthread_mutex_lock(&lock);
    while (!head) pthread_cond_wait(&cond, &lock);
    Ev *e = head;
    head = e->next;
    if (!head) tail = NULL;
    pthread_mutex_unlock(&lock);
    (*env)->PushLocalFrame(env, 32);
    handle(env, e->ge);
    (*env)->PopLocalFrame(env, NULL);
    (*env)->DeleteGlobalRef(env, e->ge);
    free(e);
  }
  return NULL;
}

/* The host accepts every event into its queue. */
JNIEXPORT jboolean JNICALL Java_com_vallavio_aberdeen_embed_galaxy_GalaxyQ_postGalaxyEvent(JNIEnv *env, jobject self, jobject ge) {
  Ev *e = malloc(sizeof(Ev));
  if (!e) return JNI_FALSE;
  e->ge = (*env)->NewGlobalRef(env, ge);
  e->next = NULL;
  pthread_mutex_lock(&lock);
  if (!jvm) {
    (*env)->GetJavaVM(env, &jvm);
    messageClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/vallavio/aberdeen/embed/galaxy/GalaxyMessage"));
    logClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/vallavio/aberdeen/embed/galaxy/GalaxyLogStream"));
  }
  if (tail) tail->next = e; else head = e;
  tail = e;
  if (!loopRunning) {
    pthread_t t;
    loopRunning = 1;
    pthread_create(&t, NULL, hostLoop, NULL);
    pthread_detach(t);
  }
  pthread_cond_signal(&cond);
  pthread_mutex_unlock(&lock);
  return JNI_TRUE;
}
