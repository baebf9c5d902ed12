/*
 * Stand-in for the device's native library libAuthUtil: krc.iptv.auth.AuthKeyGenerator.getAuthKey.
 * The device key is Base64 of "<device id>:<input>", where the device id is 12 hex digits taken
 * from this machine's host name; it is never all zeros.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

JNIEXPORT jstring JNICALL Java_krc_iptv_auth_AuthKeyGenerator_getAuthKey(JNIEnv *env, jclass cls, jstring input)
{
	char host[256] = "device";
	char key[512];
	char out[700];
	unsigned long long hash = 1469598103934665603ULL;
	const char *in = (*env)->GetStringUTFChars(env, input, NULL);
	size_t i, n, o = 0;

	gethostname(host, sizeof(host) - 1);
	for (i = 0; host[i]; i++)
		hash = (hash ^ (unsigned char) host[i]) * 1099511628211ULL;
	hash = (hash & 0xFFFFFFFFFFFFULL) | 1;
	snprintf(key, sizeof(key), "%012llX:%.400s", hash, in);
	(*env)->ReleaseStringUTFChars(env, input, in);

	n = strlen(key);
	for (i = 0; i < n; i += 3) {
		unsigned v = (unsigned char) key[i] << 16;
		if (i + 1 < n) v |= (unsigned char) key[i + 1] << 8;
		if (i + 2 < n) v |= (unsigned char) key[i + 2];
		out[o++] = B64[(v >> 18) & 63];
		out[o++] = B64[(v >> 12) & 63];
		out[o++] = i + 1 < n ? B64[(v >> 6) & 63] : '=';
		out[o++] = i + 2 < n ? B64[v & 63] : '=';
	}
	out[o] = 0;
	return (*env)->NewStringUTF(env, out);
}
