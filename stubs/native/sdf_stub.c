/*
 * Stand-in for the cipher-card device libraries (GM/T 0018 "SDF" interface) that the JNA bindings
 * of 002_com load: libzayk and libZaykMmkSDF (ZAYK), libTassSDF (TASS), libswsds (Sanwei, built
 * once per header version) and liblicense (always refuses). Written from the bindings' Java
 * declarations; it computes on OpenSSL 3 libcrypto: SM2 (sign/verify on a digest, encrypt/decrypt),
 * SM3 with the SM2 Z value, SHA-1/SHA-256, SM4 ECB/CBC/MAC, raw RSA, ECDSA on the ECCCURVE ids,
 * random. Internal keys live per index (1..MAX_INDEX) in a key file shared by every process and
 * library: env SDF_STUB_KEYFILE, default "sdf_stub_keys.dat" in the working directory. The file is
 * read on every key use, an index is filled with a new key on first use, an import replaces it.
 * Functions no job calls answer SDR_NOTSUPPORT.
 *
 * Build flags (Makefile): -DLAYOUT_ZAYK (64-byte ECC fields, ExECC, _EX, MMK imports),
 * -DLAYOUT_TASS (64-byte), -DLAYOUT_SDFJNA / -DLAYOUT_SWSDSLIB (32-byte Sanwei layout; RSA structs
 * of 2048 / 4096 bits and the two argument lists of the RSA calls), -DLICENSE_LIB, -DCIPHER_LEN=n.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/file.h>
#include <sys/stat.h>
#include <openssl/evp.h>
#include <openssl/ec.h>
#include <openssl/bn.h>
#include <openssl/rand.h>
#include <openssl/obj_mac.h>
#include <openssl/core_names.h>

typedef unsigned char u8;
typedef unsigned int u32;

#define SDR_OK 0
#define SDR_UNKNOWERR 0x01000001
#define SDR_NOTSUPPORT 0x01000002
#define SDR_OPENDEVICE 0x01000005
#define SDR_OPENSESSION 0x01000006
#define SDR_PARDENY 0x01000007
#define SDR_KEYNOTEXIST 0x01000008
#define SDR_ALGNOTSUPPORT 0x01000009
#define SDR_PKOPERR 0x0100000B
#define SDR_SKOPERR 0x0100000C
#define SDR_SIGNERR 0x0100000D
#define SDR_VERIFYERR 0x0100000E
#define SDR_SYMOPERR 0x0100000F
#define SDR_KEYERR 0x01000015
#define SDR_NOBUFFER 0x0100001C

#define NOTSUPP(name) int name() { return SDR_NOTSUPPORT; }

#ifdef LICENSE_LIB
/* liblicense: the licence stays in force, every call is refused. */
#define REFUSE(name) int name() { return SDR_PARDENY; }
REFUSE(License_OpenDevice) REFUSE(License_OpenSession) REFUSE(License_CloseSession)
REFUSE(License_CloseDevice) REFUSE(License_GenerateLicenseReq) REFUSE(License_ImportLicenseResp)
REFUSE(License_GetLicenseInfo)
#else

#if defined(LAYOUT_SDFJNA) || defined(LAYOUT_SWSDSLIB)
#define SANWEI 1
#define ECCLEN 32
#define SYM_SM4 0x2000 /* SGD_SMS4_ECB 0x2001, CBC 0x2002, MAC 0x2010 */
#undef CIPHER_LEN
#define CIPHER_LEN 136
#else
#define ECCLEN 64
#define SYM_SM4 0x400 /* SGD_SMS4_ECB 0x401, CBC 0x402, MAC 0x410 */
#ifndef CIPHER_LEN
#define CIPHER_LEN 1024
#endif
#endif
#ifdef LAYOUT_SWSDSLIB
#define RSALEN 512   /* RSArefPublicKeyEx / RSArefPrivateKeyEx */
#define PRIMELEN 512
#else
#define RSALEN 256
#define PRIMELEN 256
#endif
#define MAX_INDEX 1024
#define SESS_MAGIC 0x53455353u
#define KEYH_MAGIC 0x4b455948u
#define MAX_KEYH 1024 /* a card holds so many session keys at once; SDF_DestroyKey frees one */

typedef struct { u32 bits; u8 x[ECCLEN], y[ECCLEN]; } ECCpub;
typedef struct { u32 bits; u8 D[ECCLEN]; } ECCpri;
typedef struct { u8 r[ECCLEN], s[ECCLEN]; } ECCsig;
#ifdef SANWEI
typedef struct { u32 L; u8 x[32], y[32], C[CIPHER_LEN], M[32]; } ECCcipher;
#else
typedef struct { u8 x[64], y[64], M[32]; u32 L; u8 C[CIPHER_LEN]; } ECCcipher;
#endif
typedef struct { u32 bits; u8 m[RSALEN], e[RSALEN]; } RSApub;
typedef struct { u32 bits; u8 m[RSALEN], e[RSALEN], d[RSALEN], prime[PRIMELEN], pexp[PRIMELEN], coef[RSALEN / 2]; } RSApri;
typedef struct { u32 bits, curve; u8 x[96], y[96]; } ExECCpub;
typedef struct { u32 bits, curve; u8 K[96]; } ExECCpri;
typedef struct { u32 bits, curve; u8 r[96], s[96]; } ExECCsig;

typedef struct { u32 magic; EVP_MD_CTX *md; } Sess;
typedef struct { u32 magic, len; u8 k[32]; } KeyH;

/* ---------- big numbers in right-aligned fields ---------- */
static void put_bn(u8 *f, int flen, const BIGNUM *v, int vlen)
{
    memset(f, 0, flen);
    BN_bn2binpad(v, f + flen - vlen, vlen);
}
static BIGNUM *get_bn(const u8 *f, int flen, int vlen) { return BN_bin2bn(f + flen - vlen, vlen, NULL); }

/* ---------- key file ---------- */
static const char *keyfile(void)
{
    const char *p = getenv("SDF_STUB_KEYFILE");
    return p && *p ? p : "sdf_stub_keys.dat";
}

/*
 * Record "<ns> <index> <value>" per line; ns: S SM2 sign, E SM2 enc, X ExECC, R RSA, K symmetric.
 * put != NULL replaces the record; otherwise the value is read into val, and made with gen when
 * absent. The file is locked for the whole step, so processes agree on a first-use key.
 */
static int store(char ns, int idx, char *val, size_t cap, int (*gen)(char *, size_t), const char *put)
{
    int fd, rv = SDR_KEYNOTEXIST;
    struct stat st;
    char *buf = NULL, *p, *line, *hit = NULL;
    if (idx < 1 || idx > MAX_INDEX) return SDR_KEYNOTEXIST;
    if ((fd = open(keyfile(), O_RDWR | O_CREAT, 0600)) < 0) return SDR_UNKNOWERR;
    flock(fd, LOCK_EX);
    fstat(fd, &st);
    buf = calloc(1, st.st_size + 1);
    if (pread(fd, buf, st.st_size, 0) != st.st_size) { rv = SDR_UNKNOWERR; goto out; }
    for (line = buf; *line; line = p) {
        char n; int i;
        p = strchr(line, '\n');
        p = p ? p + 1 : line + strlen(line);
        if (sscanf(line, "%c %d ", &n, &i) == 2 && n == ns && i == idx) hit = line;
    }
    if (put) {
        FILE *f;
        if (hit) { char *e = strchr(hit, '\n'); memmove(hit, e ? e + 1 : hit + strlen(hit), strlen(e ? e + 1 : "") + 1); }
        ftruncate(fd, 0);
        f = fdopen(dup(fd), "w");
        fprintf(f, "%s%c %d %s\n", buf, ns, idx, put);
        rv = fclose(f) ? SDR_UNKNOWERR : SDR_OK;
    } else if (hit) {
        int off = 0;
        size_t n = 0;
        sscanf(hit, "%*c %*d %n", &off);
        while (off && hit[off + n] > ' ' && n + 1 < cap) n++;
        memcpy(val, hit + off, n);
        val[n] = 0;
        if (n) rv = SDR_OK;
    } else if (gen && gen(val, cap) == 0) {
        char rec[9000];
        int n = snprintf(rec, sizeof rec, "%c %d %s\n", ns, idx, val);
        rv = pwrite(fd, rec, n, st.st_size) == n ? SDR_OK : SDR_UNKNOWERR;
    }
out:
    free(buf);
    flock(fd, LOCK_UN);
    close(fd);
    return rv;
}

/* ---------- EC keys (SM2 and the ECCCURVE ids) ---------- */
#define CURVE_SM2 15
static const int curve_nid[] = { NID_sect163r2, NID_sect233r1, NID_sect283r1, NID_sect409r1, NID_sect571r1,
    NID_sect163k1, NID_sect233k1, NID_sect283k1, NID_sect409k1, NID_sect571k1, NID_X9_62_prime192v1,
    NID_secp224r1, NID_X9_62_prime256v1, NID_secp384r1, NID_secp521r1, NID_sm2 };

typedef struct { int curve, len; EC_GROUP *g; BIGNUM *d; EC_POINT *P; } ECK;

static void eck_free(ECK *k)
{
    EC_POINT_free(k->P); BN_clear_free(k->d); EC_GROUP_free(k->g);
    memset(k, 0, sizeof *k);
}
static int eck_group(ECK *k, int curve)
{
    memset(k, 0, sizeof *k);
    if (curve < 0 || curve > CURVE_SM2 || !(k->g = EC_GROUP_new_by_curve_name(curve_nid[curve]))) return SDR_ALGNOTSUPPORT;
    k->curve = curve;
    k->len = (EC_GROUP_get_degree(k->g) + 7) / 8;
    return SDR_OK;
}
/* d given (or random when d == NULL): sets d and P = dG. */
static int eck_set(ECK *k, BIGNUM *d)
{
    const BIGNUM *n = EC_GROUP_get0_order(k->g);
    if (!d) { d = BN_new(); do BN_priv_rand_range(d, n); while (BN_is_zero(d)); }
    k->d = d;
    if (BN_is_zero(d) || BN_cmp(d, n) >= 0) return SDR_KEYERR;
    k->P = EC_POINT_new(k->g);
    return EC_POINT_mul(k->g, k->P, d, NULL, NULL, NULL) ? SDR_OK : SDR_KEYERR;
}
static int eck_new(ECK *k, int curve)
{
    int rv = eck_group(k, curve);
    return rv ? rv : eck_set(k, NULL);
}
/* The point (x, y) of the key's curve, or NULL when it is not on it. */
static EC_POINT *ec_point(ECK *k, const u8 *x, const u8 *y, int flen)
{
    BIGNUM *bx = get_bn(x, flen, k->len), *by = get_bn(y, flen, k->len);
    EC_POINT *P = EC_POINT_new(k->g);
    if (!EC_POINT_set_affine_coordinates(k->g, P, bx, by, NULL)) { EC_POINT_free(P); P = NULL; }
    BN_free(bx); BN_free(by);
    return P;
}
static int eck_pub(ECK *k, const u8 *x, const u8 *y, int flen)
{
    EC_POINT_free(k->P);
    return (k->P = ec_point(k, x, y, flen)) ? SDR_OK : SDR_KEYERR;
}
static void eck_xy(ECK *k, const EC_POINT *P, u8 *x, u8 *y, int flen)
{
    BIGNUM *bx = BN_new(), *by = BN_new();
    EC_POINT_get_affine_coordinates(k->g, P, bx, by, NULL);
    put_bn(x, flen, bx, k->len); put_bn(y, flen, by, k->len);
    BN_free(bx); BN_free(by);
}
static int gen_ec(char *v, size_t cap, int curve)
{
    ECK k;
    char *h;
    if (eck_group(&k, curve) || eck_set(&k, NULL)) { eck_free(&k); return -1; }
    h = BN_bn2hex(k.d);
    snprintf(v, cap, "%d:%s", curve, h);
    OPENSSL_free(h); eck_free(&k);
    return 0;
}
static int gen_sm2(char *v, size_t cap) { return gen_ec(v, cap, CURVE_SM2); }
static int gen_p256(char *v, size_t cap) { return gen_ec(v, cap, 12); }
static int ec_record(ECK *k, char *v, size_t cap)
{
    char *h = BN_bn2hex(k->d);
    snprintf(v, cap, "%d:%s", k->curve, h);
    OPENSSL_free(h);
    return 0;
}
/* Internal key ns/idx (S, E: SM2; X: ExECC, P-256 on first use). */
static int eck_load(ECK *k, char ns, int idx)
{
    char v[1024];
    int curve, rv = store(ns, idx, v, sizeof v, ns == 'X' ? gen_p256 : gen_sm2, NULL);
    BIGNUM *d = NULL;
    memset(k, 0, sizeof *k);
    if (rv) return rv;
    curve = atoi(v);
    if (!strchr(v, ':')) return SDR_KEYERR;
    if ((rv = eck_group(k, curve))) return rv;
    BN_hex2bn(&d, strchr(v, ':') + 1);
    return eck_set(k, d);
}
static int __attribute__((unused)) eck_save(ECK *k, char ns, int idx)
{
    char v[1024];
    ec_record(k, v, sizeof v);
    return store(ns, idx, NULL, 0, NULL, v);
}

/* ---------- SM3 / SM2 ---------- */
static void sm3(const u8 *a, size_t alen, const u8 *b, size_t blen, u8 *out)
{
    EVP_MD_CTX *c = EVP_MD_CTX_new();
    EVP_DigestInit_ex(c, EVP_sm3(), NULL);
    EVP_DigestUpdate(c, a, alen);
    if (b) EVP_DigestUpdate(c, b, blen);
    EVP_DigestFinal_ex(c, out, NULL);
    EVP_MD_CTX_free(c);
}
/* Z = SM3(ENTL || ID || a || b || Gx || Gy || Px || Py) */
static void sm2_z(ECK *k, const u8 *id, int idlen, u8 *z)
{
    u8 buf[2 + 1024 + 6 * 32], *p = buf;
    BIGNUM *a = BN_new(), *b = BN_new();
    if (!id || idlen <= 0) { id = (const u8 *)"1234567812345678"; idlen = 16; }
    if (idlen > 1024) idlen = 1024;
    *p++ = (u8)((idlen * 8) >> 8); *p++ = (u8)(idlen * 8);
    memcpy(p, id, idlen); p += idlen;
    EC_GROUP_get_curve(k->g, NULL, a, b, NULL);
    BN_bn2binpad(a, p, 32); BN_bn2binpad(b, p + 32, 32);
    eck_xy(k, EC_GROUP_get0_generator(k->g), p + 64, p + 96, 32);
    eck_xy(k, k->P, p + 128, p + 160, 32);
    p += 192;
    sm3(buf, p - buf, NULL, 0, z);
    BN_free(a); BN_free(b);
}
/* SM2 sign (GM/T 0003.2) of the digest e: r = (e + x1) mod n, s = (1 + d)^-1 (k - r d) mod n. */
static int sm2_sign(ECK *k, const u8 *e, int elen, u8 *r, u8 *s, int flen)
{
    const BIGNUM *n = EC_GROUP_get0_order(k->g);
    BN_CTX *c = BN_CTX_new();
    BIGNUM *be = BN_bin2bn(e, elen, NULL), *kk = BN_new(), *x1 = BN_new(), *br = BN_new(), *bs = BN_new(), *t = BN_new();
    EC_POINT *R = EC_POINT_new(k->g);
    int rv = SDR_SIGNERR;
    for (int i = 0; i < 100; i++) {
        do BN_priv_rand_range(kk, n); while (BN_is_zero(kk));
        EC_POINT_mul(k->g, R, kk, NULL, NULL, c);
        EC_POINT_get_affine_coordinates(k->g, R, x1, NULL, c);
        BN_mod_add(br, be, x1, n, c);
        BN_add(t, br, kk);
        if (BN_is_zero(br) || BN_cmp(t, n) == 0) continue;
        BN_add(t, k->d, BN_value_one());
        BN_mod_inverse(t, t, n, c);                       /* (1 + d)^-1 */
        BN_mod_mul(bs, br, k->d, n, c);
        BN_mod_sub(bs, kk, bs, n, c);                     /* k - r d */
        BN_mod_mul(bs, bs, t, n, c);
        if (BN_is_zero(bs)) continue;
        put_bn(r, flen, br, 32); put_bn(s, flen, bs, 32);
        rv = SDR_OK;
        break;
    }
    BN_free(be); BN_clear_free(kk); BN_free(x1); BN_free(br); BN_free(bs); BN_free(t);
    EC_POINT_free(R); BN_CTX_free(c);
    return rv;
}
static int sm2_verify(ECK *k, const u8 *e, int elen, const u8 *r, const u8 *s, int flen)
{
    const BIGNUM *n = EC_GROUP_get0_order(k->g);
    BN_CTX *c = BN_CTX_new();
    BIGNUM *be = BN_bin2bn(e, elen, NULL), *br = get_bn(r, flen, 32), *bs = get_bn(s, flen, 32), *t = BN_new(), *x1 = BN_new();
    EC_POINT *R = EC_POINT_new(k->g);
    int rv = SDR_VERIFYERR;
    if (!BN_is_zero(br) && !BN_is_zero(bs) && BN_cmp(br, n) < 0 && BN_cmp(bs, n) < 0) {
        BN_mod_add(t, br, bs, n, c);
        if (!BN_is_zero(t) && EC_POINT_mul(k->g, R, bs, k->P, t, c)
                && EC_POINT_get_affine_coordinates(k->g, R, x1, NULL, c)) {
            BN_mod_add(t, be, x1, n, c);
            if (BN_cmp(t, br) == 0) rv = SDR_OK;
        }
    }
    BN_free(be); BN_free(br); BN_free(bs); BN_free(t); BN_free(x1); EC_POINT_free(R); BN_CTX_free(c);
    return rv;
}
/* KDF(x2 || y2, len) xor data, SM3 counter mode; returns 0 when the key stream was all zero. */
static int sm2_kdf_xor(const u8 *xy, u8 *data, int len)
{
    u8 in[68], h[32];
    int any = 0;
    memcpy(in, xy, 64);
    for (u32 ct = 1, off = 0; (int)off < len; ct++, off += 32) {
        in[64] = ct >> 24; in[65] = ct >> 16; in[66] = ct >> 8; in[67] = ct;
        sm3(in, 68, NULL, 0, h);
        for (int i = 0; i < 32 && (int)off + i < len; i++) { any |= h[i]; data[off + i] ^= h[i]; }
    }
    return any;
}
/* C1 = kG into x,y; C3 = SM3(x2 || M || y2) into M; C2 into C; L = len. */
static int sm2_encrypt(ECK *k, const u8 *msg, int len, ECCcipher *out)
{
    BN_CTX *c = BN_CTX_new();
    BIGNUM *kk = BN_new(), *bx = BN_new(), *by = BN_new();
    EC_POINT *C1 = EC_POINT_new(k->g), *S = EC_POINT_new(k->g);
    u8 xy[64], buf[CIPHER_LEN];
    int rv = SDR_PKOPERR;
    if (len <= 0 || len > CIPHER_LEN || !msg || !out) goto done;
    for (int i = 0; i < 100 && rv; i++) {
        do BN_priv_rand_range(kk, EC_GROUP_get0_order(k->g)); while (BN_is_zero(kk));
        EC_POINT_mul(k->g, C1, kk, NULL, NULL, c);
        EC_POINT_mul(k->g, S, NULL, k->P, kk, c);
        EC_POINT_get_affine_coordinates(k->g, S, bx, by, c);
        BN_bn2binpad(bx, xy, 32); BN_bn2binpad(by, xy + 32, 32);
        memcpy(buf, msg, len);
        if (!sm2_kdf_xor(xy, buf, len)) continue;
        eck_xy(k, C1, out->x, out->y, ECCLEN);
        {
            EVP_MD_CTX *m = EVP_MD_CTX_new();
            EVP_DigestInit_ex(m, EVP_sm3(), NULL);
            EVP_DigestUpdate(m, xy, 32); EVP_DigestUpdate(m, msg, len); EVP_DigestUpdate(m, xy + 32, 32);
            EVP_DigestFinal_ex(m, out->M, NULL);
            EVP_MD_CTX_free(m);
        }
        memset(out->C, 0, CIPHER_LEN);
        memcpy(out->C, buf, len);
        out->L = len;
        rv = SDR_OK;
    }
done:
    BN_clear_free(kk); BN_free(bx); BN_free(by); EC_POINT_free(C1); EC_POINT_free(S); BN_CTX_free(c);
    return rv;
}
static int sm2_decrypt(ECK *k, const ECCcipher *in, u8 *out, u32 *outlen)
{
    BN_CTX *c = BN_CTX_new();
    BIGNUM *bx = BN_new(), *by = BN_new();
    EC_POINT *S = EC_POINT_new(k->g), *C1 = NULL;
    u8 xy[64], h[32];
    int rv = SDR_SKOPERR, len = in ? (int)in->L : 0;
    if (len <= 0 || len > CIPHER_LEN || !out || !(C1 = ec_point(k, in->x, in->y, ECCLEN))) goto done;
    EC_POINT_mul(k->g, S, NULL, C1, k->d, c);
    EC_POINT_get_affine_coordinates(k->g, S, bx, by, c);
    BN_bn2binpad(bx, xy, 32); BN_bn2binpad(by, xy + 32, 32);
    memcpy(out, in->C, len);
    sm2_kdf_xor(xy, out, len);
    {
        EVP_MD_CTX *m = EVP_MD_CTX_new();
        EVP_DigestInit_ex(m, EVP_sm3(), NULL);
        EVP_DigestUpdate(m, xy, 32); EVP_DigestUpdate(m, out, len); EVP_DigestUpdate(m, xy + 32, 32);
        EVP_DigestFinal_ex(m, h, NULL);
        EVP_MD_CTX_free(m);
    }
    if (memcmp(h, in->M, 32) == 0) { rv = SDR_OK; if (outlen) *outlen = len; }
    else memset(out, 0, len);
done:
    BN_free(bx); BN_free(by); EC_POINT_free(S); EC_POINT_free(C1); BN_CTX_free(c);
    return rv;
}

/* ---------- RSA ---------- */
typedef struct { BIGNUM *v[8]; } RK; /* n e d p q dp dq qinv */
static const char *rsa_param[8] = { OSSL_PKEY_PARAM_RSA_N, OSSL_PKEY_PARAM_RSA_E, OSSL_PKEY_PARAM_RSA_D,
    OSSL_PKEY_PARAM_RSA_FACTOR1, OSSL_PKEY_PARAM_RSA_FACTOR2, OSSL_PKEY_PARAM_RSA_EXPONENT1,
    OSSL_PKEY_PARAM_RSA_EXPONENT2, OSSL_PKEY_PARAM_RSA_COEFFICIENT1 };
static void rk_free(RK *k) { for (int i = 0; i < 8; i++) BN_clear_free(k->v[i]); memset(k, 0, sizeof *k); }
static int rk_gen(RK *k, int bits)
{
    EVP_PKEY *p;
    memset(k, 0, sizeof *k);
    if (bits < 512 || bits > RSALEN * 8 || bits % 16) return SDR_ALGNOTSUPPORT;
    if (!(p = EVP_PKEY_Q_keygen(NULL, NULL, "RSA", (size_t)bits))) return SDR_UNKNOWERR;
    for (int i = 0; i < 8; i++) EVP_PKEY_get_bn_param(p, rsa_param[i], &k->v[i]);
    EVP_PKEY_free(p);
    return SDR_OK;
}
static int gen_rsa(char *v, size_t cap)
{
    RK k;
    size_t off = 0;
    if (rk_gen(&k, 2048)) return -1;
    for (int i = 0; i < 8; i++) {
        char *h = BN_bn2hex(k.v[i]);
        off += snprintf(v + off, cap - off, i ? ":%s" : "%s", h);
        OPENSSL_free(h);
    }
    rk_free(&k);
    return 0;
}
static int rk_load(RK *k, int idx)
{
    char v[9000], *p = v;
    int rv = store('R', idx, v, sizeof v, gen_rsa, NULL);
    memset(k, 0, sizeof *k);
    for (int i = 0; !rv && i < 8; i++) {
        char *e = strchr(p, ':');
        if (e) *e = 0;
        BN_hex2bn(&k->v[i], p);
        p = e ? e + 1 : p + strlen(p);
    }
    return rv;
}
static int __attribute__((unused)) rk_save(RK *k, int idx)
{
    char v[9000];
    size_t off = 0;
    for (int i = 0; i < 8; i++) {
        char *h = k->v[i] ? BN_bn2hex(k->v[i]) : NULL;
        off += snprintf(v + off, sizeof v - off, i ? ":%s" : "%s", h ? h : "0");
        OPENSSL_free(h);
    }
    return store('R', idx, NULL, 0, NULL, v);
}
static int rk_bytes(RK *k) { return BN_num_bytes(k->v[0]); }
static void rk_to_pub(RK *k, RSApub *p)
{
    memset(p, 0, sizeof *p);
    p->bits = BN_num_bits(k->v[0]);
    put_bn(p->m, RSALEN, k->v[0], rk_bytes(k));
    put_bn(p->e, RSALEN, k->v[1], BN_num_bytes(k->v[1]));
}
/* prime/pexp hold p and q right-aligned in their two halves. */
static void rk_to_pri(RK *k, RSApri *p)
{
    int n = rk_bytes(k), h = n / 2;
    memset(p, 0, sizeof *p);
    p->bits = BN_num_bits(k->v[0]);
    put_bn(p->m, RSALEN, k->v[0], n);
    put_bn(p->e, RSALEN, k->v[1], BN_num_bytes(k->v[1]));
    put_bn(p->d, RSALEN, k->v[2], n);
    put_bn(p->prime, PRIMELEN / 2, k->v[3], h);
    put_bn(p->prime + PRIMELEN / 2, PRIMELEN - PRIMELEN / 2, k->v[4], h);
    put_bn(p->pexp, PRIMELEN / 2, k->v[5], h);
    put_bn(p->pexp + PRIMELEN / 2, PRIMELEN - PRIMELEN / 2, k->v[6], h);
    put_bn(p->coef, RSALEN / 2, k->v[7], h);
}
static int __attribute__((unused)) rk_from(RK *k, const RSApub *pub, const RSApri *pri)
{
    int n = (pub ? pub->bits : pri->bits) / 8, h = n / 2;
    memset(k, 0, sizeof *k);
    if (n < 64 || n > RSALEN) return SDR_KEYERR;
    k->v[0] = get_bn(pub ? pub->m : pri->m, RSALEN, n);
    k->v[1] = get_bn(pub ? pub->e : pri->e, RSALEN, RSALEN);
    if (pri) {
        k->v[2] = get_bn(pri->d, RSALEN, n);
        k->v[3] = get_bn(pri->prime, PRIMELEN / 2, h);
        k->v[4] = get_bn(pri->prime + PRIMELEN / 2, PRIMELEN - PRIMELEN / 2, h);
        k->v[5] = get_bn(pri->pexp, PRIMELEN / 2, h);
        k->v[6] = get_bn(pri->pexp + PRIMELEN / 2, PRIMELEN - PRIMELEN / 2, h);
        k->v[7] = get_bn(pri->coef, RSALEN / 2, h);
    }
    return BN_is_zero(k->v[0]) ? SDR_KEYERR : SDR_OK;
}
/* Raw operation: out = in^(e or d) mod n, out as long as the modulus. */
static int rk_op(RK *k, int priv, const u8 *in, u32 inlen, u8 *out, u32 *outlen)
{
    int n = rk_bytes(k), rv = priv ? SDR_SKOPERR : SDR_PKOPERR;
    BN_CTX *c = BN_CTX_new();
    BIGNUM *m = BN_bin2bn(in, inlen, NULL), *r = BN_new();
    if (in && out && inlen <= (u32)n && BN_cmp(m, k->v[0]) < 0 && (!priv || k->v[2])
            && (priv ? BN_mod_exp_mont_consttime(r, m, k->v[2], k->v[0], c, NULL) : BN_mod_exp(r, m, k->v[1], k->v[0], c))) {
        BN_bn2binpad(r, out, n);
        if (outlen) *outlen = n;
        rv = SDR_OK;
    }
    BN_clear_free(m); BN_clear_free(r); BN_CTX_free(c);
    return rv;
}
/* PKCS#1 v1.5 type 2 wrap / unwrap of a session key. */
static int rk_wrap(RK *k, const u8 *key, int len, u8 *out, u32 *outlen)
{
    int n = rk_bytes(k);
    u8 em[RSALEN];
    if (len > n - 11) return SDR_PKOPERR;
    em[0] = 0; em[1] = 2;
    for (int i = 2; i < n - len - 1; i++) do RAND_bytes(em + i, 1); while (!em[i]);
    em[n - len - 1] = 0;
    memcpy(em + n - len, key, len);
    return rk_op(k, 0, em, n, out, outlen);
}
static int rk_unwrap(RK *k, const u8 *in, u32 inlen, u8 *key, u32 *len)
{
    u8 em[RSALEN];
    u32 n, i;
    if (rk_op(k, 1, in, inlen, em, &n)) return SDR_SKOPERR;
    for (i = 2; i < n && em[i]; i++);
    if (em[0] || em[1] != 2 || i < 10 || i >= n || n - i - 1 > 32) return SDR_SKOPERR;
    *len = n - i - 1;
    memcpy(key, em + i + 1, *len);
    return SDR_OK;
}

/* ---------- symmetric keys ---------- */
static int gen_sym(char *v, size_t cap)
{
    u8 k[16];
    RAND_bytes(k, 16);
    for (int i = 0; i < 16; i++) snprintf(v + 2 * i, cap - 2 * i, "%02x", k[i]);
    return 0;
}
static int sym_load(int idx, u8 *key, u32 *len)
{
    char v[1024];
    int rv = store('K', idx, v, sizeof v, gen_sym, NULL);
    u32 n = strlen(v) / 2;
    if (rv) return rv;
    if (n > 32) return SDR_KEYERR;
    for (u32 i = 0; i < n; i++) sscanf(v + 2 * i, "%2hhx", &key[i]);
    *len = n;
    return SDR_OK;
}
static int __attribute__((unused)) sym_save(int idx, const u8 *key, u32 len)
{
    char v[80];
    if (!key || len == 0 || len > 32) return SDR_KEYERR;
    for (u32 i = 0; i < len; i++) snprintf(v + 2 * i, sizeof v - 2 * i, "%02x", key[i]);
    return store('K', idx, NULL, 0, NULL, v);
}
static int live_keyh;
static int new_handle(const u8 *key, u32 len, void **ph)
{
    KeyH *h;
    if (!ph || !key || len == 0 || len > 32) return SDR_KEYERR;
    if (__atomic_add_fetch(&live_keyh, 1, __ATOMIC_SEQ_CST) > MAX_KEYH) {
        __atomic_sub_fetch(&live_keyh, 1, __ATOMIC_SEQ_CST);
        return SDR_NOBUFFER;
    }
    h = calloc(1, sizeof *h);
    h->magic = KEYH_MAGIC; h->len = len;
    memcpy(h->k, key, len);
    *ph = h;
    return SDR_OK;
}
static KeyH *handle(void *p) { return p && ((KeyH *)p)->magic == KEYH_MAGIC ? p : NULL; }

/* SM4 without padding; mode 1 ECB, 2 CBC, 0x10 CBC-MAC (last block). */
static int sm4(const u8 *key, u32 klen, u32 alg, const u8 *iv, int enc, const u8 *in, u32 len, u8 *out, u32 *outlen)
{
    u32 mode = alg & 0xFF, n = 0;
    int l1 = 0, l2 = 0, ok;
    u8 *tmp;
    EVP_CIPHER_CTX *c;
    if ((alg & ~0xFFu) != SYM_SM4 || (mode != 1 && mode != 2 && mode != 0x10)) return SDR_ALGNOTSUPPORT;
    if (klen != 16 || !in || !out || len == 0 || len % 16 || (mode != 1 && !iv)) return SDR_SYMOPERR;
    tmp = malloc(len);
    c = EVP_CIPHER_CTX_new();
    ok = EVP_CipherInit_ex(c, mode == 1 ? EVP_sm4_ecb() : EVP_sm4_cbc(), NULL, key, mode == 1 ? NULL : iv, mode == 0x10 ? 1 : enc)
        && EVP_CIPHER_CTX_set_padding(c, 0) && EVP_CipherUpdate(c, tmp, &l1, in, len) && EVP_CipherFinal_ex(c, tmp + l1, &l2);
    EVP_CIPHER_CTX_free(c);
    if (ok) {
        n = mode == 0x10 ? 16 : (u32)(l1 + l2);
        memcpy(out, mode == 0x10 ? tmp + len - 16 : tmp, n);
        if (outlen) *outlen = n;
    }
    free(tmp);
    return ok ? SDR_OK : SDR_SYMOPERR;
}

/* ---------- device, session, random, access right ---------- */
static Sess *sess(void *p) { return p && ((Sess *)p)->magic == SESS_MAGIC ? p : NULL; }
#define SESSION(h) do { if (!sess(h)) return SDR_OPENSESSION; } while (0)

int SDF_OpenDevice(void **ph)
{
    if (!ph) return SDR_OPENDEVICE;
    *ph = malloc(16);
    return SDR_OK;
}
int SDF_CloseDevice(void *h) { free(h); return SDR_OK; }
int SDF_OpenSession(void *dev, void **ph)
{
    Sess *s;
    if (!dev || !ph) return SDR_OPENSESSION;
    s = calloc(1, sizeof *s);
    s->magic = SESS_MAGIC;
    s->md = EVP_MD_CTX_new();
    *ph = s;
    return SDR_OK;
}
int SDF_CloseSession(void *h)
{
    Sess *s = sess(h);
    if (!s) return SDR_OPENSESSION;
    EVP_MD_CTX_free(s->md);
    s->magic = 0;
    free(s);
    return SDR_OK;
}
int SDF_GenerateRandom(void *h, u32 len, u8 *out)
{
    SESSION(h);
    return out && RAND_bytes(out, len) == 1 ? SDR_OK : SDR_UNKNOWERR;
}
/* Any password opens a key that exists. */
int SDF_GetPrivateKeyAccessRight(void *h, int idx, const u8 *pwd, u32 len)
{
    SESSION(h);
    return idx >= 1 && idx <= MAX_INDEX ? SDR_OK : SDR_KEYNOTEXIST;
}
int SDF_ReleasePrivateKeyAccessRight(void *h, int idx) { return SDF_GetPrivateKeyAccessRight(h, idx, NULL, 0); }

/* ---------- hash ---------- */
int SDF_HashInit(void *h, u32 alg, const ECCpub *pub, const u8 *id, u32 idlen)
{
    Sess *s = sess(h);
    const EVP_MD *md = alg == 1 ? EVP_sm3() : alg == 2 ? EVP_sha1() : alg == 4 ? EVP_sha256() : NULL;
    if (!s) return SDR_OPENSESSION;
    if (!md) return SDR_ALGNOTSUPPORT;
    if (!EVP_DigestInit_ex(s->md, md, NULL)) return SDR_UNKNOWERR;
    if (pub && alg == 1) {
        ECK k;
        u8 z[32];
        int rv = eck_group(&k, CURVE_SM2);
        if (!rv) rv = eck_pub(&k, pub->x, pub->y, ECCLEN);
        if (!rv) { sm2_z(&k, id, id ? (int)idlen : 0, z); EVP_DigestUpdate(s->md, z, 32); }
        eck_free(&k);
        return rv;
    }
    return SDR_OK;
}
int SDF_HashUpdate(void *h, const u8 *data, u32 len)
{
    Sess *s = sess(h);
    if (!s) return SDR_OPENSESSION;
    return EVP_DigestUpdate(s->md, data, len) ? SDR_OK : SDR_UNKNOWERR;
}
int SDF_HashFinal(void *h, u8 *out, u32 *outlen)
{
    Sess *s = sess(h);
    u32 n;
    if (!s) return SDR_OPENSESSION;
    if (!out || !EVP_DigestFinal_ex(s->md, out, &n)) return SDR_UNKNOWERR;
    if (outlen) *outlen = n;
    return SDR_OK;
}

/* ---------- SM2 ---------- */
static void eck_out(ECK *k, ECCpub *pub, ECCpri *pri)
{
    if (pub) { memset(pub, 0, sizeof *pub); pub->bits = 256; eck_xy(k, k->P, pub->x, pub->y, ECCLEN); }
    if (pri) { memset(pri, 0, sizeof *pri); pri->bits = 256; put_bn(pri->D, ECCLEN, k->d, 32); }
}
static int eck_in(ECK *k, const ECCpub *pub, const ECCpri *pri)
{
    int rv = eck_group(k, CURVE_SM2);
    if (rv || (!pub && !pri)) return rv ? rv : SDR_KEYERR;
    return pri ? eck_set(k, get_bn(pri->D, ECCLEN, 32)) : eck_pub(k, pub->x, pub->y, ECCLEN);
}
/* Runs op on the SM2 key ns/idx (internal) or the given structures (external). */
#define WITH_KEY(load, call) do { ECK k_; int rv_ = (load); if (!rv_) rv_ = (call); eck_free(&k_); return rv_; } while (0)

static int export_ecc(void *h, char ns, int idx, ECCpub *pub)
{
    SESSION(h);
    if (!pub) return SDR_UNKNOWERR;
    WITH_KEY(eck_load(&k_, ns, idx), (eck_out(&k_, pub, NULL), SDR_OK));
}
int SDF_ExportSignPublicKey_ECC(void *h, int idx, ECCpub *pub) { return export_ecc(h, 'S', idx, pub); }
int SDF_ExportEncPublicKey_ECC(void *h, int idx, ECCpub *pub) { return export_ecc(h, 'E', idx, pub); }
int SDF_GenerateKeyPair_ECC(void *h, u32 alg, u32 bits, ECCpub *pub, ECCpri *pri)
{
    SESSION(h);
    if (bits != 256 || !pub || !pri) return SDR_ALGNOTSUPPORT;
    WITH_KEY(eck_new(&k_, CURVE_SM2), (eck_out(&k_, pub, pri), SDR_OK));
}
int SDF_InternalSign_ECC(void *h, int idx, const u8 *data, u32 len, ECCsig *sig)
{
    SESSION(h);
    if (!data || !sig) return SDR_SIGNERR;
    WITH_KEY(eck_load(&k_, 'S', idx), sm2_sign(&k_, data, len, sig->r, sig->s, ECCLEN));
}
int SDF_InternalVerify_ECC(void *h, int idx, const u8 *data, u32 len, const ECCsig *sig)
{
    SESSION(h);
    if (!data || !sig) return SDR_VERIFYERR;
    WITH_KEY(eck_load(&k_, 'S', idx), sm2_verify(&k_, data, len, sig->r, sig->s, ECCLEN));
}
int SDF_ExternalSign_ECC(void *h, u32 alg, const ECCpri *pri, const u8 *data, u32 len, ECCsig *sig)
{
    SESSION(h);
    if (!pri || !data || !sig) return SDR_SIGNERR;
    WITH_KEY(eck_in(&k_, NULL, pri), sm2_sign(&k_, data, len, sig->r, sig->s, ECCLEN));
}
int SDF_ExternalVerify_ECC(void *h, u32 alg, const ECCpub *pub, const u8 *data, u32 len, const ECCsig *sig)
{
    SESSION(h);
    if (!pub || !data || !sig) return SDR_VERIFYERR;
    WITH_KEY(eck_in(&k_, pub, NULL), sm2_verify(&k_, data, len, sig->r, sig->s, ECCLEN));
}
int SDF_ExternalEncrypt_ECC(void *h, u32 alg, const ECCpub *pub, const u8 *data, u32 len, ECCcipher *out)
{
    SESSION(h);
    WITH_KEY(eck_in(&k_, pub, NULL), sm2_encrypt(&k_, data, len, out));
}
int SDF_ExternalDecrypt_ECC(void *h, u32 alg, const ECCpri *pri, const ECCcipher *in, u8 *out, u32 *outlen)
{
    SESSION(h);
    WITH_KEY(eck_in(&k_, NULL, pri), sm2_decrypt(&k_, in, out, outlen));
}
int SDF_InternalEncrypt_ECC(void *h, int idx, u32 alg, const u8 *data, u32 len, ECCcipher *out)
{
    SESSION(h);
    WITH_KEY(eck_load(&k_, 'E', idx), sm2_encrypt(&k_, data, len, out));
}
int SDF_InternalDecrypt_ECC(void *h, int idx, u32 alg, const ECCcipher *in, u8 *out, u32 *outlen)
{
    SESSION(h);
    WITH_KEY(eck_load(&k_, 'E', idx), sm2_decrypt(&k_, in, out, outlen));
}

/* ---------- session keys ---------- */
static int random_key(u32 bits, u8 *key)
{
    if (bits == 0 || bits > 256 || bits % 8) return SDR_KEYERR;
    return RAND_bytes(key, bits / 8) == 1 ? SDR_OK : SDR_UNKNOWERR;
}
static int ecc_session_key(ECK *k, u32 bits, ECCcipher *out, void **ph)
{
    u8 key[32];
    int rv = random_key(bits, key);
    if (!rv) rv = sm2_encrypt(k, key, bits / 8, out);
    return rv ? rv : new_handle(key, bits / 8, ph);
}
static int ecc_import_key(ECK *k, const ECCcipher *in, void **ph)
{
    u8 key[CIPHER_LEN];
    u32 len = 0;
    int rv = sm2_decrypt(k, in, key, &len);
    return rv ? rv : new_handle(key, len, ph);
}
#ifdef LAYOUT_SWSDSLIB
int SDF_GenerateKeyWithIPK_ECC(void *h, u32 bits, int idx, ECCcipher *out, void **ph)
#else
int SDF_GenerateKeyWithIPK_ECC(void *h, int idx, u32 bits, ECCcipher *out, void **ph)
#endif
{
    SESSION(h);
    WITH_KEY(eck_load(&k_, 'E', idx), ecc_session_key(&k_, bits, out, ph));
}
int SDF_GenerateKeyWithEPK_ECC(void *h, u32 bits, u32 alg, const ECCpub *pub, ECCcipher *out, void **ph)
{
    SESSION(h);
    WITH_KEY(eck_in(&k_, pub, NULL), ecc_session_key(&k_, bits, out, ph));
}
int SDF_ImportKeyWithISK_ECC(void *h, int idx, const ECCcipher *in, void **ph)
{
    SESSION(h);
    WITH_KEY(eck_load(&k_, 'E', idx), ecc_import_key(&k_, in, ph));
}
#ifndef LAYOUT_SWSDSLIB /* not in that header version */
int SDF_ExchangeDigitEnvelopeBaseOnECC(void *h, int idx, u32 alg, const ECCpub *pub, const ECCcipher *in, ECCcipher *out)
{
    u8 key[CIPHER_LEN];
    u32 len = 0;
    int rv;
    ECK k;
    SESSION(h);
    rv = eck_load(&k, 'E', idx);
    if (!rv) rv = sm2_decrypt(&k, in, key, &len);
    eck_free(&k);
    if (!rv) rv = eck_in(&k, pub, NULL);
    if (!rv) rv = sm2_encrypt(&k, key, len, out);
    eck_free(&k);
    return rv;
}
#endif
int SDF_ImportKey(void *h, const u8 *key, u32 len, void **ph)
{
    SESSION(h);
    return new_handle(key, len, ph);
}
int SDF_DestroyKey(void *h, void *hk)
{
    KeyH *k = handle(hk);
    SESSION(h);
    if (!k) return SDR_KEYERR;
    memset(k, 0, sizeof *k);
    free(k);
    __atomic_sub_fetch(&live_keyh, 1, __ATOMIC_SEQ_CST);
    return SDR_OK;
}
int SDF_GenerateKeyWithKEK(void *h, u32 bits, u32 alg, int kek, u8 *out, u32 *outlen, void **ph)
{
    u8 key[32], kk[32];
    u32 klen;
    int rv;
    SESSION(h);
    if ((rv = random_key(bits, key)) || (rv = sym_load(kek, kk, &klen))) return rv;
    rv = sm4(kk, klen, SYM_SM4 | 1, NULL, 1, key, bits / 8, out, outlen);
    return rv ? rv : new_handle(key, bits / 8, ph);
}
int SDF_ImportKeyWithKEK(void *h, u32 alg, int kek, const u8 *in, u32 len, void **ph)
{
    u8 key[32], kk[32];
    u32 klen, n = 0;
    int rv;
    SESSION(h);
    if (len > 32) return SDR_KEYERR;
    if ((rv = sym_load(kek, kk, &klen)) || (rv = sm4(kk, klen, SYM_SM4 | 1, NULL, 0, in, len, key, &n))) return rv;
    return new_handle(key, n, ph);
}

/* ---------- RSA functions ---------- */
#define WITH_RSA(load, call) do { RK r_; int rv_ = (load); if (!rv_) rv_ = (call); rk_free(&r_); return rv_; } while (0)

static int export_rsa(void *h, int idx, RSApub *pub)
{
    SESSION(h);
    if (!pub) return SDR_UNKNOWERR;
    WITH_RSA(rk_load(&r_, idx), (rk_to_pub(&r_, pub), SDR_OK));
}
int SDF_ExportSignPublicKey_RSA(void *h, int idx, RSApub *pub) { return export_rsa(h, idx, pub); }
#ifndef LAYOUT_SWSDSLIB
int SDF_ExportEncPublicKey_RSA(void *h, int idx, RSApub *pub) { return export_rsa(h, idx, pub); }
#endif
int SDF_GenerateKeyPair_RSA(void *h, u32 bits, RSApub *pub, RSApri *pri)
{
    SESSION(h);
    if (!pub || !pri) return SDR_UNKNOWERR;
    WITH_RSA(rk_gen(&r_, bits), (rk_to_pub(&r_, pub), rk_to_pri(&r_, pri), SDR_OK));
}
#ifdef LAYOUT_SWSDSLIB
#define USAGE_ARG u32 usage,
#else
#define USAGE_ARG
#endif
int SDF_InternalPrivateKeyOperation_RSA(void *h, int idx, USAGE_ARG const u8 *in, u32 len, u8 *out, u32 *outlen)
{
    SESSION(h);
    WITH_RSA(rk_load(&r_, idx), rk_op(&r_, 1, in, len, out, outlen));
}
int SDF_InternalPublicKeyOperation_RSA(void *h, int idx, USAGE_ARG const u8 *in, u32 len, u8 *out, u32 *outlen)
{
    SESSION(h);
    WITH_RSA(rk_load(&r_, idx), rk_op(&r_, 0, in, len, out, outlen));
}
#ifndef LAYOUT_SWSDSLIB
int SDF_ExternalPublicKeyOperation_RSA(void *h, const RSApub *pub, const u8 *in, u32 len, u8 *out, u32 *outlen)
{
    SESSION(h);
    if (!pub) return SDR_PKOPERR;
    WITH_RSA(rk_from(&r_, pub, NULL), rk_op(&r_, 0, in, len, out, outlen));
}
int SDF_ExternalPrivateKeyOperation_RSA(void *h, const RSApri *pri, const u8 *in, u32 len, u8 *out, u32 *outlen)
{
    SESSION(h);
    if (!pri) return SDR_SKOPERR;
    WITH_RSA(rk_from(&r_, NULL, pri), rk_op(&r_, 1, in, len, out, outlen));
}
#endif
static int rsa_session_key(RK *k, u32 bits, u8 *out, u32 *outlen, void **ph)
{
    u8 key[32];
    int rv = random_key(bits, key);
    if (!rv) rv = rk_wrap(k, key, bits / 8, out, outlen);
    return rv ? rv : new_handle(key, bits / 8, ph);
}
#ifdef LAYOUT_SWSDSLIB
int SDF_GenerateKeyWithIPK_RSA(void *h, u32 bits, int idx, u8 *out, u32 *outlen, void **ph)
#else
int SDF_GenerateKeyWithIPK_RSA(void *h, int idx, u32 bits, u8 *out, u32 *outlen, void **ph)
#endif
{
    SESSION(h);
    WITH_RSA(rk_load(&r_, idx), rsa_session_key(&r_, bits, out, outlen, ph));
}
#ifndef LAYOUT_SWSDSLIB
int SDF_GenerateKeyWithEPK_RSA(void *h, u32 bits, const RSApub *pub, u8 *out, u32 *outlen, void **ph)
{
    SESSION(h);
    if (!pub) return SDR_PKOPERR;
    WITH_RSA(rk_from(&r_, pub, NULL), rsa_session_key(&r_, bits, out, outlen, ph));
}
#endif
static int rsa_import_key(RK *k, const u8 *in, u32 len, void **ph)
{
    u8 key[32];
    u32 n;
    int rv = rk_unwrap(k, in, len, key, &n);
    return rv ? rv : new_handle(key, n, ph);
}
int SDF_ImportKeyWithISK_RSA(void *h, int idx, const u8 *in, u32 len, void **ph)
{
    SESSION(h);
    WITH_RSA(rk_load(&r_, idx), rsa_import_key(&r_, in, len, ph));
}
#ifndef LAYOUT_SWSDSLIB
int SDF_ExchangeDigitEnvelopeBaseOnRSA(void *h, int idx, const RSApub *pub, const u8 *in, u32 len, u8 *out, u32 *outlen)
{
    u8 key[32];
    u32 n;
    int rv;
    RK k;
    SESSION(h);
    if (!pub) return SDR_PKOPERR;
    rv = rk_load(&k, idx);
    if (!rv) rv = rk_unwrap(&k, in, len, key, &n);
    rk_free(&k);
    if (!rv) rv = rk_from(&k, pub, NULL);
    if (!rv) rv = rk_wrap(&k, key, n, out, outlen);
    rk_free(&k);
    return rv;
}
#endif

/* ---------- symmetric ---------- */
static int sym_op(void *h, void *hk, u32 alg, const u8 *iv, int enc, const u8 *in, u32 len, u8 *out, u32 *outlen)
{
    KeyH *k = handle(hk);
    SESSION(h);
    if (!k) return SDR_KEYERR;
    return sm4(k->k, k->len, alg, iv, enc, in, len, out, outlen);
}
int SDF_Encrypt(void *h, void *hk, u32 alg, const u8 *iv, const u8 *in, u32 len, u8 *out, u32 *outlen)
{ return sym_op(h, hk, alg, iv, 1, in, len, out, outlen); }
int SDF_Decrypt(void *h, void *hk, u32 alg, const u8 *iv, const u8 *in, u32 len, u8 *out, u32 *outlen)
{ return sym_op(h, hk, alg, iv, 0, in, len, out, outlen); }
int SDF_CalculateMAC(void *h, void *hk, u32 alg, const u8 *iv, const u8 *in, u32 len, u8 *out, u32 *outlen)
{ return sym_op(h, hk, (alg & ~0xFFu) | 0x10, iv, 1, in, len, out, outlen); }

/* ---------- never called by a job ---------- */
NOTSUPP(SDF_GetDeviceInfo) NOTSUPP(SDF_CreateFile) NOTSUPP(SDF_ReadFile) NOTSUPP(SDF_WriteFile) NOTSUPP(SDF_DeleteFile)
#ifndef LAYOUT_SWSDSLIB
NOTSUPP(SDF_GenerateAgreementDataWithECC) NOTSUPP(SDF_GenerateKeyWithECC) NOTSUPP(SDF_GenerateAgreementDataAndKeyWithECC)
#endif

#ifdef LAYOUT_ZAYK
/* ---------- ZAYK: ExECC (ECDSA on the ECCCURVE ids), SM4 by key index, MMK imports ---------- */
static int curve_of(u32 v)
{
    static const u32 bits[] = { 192, 10, 224, 11, 256, 12, 384, 13, 521, 14 };
    if (v < CURVE_SM2) return v;
    for (int i = 0; i < 10; i += 2) if (bits[i] == v) return bits[i + 1];
    return -1;
}
static void exk_out(ECK *k, ExECCpub *pub, ExECCpri *pri)
{
    u32 bits = EC_GROUP_get_degree(k->g);
    if (pub) { memset(pub, 0, sizeof *pub); pub->bits = bits; pub->curve = k->curve; eck_xy(k, k->P, pub->x, pub->y, 96); }
    if (pri) { memset(pri, 0, sizeof *pri); pri->bits = bits; pri->curve = k->curve; put_bn(pri->K, 96, k->d, k->len); }
}
/* ECDSA: e = leftmost bits of the digest; r = x1 mod n, s = k^-1 (e + r d) mod n. */
static BIGNUM *ecdsa_e(ECK *k, const u8 *dg, u32 len)
{
    BIGNUM *e = BN_bin2bn(dg, len, NULL);
    int nb = BN_num_bits(EC_GROUP_get0_order(k->g));
    if ((int)len * 8 > nb) BN_rshift(e, e, len * 8 - nb);
    return e;
}
static int ecdsa_sign(ECK *k, const u8 *dg, u32 len, ExECCsig *sig)
{
    const BIGNUM *n = EC_GROUP_get0_order(k->g);
    BN_CTX *c = BN_CTX_new();
    BIGNUM *e = ecdsa_e(k, dg, len), *kk = BN_new(), *r = BN_new(), *s = BN_new();
    EC_POINT *R = EC_POINT_new(k->g);
    int rv = SDR_SIGNERR;
    for (int i = 0; i < 100 && rv; i++) {
        do BN_priv_rand_range(kk, n); while (BN_is_zero(kk));
        EC_POINT_mul(k->g, R, kk, NULL, NULL, c);
        EC_POINT_get_affine_coordinates(k->g, R, r, NULL, c);
        BN_nnmod(r, r, n, c);
        if (BN_is_zero(r)) continue;
        BN_mod_mul(s, r, k->d, n, c);
        BN_mod_add(s, s, e, n, c);
        BN_mod_inverse(kk, kk, n, c);
        BN_mod_mul(s, s, kk, n, c);
        if (BN_is_zero(s)) continue;
        memset(sig, 0, sizeof *sig);
        sig->bits = EC_GROUP_get_degree(k->g); sig->curve = k->curve;
        put_bn(sig->r, 96, r, k->len); put_bn(sig->s, 96, s, k->len);
        rv = SDR_OK;
    }
    BN_free(e); BN_clear_free(kk); BN_free(r); BN_free(s); EC_POINT_free(R); BN_CTX_free(c);
    return rv;
}
static int ecdsa_verify(ECK *k, const u8 *dg, u32 len, const ExECCsig *sig)
{
    const BIGNUM *n = EC_GROUP_get0_order(k->g);
    BN_CTX *c = BN_CTX_new();
    BIGNUM *e = ecdsa_e(k, dg, len), *r = get_bn(sig->r, 96, k->len), *s = get_bn(sig->s, 96, k->len), *w = BN_new(), *u1 = BN_new(), *u2 = BN_new();
    EC_POINT *R = EC_POINT_new(k->g);
    int rv = SDR_VERIFYERR;
    if (!BN_is_zero(r) && !BN_is_zero(s) && BN_cmp(r, n) < 0 && BN_cmp(s, n) < 0 && BN_mod_inverse(w, s, n, c)) {
        BN_mod_mul(u1, e, w, n, c);
        BN_mod_mul(u2, r, w, n, c);
        if (EC_POINT_mul(k->g, R, u1, k->P, u2, c) && EC_POINT_get_affine_coordinates(k->g, R, w, NULL, c)) {
            BN_nnmod(w, w, n, c);
            if (BN_cmp(w, r) == 0) rv = SDR_OK;
        }
    }
    BN_free(e); BN_free(r); BN_free(s); BN_free(w); BN_free(u1); BN_free(u2); EC_POINT_free(R); BN_CTX_free(c);
    return rv;
}
int SDF_GenerateKeyPair_ExECC(void *h, u32 alg, u32 curve, ExECCpub *pub, ExECCpri *pri)
{
    SESSION(h);
    if (!pub || !pri) return SDR_UNKNOWERR;
    WITH_KEY(eck_new(&k_, curve_of(curve)), (exk_out(&k_, pub, pri), SDR_OK));
}
int SDF_ExportSignPublicKey_ExECC(void *h, int idx, ExECCpub *pub)
{
    SESSION(h);
    if (!pub) return SDR_UNKNOWERR;
    WITH_KEY(eck_load(&k_, 'X', idx), (exk_out(&k_, pub, NULL), SDR_OK));
}
int SDF_InternalSign_ExECC(void *h, int idx, const u8 *data, u32 len, ExECCsig *sig)
{
    SESSION(h);
    if (!data || !sig) return SDR_SIGNERR;
    WITH_KEY(eck_load(&k_, 'X', idx), ecdsa_sign(&k_, data, len, sig));
}
int SDF_ExternalVerify_ExECC(void *h, u32 alg, const ExECCpub *pub, const u8 *data, u32 len, const ExECCsig *sig)
{
    SESSION(h);
    if (!pub || !data || !sig) return SDR_VERIFYERR;
    WITH_KEY(eck_group(&k_, pub->curve), eck_pub(&k_, pub->x, pub->y, 96) ? SDR_KEYERR : ecdsa_verify(&k_, data, len, sig));
}
int SDF_InternalPrivateKeyOperation_RSA_Ex(void *h, int idx, u32 type, const u8 *in, u32 len, u8 *out, u32 outcap)
{
    SESSION(h);
    WITH_RSA(rk_load(&r_, idx), (u32)rk_bytes(&r_) > outcap ? SDR_SKOPERR : rk_op(&r_, 1, in, len, out, NULL));
}
/* SM4 with the internal symmetric key idx, or with the key given when keylen is not 0. */
static int sym_ex(int idx, u32 alg, const u8 *key, u32 klen, const u8 *iv, int enc, const u8 *in, u32 len, u8 *out, u32 *outlen)
{
    u8 k[32];
    int rv = 0;
    if (key && klen) { if (klen > 32) return SDR_KEYERR; memcpy(k, key, klen); }
    else rv = sym_load(idx, k, &klen);
    return rv ? rv : sm4(k, klen, alg, iv, enc, in, len, out, outlen);
}
int SDF_Encrypt_EX(void *h, int idx, u32 alg, const u8 *key, u32 klen, const u8 *iv, const u8 *in, u32 len, u8 *out, u32 *outlen)
{
    SESSION(h);
    return sym_ex(idx, alg, key, klen, iv, 1, in, len, out, outlen);
}
int SDF_Decrypt_EX(void *h, int idx, u32 alg, const u8 *key, u32 klen, const u8 *iv, const u8 *in, u32 len, u8 *out, u32 *outlen)
{
    SESSION(h);
    return sym_ex(idx, alg, key, klen, iv, 0, in, len, out, outlen);
}
/* MMK: the pair goes to the SM2 encryption key idx for SGD_SM2_3, else to the signing key idx. */
int SDF_ImportKeyPair_ECC(void *h, int idx, u32 alg, const ECCpri *pri, const ECCpub *pub)
{
    ECK k;
    EC_POINT *P = NULL;
    int rv;
    SESSION(h);
    if (!pri) return SDR_KEYERR;
    rv = eck_in(&k, NULL, pri);
    if (!rv && pub && (!(P = ec_point(&k, pub->x, pub->y, ECCLEN)) || EC_POINT_cmp(k.g, k.P, P, NULL))) rv = SDR_KEYERR;
    EC_POINT_free(P);
    if (!rv) rv = eck_save(&k, alg == 0x20800 ? 'E' : 'S', idx);
    eck_free(&k);
    return rv;
}
int SDF_ImportKeyPair_RSA(void *h, int idx, u32 alg, const RSApri *pri)
{
    SESSION(h);
    if (!pri) return SDR_KEYERR;
    WITH_RSA(rk_from(&r_, NULL, pri), rk_save(&r_, idx));
}
int SDF_ImportKey_Ex(void *h, int idx, const u8 *key, u32 alg)
{
    SESSION(h);
    return sym_save(idx, key, 16);
}
/* The card's own licence calls: refused, the licence stays in force. */
NOTSUPP(SDF_GetLicenseInfo) NOTSUPP(SDF_GenerateLicenseReq) NOTSUPP(SDF_ImportLicenseResp)
#endif

/*
 * Each Sanwei build exports exactly the names of its own binding, so a binding run against the
 * other header version's folder stops at Native.register instead of passing mismatched arguments.
 */
#ifdef LAYOUT_SDFJNA
NOTSUPP(SDF_ImportKeyPair) NOTSUPP(SDF_GenerateKeyPairEx_RSA) NOTSUPP(SDF_GenerateKeyPairEx_ECC)
#endif
#ifdef LAYOUT_SWSDSLIB
NOTSUPP(SDF_OpenDeviceWithPath) NOTSUPP(SDF_GetKeyStatus) NOTSUPP(SDF_GetDeviceRunStatus)
NOTSUPP(SDF_GetSymmKeyHandle) NOTSUPP(SDF_InternalSign_ECC_Ex) NOTSUPP(SDF_InternalVerify_ECC_Ex)
NOTSUPP(SWCSM_GenerateRSAKeyPair) NOTSUPP(SWCSM_SetPrivateKeyAccessPwd) NOTSUPP(SWMF_GenerateRSAKeyPair)
NOTSUPP(SWMF_SetPrivateKeyAccessPwd) NOTSUPP(SWMF_GenerateKEK) NOTSUPP(SWMF_InputKEK)
#endif
#endif /* LICENSE_LIB */
