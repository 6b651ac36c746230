/*
 * Stand-in for the native `wam` library, the maker's link between the phone and the car's head
 * unit, which cannot be had here (see README). It implements every native method of
 * com.quarero.carnet.mr.a.jni.WamJni over TCP on this machine:
 *
 * - the record side (WamJni type 2, the phone) listens once started, on the port given by the
 *   Java system property wam.port (default 17720), taking one head unit at a time;
 * - the render side (any other type, the head unit) connects when it is sent
 *   "action:CWACO;ip:IP;port:PORT;", and drops the link when it is sent CWADI.
 *
 * Commands given to sendCmd reach the peer's WamJni.onReceiveCmd. When the link comes up each side
 * gets "action:AWSCO;", and "action:AWSDI;" when it goes down. sendData's frames reach the render
 * side's getData with a 10-byte trailer: the send time in microseconds (8 bytes, little-endian),
 * then the frame type's low byte and a zero. sendCtrl's bytes reach the record side, which logs
 * them (tag "wam"). Nothing here decides what the app does.
 *
 * On the wire each message is a kind byte ('C' command, 'D' data, 'T' control), a 4-byte
 * big-endian length and the payload.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define RECORD_TYPE 2
#define DEFAULT_PORT 17720
#define QUEUE_MAX 64
#define TRAILER 10

typedef struct frame {
    uint8_t *data;
    int size;
    struct frame *next;
} frame;

typedef struct {
    JavaVM *vm;
    jobject self;       /* the WamJni object */
    jmethodID onReceiveCmd;
    jclass logClass;    /* android.util.Log, from the app's class loader */
    jmethodID logD;
    int type;
    int port;
    volatile int running;
    int listenFd;
    int peerFd;
    pthread_t listenThread;
    pthread_t readThread;
    int listening;
    int reading;
    pthread_mutex_t lock;   /* peerFd and writes */
    pthread_mutex_t qlock;  /* the data queue */
    pthread_cond_t qcond;
    frame *head, *tail;
    int count;
} wam;

static JNIEnv *env_of(wam *w, int *attached) {
    JNIEnv *env = NULL;
    *attached = 0;
    if ((*w->vm)->GetEnv(w->vm, (void **) &env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        (*w->vm)->AttachCurrentThread(w->vm, (void **) &env, NULL);
        *attached = 1;
    }
    return env;
}

static void done_env(wam *w, int attached) {
    if (attached) (*w->vm)->DetachCurrentThread(w->vm);
}

static void wam_log(wam *w, const char *text) {
    int attached;
    JNIEnv *env = env_of(w, &attached);
    jstring tag = (*env)->NewStringUTF(env, "wam");
    jstring msg = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, w->logClass, w->logD, tag, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
    done_env(w, attached);
}

/* Hands a command to WamJni.onReceiveCmd, decoding its bytes as UTF-8. */
static void deliver_cmd(wam *w, const uint8_t *bytes, int size) {
    int attached;
    JNIEnv *env = env_of(w, &attached);
    jbyteArray array = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, array, 0, size, (const jbyte *) bytes);
    jclass stringClass = (*env)->GetObjectClass(env, (*env)->NewStringUTF(env, ""));
    jmethodID init = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
    jstring cmd = (*env)->NewObject(env, stringClass, init, array, (*env)->NewStringUTF(env, "UTF-8"));
    (*env)->CallVoidMethod(env, w->self, w->onReceiveCmd, cmd);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env), (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, cmd);
    (*env)->DeleteLocalRef(env, array);
    (*env)->DeleteLocalRef(env, stringClass);
    done_env(w, attached);
}

static void deliver_text(wam *w, const char *text) {
    deliver_cmd(w, (const uint8_t *) text, (int) strlen(text));
}

static int write_all(int fd, const void *buf, size_t n) {
    const uint8_t *p = buf;
    while (n > 0) {
        ssize_t k = send(fd, p, n, MSG_NOSIGNAL);
        if (k <= 0) return -1;
        p += k;
        n -= (size_t) k;
    }
    return 0;
}

static int read_all(int fd, void *buf, size_t n) {
    uint8_t *p = buf;
    while (n > 0) {
        ssize_t k = recv(fd, p, n, 0);
        if (k <= 0) return -1;
        p += k;
        n -= (size_t) k;
    }
    return 0;
}

/* Sends one message to the peer; a message sent with no link up is dropped. */
static void send_msg(wam *w, char kind, const uint8_t *payload, int size, const uint8_t *extra, int extraSize) {
    uint8_t header[5];
    uint32_t length = htonl((uint32_t) (size + extraSize));
    header[0] = (uint8_t) kind;
    memcpy(header + 1, &length, 4);
    pthread_mutex_lock(&w->lock);
    if (w->peerFd >= 0) {
        if (write_all(w->peerFd, header, 5) || write_all(w->peerFd, payload, (size_t) size)
            || (extraSize > 0 && write_all(w->peerFd, extra, (size_t) extraSize))) {
            shutdown(w->peerFd, SHUT_RDWR);
        }
    }
    pthread_mutex_unlock(&w->lock);
}

static void queue_clear(wam *w) {
    pthread_mutex_lock(&w->qlock);
    while (w->head) {
        frame *f = w->head;
        w->head = f->next;
        free(f->data);
        free(f);
    }
    w->tail = NULL;
    w->count = 0;
    pthread_mutex_unlock(&w->qlock);
}

/* Reads the peer's messages until the link drops, then reports AWSDI. */
static void read_link(wam *w, int fd) {
    char text[128];
    deliver_text(w, "action:AWSCO;");
    for (;;) {
        uint8_t header[5];
        uint32_t length;
        if (read_all(fd, header, 5)) break;
        memcpy(&length, header + 1, 4);
        length = ntohl(length);
        uint8_t *payload = malloc(length ? length : 1);
        if (!payload || read_all(fd, payload, length)) {
            free(payload);
            break;
        }
        if (header[0] == 'C') {
            deliver_cmd(w, payload, (int) length);
            free(payload);
        } else if (header[0] == 'T') {
            int n = snprintf(text, sizeof text, "ctrl[%u]", length);
            for (uint32_t i = 0; i < length && n < (int) sizeof text - 4; i++) {
                n += snprintf(text + n, sizeof text - (size_t) n, " %02x", payload[i]);
            }
            wam_log(w, text);
            free(payload);
        } else {
            frame *f = malloc(sizeof *f);
            f->data = payload;
            f->size = (int) length;
            f->next = NULL;
            pthread_mutex_lock(&w->qlock);
            if (w->count >= QUEUE_MAX) { /* the oldest frame gives way */
                frame *old = w->head;
                w->head = old->next;
                if (!w->head) w->tail = NULL;
                free(old->data);
                free(old);
                w->count--;
            }
            if (w->tail) w->tail->next = f; else w->head = f;
            w->tail = f;
            w->count++;
            pthread_cond_signal(&w->qcond);
            pthread_mutex_unlock(&w->qlock);
        }
    }
    pthread_mutex_lock(&w->lock);
    close(fd);
    w->peerFd = -1;
    pthread_mutex_unlock(&w->lock);
    queue_clear(w);
    deliver_text(w, "action:AWSDI;");
}

static void *listen_main(void *arg) {
    wam *w = arg;
    while (w->running) {
        int fd = accept(w->listenFd, NULL, NULL);
        if (fd < 0) {
            if (errno == EINTR) continue;
            break;
        }
        int one = 1;
        setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
        pthread_mutex_lock(&w->lock);
        w->peerFd = fd;
        pthread_mutex_unlock(&w->lock);
        read_link(w, fd);
    }
    return NULL;
}

typedef struct {
    wam *w;
    struct sockaddr_in addr;
} connect_args;

static void *connect_main(void *arg) {
    connect_args *a = arg;
    wam *w = a->w;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (connect(fd, (struct sockaddr *) &a->addr, sizeof a->addr) == 0) {
        int one = 1;
        setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
        pthread_mutex_lock(&w->lock);
        w->peerFd = fd;
        pthread_mutex_unlock(&w->lock);
        free(a);
        read_link(w, fd);
    } else {
        close(fd);
        free(a);
        wam_log(w, "connect failed");
        deliver_text(w, "action:AWSDI;");
    }
    w->reading = 0;
    return NULL;
}

/* The value of "key:value;" in a command, copied to out; 0 when absent. */
static int param(const char *cmd, const char *key, char *out, size_t outSize) {
    size_t keyLen = strlen(key);
    const char *p = cmd;
    while (p && *p) {
        if (strncmp(p, key, keyLen) == 0 && p[keyLen] == ':') {
            const char *v = p + keyLen + 1;
            size_t n = strcspn(v, ";");
            if (n >= outSize) n = outSize - 1;
            memcpy(out, v, n);
            out[n] = 0;
            return 1;
        }
        p = strchr(p, ';');
        if (p) p++;
    }
    return 0;
}

static int java_port(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "wam.port"));
    int port = DEFAULT_PORT;
    if (value) {
        const char *text = (*env)->GetStringUTFChars(env, value, NULL);
        port = atoi(text);
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
    return port;
}

JNIEXPORT jlong JNICALL Java_com_quarero_carnet_mr_a_jni_WamJni_create(JNIEnv *env, jobject thiz, jint type) {
    wam *w = calloc(1, sizeof *w);
    (*env)->GetJavaVM(env, &w->vm);
    w->self = (*env)->NewGlobalRef(env, thiz);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    w->onReceiveCmd = (*env)->GetMethodID(env, cls, "onReceiveCmd", "(Ljava/lang/String;)V");
    w->logClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/util/Log"));
    w->logD = (*env)->GetStaticMethodID(env, w->logClass, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    w->type = type;
    w->port = java_port(env);
    w->listenFd = -1;
    w->peerFd = -1;
    pthread_mutex_init(&w->lock, NULL);
    pthread_mutex_init(&w->qlock, NULL);
    pthread_cond_init(&w->qcond, NULL);
    return (jlong) (intptr_t) w;
}

JNIEXPORT void JNICALL Java_com_quarero_carnet_mr_a_jni_WamJni_start(JNIEnv *env, jobject thiz, jlong handle) {
    wam *w = (wam *) (intptr_t) handle;
    if (!w || w->running) return;
    w->running = 1;
    if (w->type != RECORD_TYPE) return;
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_ANY);
    addr.sin_port = htons((uint16_t) w->port);
    int one = 1;
    w->listenFd = socket(AF_INET, SOCK_STREAM, 0);
    setsockopt(w->listenFd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    if (bind(w->listenFd, (struct sockaddr *) &addr, sizeof addr) || listen(w->listenFd, 1)) {
        char text[64];
        snprintf(text, sizeof text, "cannot listen on port %d", w->port);
        wam_log(w, text);
        close(w->listenFd);
        w->listenFd = -1;
        return;
    }
    w->listening = 1;
    pthread_create(&w->listenThread, NULL, listen_main, w);
}

JNIEXPORT void JNICALL Java_com_quarero_carnet_mr_a_jni_WamJni_stop(JNIEnv *env, jobject thiz, jlong handle) {
    wam *w = (wam *) (intptr_t) handle;
    if (!w || !w->running) return;
    w->running = 0;
    if (w->listenFd >= 0) shutdown(w->listenFd, SHUT_RDWR);
    pthread_mutex_lock(&w->lock);
    if (w->peerFd >= 0) shutdown(w->peerFd, SHUT_RDWR);
    pthread_mutex_unlock(&w->lock);
    if (w->listening) {
        pthread_join(w->listenThread, NULL);
        w->listening = 0;
    }
    if (w->reading) pthread_join(w->readThread, NULL);
    if (w->listenFd >= 0) close(w->listenFd);
    w->listenFd = -1;
    pthread_mutex_lock(&w->qlock);
    pthread_cond_broadcast(&w->qcond);
    pthread_mutex_unlock(&w->qlock);
}

JNIEXPORT void JNICALL Java_com_quarero_carnet_mr_a_jni_WamJni_destroy(JNIEnv *env, jobject thiz, jlong handle) {
    wam *w = (wam *) (intptr_t) handle;
    if (!w) return;
    Java_com_quarero_carnet_mr_a_jni_WamJni_stop(env, thiz, handle);
    /* The handle stays valid, for worker threads that still poll getData; only its queue goes. */
    queue_clear(w);
}

JNIEXPORT void JNICALL Java_com_quarero_carnet_mr_a_jni_WamJni_sendCmd(JNIEnv *env, jobject thiz, jlong handle, jbyteArray data, jint size) {
    wam *w = (wam *) (intptr_t) handle;
    if (!w) return;
    jint length = (*env)->GetArrayLength(env, data);
    if (size > length) size = length;
    char *cmd = calloc(1, (size_t) size + 1);
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) cmd);
    char ip[64], port[16];
    if (w->type != RECORD_TYPE && strstr(cmd, "action:CWACO;")) {
        if (w->running && !w->reading && w->peerFd < 0 && param(cmd, "ip", ip, sizeof ip)) {
            connect_args *a = calloc(1, sizeof *a);
            a->w = w;
            a->addr.sin_family = AF_INET;
            a->addr.sin_port = htons((uint16_t) (param(cmd, "port", port, sizeof port) ? atoi(port) : w->port));
            inet_pton(AF_INET, ip, &a->addr.sin_addr);
            w->reading = 1;
            pthread_create(&w->readThread, NULL, connect_main, a);
        }
    } else if (w->type != RECORD_TYPE && strstr(cmd, "action:CWADI;")) {
        pthread_mutex_lock(&w->lock);
        if (w->peerFd >= 0) shutdown(w->peerFd, SHUT_RDWR);
        pthread_mutex_unlock(&w->lock);
    } else {
        send_msg(w, 'C', (uint8_t *) cmd, size, NULL, 0);
    }
    free(cmd);
}

JNIEXPORT void JNICALL Java_com_quarero_carnet_mr_a_jni_WamJni_sendCtrl(JNIEnv *env, jobject thiz, jlong handle, jbyteArray data, jint size) {
    wam *w = (wam *) (intptr_t) handle;
    if (!w) return;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    send_msg(w, 'T', (uint8_t *) bytes, size, NULL, 0);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_quarero_carnet_mr_a_jni_WamJni_sendData(JNIEnv *env, jobject thiz, jlong handle, jbyteArray data, jint size, jlong frameType, jint timeStamp) {
    wam *w = (wam *) (intptr_t) handle;
    if (!w) return;
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    uint64_t micros = (uint64_t) now.tv_sec * 1000000u + (uint64_t) now.tv_nsec / 1000u;
    uint8_t trailer[TRAILER];
    for (int i = 0; i < 8; i++) trailer[i] = (uint8_t) (micros >> (8 * i));
    trailer[8] = (uint8_t) frameType;
    trailer[9] = 0;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    send_msg(w, 'D', (uint8_t *) bytes, size, trailer, TRAILER);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

/* The next frame, waiting up to 100 ms for one; 0 when none came. */
JNIEXPORT jint JNICALL Java_com_quarero_carnet_mr_a_jni_WamJni_getData(JNIEnv *env, jobject thiz, jlong handle, jbyteArray buffer) {
    wam *w = (wam *) (intptr_t) handle;
    if (!w) {
        usleep(100000);
        return 0;
    }
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_nsec += 100000000L;
    if (until.tv_nsec >= 1000000000L) until.tv_sec++, until.tv_nsec -= 1000000000L;
    pthread_mutex_lock(&w->qlock);
    while (!w->head && w->running) {
        if (pthread_cond_timedwait(&w->qcond, &w->qlock, &until) == ETIMEDOUT) break;
    }
    frame *f = w->head;
    if (f) {
        w->head = f->next;
        if (!w->head) w->tail = NULL;
        w->count--;
    }
    pthread_mutex_unlock(&w->qlock);
    if (!f) {
        if (!w->running) usleep(100000);
        return 0;
    }
    jint capacity = (*env)->GetArrayLength(env, buffer);
    jint size = f->size < capacity ? f->size : capacity;
    (*env)->SetByteArrayRegion(env, buffer, 0, size, (jbyte *) f->data);
    free(f->data);
    free(f);
    return size;
}

/* Commands come through onReceiveCmd, so this has none to give; it waits a little. */
JNIEXPORT jint JNICALL Java_com_quarero_carnet_mr_a_jni_WamJni_getCmd(JNIEnv *env, jobject thiz, jlong handle, jbyteArray buffer) {
    usleep(100000);
    return 0;
}
