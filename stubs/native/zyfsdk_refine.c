/*
 * Stand-in for libzyfsdk_refine.so, the maker's licence helper called through JNA
 * (net.sylaren.zyfsdk.jna.Zyfsdk_refineLibrary); not to be had here. Only the functions the project
 * calls. It refuses every licence file and has no licence key. rf_decode_key reverses the key code
 * encoding of the engine stand-in (SeltaRenSDK.c): hex digits of each byte xor 0x5A.
 */
#include <stdio.h>

static char message[512];
static char decoded[512];

const char *rf_error_message(void) {
    return message;
}

int rf_load_license_file(const char *licfile) {
    snprintf(message, sizeof message, "license file %s refused: no licence is valid here", licfile);
    return -1;
}

const char *rf_get_license_key(void) {
    snprintf(message, sizeof message, "no license key: no license file loaded");
    return NULL;
}

static int hex(char c) {
    return c >= '0' && c <= '9' ? c - '0' : (c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1);
}

/* the decoded text of a key code, NULL (and a message) when it is not an encoding */
const char *rf_decode_key(const char *s, int len) {
    if (!s || len <= 0 || len % 2 || len / 2 >= (int) sizeof decoded) {
        snprintf(message, sizeof message, "key code of %d bytes is not an encoding", len);
        return NULL;
    }
    for (int i = 0; i < len / 2; i++) {
        const int hi = hex(s[2 * i]), lo = hex(s[2 * i + 1]);
        if (hi < 0 || lo < 0 || !((hi << 4 | lo) ^ 0x5A)) {
            snprintf(message, sizeof message, "key code is not an encoding: bad byte at %d", 2 * i);
            return NULL;
        }
        decoded[i] = (char) ((hi << 4 | lo) ^ 0x5A);
    }
    decoded[len / 2] = 0;
    return decoded;
}
