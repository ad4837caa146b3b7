/*
 * Stand-in for iroh's native library (libiroh_ffi), which the generated Kotlin binding in
 * computer.iroh loads through JNA (UniffiLib.kt). It exports every function UniffiLib.kt declares,
 * with the C signatures JNA uses for those declarations. No QUIC, relays or hole punching: an
 * endpoint is a TCP listener on 127.0.0.1 (port 0), a connection one TCP socket carrying its
 * bidirectional streams in small frames, and a ticket the text "endpoint:HOST:PORT". Failures come
 * back as IrohError objects; every function a transfer does not need fails with an error naming it.
 * Buffers are big-endian, laid out as stubs/iroh/FfiConverters.kt writes and reads them.
 */
#define _GNU_SOURCE
#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

typedef struct { int64_t capacity; int64_t len; uint8_t *data; } RustBuffer;
typedef struct { int32_t len; const uint8_t *data; } ForeignBytes;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;
typedef void (*ContinuationCb)(uint64_t data, int8_t poll_result);

static const RustBuffer NOBUF;

static RustBuffer rb_copy(const void *p, size_t n) {
    RustBuffer b = { (int64_t)n, (int64_t)n, malloc(n ? n : 1) };
    if (n) memcpy(b.data, p, n);
    return b;
}

static void put32(uint8_t *p, uint32_t v) { p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v; }
static uint32_t get32(const uint8_t *p) { return (uint32_t)p[0] << 24 | (uint32_t)p[1] << 16 | (uint32_t)p[2] << 8 | p[3]; }
static void put64(uint8_t *p, uint64_t v) { put32(p, (uint32_t)(v >> 32)); put32(p + 4, (uint32_t)v); }
static uint64_t get64(const uint8_t *p) { return (uint64_t)get32(p) << 32 | get32(p + 4); }

/* A ByteArray: its length as 4 bytes, then its bytes. */
static RustBuffer rb_bytes(const void *p, size_t n) {
    RustBuffer b = { (int64_t)n + 4, (int64_t)n + 4, malloc(n + 4) };
    put32(b.data, (uint32_t)n);
    if (n) memcpy(b.data + 4, p, n);
    return b;
}

typedef struct { const uint8_t *p; int64_t n, at; int bad; } reader;
static const uint8_t *rd_take(reader *r, int64_t k) {
    if (r->bad || k < 0 || r->at + k > r->n) { r->bad = 1; return NULL; }
    r->at += k;
    return r->p + r->at - k;
}
static int rd_u8(reader *r) { const uint8_t *q = rd_take(r, 1); return q ? *q : 0; }
static int32_t rd_i32(reader *r) { const uint8_t *q = rd_take(r, 4); return q ? (int32_t)get32(q) : 0; }
static const uint8_t *rd_bytes(reader *r, int32_t *len) { *len = rd_i32(r); return rd_take(r, *len); }

/* Objects: a handle is the object's address (even, as the binding expects); clone counts a
 * reference, free drops one, and a method consumes the handle it is given. */
typedef struct obj { int refs; void (*destroy)(struct obj *); } obj;
static pthread_mutex_t ref_mu = PTHREAD_MUTEX_INITIALIZER;
#define H(p) ((uint64_t)(uintptr_t)(p))
#define P(h) ((void *)(uintptr_t)(h))

static void *obj_new(size_t size, void (*destroy)(obj *)) {
    obj *o = calloc(1, size);
    o->refs = 1;
    o->destroy = destroy;
    return o;
}
static void obj_ref(void *p) { pthread_mutex_lock(&ref_mu); ((obj *)p)->refs++; pthread_mutex_unlock(&ref_mu); }
static void obj_unref(void *p) {
    obj *o = p;
    if (!o) return;
    pthread_mutex_lock(&ref_mu);
    int left = --o->refs;
    pthread_mutex_unlock(&ref_mu);
    if (left) return;
    if (o->destroy) o->destroy(o);
    free(o);
}

/* Errors: an IrohError object, its handle serialised in the status buffer (code 1). */
typedef struct { obj o; char *msg; } iroh_error;
static void error_destroy(obj *o) { free(((iroh_error *)o)->msg); }

static void fail(RustCallStatus *st, const char *fmt, ...) {
    char msg[512];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    iroh_error *e = obj_new(sizeof *e, error_destroy);
    e->msg = strdup(msg);
    uint8_t h[8];
    put64(h, H(e));
    st->code = 1;
    st->error_buf = rb_copy(h, 8);
}

/* The calls a transfer does not make: an internal error (code 2) whose message names the call. */
static void unsupported(RustCallStatus *st, const char *fn) {
    char msg[200];
    snprintf(msg, sizeof msg, "iroh_ffi stand-in: %s is not supported", fn);
    fprintf(stderr, "%s\n", msg);
    st->code = 2;
    st->error_buf = rb_copy(msg, strlen(msg));
}

/* ---- Futures: each async call runs on a thread of its own; poll calls the continuation once the
 * result is there, complete hands it over. */
typedef struct future {
    obj o;
    pthread_mutex_t mu;
    int ready;
    ContinuationCb cb;
    uint64_t cb_data;
    RustCallStatus st;   /* the error, when st.code != 0 */
    uint64_t u64;        /* a number or handle result */
    RustBuffer out;      /* a buffer result */
    void (*run)(struct future *);
    void *self, *arg;    /* the objects the call consumed */
    RustBuffer in;       /* its buffer argument */
    int64_t n;           /* its number argument */
} future;

static void future_destroy(obj *o) {
    future *f = (future *)o;
    free(f->st.error_buf.data);
    free(f->out.data);
    free(f->in.data);
    obj_unref(f->self);
    obj_unref(f->arg);
    pthread_mutex_destroy(&f->mu);
}

static future *future_new(void) {
    future *f = obj_new(sizeof *f, future_destroy);
    pthread_mutex_init(&f->mu, NULL);
    return f;
}

static void *future_main(void *p) {
    future *f = p;
    f->run(f);
    pthread_mutex_lock(&f->mu);
    ContinuationCb cb = f->cb;
    f->ready = 1;
    f->cb = NULL;
    pthread_mutex_unlock(&f->mu);
    if (cb) cb(f->cb_data, 0);
    obj_unref(f);
    return NULL;
}

static uint64_t future_start(void (*run)(future *), void *self, void *arg, RustBuffer in, int64_t n) {
    future *f = future_new();
    f->run = run;
    f->self = self;
    f->arg = arg;
    f->in = in;
    f->n = n;
    f->o.refs = 2; /* the caller's handle and the thread */
    pthread_t t;
    pthread_attr_t at;
    pthread_attr_init(&at);
    pthread_attr_setdetachstate(&at, PTHREAD_CREATE_DETACHED);
    if (pthread_create(&t, &at, future_main, f)) future_main(f);
    pthread_attr_destroy(&at);
    return H(f);
}

static uint64_t future_unsupported(const char *fn) {
    future *f = future_new();
    f->ready = 1;
    unsupported(&f->st, fn);
    return H(f);
}

static void fut_poll(uint64_t h, ContinuationCb cb, uint64_t data) {
    future *f = P(h);
    pthread_mutex_lock(&f->mu);
    int ready = f->ready;
    if (!ready) { f->cb = cb; f->cb_data = data; }
    pthread_mutex_unlock(&f->mu);
    if (ready) cb(data, 0);
}

/* Wakes a waiting poll; complete then reports the call as cancelled (code 3) if it had not ended. */
static void fut_cancel(uint64_t h) {
    future *f = P(h);
    pthread_mutex_lock(&f->mu);
    ContinuationCb cb = f->cb;
    f->cb = NULL;
    pthread_mutex_unlock(&f->mu);
    if (cb) cb(f->cb_data, 0);
}

static int fut_take(uint64_t h, RustCallStatus *st) {
    future *f = P(h);
    int ok = 0;
    pthread_mutex_lock(&f->mu);
    if (!f->ready) st->code = 3;
    else if (f->st.code) { *st = f->st; f->st.code = 0; f->st.error_buf = NOBUF; }
    else ok = 1;
    pthread_mutex_unlock(&f->mu);
    return ok;
}

#define FUTURE_COMMON(kind) \
    void ffi_iroh_ffi_rust_future_poll_##kind(uint64_t h, ContinuationCb cb, uint64_t data) { fut_poll(h, cb, data); } \
    void ffi_iroh_ffi_rust_future_cancel_##kind(uint64_t h) { fut_cancel(h); } \
    void ffi_iroh_ffi_rust_future_free_##kind(uint64_t h) { obj_unref(P(h)); }
#define FUTURE_NUMBER(kind, T) FUTURE_COMMON(kind) \
    T ffi_iroh_ffi_rust_future_complete_##kind(uint64_t h, RustCallStatus *st) { \
        return fut_take(h, st) ? (T)((future *)P(h))->u64 : (T)0; }

FUTURE_NUMBER(u8, int32_t)
FUTURE_NUMBER(i8, int8_t)
FUTURE_NUMBER(u16, int32_t)
FUTURE_NUMBER(i16, int16_t)
FUTURE_NUMBER(u32, int32_t)
FUTURE_NUMBER(i32, int32_t)
FUTURE_NUMBER(u64, uint64_t)
FUTURE_NUMBER(i64, int64_t)
FUTURE_NUMBER(f32, float)
FUTURE_NUMBER(f64, double)
FUTURE_COMMON(rust_buffer)
RustBuffer ffi_iroh_ffi_rust_future_complete_rust_buffer(uint64_t h, RustCallStatus *st) {
    future *f = P(h);
    RustBuffer b = NOBUF;
    if (fut_take(h, st)) { b = f->out; f->out = NOBUF; }
    return b;
}
FUTURE_COMMON(void)
void ffi_iroh_ffi_rust_future_complete_void(uint64_t h, RustCallStatus *st) { fut_take(h, st); }

/* ---- Buffers */
RustBuffer ffi_iroh_ffi_rustbuffer_alloc(uint64_t size, RustCallStatus *st) {
    (void)st;
    RustBuffer b = { (int64_t)size, (int64_t)size, calloc(1, size ? size : 1) };
    return b;
}
RustBuffer ffi_iroh_ffi_rustbuffer_from_bytes(ForeignBytes bytes, RustCallStatus *st) {
    (void)st;
    return rb_copy(bytes.data, bytes.len);
}
void ffi_iroh_ffi_rustbuffer_free(RustBuffer buf, RustCallStatus *st) {
    (void)st;
    free(buf.data);
}
RustBuffer ffi_iroh_ffi_rustbuffer_reserve(RustBuffer buf, uint64_t additional, RustCallStatus *st) {
    (void)st;
    if (buf.len + (int64_t)additional > buf.capacity) {
        buf.capacity = buf.len + (int64_t)additional;
        buf.data = realloc(buf.data, buf.capacity ? buf.capacity : 1);
    }
    return buf;
}

/* ---- Handles and callback tables */
#define CLONE_FREE(name) \
    uint64_t uniffi_iroh_ffi_fn_clone_##name(uint64_t h, RustCallStatus *st) { (void)st; obj_ref(P(h)); return h; } \
    void uniffi_iroh_ffi_fn_free_##name(uint64_t h, RustCallStatus *st) { (void)st; obj_unref(P(h)); }
CLONE_FREE(accepting) CLONE_FREE(connecting) CLONE_FREE(incoming) CLONE_FREE(bistream) CLONE_FREE(connection)
CLONE_FREE(endpoint) CLONE_FREE(endpointbuilder) CLONE_FREE(preset) CLONE_FREE(protocolcreator)
CLONE_FREE(protocolhandler) CLONE_FREE(recvstream) CLONE_FREE(sendstream) CLONE_FREE(iroherror) CLONE_FREE(endpointid)
CLONE_FREE(secretkey) CLONE_FREE(signature) CLONE_FREE(endpointaddr) CLONE_FREE(pathchangecallback)
CLONE_FREE(patheventcallback) CLONE_FREE(relaymap) CLONE_FREE(relaymode) CLONE_FREE(servicesclient)
CLONE_FREE(endpointticket) CLONE_FREE(addrchangecallback) CLONE_FREE(homerelaycallback)
CLONE_FREE(networkchangecallback) CLONE_FREE(watchhandle)

/* Kept as registered; the stand-in never calls back into Kotlin. */
static const void *vtables[8];
#define VTABLE(name, i) void uniffi_iroh_ffi_fn_init_callback_vtable_##name(const void *vtable) { vtables[i] = vtable; }
VTABLE(preset, 0) VTABLE(protocolcreator, 1) VTABLE(protocolhandler, 2) VTABLE(pathchangecallback, 3)
VTABLE(patheventcallback, 4) VTABLE(addrchangecallback, 5) VTABLE(homerelaycallback, 6) VTABLE(networkchangecallback, 7)

/* ---- Addresses and tickets: both hold "HOST:PORT" */
#define TICKET_PREFIX "endpoint:"
typedef struct { obj o; char text[128]; } hostport;

static hostport *hostport_new(const char *text) {
    hostport *a = obj_new(sizeof *a, NULL);
    snprintf(a->text, sizeof a->text, "%s", text);
    return a;
}

static int parse_hostport(const char *s, struct sockaddr_in *sa) {
    const char *colon = strrchr(s, ':');
    char host[40], *end;
    if (!colon || colon == s || colon - s >= (long)sizeof host || !colon[1]) return -1;
    memcpy(host, s, colon - s);
    host[colon - s] = 0;
    long port = strtol(colon + 1, &end, 10);
    if (*end || port <= 0 || port > 65535) return -1;
    memset(sa, 0, sizeof *sa);
    sa->sin_family = AF_INET;
    sa->sin_port = htons((uint16_t)port);
    return inet_pton(AF_INET, host, &sa->sin_addr) == 1 ? 0 : -1;
}

/* ---- Frames on a connection's socket: stream id (4), type (1), payload length (4), payload */
enum { F_HELLO = 1, F_ACCEPT, F_REFUSE, F_OPEN, F_DATA, F_FIN, F_CLOSE };
#define MAX_FRAME (1u << 20)
#define CHUNK (64u << 10)
#define STREAM_WINDOW (16u << 20) /* bytes buffered per stream before the reader waits */

static int send_all(int fd, const uint8_t *p, size_t n) {
    while (n) {
        ssize_t k = send(fd, p, n, MSG_NOSIGNAL);
        if (k < 0 && errno == EINTR) continue;
        if (k <= 0) return -1;
        p += k;
        n -= (size_t)k;
    }
    return 0;
}

static int recv_all(int fd, uint8_t *p, size_t n) {
    while (n) {
        ssize_t k = recv(fd, p, n, 0);
        if (k < 0 && errno == EINTR) continue;
        if (k <= 0) return -1;
        p += k;
        n -= (size_t)k;
    }
    return 0;
}

static int frame_send(int fd, uint32_t id, int type, const void *p, uint32_t n) {
    uint8_t *b = malloc(9 + (size_t)n);
    put32(b, id);
    b[4] = (uint8_t)type;
    put32(b + 5, n);
    if (n) memcpy(b + 9, p, n);
    int r = send_all(fd, b, 9 + (size_t)n);
    free(b);
    return r;
}

/* The payload (NUL-terminated) is the caller's to free. */
static int frame_recv(int fd, uint32_t *id, int *type, uint8_t **p, uint32_t *n) {
    uint8_t h[9];
    *p = NULL;
    if (recv_all(fd, h, 9)) return -1;
    *id = get32(h);
    *type = h[4];
    *n = get32(h + 5);
    if (*n > MAX_FRAME) return -1;
    *p = malloc(*n + 1);
    (*p)[*n] = 0;
    if (recv_all(fd, *p, *n)) { free(*p); *p = NULL; return -1; }
    return 0;
}

static void set_nodelay(int fd) {
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
}

/* ---- Connections and their streams. A stream is its own send and receive half. */
typedef struct {
    obj o;
    int fd, closed;
    char reason[300];
    uint32_t next_id;             /* the client opens odd ids, the server even ones */
    pthread_mutex_t mu, wmu;      /* state; writes to fd */
    pthread_cond_t cv;
    void **streams; int nstreams; /* open streams (not counted as references) */
    void **pending; int npending; /* opened by the peer, not yet accepted (counted) */
} conn;

typedef struct {
    obj o;
    conn *c;
    uint32_t id;
    uint8_t *buf;
    size_t off, len, cap, want;
    int fin, finished;            /* the peer finished sending; we finished sending */
} stream;

static void push(void ***arr, int *n, void *x) {
    *arr = realloc(*arr, (size_t)(*n + 1) * sizeof **arr);
    (*arr)[(*n)++] = x;
}

static void stream_destroy(obj *o) {
    stream *s = (stream *)o;
    conn *c = s->c;
    pthread_mutex_lock(&c->mu);
    for (int i = 0; i < c->nstreams; i++)
        if (c->streams[i] == s) { c->streams[i] = c->streams[--c->nstreams]; break; }
    pthread_cond_broadcast(&c->cv);
    pthread_mutex_unlock(&c->mu);
    free(s->buf);
    obj_unref(c);
}

/* With c->mu held. */
static stream *stream_new(conn *c, uint32_t id) {
    stream *s = obj_new(sizeof *s, stream_destroy);
    s->c = c;
    s->id = id;
    obj_ref(c);
    push(&c->streams, &c->nstreams, s);
    return s;
}

static stream *find_stream(conn *c, uint32_t id) {
    for (int i = 0; i < c->nstreams; i++)
        if (((stream *)c->streams[i])->id == id) return c->streams[i];
    return NULL;
}

static void stream_append(stream *s, const uint8_t *p, size_t n) {
    if (s->off && s->len + n > s->cap) {
        memmove(s->buf, s->buf + s->off, s->len - s->off);
        s->len -= s->off;
        s->off = 0;
    }
    if (s->len + n > s->cap) {
        s->cap = (s->len + n) * 2;
        s->buf = realloc(s->buf, s->cap);
    }
    memcpy(s->buf + s->len, p, n);
    s->len += n;
}

/* With c->mu held: the next n buffered bytes as a ByteArray. */
static RustBuffer stream_take(stream *s, size_t n) {
    RustBuffer b = rb_bytes(s->buf + s->off, n);
    s->off += n;
    if (s->off == s->len) s->off = s->len = 0;
    pthread_cond_broadcast(&s->c->cv);
    return b;
}

static void conn_destroy(obj *o) {
    conn *c = (conn *)o;
    if (c->fd >= 0) close(c->fd);
    free(c->streams);
    free(c->pending);
    pthread_mutex_destroy(&c->mu);
    pthread_mutex_destroy(&c->wmu);
    pthread_cond_destroy(&c->cv);
}

static void *conn_reader(void *p) {
    conn *c = p;
    uint32_t id, n;
    int type;
    uint8_t *data;
    while (frame_recv(c->fd, &id, &type, &data, &n) == 0) {
        int peer_closed = 0;
        pthread_mutex_lock(&c->mu);
        stream *s = find_stream(c, id);
        if (type == F_OPEN && !s && !c->closed) {
            push(&c->pending, &c->npending, stream_new(c, id));
        } else if (type == F_DATA) {
            while (s && !c->closed && s->len - s->off >= STREAM_WINDOW && s->len - s->off >= s->want) {
                pthread_cond_wait(&c->cv, &c->mu);
                s = find_stream(c, id);
            }
            if (s && !c->closed) stream_append(s, data, n);
        } else if (type == F_FIN && s) {
            s->fin = 1;
        } else if (type == F_CLOSE && n >= 8 && !c->closed) {
            c->closed = peer_closed = 1;
            snprintf(c->reason, sizeof c->reason, "closed by peer (code %llu): %s",
                     (unsigned long long)get64(data), (char *)data + 8);
        }
        pthread_cond_broadcast(&c->cv);
        pthread_mutex_unlock(&c->mu);
        free(data);
        if (peer_closed) {
            pthread_mutex_lock(&c->wmu);
            shutdown(c->fd, SHUT_WR);
            pthread_mutex_unlock(&c->wmu);
        }
    }
    pthread_mutex_lock(&c->mu);
    if (!c->closed) {
        c->closed = 1;
        snprintf(c->reason, sizeof c->reason, "connection lost");
    }
    void **pending = c->pending;
    int npending = c->npending;
    c->pending = NULL;
    c->npending = 0;
    pthread_cond_broadcast(&c->cv);
    pthread_mutex_unlock(&c->mu);
    for (int i = 0; i < npending; i++) obj_unref(pending[i]);
    free(pending);
    pthread_mutex_lock(&c->wmu);
    close(c->fd);
    c->fd = -1;
    pthread_mutex_unlock(&c->wmu);
    obj_unref(c);
    return NULL;
}

static conn *conn_new(int fd, int client) {
    conn *c = obj_new(sizeof *c, conn_destroy);
    c->fd = fd;
    c->next_id = client ? 1 : 2;
    pthread_mutex_init(&c->mu, NULL);
    pthread_mutex_init(&c->wmu, NULL);
    pthread_cond_init(&c->cv, NULL);
    set_nodelay(fd);
    obj_ref(c); /* the reader's */
    pthread_t t;
    pthread_attr_t at;
    pthread_attr_init(&at);
    pthread_attr_setdetachstate(&at, PTHREAD_CREATE_DETACHED);
    if (pthread_create(&t, &at, conn_reader, c)) {
        c->closed = 1;
        snprintf(c->reason, sizeof c->reason, "no reader thread");
        obj_unref(c);
    }
    pthread_attr_destroy(&at);
    return c;
}

static void conn_close(conn *c, uint64_t code, const uint8_t *why, size_t whylen) {
    pthread_mutex_lock(&c->mu);
    int was = c->closed;
    if (!was) {
        c->closed = 1;
        snprintf(c->reason, sizeof c->reason, "closed locally (code %llu): %.*s", (unsigned long long)code, (int)whylen, why);
    }
    pthread_cond_broadcast(&c->cv);
    pthread_mutex_unlock(&c->mu);
    if (was) return;
    uint8_t *b = malloc(8 + whylen);
    put64(b, code);
    if (whylen) memcpy(b + 8, why, whylen);
    pthread_mutex_lock(&c->wmu);
    if (c->fd >= 0) {
        frame_send(c->fd, 0, F_CLOSE, b, (uint32_t)(8 + whylen));
        shutdown(c->fd, SHUT_WR);
    }
    pthread_mutex_unlock(&c->wmu);
    free(b);
}

static int stream_send(stream *s, int type, const uint8_t *p, uint32_t n, RustCallStatus *st) {
    conn *c = s->c;
    char reason[300];
    pthread_mutex_lock(&c->mu);
    int closed = c->closed;
    memcpy(reason, c->reason, sizeof reason);
    pthread_mutex_unlock(&c->mu);
    if (closed) { fail(st, "connection closed: %s", reason); return -1; }
    pthread_mutex_lock(&c->wmu);
    int r = c->fd < 0 ? -1 : frame_send(c->fd, s->id, type, p, n);
    pthread_mutex_unlock(&c->wmu);
    if (r) fail(st, "connection lost while sending");
    return r;
}

/* ---- Endpoints */
typedef struct { int32_t len; uint8_t *p; } bytes;
typedef struct {
    obj o;
    int fd, port, closed;
    bytes *alpns; int nalpns;
    pthread_mutex_t mu;
    void **conns; int nconns;     /* made or accepted here, closed with the endpoint */
} endpoint;

static void endpoint_destroy(obj *o) {
    endpoint *e = (endpoint *)o;
    if (e->fd >= 0) close(e->fd);
    for (int i = 0; i < e->nalpns; i++) free(e->alpns[i].p);
    free(e->alpns);
    for (int i = 0; i < e->nconns; i++) obj_unref(e->conns[i]);
    free(e->conns);
    pthread_mutex_destroy(&e->mu);
}

static void endpoint_add_conn(endpoint *e, conn *c) {
    pthread_mutex_lock(&e->mu);
    obj_ref(c);
    push(&e->conns, &e->nconns, c);
    if (e->closed) conn_close(c, 0, (const uint8_t *)"endpoint closed", 15);
    pthread_mutex_unlock(&e->mu);
}

/* options: EndpointOptions (preset?, bindAddr?, secretKey?, alpns?, ...); only the ALPNs are used. */
static void run_bind(future *f) {
    reader r = { f->in.data, f->in.len, 0, 0 };
    int32_t n;
    if (rd_u8(&r)) rd_take(&r, 8);
    if (rd_u8(&r)) rd_bytes(&r, &n);
    if (rd_u8(&r)) rd_bytes(&r, &n);
    endpoint *e = obj_new(sizeof *e, endpoint_destroy);
    pthread_mutex_init(&e->mu, NULL);
    if (rd_u8(&r)) {
        int32_t count = rd_i32(&r);
        for (int32_t i = 0; i < count && !r.bad; i++) {
            const uint8_t *p = rd_bytes(&r, &n);
            if (!p) break;
            e->alpns = realloc(e->alpns, (size_t)(e->nalpns + 1) * sizeof *e->alpns);
            e->alpns[e->nalpns].len = n;
            e->alpns[e->nalpns].p = malloc(n ? n : 1);
            memcpy(e->alpns[e->nalpns++].p, p, n);
        }
    }
    struct sockaddr_in sa;
    socklen_t sl = sizeof sa;
    memset(&sa, 0, sizeof sa);
    sa.sin_family = AF_INET;
    sa.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    e->fd = socket(AF_INET, SOCK_STREAM | SOCK_CLOEXEC, 0);
    if (r.bad) {
        fail(&f->st, "malformed endpoint options");
    } else if (e->fd < 0 || bind(e->fd, (struct sockaddr *)&sa, sizeof sa) || listen(e->fd, 64)
               || getsockname(e->fd, (struct sockaddr *)&sa, &sl)) {
        fail(&f->st, "binding an endpoint on 127.0.0.1 failed: %s", strerror(errno));
    } else {
        e->port = ntohs(sa.sin_port);
        f->u64 = H(e);
        return;
    }
    obj_unref(e);
}

uint64_t uniffi_iroh_ffi_fn_constructor_endpoint_bind(RustBuffer options) {
    return future_start(run_bind, NULL, NULL, options, 0);
}

uint64_t uniffi_iroh_ffi_fn_method_endpoint_addr(uint64_t h, RustCallStatus *st) {
    (void)st;
    endpoint *e = P(h);
    char text[32];
    snprintf(text, sizeof text, "127.0.0.1:%d", e->port);
    obj_unref(e);
    return H(hostport_new(text));
}

typedef struct { obj o; int fd; endpoint *ep; } incoming;
static void incoming_destroy(obj *o) {
    incoming *in = (incoming *)o;
    if (in->fd >= 0) close(in->fd);
    obj_unref(in->ep);
}

/* Option<Incoming>: none once the endpoint is closed. */
static void run_accept_next(future *f) {
    endpoint *e = f->self;
    int fd;
    do fd = accept(e->fd, NULL, NULL); while (fd < 0 && errno == EINTR);
    if (fd < 0) { f->out = rb_copy("", 1); return; }
    incoming *in = obj_new(sizeof *in, incoming_destroy);
    in->fd = fd;
    in->ep = e;
    obj_ref(e);
    uint8_t b[9] = { 1 };
    put64(b + 1, H(in));
    f->out = rb_copy(b, 9);
}

uint64_t uniffi_iroh_ffi_fn_method_endpoint_accept_next(uint64_t h) {
    return future_start(run_accept_next, P(h), NULL, NOBUF, 0);
}

static void run_endpoint_close(future *f) {
    endpoint *e = f->self;
    pthread_mutex_lock(&e->mu);
    e->closed = 1;
    shutdown(e->fd, SHUT_RDWR); /* wakes a waiting accept; new connections are refused */
    for (int i = 0; i < e->nconns; i++) conn_close(e->conns[i], 0, (const uint8_t *)"endpoint closed", 15);
    pthread_mutex_unlock(&e->mu);
}

uint64_t uniffi_iroh_ffi_fn_method_endpoint_close(uint64_t h) {
    return future_start(run_endpoint_close, P(h), NULL, NOBUF, 0);
}

/* The client's HELLO carries its ALPN; the listener answers ACCEPT, or REFUSE with a reason. */
static void run_connect(future *f) {
    endpoint *e = f->self;
    hostport *a = f->arg;
    reader r = { f->in.data, f->in.len, 0, 0 };
    int32_t alen;
    const uint8_t *alpn = rd_bytes(&r, &alen);
    struct sockaddr_in sa;
    if (!alpn || parse_hostport(a->text, &sa)) { fail(&f->st, "cannot connect to %s", a->text); return; }
    int fd = socket(AF_INET, SOCK_STREAM | SOCK_CLOEXEC, 0);
    if (fd < 0 || connect(fd, (struct sockaddr *)&sa, sizeof sa)) {
        int err = errno;
        if (fd >= 0) close(fd);
        fail(&f->st, "connecting to %s failed: %s", a->text, strerror(err));
        return;
    }
    uint32_t id, n;
    int type = 0;
    uint8_t *p = NULL;
    if (frame_send(fd, 0, F_HELLO, alpn, (uint32_t)alen) || frame_recv(fd, &id, &type, &p, &n) || type != F_ACCEPT) {
        fail(&f->st, "connection to %s refused: %s", a->text, p && type == F_REFUSE ? (char *)p : "handshake failed");
        free(p);
        close(fd);
        return;
    }
    free(p);
    conn *c = conn_new(fd, 1);
    endpoint_add_conn(e, c);
    f->u64 = H(c);
}

uint64_t uniffi_iroh_ffi_fn_method_endpoint_connect(uint64_t h, uint64_t addr, RustBuffer alpn) {
    return future_start(run_connect, P(h), P(addr), alpn, 0);
}

static void run_incoming_accept(future *f) {
    incoming *in = f->self;
    endpoint *e = in->ep;
    int fd = in->fd;
    uint32_t id, n;
    int type, ok = 0;
    uint8_t *alpn = NULL;
    in->fd = -1;
    if (fd < 0 || frame_recv(fd, &id, &type, &alpn, &n) || type != F_HELLO) {
        if (fd >= 0) close(fd);
        free(alpn);
        fail(&f->st, "incoming connection failed before its handshake");
        return;
    }
    for (int i = 0; i < e->nalpns; i++)
        if ((uint32_t)e->alpns[i].len == n && !memcmp(e->alpns[i].p, alpn, n)) ok = 1;
    if (!ok) {
        const char *why = "no matching ALPN";
        frame_send(fd, 0, F_REFUSE, why, (uint32_t)strlen(why));
        close(fd);
        fail(&f->st, "incoming connection refused: ALPN \"%s\" is not accepted", (char *)alpn);
        free(alpn);
        return;
    }
    free(alpn);
    if (frame_send(fd, 0, F_ACCEPT, NULL, 0)) {
        close(fd);
        fail(&f->st, "connection lost during the handshake");
        return;
    }
    conn *c = conn_new(fd, 0);
    endpoint_add_conn(e, c);
    f->u64 = H(c);
}

uint64_t uniffi_iroh_ffi_fn_method_incoming_accept(uint64_t h) {
    return future_start(run_incoming_accept, P(h), NULL, NOBUF, 0);
}

static void run_open_bi(future *f) {
    conn *c = f->self;
    pthread_mutex_lock(&c->mu);
    if (c->closed) {
        fail(&f->st, "connection closed: %s", c->reason);
        pthread_mutex_unlock(&c->mu);
        return;
    }
    stream *s = stream_new(c, c->next_id);
    c->next_id += 2;
    pthread_mutex_unlock(&c->mu);
    if (stream_send(s, F_OPEN, NULL, 0, &f->st)) { obj_unref(s); return; }
    f->u64 = H(s);
}

uint64_t uniffi_iroh_ffi_fn_method_connection_open_bi(uint64_t h) {
    return future_start(run_open_bi, P(h), NULL, NOBUF, 0);
}

static void run_accept_bi(future *f) {
    conn *c = f->self;
    pthread_mutex_lock(&c->mu);
    while (!c->npending && !c->closed) pthread_cond_wait(&c->cv, &c->mu);
    if (c->npending) {
        f->u64 = H(c->pending[0]);
        memmove(c->pending, c->pending + 1, (size_t)--c->npending * sizeof *c->pending);
    } else {
        fail(&f->st, "connection closed: %s", c->reason);
    }
    pthread_mutex_unlock(&c->mu);
}

uint64_t uniffi_iroh_ffi_fn_method_connection_accept_bi(uint64_t h) {
    return future_start(run_accept_bi, P(h), NULL, NOBUF, 0);
}

void uniffi_iroh_ffi_fn_method_connection_close(uint64_t h, uint64_t code, RustBuffer reason, RustCallStatus *st) {
    (void)st;
    reader r = { reason.data, reason.len, 0, 0 };
    int32_t n;
    const uint8_t *why = rd_bytes(&r, &n);
    conn_close(P(h), code, why ? why : (const uint8_t *)"", why ? (size_t)n : 0);
    free(reason.data);
    obj_unref(P(h));
}

/* The consumed clone of the stream becomes the new half's handle. */
uint64_t uniffi_iroh_ffi_fn_method_bistream_send(uint64_t h, RustCallStatus *st) { (void)st; return h; }
uint64_t uniffi_iroh_ffi_fn_method_bistream_recv(uint64_t h, RustCallStatus *st) { (void)st; return h; }

static void run_write_all(future *f) {
    stream *s = f->self;
    reader r = { f->in.data, f->in.len, 0, 0 };
    int32_t n;
    const uint8_t *p = rd_bytes(&r, &n);
    if (!p) { fail(&f->st, "malformed write"); return; }
    if (s->finished) { fail(&f->st, "stream already finished"); return; }
    for (int32_t at = 0; at < n; at += CHUNK) {
        uint32_t k = (uint32_t)(n - at) < CHUNK ? (uint32_t)(n - at) : CHUNK;
        if (stream_send(s, F_DATA, p + at, k, &f->st)) return;
    }
}

uint64_t uniffi_iroh_ffi_fn_method_sendstream_write_all(uint64_t h, RustBuffer buf) {
    return future_start(run_write_all, P(h), NULL, buf, 0);
}

static void run_finish(future *f) {
    stream *s = f->self;
    if (s->finished) { fail(&f->st, "stream already finished"); return; }
    if (!stream_send(s, F_FIN, NULL, 0, &f->st)) s->finished = 1;
}

uint64_t uniffi_iroh_ffi_fn_method_sendstream_finish(uint64_t h) {
    return future_start(run_finish, P(h), NULL, NOBUF, 0);
}

/* Reads: what is buffered is delivered even after the connection closed. */
static void run_read(future *f) {
    stream *s = f->self;
    conn *c = s->c;
    size_t limit = (uint32_t)f->n;
    pthread_mutex_lock(&c->mu);
    while (s->len == s->off && !s->fin && !c->closed) pthread_cond_wait(&c->cv, &c->mu);
    size_t avail = s->len - s->off;
    if (avail) f->out = stream_take(s, avail < limit ? avail : limit);
    else if (s->fin) f->out = rb_bytes(NULL, 0);
    else fail(&f->st, "connection closed: %s", c->reason);
    pthread_mutex_unlock(&c->mu);
}

static void run_read_exact(future *f) {
    stream *s = f->self;
    conn *c = s->c;
    size_t want = (uint32_t)f->n;
    pthread_mutex_lock(&c->mu);
    s->want = want;
    pthread_cond_broadcast(&c->cv);
    while (s->len - s->off < want && !s->fin && !c->closed) pthread_cond_wait(&c->cv, &c->mu);
    s->want = 0;
    size_t avail = s->len - s->off;
    if (avail >= want) f->out = stream_take(s, want);
    else if (s->fin) fail(&f->st, "stream finished after %zu of %zu bytes", avail, want);
    else fail(&f->st, "connection closed: %s", c->reason);
    pthread_mutex_unlock(&c->mu);
}

static void run_read_to_end(future *f) {
    stream *s = f->self;
    conn *c = s->c;
    size_t limit = (uint32_t)f->n;
    pthread_mutex_lock(&c->mu);
    s->want = limit + 1;
    pthread_cond_broadcast(&c->cv);
    while (!s->fin && !c->closed && s->len - s->off <= limit) pthread_cond_wait(&c->cv, &c->mu);
    s->want = 0;
    size_t avail = s->len - s->off;
    if (avail > limit) fail(&f->st, "stream is longer than %zu bytes", limit);
    else if (s->fin) f->out = stream_take(s, avail);
    else fail(&f->st, "connection closed: %s", c->reason);
    pthread_mutex_unlock(&c->mu);
}

uint64_t uniffi_iroh_ffi_fn_method_recvstream_read(uint64_t h, int32_t size_limit) {
    return future_start(run_read, P(h), NULL, NOBUF, (uint32_t)size_limit);
}
uint64_t uniffi_iroh_ffi_fn_method_recvstream_read_exact(uint64_t h, int32_t size) {
    return future_start(run_read_exact, P(h), NULL, NOBUF, (uint32_t)size);
}
uint64_t uniffi_iroh_ffi_fn_method_recvstream_read_to_end(uint64_t h, int32_t size_limit) {
    return future_start(run_read_to_end, P(h), NULL, NOBUF, (uint32_t)size_limit);
}

/* ---- Tickets */
uint64_t uniffi_iroh_ffi_fn_constructor_endpointticket_from_addr(uint64_t addr, RustCallStatus *st) {
    (void)st;
    hostport *t = hostport_new(((hostport *)P(addr))->text);
    obj_unref(P(addr));
    return H(t);
}

uint64_t uniffi_iroh_ffi_fn_constructor_endpointticket_from_string(RustBuffer str, RustCallStatus *st) {
    char text[128];
    struct sockaddr_in sa;
    snprintf(text, sizeof text, "%.*s", (int)str.len, str.data ? (char *)str.data : "");
    free(str.data);
    size_t k = strlen(TICKET_PREFIX);
    if (strncmp(text, TICKET_PREFIX, k) || parse_hostport(text + k, &sa)) {
        fail(st, "invalid ticket: %s", text);
        return 0;
    }
    return H(hostport_new(text + k));
}

uint64_t uniffi_iroh_ffi_fn_method_endpointticket_endpoint_addr(uint64_t h, RustCallStatus *st) {
    (void)st;
    hostport *a = hostport_new(((hostport *)P(h))->text);
    obj_unref(P(h));
    return H(a);
}

RustBuffer uniffi_iroh_ffi_fn_method_endpointticket_uniffi_trait_display(uint64_t h, RustCallStatus *st) {
    (void)st;
    char text[160];
    snprintf(text, sizeof text, TICKET_PREFIX "%s", ((hostport *)P(h))->text);
    obj_unref(P(h));
    return rb_copy(text, strlen(text));
}

RustBuffer uniffi_iroh_ffi_fn_method_iroherror_message(uint64_t h, RustCallStatus *st) {
    (void)st;
    const char *msg = ((iroh_error *)P(h))->msg;
    RustBuffer b = rb_copy(msg ? msg : "", msg ? strlen(msg) : 0);
    obj_unref(P(h));
    return b;
}

/* ---- Everything else fails, naming itself. */
#define FAIL_VOID { unsupported(st, __func__); }
#define FAIL_ZERO { unsupported(st, __func__); return 0; }
#define FAIL_BUF { unsupported(st, __func__); return NOBUF; }
#define FAIL_FUTURE { return future_unsupported(__func__); }
uint64_t uniffi_iroh_ffi_fn_method_accepting_alpn(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_accepting_connect(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_connecting_alpn(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_connecting_connect(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_connecting_remote_id(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_incoming_ignore(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_incoming_local_addr(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_incoming_refuse(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_incoming_remote_addr(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_incoming_remote_addr_validated(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_incoming_retry(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_connection_accept_uni(uint64_t ptr) FAIL_FUTURE
RustBuffer uniffi_iroh_ffi_fn_method_connection_alpn(uint64_t ptr, RustCallStatus *st) FAIL_BUF
RustBuffer uniffi_iroh_ffi_fn_method_connection_close_reason(uint64_t ptr, RustCallStatus *st) FAIL_BUF
uint64_t uniffi_iroh_ffi_fn_method_connection_closed(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_connection_datagram_send_buffer_space(uint64_t ptr,
        RustCallStatus *st) FAIL_ZERO
RustBuffer uniffi_iroh_ffi_fn_method_connection_max_datagram_size(uint64_t ptr, RustCallStatus *st) FAIL_BUF
uint64_t uniffi_iroh_ffi_fn_method_connection_open_uni(uint64_t ptr) FAIL_FUTURE
RustBuffer uniffi_iroh_ffi_fn_method_connection_paths(uint64_t ptr, RustCallStatus *st) FAIL_BUF
uint64_t uniffi_iroh_ffi_fn_method_connection_read_datagram(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_connection_remote_id(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
RustBuffer uniffi_iroh_ffi_fn_method_connection_rtt(uint64_t ptr, RustCallStatus *st) FAIL_BUF
void uniffi_iroh_ffi_fn_method_connection_send_datagram(uint64_t ptr, RustBuffer data,
        RustCallStatus *st) FAIL_VOID
uint64_t uniffi_iroh_ffi_fn_method_connection_send_datagram_wait(uint64_t ptr, RustBuffer data) FAIL_FUTURE
void uniffi_iroh_ffi_fn_method_connection_set_max_concurrent_bi_streams(uint64_t ptr, uint64_t count,
        RustCallStatus *st) FAIL_VOID
void uniffi_iroh_ffi_fn_method_connection_set_max_concurrent_uni_streams(uint64_t ptr, uint64_t count,
        RustCallStatus *st) FAIL_VOID
void uniffi_iroh_ffi_fn_method_connection_set_receive_window(uint64_t ptr, uint64_t bytes,
        RustCallStatus *st) FAIL_VOID
RustBuffer uniffi_iroh_ffi_fn_method_connection_side(uint64_t ptr, RustCallStatus *st) FAIL_BUF
uint64_t uniffi_iroh_ffi_fn_method_connection_stable_id(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
RustBuffer uniffi_iroh_ffi_fn_method_connection_stats(uint64_t ptr, RustCallStatus *st) FAIL_BUF
uint64_t uniffi_iroh_ffi_fn_method_connection_watch_path_events(uint64_t ptr, uint64_t callback,
        RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_connection_watch_paths(uint64_t ptr, uint64_t callback,
        RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_endpoint_add_external_addr(uint64_t ptr, RustBuffer addr) FAIL_FUTURE
RustBuffer uniffi_iroh_ffi_fn_method_endpoint_bound_sockets(uint64_t ptr, RustCallStatus *st) FAIL_BUF
uint64_t uniffi_iroh_ffi_fn_method_endpoint_connect_pending(uint64_t ptr, uint64_t addr,
        RustBuffer alpn) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_endpoint_id(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_endpoint_insert_relay(uint64_t ptr, RustBuffer config) FAIL_FUTURE
int8_t uniffi_iroh_ffi_fn_method_endpoint_is_closed(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_endpoint_online(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_endpoint_remote_addr(uint64_t ptr, uint64_t id) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_endpoint_remove_external_addr(uint64_t ptr, RustBuffer addr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_endpoint_remove_relay(uint64_t ptr, RustBuffer url) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_endpoint_secret_key(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
void uniffi_iroh_ffi_fn_method_endpoint_set_alpns(uint64_t ptr, RustBuffer alpns,
        RustCallStatus *st) FAIL_VOID
RustBuffer uniffi_iroh_ffi_fn_method_endpoint_stats(uint64_t ptr, RustCallStatus *st) FAIL_BUF
uint64_t uniffi_iroh_ffi_fn_method_endpoint_watch_addr(uint64_t ptr, uint64_t callback,
        RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_endpoint_watch_home_relay(uint64_t ptr, uint64_t callback,
        RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_endpoint_watch_network_change(uint64_t ptr, uint64_t callback,
        RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_constructor_endpointbuilder_new(RustCallStatus *st) FAIL_ZERO
void uniffi_iroh_ffi_fn_method_endpointbuilder_alpns(uint64_t ptr, RustBuffer alpns,
        RustCallStatus *st) FAIL_VOID
void uniffi_iroh_ffi_fn_method_endpointbuilder_apply_minimal(uint64_t ptr, RustCallStatus *st) FAIL_VOID
void uniffi_iroh_ffi_fn_method_endpointbuilder_apply_n0(uint64_t ptr, RustCallStatus *st) FAIL_VOID
void uniffi_iroh_ffi_fn_method_endpointbuilder_apply_n0_disable_relay(uint64_t ptr,
        RustCallStatus *st) FAIL_VOID
uint64_t uniffi_iroh_ffi_fn_method_endpointbuilder_bind(uint64_t ptr) FAIL_FUTURE
void uniffi_iroh_ffi_fn_method_endpointbuilder_bind_addr(uint64_t ptr, RustBuffer addr,
        RustCallStatus *st) FAIL_VOID
void uniffi_iroh_ffi_fn_method_endpointbuilder_relay_mode(uint64_t ptr, uint64_t mode,
        RustCallStatus *st) FAIL_VOID
void uniffi_iroh_ffi_fn_method_endpointbuilder_secret_key(uint64_t ptr, RustBuffer bytes,
        RustCallStatus *st) FAIL_VOID
void uniffi_iroh_ffi_fn_method_preset_apply(uint64_t ptr, uint64_t builder, RustCallStatus *st) FAIL_VOID
uint64_t uniffi_iroh_ffi_fn_method_protocolcreator_create(uint64_t ptr, uint64_t endpoint,
        RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_protocolhandler_accept(uint64_t ptr, uint64_t conn) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_protocolhandler_shutdown(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_recvstream_bytes_read(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_recvstream_id(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_recvstream_received_reset(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_recvstream_stop(uint64_t ptr, uint64_t errorCode) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_sendstream_id(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_sendstream_priority(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_sendstream_reset(uint64_t ptr, uint64_t errorCode) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_sendstream_set_priority(uint64_t ptr, int32_t p) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_sendstream_stopped(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_sendstream_write(uint64_t ptr, RustBuffer buf) FAIL_FUTURE
RustBuffer uniffi_iroh_ffi_fn_method_iroherror_debug_message(uint64_t ptr, RustCallStatus *st) FAIL_BUF
int8_t uniffi_iroh_ffi_fn_method_iroherror_is_kind(uint64_t ptr, RustBuffer kind,
        RustCallStatus *st) FAIL_ZERO
RustBuffer uniffi_iroh_ffi_fn_method_iroherror_kind(uint64_t ptr, RustCallStatus *st) FAIL_BUF
RustBuffer uniffi_iroh_ffi_fn_method_iroherror_uniffi_trait_debug(uint64_t ptr, RustCallStatus *st) FAIL_BUF
uint64_t uniffi_iroh_ffi_fn_constructor_endpointid_from_bytes(RustBuffer bytes, RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_constructor_endpointid_from_string(RustBuffer s, RustCallStatus *st) FAIL_ZERO
RustBuffer uniffi_iroh_ffi_fn_method_endpointid_fmt_short(uint64_t ptr, RustCallStatus *st) FAIL_BUF
RustBuffer uniffi_iroh_ffi_fn_method_endpointid_to_bytes(uint64_t ptr, RustCallStatus *st) FAIL_BUF
void uniffi_iroh_ffi_fn_method_endpointid_verify(uint64_t ptr, RustBuffer message, uint64_t signature,
        RustCallStatus *st) FAIL_VOID
RustBuffer uniffi_iroh_ffi_fn_method_endpointid_uniffi_trait_display(uint64_t ptr,
        RustCallStatus *st) FAIL_BUF
int8_t uniffi_iroh_ffi_fn_method_endpointid_uniffi_trait_eq_eq(uint64_t ptr, uint64_t other,
        RustCallStatus *st) FAIL_ZERO
int8_t uniffi_iroh_ffi_fn_method_endpointid_uniffi_trait_eq_ne(uint64_t ptr, uint64_t other,
        RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_endpointid_uniffi_trait_hash(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_constructor_secretkey_from_bytes(RustBuffer bytes, RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_constructor_secretkey_generate(RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_secretkey_public(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_secretkey_sign(uint64_t ptr, RustBuffer message,
        RustCallStatus *st) FAIL_ZERO
RustBuffer uniffi_iroh_ffi_fn_method_secretkey_to_bytes(uint64_t ptr, RustCallStatus *st) FAIL_BUF
uint64_t uniffi_iroh_ffi_fn_constructor_signature_from_bytes(RustBuffer bytes, RustCallStatus *st) FAIL_ZERO
RustBuffer uniffi_iroh_ffi_fn_method_signature_to_bytes(uint64_t ptr, RustCallStatus *st) FAIL_BUF
RustBuffer uniffi_iroh_ffi_fn_method_signature_uniffi_trait_display(uint64_t ptr, RustCallStatus *st) FAIL_BUF
int8_t uniffi_iroh_ffi_fn_method_signature_uniffi_trait_eq_eq(uint64_t ptr, uint64_t other,
        RustCallStatus *st) FAIL_ZERO
int8_t uniffi_iroh_ffi_fn_method_signature_uniffi_trait_eq_ne(uint64_t ptr, uint64_t other,
        RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_signature_uniffi_trait_hash(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_constructor_endpointaddr_new(uint64_t id, RustBuffer relayUrl,
        RustBuffer addresses, RustCallStatus *st) FAIL_ZERO
RustBuffer uniffi_iroh_ffi_fn_method_endpointaddr_direct_addresses(uint64_t ptr, RustCallStatus *st) FAIL_BUF
uint64_t uniffi_iroh_ffi_fn_method_endpointaddr_id(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
RustBuffer uniffi_iroh_ffi_fn_method_endpointaddr_relay_url(uint64_t ptr, RustCallStatus *st) FAIL_BUF
RustBuffer uniffi_iroh_ffi_fn_method_endpointaddr_uniffi_trait_display(uint64_t ptr,
        RustCallStatus *st) FAIL_BUF
int8_t uniffi_iroh_ffi_fn_method_endpointaddr_uniffi_trait_eq_eq(uint64_t ptr, uint64_t other,
        RustCallStatus *st) FAIL_ZERO
int8_t uniffi_iroh_ffi_fn_method_endpointaddr_uniffi_trait_eq_ne(uint64_t ptr, uint64_t other,
        RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_endpointaddr_uniffi_trait_hash(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_pathchangecallback_on_change(uint64_t ptr, RustBuffer paths) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_patheventcallback_on_event(uint64_t ptr, RustBuffer event) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_constructor_relaymap_empty(RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_constructor_relaymap_from_urls(RustBuffer urls, RustCallStatus *st) FAIL_ZERO
int8_t uniffi_iroh_ffi_fn_method_relaymap_contains(uint64_t ptr, RustBuffer url, RustCallStatus *st) FAIL_ZERO
RustBuffer uniffi_iroh_ffi_fn_method_relaymap_get(uint64_t ptr, RustBuffer url, RustCallStatus *st) FAIL_BUF
void uniffi_iroh_ffi_fn_method_relaymap_insert(uint64_t ptr, RustBuffer config, RustCallStatus *st) FAIL_VOID
int8_t uniffi_iroh_ffi_fn_method_relaymap_is_empty(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
int32_t uniffi_iroh_ffi_fn_method_relaymap_len(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
int8_t uniffi_iroh_ffi_fn_method_relaymap_remove(uint64_t ptr, RustBuffer url, RustCallStatus *st) FAIL_ZERO
RustBuffer uniffi_iroh_ffi_fn_method_relaymap_urls(uint64_t ptr, RustCallStatus *st) FAIL_BUF
RustBuffer uniffi_iroh_ffi_fn_method_relaymap_uniffi_trait_display(uint64_t ptr, RustCallStatus *st) FAIL_BUF
uint64_t uniffi_iroh_ffi_fn_constructor_relaymode_custom(uint64_t map, RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_constructor_relaymode_custom_from_urls(RustBuffer urls,
        RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_constructor_relaymode_default_mode(RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_constructor_relaymode_disabled(RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_constructor_relaymode_staging(RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_method_relaymode_relay_map(uint64_t ptr, RustCallStatus *st) FAIL_ZERO
RustBuffer uniffi_iroh_ffi_fn_method_relaymode_uniffi_trait_display(uint64_t ptr, RustCallStatus *st) FAIL_BUF
uint64_t uniffi_iroh_ffi_fn_constructor_servicesclient_create(uint64_t endpoint,
        RustBuffer options) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_servicesclient_name(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_servicesclient_ping(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_servicesclient_push_metrics(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_servicesclient_set_name(uint64_t ptr, RustBuffer name) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_servicesclient_submit_network_diagnostics(uint64_t ptr,
        int8_t send) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_addrchangecallback_on_change(uint64_t ptr, uint64_t addr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_homerelaycallback_on_change(uint64_t ptr, RustBuffer relayUrls) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_networkchangecallback_on_change(uint64_t ptr) FAIL_FUTURE
uint64_t uniffi_iroh_ffi_fn_method_watchhandle_stop(uint64_t ptr) FAIL_FUTURE
void uniffi_iroh_ffi_fn_func_set_log_level(RustBuffer level, RustCallStatus *st) FAIL_VOID
uint64_t uniffi_iroh_ffi_fn_func_preset_minimal(RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_func_preset_n0(RustCallStatus *st) FAIL_ZERO
uint64_t uniffi_iroh_ffi_fn_func_preset_n0_disable_relay(RustCallStatus *st) FAIL_ZERO
