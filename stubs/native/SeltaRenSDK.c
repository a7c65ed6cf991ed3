/*
 * Stand-in for libSeltaRenSDK.so, SeltaRen's native face engine (not to be had here): the JNI
 * functions of com.seltaren.facemodel.SeltaRenEngine that the project calls, and no others.
 * A plain engine that computes every answer from its input: a face is a region clearly darker
 * than the border of the image. ZYInitFace refuses every licence. The engine keeps its state in
 * the library, so its calls also work on a handle whose initialisation was refused.
 */
#include <jni.h>
#include <ifaddrs.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>

/* return codes, as net.sylaren.zyfsdk.SdkStatus */
#define ZY_OK 0
#define ZY_FAIL -1
#define ZY_E_INVALID_PARAM -2
#define ZY_E_INVALID_LICENSE -3
#define ZY_E_EMPTY_TPLTLIB -10
#define ZY_E_TPLT_NOT_FOUND -11
#define ZY_E_ID_NOT_FOUND -12

#define FDDATA_LEN 228
#define FEATURE_SIZE 2056
#define FEATURE_HEADER 8
#define GRID 32
#define TPLT_HEADER 23
#define MAX_CANDIDATES 256
#define KEY_XOR 0x5A

#define API(name, ...) JNIEXPORT jint JNICALL Java_com_seltaren_facemodel_SeltaRenEngine_##name(JNIEnv *env, jclass cls, __VA_ARGS__)
#define LEN(a) (*env)->GetArrayLength(env, a)
#define BYTES(a) ((unsigned char *) (*env)->GetByteArrayElements(env, a, NULL))
#define FREE_BYTES(a, p) (*env)->ReleaseByteArrayElements(env, a, (jbyte *) (p), 0)
#define SET_INT(a, v) do { jint v_ = (v); (*env)->SetIntArrayRegion(env, a, 0, 1, &v_); } while (0)

typedef struct { int top, bottom, left, right; } box_t;
typedef struct { int id, enabled; jbyte feature[FEATURE_SIZE]; } template_t;

static int min_face = 60, thread_num = 1, portrait = 0;
static template_t *lib;
static int lib_size, lib_capacity;

static int luma(const unsigned char *p) { return (77 * p[0] + 150 * p[1] + 29 * p[2] + 128) >> 8; }
static unsigned char clamp(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

/* the face box (top, bottom, left, right) at the start of pos, clipped to the image; 0 when empty */
static int get_box(JNIEnv *env, jintArray pos, int w, int h, box_t *b) {
    jint p[4];
    if (!pos || LEN(pos) < 4) return 0;
    (*env)->GetIntArrayRegion(env, pos, 0, 4, p);
    b->top = p[0] < 0 ? 0 : p[0];
    b->bottom = p[1] > h ? h : p[1];
    b->left = p[2] < 0 ? 0 : p[2];
    b->right = p[3] > w ? w : p[3];
    return b->right > b->left && b->bottom > b->top;
}

/* mean luma over [x0,x1) x [y0,y1) of an image of px bytes a pixel (3: RGB, 1: luma plane) */
static double mean_luma(const unsigned char *img, int px, int w, int x0, int y0, int x1, int y1) {
    long sum = 0;
    for (int y = y0; y < y1; y++)
        for (int x = x0; x < x1; x++) {
            const unsigned char *p = img + ((size_t) y * w + x) * px;
            sum += px == 3 ? luma(p) : p[0];
        }
    return (x1 > x0 && y1 > y0) ? (double) sum / ((long) (x1 - x0) * (y1 - y0)) : 0;
}

static int by_left(const void *a, const void *b) { return ((const box_t *) a)->left - ((const box_t *) b)->left; }

/* faces of a luma plane, left to right, at most cap: 4-connected regions clearly darker than the border */
static int detect(const unsigned char *y, int w, int h, jint *pos, int cap) {
    long sum = 0;
    for (int x = 0; x < w; x++) sum += y[x] + y[(size_t) (h - 1) * w + x];
    for (int r = 0; r < h; r++) sum += y[(size_t) r * w] + y[(size_t) r * w + w - 1];
    const int dark = (int) (sum / (2 * (w + h))) - 48;
    unsigned char *seen = calloc((size_t) w * h, 1);
    int *stack = malloc(sizeof(int) * (size_t) w * h);
    box_t found[MAX_CANDIDATES];
    int n = 0;
    for (int s = 0; s < w * h; s++) {
        if (seen[s] || y[s] >= dark) continue;
        box_t b = { s / w, s / w, s % w, s % w };
        int top = 0;
        stack[top++] = s;
        seen[s] = 1;
        while (top) {
            const int p = stack[--top], px = p % w, py = p / w;
            const int next[4] = { py > 0 ? p - w : -1, py < h - 1 ? p + w : -1, px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1 };
            if (py < b.top) b.top = py;
            if (py > b.bottom) b.bottom = py;
            if (px < b.left) b.left = px;
            if (px > b.right) b.right = px;
            for (int k = 0; k < 4; k++)
                if (next[k] >= 0 && !seen[next[k]] && y[next[k]] < dark) {
                    seen[next[k]] = 1;
                    stack[top++] = next[k];
                }
        }
        b.bottom++;
        b.right++;
        if (b.right - b.left >= min_face && b.bottom - b.top >= min_face && n < MAX_CANDIDATES) found[n++] = b;
    }
    free(seen);
    free(stack);
    qsort(found, n, sizeof(box_t), by_left);
    if (n > cap) n = cap;
    memset(pos, 0, sizeof(jint) * FDDATA_LEN * n);
    for (int i = 0; i < n; i++) {
        pos[i * FDDATA_LEN] = found[i].top;
        pos[i * FDDATA_LEN + 1] = found[i].bottom;
        pos[i * FDDATA_LEN + 2] = found[i].left;
        pos[i * FDDATA_LEN + 3] = found[i].right;
    }
    return n;
}

/* detects on a luma plane, num[0]: capacity in, face count out */
static jint detect_luma(JNIEnv *env, const unsigned char *y, int w, int h, jintArray facepos, jintArray num) {
    jint cap;
    (*env)->GetIntArrayRegion(env, num, 0, 1, &cap);
    if (cap > LEN(facepos) / FDDATA_LEN) cap = LEN(facepos) / FDDATA_LEN;
    jint *pos = (*env)->GetIntArrayElements(env, facepos, NULL);
    const int n = detect(y, w, h, pos, cap);
    (*env)->ReleaseIntArrayElements(env, facepos, pos, 0);
    SET_INT(num, n);
    return ZY_OK;
}

/* 2056 bytes: "ZYF1" and the grid size, then a GRIDxGRID grid of the face's luma and of its R-B,
 * each less its mean, scaled to signed bytes */
static void face_feature(const unsigned char *rgb, int w, const box_t *b, jbyte *out) {
    double ch[2][GRID * GRID];
    double mean[2] = { 0, 0 }, peak = 0;
    const int bw = b->right - b->left, bh = b->bottom - b->top;
    for (int k = 0; k < GRID * GRID; k++) {
        const int gx = k % GRID, gy = k / GRID;
        const int x0 = b->left + bw * gx / GRID, y0 = b->top + bh * gy / GRID;
        const int x1 = b->left + bw * (gx + 1) / GRID, y1 = b->top + bh * (gy + 1) / GRID;
        long l = 0, d = 0, cnt = 0;
        for (int y = y0; y < (y1 > y0 ? y1 : y0 + 1); y++)
            for (int x = x0; x < (x1 > x0 ? x1 : x0 + 1); x++, cnt++) {
                const unsigned char *p = rgb + ((size_t) y * w + x) * 3;
                l += luma(p);
                d += p[0] - p[2];
            }
        ch[0][k] = (double) l / cnt;
        ch[1][k] = (double) d / cnt;
        mean[0] += ch[0][k] / (GRID * GRID);
        mean[1] += ch[1][k] / (GRID * GRID);
    }
    for (int c = 0; c < 2; c++)
        for (int k = 0; k < GRID * GRID; k++) {
            ch[c][k] -= mean[c];
            if (fabs(ch[c][k]) > peak) peak = fabs(ch[c][k]);
        }
    memset(out, 0, FEATURE_HEADER);
    memcpy(out, "ZYF1", 4);
    out[4] = GRID;
    for (int c = 0; c < 2; c++)
        for (int k = 0; k < GRID * GRID; k++)
            out[FEATURE_HEADER + c * GRID * GRID + k] = peak > 0 ? (jbyte) lround(ch[c][k] * 127 / peak) : 0;
}

/* cosine of the two feature vectors, 0 when negative, 1 for equal features */
static float similarity(const jbyte *a, const jbyte *b) {
    long long ab = 0, aa = 0, bb = 0;
    if (!memcmp(a, b, FEATURE_SIZE)) return 1;
    for (int i = FEATURE_HEADER; i < FEATURE_SIZE; i++) {
        ab += a[i] * b[i];
        aa += a[i] * a[i];
        bb += b[i] * b[i];
    }
    const double s = (aa && bb) ? ab / sqrt((double) aa * bb) : 0;
    return s < 0 ? 0 : (float) s;
}

API(ZYInitFace, jlongArray hFace, jbyteArray license, jobject ctx) {
    return ZY_E_INVALID_LICENSE;
}

API(ZYReleaseFace, jlongArray hFace) {
    const jlong zero = 0;
    (*env)->SetLongArrayRegion(env, hFace, 0, 1, &zero);
    return ZY_OK;
}

API(ZYSetThreadNum, jlongArray hFace, jint n) {
    if (n < 1) return ZY_E_INVALID_PARAM;
    thread_num = n;
    return ZY_OK;
}

API(ZYSetPortrait, jlongArray hFace, jint p) {
    portrait = p;
    return ZY_OK;
}

API(ZYSetMinFace, jlongArray hFace, jint len) {
    if (len < 1) return ZY_E_INVALID_PARAM;
    min_face = len;
    return ZY_OK;
}

API(ZYGetFeatureSize, jlongArray hFace, jintArray len) {
    SET_INT(len, FEATURE_SIZE);
    return ZY_OK;
}

API(ZYDetectMultiFaceByRGB, jlongArray hFace, jbyteArray gray,
        jbyteArray rgb, jint w, jint h, jintArray facepos, jintArray num) {
    if (!rgb || !facepos || !num || w <= 0 || h <= 0 || LEN(rgb) < w * h * 3) return ZY_E_INVALID_PARAM;
    unsigned char *y = malloc((size_t) w * h), *buf = BYTES(rgb);
    for (int i = 0; i < w * h; i++) y[i] = luma(buf + (size_t) i * 3);
    FREE_BYTES(rgb, buf);
    const jint ret = detect_luma(env, y, w, h, facepos, num);
    free(y);
    return ret;
}

API(ZYDetectMultiFaceAndEyeEx, jlongArray hFace, jbyteArray nv21,
        jint w, jint h, jintArray facepos, jintArray num) {
    if (!nv21 || !facepos || !num || w <= 0 || h <= 0 || LEN(nv21) < w * h) return ZY_E_INVALID_PARAM;
    unsigned char *buf = BYTES(nv21);
    const jint ret = detect_luma(env, buf, w, h, facepos, num);
    FREE_BYTES(nv21, buf);
    return ret;
}

API(ZYGetEyes, jlongArray hFace, jintArray facepos, jintArray eyes) {
    box_t b;
    if (!eyes || LEN(eyes) < 4 || !get_box(env, facepos, 1 << 30, 1 << 30, &b)) return ZY_E_INVALID_PARAM;
    const int bw = b.right - b.left, y = b.top + (b.bottom - b.top) * 2 / 5;
    const jint e[4] = { b.left + bw * 3 / 10, y, b.left + bw * 7 / 10, y };
    (*env)->SetIntArrayRegion(env, eyes, 0, 4, e);
    return ZY_OK;
}

/* result: contrast and brightness (0..100); score: pitch, roll, yaw (degrees) from the balance of
 * the face's quadrants, and a quality 0..1 */
API(ZYJudgeFaceQuality, jlongArray hFace, jbyteArray gray, jint w, jint h,
        jintArray facepos, jintArray result, jfloatArray score) {
    box_t b;
    if (!gray || LEN(gray) < w * h || LEN(result) < 2 || LEN(score) < 4 || !get_box(env, facepos, w, h, &b))
        return ZY_E_INVALID_PARAM;
    unsigned char *img = BYTES(gray);
    const int cx = (b.left + b.right) / 2, cy = (b.top + b.bottom) / 2;
    const double q00 = mean_luma(img, 1, w, b.left, b.top, cx, cy), q01 = mean_luma(img, 1, w, cx, b.top, b.right, cy);
    const double q10 = mean_luma(img, 1, w, b.left, cy, cx, b.bottom), q11 = mean_luma(img, 1, w, cx, cy, b.right, b.bottom);
    const double mean = mean_luma(img, 1, w, b.left, b.top, b.right, b.bottom);
    double var = 0;
    for (int y = b.top; y < b.bottom; y++)
        for (int x = b.left; x < b.right; x++) var += (img[(size_t) y * w + x] - mean) * (img[(size_t) y * w + x] - mean);
    FREE_BYTES(gray, img);
    const double contrast = sqrt(var / ((b.right - b.left) * (b.bottom - b.top))) / 128;
    const jint r[2] = { contrast > 1 ? 100 : (jint) (contrast * 100), (jint) (mean * 100 / 255) };
    const jfloat s[4] = { (jfloat) (90 * ((q10 + q11) - (q00 + q01)) / (q00 + q01 + q10 + q11 + 1)),
            (jfloat) (90 * ((q01 + q10) - (q00 + q11)) / (q00 + q01 + q10 + q11 + 1)),
            (jfloat) (90 * ((q01 + q11) - (q00 + q10)) / (q00 + q01 + q10 + q11 + 1)), contrast > 1 ? 1 : (jfloat) contrast };
    (*env)->SetIntArrayRegion(env, result, 0, 2, r);
    (*env)->SetFloatArrayRegion(env, score, 0, 4, s);
    return ZY_OK;
}

API(ZYGetFaceFeatureEx, jlongArray hFace, jbyteArray rgb, jint w, jint h,
        jintArray facepos, jbyteArray feature) {
    box_t b;
    jbyte out[FEATURE_SIZE];
    if (!rgb || LEN(rgb) < w * h * 3 || !feature || LEN(feature) < FEATURE_SIZE || !get_box(env, facepos, w, h, &b))
        return ZY_E_INVALID_PARAM;
    unsigned char *img = BYTES(rgb);
    face_feature(img, w, &b, out);
    FREE_BYTES(rgb, img);
    (*env)->SetByteArrayRegion(env, feature, 0, FEATURE_SIZE, out);
    return ZY_OK;
}

API(ZYCompareFaceFeatureMix, jlongArray hFace, jbyteArray f1, jbyteArray f2,
        jfloatArray score) {
    jbyte a[FEATURE_SIZE], b[FEATURE_SIZE];
    if (!f1 || !f2 || LEN(f1) < FEATURE_SIZE || LEN(f2) < FEATURE_SIZE) return ZY_E_INVALID_PARAM;
    (*env)->GetByteArrayRegion(env, f1, 0, FEATURE_SIZE, a);
    (*env)->GetByteArrayRegion(env, f2, 0, FEATURE_SIZE, b);
    const jfloat s = similarity(a, b);
    (*env)->SetFloatArrayRegion(env, score, 0, 1, &s);
    return ZY_OK;
}

/* a mask: the lower half of the face much lighter than the upper half */
API(ZYJudgeMask, jlongArray hFace, jbyteArray rgb, jint w, jint h,
        jintArray facepos, jintArray result, jfloatArray score) {
    box_t b;
    if (!rgb || LEN(rgb) < w * h * 3 || LEN(score) < 2 || !get_box(env, facepos, w, h, &b)) return ZY_E_INVALID_PARAM;
    unsigned char *img = BYTES(rgb);
    const int cy = (b.top + b.bottom) / 2;
    const double diff = mean_luma(img, 3, w, b.left, cy, b.right, b.bottom) - mean_luma(img, 3, w, b.left, b.top, b.right, cy);
    FREE_BYTES(rgb, img);
    const jfloat p = diff <= 0 ? 0 : (diff >= 128 ? 1 : (jfloat) (diff / 128));
    const jfloat s[2] = { p, 1 - p };
    SET_INT(result, diff > 40 ? 1 : 0);
    (*env)->SetFloatArrayRegion(env, score, 0, 2, s);
    return ZY_OK;
}

/* NV21: Y plane, then interleaved V and U for each 2x2 block */
API(ZYNV21TORGB, jint w, jint h, jbyteArray nv21, jbyteArray rgb) {
    const int cw = (w + 1) / 2;
    if (!nv21 || !rgb || LEN(nv21) < w * h + cw * ((h + 1) / 2) * 2 || LEN(rgb) < w * h * 3) return ZY_E_INVALID_PARAM;
    unsigned char *in = BYTES(nv21), *out = BYTES(rgb);
    for (int y = 0, i = 0; y < h; y++)
        for (int x = 0; x < w; x++, i++) {
            const unsigned char *c = in + w * h + (y / 2 * cw + x / 2) * 2;
            const int l = in[i], v = c[0] - 128, u = c[1] - 128;
            out[i * 3] = clamp(l + (359 * v >> 8));
            out[i * 3 + 1] = clamp(l - ((88 * u + 183 * v) >> 8));
            out[i * 3 + 2] = clamp(l + (454 * u >> 8));
        }
    FREE_BYTES(nv21, in);
    FREE_BYTES(rgb, out);
    return ZY_OK;
}

/* ---- template library ---- */

/* index in lib of the nth template of id, -1 when there is none */
static int nth(int id, int n) {
    for (int i = 0; i < lib_size; i++)
        if (lib[i].id == id && n-- == 0) return i;
    return -1;
}

static int lookup(int id, int n) {
    if (!lib_size) return ZY_E_EMPTY_TPLTLIB;
    if (nth(id, 0) < 0) return ZY_E_ID_NOT_FOUND;
    return n >= 0 && nth(id, n) < 0 ? ZY_E_TPLT_NOT_FOUND : ZY_OK;
}

API(ZYInitialLib, jint number, jbyteArray license, jint len) {
    if (license) return ZY_E_INVALID_LICENSE;
    lib_size = 0;
    return ZY_OK;
}

API(ZYAddLibIDTemplet, jint id, jbyteArray templet, jint len, jint mode) {
    if (!templet || len != FEATURE_SIZE || LEN(templet) < len) return ZY_E_INVALID_PARAM;
    if (lib_size == lib_capacity) {
        template_t *grown = realloc(lib, sizeof(template_t) * (lib_capacity * 2 + 16));
        if (!grown) return ZY_FAIL;
        lib = grown;
        lib_capacity = lib_capacity * 2 + 16;
    }
    lib[lib_size].id = id;
    lib[lib_size].enabled = 0;
    (*env)->GetByteArrayRegion(env, templet, 0, FEATURE_SIZE, lib[lib_size++].feature);
    return ZY_OK;
}

/* makes the templates added since the last call searchable */
JNIEXPORT jint JNICALL Java_com_seltaren_facemodel_SeltaRenEngine_ZYEnableLibNewTplt(JNIEnv *env, jclass cls) {
    for (int i = 0; i < lib_size; i++) lib[i].enabled = 1;
    return ZY_OK;
}

API(ZYRecogFaceFtrScore, jbyteArray buf, jintArray id, jfloatArray score) {
    jbyte f[FEATURE_SIZE];
    int best = -1;
    float best_score = -1;
    if (!buf || LEN(buf) < FEATURE_SIZE) return ZY_E_INVALID_PARAM;
    (*env)->GetByteArrayRegion(env, buf, 0, FEATURE_SIZE, f);
    for (int i = 0; i < lib_size; i++) {
        const float s = lib[i].enabled ? similarity(f, lib[i].feature) : -1;
        if (s > best_score) {
            best_score = s;
            best = i;
        }
    }
    if (best < 0 || best_score < 0) return ZY_FAIL;
    SET_INT(id, lib[best].id);
    (*env)->SetFloatArrayRegion(env, score, 0, 1, &best_score);
    return ZY_OK;
}

/* the nth template of id: a 23-byte header ("ZYTPLT", id, n, feature size, enabled, 4 reserved), then the
 * feature; with a null buffer only its size */
API(ZYGetLibIDTemplet, jint id, jint n, jbyteArray templet, jintArray size) {
    const int ret = lookup(id, n < 0 ? 0 : n);
    if (ret != ZY_OK) return ret;
    if (templet) {
        const template_t *t = &lib[nth(id, n < 0 ? 0 : n)];
        jint header[4] = { id, n, FEATURE_SIZE, t->enabled };
        jbyte head[TPLT_HEADER] = { 'Z', 'Y', 'T', 'P', 'L', 'T' };
        if (LEN(templet) < TPLT_HEADER + FEATURE_SIZE) return ZY_E_INVALID_PARAM;
        memcpy(head + 6, header, 12);
        head[18] = (jbyte) t->enabled;
        (*env)->SetByteArrayRegion(env, templet, 0, TPLT_HEADER, head);
        (*env)->SetByteArrayRegion(env, templet, TPLT_HEADER, FEATURE_SIZE, t->feature);
    }
    SET_INT(size, TPLT_HEADER + FEATURE_SIZE);
    return ZY_OK;
}

/* deletes the nth template of id, or all of them when n is -1 */
API(ZYDeleteLibIDTemplet, jint id, jint n) {
    const int ret = lookup(id, n);
    if (ret != ZY_OK) return ret;
    const int only = n >= 0 ? nth(id, n) : -1;
    int kept = 0;
    for (int i = 0; i < lib_size; i++)
        if (lib[i].id != id || (only >= 0 && i != only)) lib[kept++] = lib[i];
    lib_size = kept;
    return ZY_OK;
}

/* writes at most max distinct IDs (all when ids is null) and returns their count */
static int distinct_ids(JNIEnv *env, jintArray ids, int max) {
    int n = 0;
    for (int i = 0; i < lib_size; i++) {
        if (nth(lib[i].id, 0) != i) continue;
        if (ids && n >= max) break;
        if (ids) (*env)->SetIntArrayRegion(env, ids, n, 1, &lib[i].id);
        n++;
    }
    return n;
}

API(ZYGetLibIDNum, jintArray num) {
    SET_INT(num, distinct_ids(env, NULL, 0));
    return ZY_OK;
}

API(ZYGetLibIDList, jintArray ids, jintArray num) {
    jint max;
    if (!ids || !num) return ZY_E_INVALID_PARAM;
    (*env)->GetIntArrayRegion(env, num, 0, 1, &max);
    SET_INT(num, distinct_ids(env, ids, max < LEN(ids) ? max : LEN(ids)));
    return ZY_OK;
}

/* ---- device key code ---- */

/* MAC of wlan0, else eth0 (an interface with an address, as java.net.NetworkInterface lists them), else zeros */
static void read_mac(unsigned char mac[6]) {
    static const char *names[] = { "wlan0", "eth0" };
    struct ifaddrs *all, *a;
    memset(mac, 0, 6);
    if (getifaddrs(&all)) return;
    for (int k = 0; k < 2; k++) {
        for (a = all; a; a = a->ifa_next)
            if (!strcmp(a->ifa_name, names[k]) && a->ifa_addr
                    && (a->ifa_addr->sa_family == AF_INET || a->ifa_addr->sa_family == AF_INET6)) break;
        char path[64];
        unsigned int m[6];
        snprintf(path, sizeof path, "/sys/class/net/%s/address", names[k]);
        FILE *f = a ? fopen(path, "r") : NULL;
        const int ok = f && fscanf(f, "%x:%x:%x:%x:%x:%x", m, m + 1, m + 2, m + 3, m + 4, m + 5) == 6;
        if (f) fclose(f);
        if (ok && (m[0] | m[1] | m[2] | m[3] | m[4] | m[5])) {
            for (int i = 0; i < 6; i++) mac[i] = (unsigned char) m[i];
            break;
        }
    }
    freeifaddrs(all);
}

/* ELF hashes of the two halves of serial followed by mac, as ZyfAndroidArmBridge.getDeviceNum */
static void device_num(const char *serial, const unsigned char mac[6], char out[17]) {
    signed char buf[257] = { 0 };
    const int sl = strlen(serial) > 250 ? 250 : (int) strlen(serial), length = sl + 6;
    unsigned int hash[2] = { 0, 0 };
    memcpy(buf, serial, sl);
    memcpy(buf + sl, mac, 6);
    for (int half = 0, offset = 0; half < 2; half++)
        for (int val = half ? length - (length >> 1) : length >> 1; val > 0; val--) {
            unsigned int h = (hash[half] << 4) + (unsigned int) (int) buf[offset++], g = h & 0xF0000000u;
            if (g) h ^= g >> 24;
            hash[half] = h & ~g;
        }
    snprintf(out, 17, "%08X%08X", hash[0], hash[1]);
}

/* key code: the text @vendor@version@serial@mac@license@device number@time@, each byte xor KEY_XOR, in hex */
API(ZYGetKeyCode, jbyteArray sn, jintArray snLen, jstring license, jobject ctx) {
    jclass build = (*env)->FindClass(env, "android/os/Build");
    if (!build || !sn || !snLen) return ZY_E_INVALID_PARAM;
    jstring js = (jstring) (*env)->GetStaticObjectField(env, build,
            (*env)->GetStaticFieldID(env, build, "SERIAL", "Ljava/lang/String;"));
    const char *serial = js ? (*env)->GetStringUTFChars(env, js, NULL) : "";
    const char *lic = license ? (*env)->GetStringUTFChars(env, license, NULL) : "";
    unsigned char mac[6];
    char num[17], text[512], code[1024];
    read_mac(mac);
    device_num(serial, mac, num);
    snprintf(text, sizeof text, "@SeltaRen@1.0@%s@%02X%02X%02X%02X%02X%02X@%s@%s@%ld@", serial,
            mac[0], mac[1], mac[2], mac[3], mac[4], mac[5], lic, num, (long) time(NULL));
    if (js) (*env)->ReleaseStringUTFChars(env, js, serial);
    if (license) (*env)->ReleaseStringUTFChars(env, license, lic);
    jint cap;
    const int len = (int) strlen(text) * 2;
    (*env)->GetIntArrayRegion(env, snLen, 0, 1, &cap);
    if (len > cap || len > LEN(sn)) return ZY_E_INVALID_PARAM;
    for (int i = 0; text[i]; i++) sprintf(code + i * 2, "%02X", (unsigned char) (text[i] ^ KEY_XOR));
    (*env)->SetByteArrayRegion(env, sn, 0, len, (const jbyte *) code);
    SET_INT(snLen, len);
    return ZY_OK;
}
