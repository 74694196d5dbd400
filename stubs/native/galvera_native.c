/*
 * Stand-in for libgalvera.so: the SDK's native recorder core and the game renderer it hooks.
 * It answers GalveraNativeBridge's native methods (the calls GalveraCore makes by name), keeps the
 * values Java stores, and drives the bridge callbacks like a rendering game would: sessions,
 * one generated YUV frame per tick on track 0, a PCM16 tone on track 1, thumbnails.
 * No GL here: the "rendering" is CPU-filled buffers and a thumbnail callback.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <unistd.h>

#define MAX_KEYS 128

static struct { char key[64]; jobject val; } store[MAX_KEYS];
static int storeCount;
static pthread_mutex_t storeLock = PTHREAD_MUTEX_INITIALIZER;

static jclass bridge, numberCls, booleanCls, intArrCls;
static jmethodID mSetInt, mSetBool, mGetObject, mStoreKey, mOpen, mClose, mStarted, mStopped,
	mReady, mThumb, mNextFrame, mMarkFrame, mCreateLink, mReleaseLink, mIntValue, mBoolValue, mBoolOf;

/* values set by Java through the set* calls */
static int targetFPS, motionFactor, maxLengthSec, resamplerQuality, lowMemory, disableSingleCore;
static int thumbTex, thumbW, thumbH;

/* recording state */
static volatile int recording, paused, resync;
static int width = 320, height = 240, planar = 1, fps = 30, sampleRate = 44100, channels = 1;
static jlong lastTickNs, mediaUs, videoUs, audioSamples;
static int frameNo;

static void bind(JNIEnv *env, jclass clazz)
{
	static pthread_mutex_t bindLock = PTHREAD_MUTEX_INITIALIZER;
	if (bridge && (*env)->IsSameObject(env, bridge, clazz)) return;
	pthread_mutex_lock(&bindLock);
	if (bridge && (*env)->IsSameObject(env, bridge, clazz)) { pthread_mutex_unlock(&bindLock); return; }
	if (bridge) (*env)->DeleteGlobalRef(env, bridge);
	bridge = (*env)->NewGlobalRef(env, clazz);
	if (!numberCls) {
		numberCls = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Number"));
		booleanCls = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Boolean"));
		intArrCls = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "[I"));
		mIntValue = (*env)->GetMethodID(env, numberCls, "intValue", "()I");
		mBoolValue = (*env)->GetMethodID(env, booleanCls, "booleanValue", "()Z");
		mBoolOf = (*env)->GetStaticMethodID(env, booleanCls, "valueOf", "(Z)Ljava/lang/Boolean;");
	}
	mSetInt = (*env)->GetStaticMethodID(env, bridge, "setInt", "(Ljava/lang/String;I)V");
	mSetBool = (*env)->GetStaticMethodID(env, bridge, "setBoolean", "(Ljava/lang/String;Z)V");
	mGetObject = (*env)->GetStaticMethodID(env, bridge, "getObject", "(Ljava/lang/String;Ljava/lang/Object;)Ljava/lang/Object;");
	mStoreKey = (*env)->GetStaticMethodID(env, bridge, "storeKeyChangedEvent", "(Ljava/lang/String;Ljava/lang/Object;)V");
	mOpen = (*env)->GetStaticMethodID(env, bridge, "openSession", "()V");
	mClose = (*env)->GetStaticMethodID(env, bridge, "closeSession", "()V");
	mStarted = (*env)->GetStaticMethodID(env, bridge, "onGalveraRecordingStarted", "()V");
	mStopped = (*env)->GetStaticMethodID(env, bridge, "onGalveraRecordingStopped", "()V");
	mReady = (*env)->GetStaticMethodID(env, bridge, "onGalveraReadyForRecording", "(I)V");
	mThumb = (*env)->GetStaticMethodID(env, bridge, "onGalveraThumbnailReadyAtTextureId", "(II)V");
	mNextFrame = (*env)->GetStaticMethodID(env, bridge, "nextFrame", "(I)Ljava/nio/ByteBuffer;");
	mMarkFrame = (*env)->GetStaticMethodID(env, bridge, "markFrame", "(IJI)V");
	mCreateLink = (*env)->GetStaticMethodID(env, bridge, "createLink", "()V");
	mReleaseLink = (*env)->GetStaticMethodID(env, bridge, "releaseLink", "()V");
	pthread_mutex_unlock(&bindLock);
}

/* calls a void bridge method; returns 0 if Java threw (the exception stays pending) */
static int call(JNIEnv *env, jmethodID m)
{
	(*env)->CallStaticVoidMethod(env, bridge, m);
	return !(*env)->ExceptionCheck(env);
}

static void setInt(JNIEnv *env, const char *key, int v)
{
	jstring k;
	if ((*env)->ExceptionCheck(env)) return;
	k = (*env)->NewStringUTF(env, key);
	(*env)->CallStaticVoidMethod(env, bridge, mSetInt, k, v);
	(*env)->DeleteLocalRef(env, k);
}

static void setBool(JNIEnv *env, const char *key, int v)
{
	jstring k;
	if ((*env)->ExceptionCheck(env)) return;
	k = (*env)->NewStringUTF(env, key);
	(*env)->CallStaticVoidMethod(env, bridge, mSetBool, k, (jboolean) (v != 0));
	(*env)->DeleteLocalRef(env, k);
}

/* the stored value for key (local ref): ours first, else the Java store */
static jobject value(JNIEnv *env, const char *key)
{
	jobject v = NULL;
	int i;
	pthread_mutex_lock(&storeLock);
	for (i = 0; i < storeCount; i++)
		if (!strcmp(store[i].key, key)) { v = (*env)->NewLocalRef(env, store[i].val); break; }
	pthread_mutex_unlock(&storeLock);
	if (!v && !(*env)->ExceptionCheck(env)) {
		jstring k = (*env)->NewStringUTF(env, key);
		v = (*env)->CallStaticObjectMethod(env, bridge, mGetObject, k, NULL);
		if ((*env)->ExceptionCheck(env)) v = NULL;
		(*env)->DeleteLocalRef(env, k);
	}
	return v;
}

static int toInt(JNIEnv *env, jobject o, int def)
{
	int r = def;
	if (o && (*env)->IsInstanceOf(env, o, numberCls)) r = (*env)->CallIntMethod(env, o, mIntValue);
	else if (o && (*env)->IsInstanceOf(env, o, booleanCls)) r = (*env)->CallBooleanMethod(env, o, mBoolValue);
	return (*env)->ExceptionCheck(env) ? def : r;
}

static int keyInt(JNIEnv *env, const char *key, int def)
{
	jobject o = value(env, key);
	int r = toInt(env, o, def);
	if (o) (*env)->DeleteLocalRef(env, o);
	return r;
}

/* colour format: the server's choice if given, else the first byte-buffer YUV420 format the encoder lists */
static int pickColorFormat(JNIEnv *env)
{
	static const int ok[] = { 19, 21, 20, 39, 0x7f000100, 0x7fa30c00 };
	int cf = keyInt(env, "encoder-color-format", 0), i, j, n;
	jobject arr;
	if (cf) return cf;
	arr = value(env, "encoder-color-formats");
	if (arr && (*env)->IsInstanceOf(env, arr, intArrCls)) {
		jint f[64];
		n = (*env)->GetArrayLength(env, arr);
		if (n > 64) n = 64;
		(*env)->GetIntArrayRegion(env, arr, 0, n, f);
		for (i = 0; i < n && !cf; i++)
			for (j = 0; j < 6; j++)
				if (f[i] == ok[j]) { cf = f[i]; break; }
	}
	if (arr) (*env)->DeleteLocalRef(env, arr);
	return cf ? cf : 19;
}

static void startRecording(JNIEnv *env)
{
	int maxW, maxH, cf, bitrate;
	if (recording) return;
	/* setDisableSingleCoreDevices: no recording on a single core */
	if (disableSingleCore && sysconf(_SC_NPROCESSORS_ONLN) <= 1) return;
	width = lowMemory ? 176 : 320; height = lowMemory ? 144 : 240;
	maxW = keyInt(env, "encoder-max-width", 0);
	maxH = keyInt(env, "encoder-max-height", 0);
	if (maxW > 0 && maxH > 0 && (width > maxW || height > maxH)) { width = 176; height = 144; }
	cf = pickColorFormat(env);
	planar = (cf == 19 || cf == 20);
	fps = targetFPS > 0 ? targetFPS : 30;
	/* pixels x fps x motion x 0.07 bits per second */
	bitrate = width * height * fps * (motionFactor > 0 ? motionFactor : 1) * 7 / 100;
	setInt(env, "width", width);
	setInt(env, "height", height);
	setInt(env, "color-format", cf);
	setInt(env, "bitrate", bitrate);
	setInt(env, "frame-rate", fps);
	setInt(env, "i-frame-interval", 1);
	setInt(env, "stride", width);
	setInt(env, "slice-height", height);
	setInt(env, "sample-rate", sampleRate);
	setInt(env, "channel-count", channels);
	/* this renderer fills byte buffers; it has no GL surface to draw into */
	setBool(env, "encoder-has-surface", 0);
	if ((*env)->ExceptionCheck(env)) return;
	mediaUs = 0; videoUs = -1; audioSamples = 0; frameNo = 0; paused = 0; resync = 1;
	if (!call(env, mOpen) || !call(env, mStarted)) return;
	recording = 1;
	call(env, mCreateLink);
}

static void stopRecording(JNIEnv *env)
{
	if (!recording) return;
	recording = 0; paused = 0;
	if (!call(env, mStopped) || !call(env, mClose)) return;
	call(env, mReleaseLink);
}

static void thumbnail(JNIEnv *env)
{
	int w = thumbW > 0 ? thumbW : width, h = thumbH > 0 ? thumbH : height;
	(*env)->CallStaticVoidMethod(env, bridge, mThumb, thumbTex, h > w ? 1 : 0);
}

/* a moving diagonal gradient with a sweeping bar and drifting colours */
static int fillVideo(unsigned char *p, int cap)
{
	int size = width * height * 3 / 2, x, y, i, bar = (frameNo * 4) % width, cw = width / 2, ch = height / 2;
	if (size > cap) size = cap;
	for (y = 0; y < height; y++)
		for (x = 0; x < width; x++) {
			i = y * width + x;
			if (i >= size) return size;
			p[i] = (x >= bar && x < bar + 16) ? 235 : (unsigned char) (x + y + frameNo * 2);
		}
	for (i = 0; i < cw * ch; i++) {
		int u = (unsigned char) (128 + frameNo), v = (unsigned char) (128 - frameNo * 3 + i / cw);
		int base = width * height;
		if (planar) {
			if (base + i < size) p[base + i] = u;
			if (base + cw * ch + i < size) p[base + cw * ch + i] = v;
		} else {
			if (base + 2 * i < size) p[base + 2 * i] = u;
			if (base + 2 * i + 1 < size) p[base + 2 * i + 1] = v;
		}
	}
	return size;
}

/* PCM16 440 Hz square tone, quiet; returns bytes written */
static int fillAudio(unsigned char *p, int cap, int samples)
{
	int i, c, half = sampleRate / 880;
	short s;
	if (samples > cap / (2 * channels)) samples = cap / (2 * channels);
	for (i = 0; i < samples; i++) {
		s = ((audioSamples + i) / half) & 1 ? 1500 : -1500;
		for (c = 0; c < channels; c++) memcpy(p + 2 * (i * channels + c), &s, 2);
	}
	return samples * 2 * channels;
}

static void feed(JNIEnv *env, int track, jlong timeUs, int samples)
{
	jobject buf = (*env)->CallStaticObjectMethod(env, bridge, mNextFrame, track);
	unsigned char *p;
	int size;
	if ((*env)->ExceptionCheck(env) || !buf) return;
	p = (*env)->GetDirectBufferAddress(env, buf);
	if (p) {
		int cap = (int) (*env)->GetDirectBufferCapacity(env, buf);
		size = track == 0 ? fillVideo(p, cap) : fillAudio(p, cap, samples);
		if (size > 0) (*env)->CallStaticVoidMethod(env, bridge, mMarkFrame, track, timeUs, size);
		if (track == 1 && !(*env)->ExceptionCheck(env)) audioSamples += size / (2 * channels);
	}
	(*env)->DeleteLocalRef(env, buf);
}

JNIEXPORT void JNICALL Java_com_galvera_Galvera_communication_GalveraNativeBridge_markFrameNative(JNIEnv *env, jclass clazz, jlong frameTimeNanos)
{
	jlong frameUs, delta;
	int samples;
	bind(env, clazz);
	if (!recording || paused) return;
	frameUs = 1000000 / fps;
	/* media clock: real tick spacing, without the gaps of pauses or stalls */
	delta = resync ? frameUs : (frameTimeNanos - lastTickNs) / 1000;
	if (delta <= 0) return;
	if (delta > 100000) delta = frameUs;
	resync = 0;
	lastTickNs = frameTimeNanos;
	mediaUs += delta;
	if (maxLengthSec > 0 && mediaUs >= (jlong) maxLengthSec * 1000000) {
		stopRecording(env);
	} else {
		if (videoUs < 0 || mediaUs - videoUs >= frameUs * 3 / 4) {
			feed(env, 0, mediaUs, 0);
			videoUs = mediaUs;
			frameNo++;
		}
		samples = (int) (mediaUs * sampleRate / 1000000 - audioSamples);
		if (!(*env)->ExceptionCheck(env) && samples > 0)
			feed(env, 1, audioSamples * 1000000 / sampleRate, samples);
	}
	/* a renderer keeps rendering: Java failures are reported, not thrown into the frame loop */
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

JNIEXPORT void JNICALL Java_com_galvera_Galvera_communication_GalveraNativeBridge_storeKeyChangedEventNative(JNIEnv *env, jclass clazz, jstring key, jobject val)
{
	const char *k;
	jobject g = val ? (*env)->NewGlobalRef(env, val) : NULL, old = NULL;
	int i;
	bind(env, clazz);
	if (!key) return;
	k = (*env)->GetStringUTFChars(env, key, NULL);
	if (!k) return;
	if (strlen(k) < sizeof(store[0].key)) {
		pthread_mutex_lock(&storeLock);
		for (i = 0; i < storeCount && strcmp(store[i].key, k); i++);
		if (i < storeCount) { old = store[i].val; store[i].val = g; g = NULL; }
		else if (storeCount < MAX_KEYS) { strcpy(store[i].key, k); store[i].val = g; storeCount++; g = NULL; }
		pthread_mutex_unlock(&storeLock);
	}
	(*env)->ReleaseStringUTFChars(env, key, k);
	if (old) (*env)->DeleteGlobalRef(env, old);
	if (g) (*env)->DeleteGlobalRef(env, g);
}

/* one dispatcher for every callStatic*MethodNative; unknown names give 0 */
static jlong dispatch(JNIEnv *env, jclass clazz, jstring name, jobjectArray args)
{
	const char *n;
	jobject a0 = NULL;
	int v = 0;
	jlong r = 0;
	bind(env, clazz);
	if (!name) return 0;
	if (args && (*env)->GetArrayLength(env, args) > 0) {
		a0 = (*env)->GetObjectArrayElement(env, args, 0);
		v = toInt(env, a0, 0);
	}
	n = (*env)->GetStringUTFChars(env, name, NULL);
	if (!n) return 0;
	if (!strcmp(n, "initGalvera")) {
		jstring k = (*env)->NewStringUTF(env, "failsafe");
		jobject t = (*env)->CallStaticObjectMethod(env, booleanCls, mBoolOf, JNI_TRUE);
		/* init went through: clear the failsafe launch counter, then report ready */
		if (!(*env)->ExceptionCheck(env)) (*env)->CallStaticVoidMethod(env, bridge, mStoreKey, k, t);
		if (!(*env)->ExceptionCheck(env)) (*env)->CallStaticVoidMethod(env, bridge, mReady, 1);
	}
	else if (!strcmp(n, "startRecording")) startRecording(env);
	else if (!strcmp(n, "stopRecording")) stopRecording(env);
	else if (!strcmp(n, "pauseRecording")) { if (recording) paused = 1; }
	else if (!strcmp(n, "resumeRecording")) { if (paused) { paused = 0; resync = 1; } }
	else if (!strcmp(n, "isRecording")) r = recording;
	else if (!strcmp(n, "isPaused")) r = recording && paused;
	else if (!strcmp(n, "takeThumbnail")) thumbnail(env);
	else if (!strcmp(n, "snapshotRenderbuffer")) { thumbnail(env); r = !(*env)->ExceptionCheck(env); }
	else if (!strcmp(n, "setTargetFPS")) targetFPS = v;
	else if (!strcmp(n, "setMotionFactor")) motionFactor = v;
	else if (!strcmp(n, "setMaxRecordingMinutesLength")) maxLengthSec = v * 60;
	else if (!strcmp(n, "setMaxRecordingSecondsLength")) maxLengthSec = v;
	else if (!strcmp(n, "setAudioResamplerQuality")) resamplerQuality = v;
	else if (!strcmp(n, "setLowMemoryDevice")) lowMemory = v;
	else if (!strcmp(n, "setDisableSingleCoreDevices")) disableSingleCore = v;
	else if (!strcmp(n, "setThumbnailTargetTextureId")) thumbTex = v;
	else if (!strcmp(n, "setThumbnailTargetWidth")) thumbW = v;
	else if (!strcmp(n, "setThumbnailTargetHeight")) thumbH = v;
	(*env)->ReleaseStringUTFChars(env, name, n);
	if (a0) (*env)->DeleteLocalRef(env, a0);
	return r;
}

#define BRIDGE(ret, kind) JNIEXPORT ret JNICALL Java_com_galvera_Galvera_communication_GalveraNativeBridge_callStatic##kind##MethodNative(JNIEnv *env, jclass c, jstring n, jobjectArray a)

BRIDGE(void, Void) { dispatch(env, c, n, a); }
BRIDGE(jboolean, Boolean) { return dispatch(env, c, n, a) ? JNI_TRUE : JNI_FALSE; }
BRIDGE(jint, Int) { return (jint) dispatch(env, c, n, a); }
BRIDGE(jlong, Long) { return dispatch(env, c, n, a); }
BRIDGE(jfloat, Float) { return (jfloat) dispatch(env, c, n, a); }
BRIDGE(jobject, Object) { dispatch(env, c, n, a); return NULL; }
BRIDGE(jstring, String) { dispatch(env, c, n, a); return NULL; }
