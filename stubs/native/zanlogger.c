/*
 * Stand-in for the native library "zanlogger" (libzanlogger.so) behind
 * com.youzan.mobile.zanloggercpp.NativeLogger: the daily log file writer. It appends the written
 * bytes to <logPath>/<logFileName>, drops log files older than expiredDays and the oldest ones
 * while the folder is over sizeLimitBytes, switches to a new file on close-and-renew, flushes, and
 * backs up into the zip archive that the Java side names ({backupFile, logs: [dates], files: tree};
 * entries are stored uncompressed).
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <limits.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define LOG_PREFIX "ZanLogger-"
#define LOG_SUFFIX ".csv"

struct logger {
    char dir[PATH_MAX];
    char file[PATH_MAX];
    FILE *out;
    int expired_days;
    long long size_limit;
    long long others_size; /* bytes of the other log files in dir */
    pthread_mutex_t lock;
};

static int is_log_file(const char *name) {
    size_t n = strlen(name), p = strlen(LOG_PREFIX), s = strlen(LOG_SUFFIX);
    return n > p + s && strncmp(name, LOG_PREFIX, p) == 0 && strcmp(name + n - s, LOG_SUFFIX) == 0;
}

static void mkdirs(const char *path) {
    char buf[PATH_MAX];
    snprintf(buf, sizeof(buf), "%s", path);
    for (char *p = buf + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(buf, 0755);
            *p = '/';
        }
    }
    mkdir(buf, 0755);
}

/* Deletes expired log files, then the oldest ones while the folder is over the limit. */
static void prune(struct logger *l) {
    time_t oldest_allowed = time(NULL) - (time_t) l->expired_days * 24 * 3600;
    for (;;) {
        DIR *d = opendir(l->dir);
        if (d == NULL) return;
        struct dirent *e;
        long long total = 0;
        time_t oldest_time = 0;
        char oldest[PATH_MAX] = "";
        while ((e = readdir(d)) != NULL) {
            if (!is_log_file(e->d_name) || strcmp(e->d_name, l->file) == 0) continue;
            char path[PATH_MAX];
            struct stat st;
            snprintf(path, sizeof(path), "%s/%s", l->dir, e->d_name);
            if (stat(path, &st) != 0) continue;
            if (st.st_mtime < oldest_allowed) {
                remove(path);
                continue;
            }
            total += st.st_size;
            if (oldest[0] == 0 || st.st_mtime < oldest_time) {
                oldest_time = st.st_mtime;
                snprintf(oldest, sizeof(oldest), "%s", path);
            }
        }
        closedir(d);
        l->others_size = total;
        if (total <= l->size_limit || oldest[0] == 0) return;
        remove(oldest);
    }
}

static int open_file(struct logger *l) {
    char path[PATH_MAX];
    snprintf(path, sizeof(path), "%s/%s", l->dir, l->file);
    prune(l);
    l->out = fopen(path, "ab");
    return l->out != NULL;
}

JNIEXPORT jlong JNICALL
Java_com_youzan_mobile_zanloggercpp_NativeLogger_nativeInit(JNIEnv *env, jobject thiz, jstring logPath,
                                                            jstring logFileName, jint expiredDays, jlong sizeLimitBytes) {
    if (logPath == NULL || logFileName == NULL) return 0;
    struct logger *l = calloc(1, sizeof(struct logger));
    const char *dir = (*env)->GetStringUTFChars(env, logPath, NULL);
    const char *file = (*env)->GetStringUTFChars(env, logFileName, NULL);
    snprintf(l->dir, sizeof(l->dir), "%s", dir);
    snprintf(l->file, sizeof(l->file), "%s", file);
    (*env)->ReleaseStringUTFChars(env, logPath, dir);
    (*env)->ReleaseStringUTFChars(env, logFileName, file);
    l->expired_days = expiredDays;
    l->size_limit = sizeLimitBytes;
    pthread_mutex_init(&l->lock, NULL);
    mkdirs(l->dir);
    if (!open_file(l)) {
        free(l);
        return 0;
    }
    return (jlong) (intptr_t) l;
}

/* Appends the bytes; refuses (-1) when the folder would go over the size limit. */
JNIEXPORT jlong JNICALL
Java_com_youzan_mobile_zanloggercpp_NativeLogger_nativeWrite(JNIEnv *env, jobject thiz, jlong handle, jbyteArray data) {
    struct logger *l = (struct logger *) (intptr_t) handle;
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    jlong written = -1;
    pthread_mutex_lock(&l->lock);
    if (l->out != NULL && l->others_size + ftell(l->out) + length <= l->size_limit) {
        written = (jlong) fwrite(bytes, 1, length, l->out);
    }
    pthread_mutex_unlock(&l->lock);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return written;
}

JNIEXPORT jlong JNICALL
Java_com_youzan_mobile_zanloggercpp_NativeLogger_nativeGetFileSize(JNIEnv *env, jobject thiz, jlong handle) {
    struct logger *l = (struct logger *) (intptr_t) handle;
    pthread_mutex_lock(&l->lock);
    jlong size = l->out == NULL ? 0 : ftell(l->out);
    pthread_mutex_unlock(&l->lock);
    return size;
}

JNIEXPORT void JNICALL
Java_com_youzan_mobile_zanloggercpp_NativeLogger_nativeCloseAndRenew(JNIEnv *env, jobject thiz, jlong handle, jstring fileName) {
    struct logger *l = (struct logger *) (intptr_t) handle;
    const char *file = (*env)->GetStringUTFChars(env, fileName, NULL);
    pthread_mutex_lock(&l->lock);
    if (l->out != NULL) fclose(l->out);
    snprintf(l->file, sizeof(l->file), "%s", file);
    open_file(l);
    pthread_mutex_unlock(&l->lock);
    (*env)->ReleaseStringUTFChars(env, fileName, file);
}

JNIEXPORT jint JNICALL
Java_com_youzan_mobile_zanloggercpp_NativeLogger_nativeFlush(JNIEnv *env, jobject thiz, jlong handle) {
    struct logger *l = (struct logger *) (intptr_t) handle;
    pthread_mutex_lock(&l->lock);
    int result = l->out == NULL ? -1 : fflush(l->out);
    pthread_mutex_unlock(&l->lock);
    return result;
}

/* ---- backup: a small JSON reader for the request and a zip writer (stored entries) ---- */

enum kind { J_STRING, J_ARRAY, J_OBJECT, J_OTHER };

struct json {
    enum kind kind;
    char *key;           /* members of an object */
    char *text;          /* J_STRING */
    struct json *child;  /* first element or member */
    struct json *next;
};

static void skip_ws(const char **p) {
    while (**p == ' ' || **p == '\n' || **p == '\r' || **p == '\t') (*p)++;
}

static char *parse_string(const char **p) {
    char *out = malloc(strlen(*p) + 1), *o = out;
    (*p)++;
    while (**p && **p != '"') {
        char c = *(*p)++;
        if (c == '\\') {
            c = *(*p)++;
            if (c == 'n') c = '\n';
            else if (c == 't') c = '\t';
            else if (c == 'r') c = '\r';
            else if (c == 'b') c = '\b';
            else if (c == 'f') c = '\f';
            else if (c == 'u' && strspn(*p, "0123456789abcdefABCDEF") >= 4) {
                unsigned int u = 0;
                sscanf(*p, "%4x", &u);
                *p += 4;
                if (u < 0x80) {
                    *o++ = (char) u;
                } else if (u < 0x800) {
                    *o++ = (char) (0xC0 | (u >> 6));
                    *o++ = (char) (0x80 | (u & 0x3F));
                } else {
                    *o++ = (char) (0xE0 | (u >> 12));
                    *o++ = (char) (0x80 | ((u >> 6) & 0x3F));
                    *o++ = (char) (0x80 | (u & 0x3F));
                }
                continue;
            }
        }
        *o++ = c;
    }
    if (**p == '"') (*p)++;
    *o = 0;
    return out;
}

static struct json *parse_value(const char **p) {
    struct json *v = calloc(1, sizeof(struct json));
    skip_ws(p);
    if (**p == '"') {
        v->kind = J_STRING;
        v->text = parse_string(p);
    } else if (**p == '[' || **p == '{') {
        int object = **p == '{';
        struct json **tail = &v->child;
        v->kind = object ? J_OBJECT : J_ARRAY;
        (*p)++;
        for (;;) {
            skip_ws(p);
            if (**p == 0 || **p == (object ? '}' : ']')) break;
            char *key = NULL;
            if (object) {
                key = parse_string(p);
                skip_ws(p);
                if (**p == ':') (*p)++;
            }
            *tail = parse_value(p);
            (*tail)->key = key;
            tail = &(*tail)->next;
            skip_ws(p);
            if (**p == ',') (*p)++;
        }
        if (**p) (*p)++;
    } else {
        v->kind = J_OTHER;
        while (**p && **p != ',' && **p != ']' && **p != '}') (*p)++;
    }
    return v;
}

static void free_json(struct json *v) {
    while (v != NULL) {
        struct json *next = v->next;
        free_json(v->child);
        free(v->key);
        free(v->text);
        free(v);
        v = next;
    }
}

static struct json *member(struct json *object, const char *key) {
    for (struct json *m = object == NULL ? NULL : object->child; m != NULL; m = m->next) {
        if (m->key != NULL && strcmp(m->key, key) == 0) return m;
    }
    return NULL;
}

struct entry {
    char *name;
    uint32_t crc, size, offset;
    uint16_t time, date;
};

struct zip {
    FILE *out;
    struct entry *entries;
    int count, capacity;
};

static uint32_t crc_table[256];

static uint32_t crc32_update(uint32_t crc, const unsigned char *buf, size_t n) {
    if (crc_table[1] == 0) {
        for (uint32_t i = 0; i < 256; i++) {
            uint32_t c = i;
            for (int k = 0; k < 8; k++) c = c & 1 ? 0xEDB88320u ^ (c >> 1) : c >> 1;
            crc_table[i] = c;
        }
    }
    crc = ~crc;
    while (n--) crc = crc_table[(crc ^ *buf++) & 0xFF] ^ (crc >> 8);
    return ~crc;
}

static void put16(FILE *f, uint16_t v) {
    fputc(v & 0xFF, f);
    fputc(v >> 8, f);
}

static void put32(FILE *f, uint32_t v) {
    put16(f, v & 0xFFFF);
    put16(f, v >> 16);
}

/* The fields that the local header and the central directory share: version needed to the extra length. */
static void put_entry_fields(FILE *f, const struct entry *e) {
    put16(f, 10);
    put16(f, 0x0800);
    put16(f, 0);
    put16(f, e->time);
    put16(f, e->date);
    put32(f, e->crc);
    put32(f, e->size);
    put32(f, e->size);
    put16(f, (uint16_t) strlen(e->name));
    put16(f, 0);
}

/* Stores one file as <name> in the archive. */
static void zip_add_file(struct zip *z, const char *path, const char *name) {
    FILE *in = fopen(path, "rb");
    if (in == NULL) return;
    unsigned char buf[65536];
    size_t n;
    uint32_t crc = 0, size = 0;
    while ((n = fread(buf, 1, sizeof(buf), in)) > 0) {
        crc = crc32_update(crc, buf, n);
        size += (uint32_t) n;
    }
    struct stat st;
    stat(path, &st);
    struct tm tm;
    localtime_r(&st.st_mtime, &tm);
    if (z->count == z->capacity) {
        z->capacity = z->capacity * 2 + 8;
        z->entries = realloc(z->entries, z->capacity * sizeof(struct entry));
    }
    struct entry *e = &z->entries[z->count++];
    e->name = strdup(name);
    e->crc = crc;
    e->size = size;
    e->offset = (uint32_t) ftell(z->out);
    e->time = (uint16_t) ((tm.tm_hour << 11) | (tm.tm_min << 5) | (tm.tm_sec / 2));
    e->date = (uint16_t) (((tm.tm_year - 80) << 9) | ((tm.tm_mon + 1) << 5) | tm.tm_mday);

    put32(z->out, 0x04034b50);
    put_entry_fields(z->out, e);
    fputs(name, z->out);
    rewind(in);
    while ((n = fread(buf, 1, sizeof(buf), in)) > 0) fwrite(buf, 1, n, z->out);
    fclose(in);
}

/* A file goes in as <prefix><basename>; a folder with everything under it. */
static void zip_add_path(struct zip *z, const char *path, const char *prefix) {
    struct stat st;
    if (stat(path, &st) != 0) return;
    const char *slash = strrchr(path, '/');
    char name[PATH_MAX];
    snprintf(name, sizeof(name), "%s%s", prefix, slash == NULL ? path : slash + 1);
    if (!S_ISDIR(st.st_mode)) {
        zip_add_file(z, path, name);
        return;
    }
    DIR *d = opendir(path);
    if (d == NULL) return;
    struct dirent *e;
    char child[PATH_MAX], child_prefix[PATH_MAX];
    snprintf(child_prefix, sizeof(child_prefix), "%s/", name);
    while ((e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
        snprintf(child, sizeof(child), "%s/%s", path, e->d_name);
        zip_add_path(z, child, child_prefix);
    }
    closedir(d);
}

/* Objects are folders of the archive, arrays list the files that go into their folder. */
static void zip_add_tree(struct zip *z, struct json *dir, const char *prefix) {
    for (struct json *m = dir->child; m != NULL; m = m->next) {
        char folder[PATH_MAX];
        snprintf(folder, sizeof(folder), "%s%s/", prefix, m->key);
        if (m->kind == J_OBJECT) {
            zip_add_tree(z, m, folder);
        } else if (m->kind == J_ARRAY) {
            for (struct json *f = m->child; f != NULL; f = f->next) {
                if (f->kind == J_STRING) zip_add_path(z, f->text, folder);
            }
        }
    }
}

static int zip_finish(struct zip *z) {
    uint32_t start = (uint32_t) ftell(z->out);
    for (int i = 0; i < z->count; i++) {
        struct entry *e = &z->entries[i];
        put32(z->out, 0x02014b50);
        put16(z->out, 20);
        put_entry_fields(z->out, e);
        put16(z->out, 0);
        put16(z->out, 0);
        put16(z->out, 0);
        put32(z->out, 0);
        put32(z->out, e->offset);
        fputs(e->name, z->out);
        free(e->name);
    }
    uint32_t end = (uint32_t) ftell(z->out);
    put32(z->out, 0x06054b50);
    put16(z->out, 0);
    put16(z->out, 0);
    put16(z->out, (uint16_t) z->count);
    put16(z->out, (uint16_t) z->count);
    put32(z->out, end - start);
    put32(z->out, start);
    put16(z->out, 0);
    free(z->entries);
    return fclose(z->out) == 0 ? 0 : -1;
}

/* Zips the chosen dates' log files (at the archive's root) and the file tree; 0 = ok. */
JNIEXPORT jint JNICALL
Java_com_youzan_mobile_zanloggercpp_NativeLogger_nativeDoBackup(JNIEnv *env, jobject thiz, jlong handle, jstring request) {
    struct logger *l = (struct logger *) (intptr_t) handle;
    const char *text = (*env)->GetStringUTFChars(env, request, NULL);
    const char *p = text;
    struct json *root = parse_value(&p);
    (*env)->ReleaseStringUTFChars(env, request, text);
    struct json *target = member(root, "backupFile"), *logs = member(root, "logs"), *files = member(root, "files");
    int result = -1;
    const char *backup = target != NULL && target->kind == J_STRING ? target->text : NULL;
    if (backup != NULL) {
        char folder[PATH_MAX];
        snprintf(folder, sizeof(folder), "%s", backup);
        char *slash = strrchr(folder, '/');
        if (slash != NULL && slash != folder) {
            *slash = 0;
            mkdirs(folder);
        }
        struct zip z = {fopen(backup, "wb"), NULL, 0, 0};
        if (z.out != NULL) {
            pthread_mutex_lock(&l->lock);
            if (l->out != NULL) fflush(l->out);
            for (struct json *d = logs == NULL ? NULL : logs->child; d != NULL; d = d->next) {
                if (d->kind != J_STRING) continue;
                char path[PATH_MAX];
                snprintf(path, sizeof(path), "%s/%s%s%s", l->dir, LOG_PREFIX, d->text, LOG_SUFFIX);
                zip_add_path(&z, path, "");
            }
            pthread_mutex_unlock(&l->lock);
            if (files != NULL && files->kind == J_OBJECT) zip_add_tree(&z, files, "");
            result = zip_finish(&z);
        }
    }
    free_json(root);
    return result;
}
