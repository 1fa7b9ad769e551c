/*
 * Stand-in for libTaldelorNativeVideo_so, the native H.264/AAC encoder behind
 * com.taldelor.video.TaldelorVideoNative (not in the tree, not obtainable). It has no codecs:
 * - encodeVideo() appends the raw preview frames it is given to the video track file and keeps the
 *   first whole NV21 frame for getThumbnailData();
 * - encodeAudio() cuts the 16-bit PCM it is given into frames of 1024 samples and writes one ADTS frame
 *   for each (the layout mp4parser's AACTrackImpl reads), whose payload, sized by the bit rate, is the
 *   start of that PCM frame: the track's frame count, duration and bit rate are the recording's, its
 *   sound is not;
 * - releaseVideo()/releaseAudio()/stop() close the track files.
 * Built by the Maven build with gcc into the build directory; tests find it through java.library.path.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *video_file;
static FILE *audio_file;
static int frame_width, frame_height;
static jbyte *thumbnail;
static jsize thumbnail_size;
static int adts_profile = 1; /* AAC LC */
static int adts_freq_index = 4; /* 44100 Hz */
static int adts_channels = 1;
static int pcm_frame_bytes = 2048; /* 1024 samples of every channel, 16 bit */
static int aac_frame_bytes = 186; /* ADTS payload per frame, from the bit rate */
static unsigned char pcm_buf[1024 * 2 * 7];
static int pcm_fill;

static void throw_illegal_argument(JNIEnv *env, const char *path)
{
	char msg[512];
	snprintf(msg, sizeof msg, "cannot open %s", path);
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), msg);
}

static FILE *open_path(JNIEnv *env, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(p, "wb");
	if (f == NULL)
		throw_illegal_argument(env, p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return f;
}

static void close_file(FILE **f)
{
	if (*f != NULL) {
		fclose(*f);
		*f = NULL;
	}
}

JNIEXPORT void JNICALL Java_com_taldelor_video_TaldelorVideoNative_initVideo(JNIEnv *env, jobject self,
		jstring filePath, jstring outputFile, jint videoWidth, jint videoHeight, jint videoBitrate,
		jint frameRate, jint keyFrameInterval, jint jpegQuality)
{
	pthread_mutex_lock(&lock);
	close_file(&video_file);
	free(thumbnail);
	thumbnail = NULL;
	thumbnail_size = 0;
	frame_width = videoWidth;
	frame_height = videoHeight;
	video_file = open_path(env, filePath);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_taldelor_video_TaldelorVideoNative_encodeVideo(JNIEnv *env, jobject self,
		jbyteArray data)
{
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	jsize frame_size = frame_width * frame_height * 3 / 2; /* NV21 */
	pthread_mutex_lock(&lock);
	if (video_file != NULL)
		fwrite(bytes, 1, len, video_file);
	if (thumbnail == NULL && frame_size > 0 && len >= frame_size) {
		thumbnail = malloc(frame_size);
		memcpy(thumbnail, bytes, frame_size);
		thumbnail_size = frame_size;
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_taldelor_video_TaldelorVideoNative_releaseVideo(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	close_file(&video_file);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_taldelor_video_TaldelorVideoNative_initAudio(JNIEnv *env, jobject self,
		jint aacProfile, jint sampleRate, jint channelNum, jint audioBitrate, jint encoderKey, jstring path)
{
	static const int rates[] = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025,
			8000, 7350 };
	int i;
	long long rate = sampleRate > 0 ? sampleRate : 44100;
	long long bitrate = audioBitrate > 0 ? audioBitrate : 64000;
	pthread_mutex_lock(&lock);
	close_file(&audio_file);
	adts_profile = aacProfile >= 1 && aacProfile <= 4 ? aacProfile - 1 : 1;
	adts_freq_index = 4;
	for (i = 0; i < (int) (sizeof rates / sizeof rates[0]); i++)
		if (rates[i] == sampleRate)
			adts_freq_index = i;
	adts_channels = channelNum >= 1 && channelNum <= 7 ? channelNum : 1;
	pcm_frame_bytes = 1024 * 2 * adts_channels;
	aac_frame_bytes = (int) (bitrate * 1024 / rate / 8);
	if (aac_frame_bytes < 1)
		aac_frame_bytes = 1;
	if (aac_frame_bytes > pcm_frame_bytes)
		aac_frame_bytes = pcm_frame_bytes;
	if (aac_frame_bytes > 8191 - 7)
		aac_frame_bytes = 8191 - 7;
	pcm_fill = 0;
	audio_file = open_path(env, path);
	pthread_mutex_unlock(&lock);
}

static void write_adts_frame(void)
{
	int frame_len = aac_frame_bytes + 7; /* 7 byte header, no CRC */
	unsigned char h[7];
	h[0] = 0xFF;
	h[1] = 0xF1;
	h[2] = (unsigned char) ((adts_profile << 6) | (adts_freq_index << 2) | (adts_channels >> 2));
	h[3] = (unsigned char) (((adts_channels & 3) << 6) | (frame_len >> 11));
	h[4] = (unsigned char) ((frame_len >> 3) & 0xFF);
	h[5] = (unsigned char) (((frame_len & 7) << 5) | 0x1F);
	h[6] = 0xFC;
	fwrite(h, 1, sizeof h, audio_file);
	fwrite(pcm_buf, 1, aac_frame_bytes, audio_file);
}

JNIEXPORT void JNICALL Java_com_taldelor_video_TaldelorVideoNative_encodeAudio(JNIEnv *env, jobject self,
		jbyteArray data)
{
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	jsize off = 0;
	pthread_mutex_lock(&lock);
	while (audio_file != NULL && off < len) {
		int n = pcm_frame_bytes - pcm_fill;
		if (n > len - off)
			n = len - off;
		memcpy(pcm_buf + pcm_fill, bytes + off, n);
		pcm_fill += n;
		off += n;
		if (pcm_fill == pcm_frame_bytes) {
			write_adts_frame();
			pcm_fill = 0;
		}
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_taldelor_video_TaldelorVideoNative_releaseAudio(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	close_file(&audio_file);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jbyteArray JNICALL Java_com_taldelor_video_TaldelorVideoNative_getThumbnailData(JNIEnv *env,
		jobject self)
{
	jbyteArray result = NULL;
	pthread_mutex_lock(&lock);
	if (thumbnail != NULL) {
		result = (*env)->NewByteArray(env, thumbnail_size);
		(*env)->SetByteArrayRegion(env, result, 0, thumbnail_size, thumbnail);
	}
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT void JNICALL Java_com_taldelor_video_TaldelorVideoNative_stop(JNIEnv *env, jobject self,
		jstring filePath, jstring thumbnailPath, jstring words, jint lenth)
{
	pthread_mutex_lock(&lock);
	close_file(&video_file);
	close_file(&audio_file);
	pthread_mutex_unlock(&lock);
}
