/*
 * Stand-in for libopencore_aac.so, the native AAC decoder that NativeAACDecoder loads and that no
 * registry serves. It exports the JNI functions NativeAACDecoder declares and decodes ADTS .aac
 * files with libfaad. A handle is an index into a table of open files; each file is read whole
 * and its ADTS frames indexed, so duration, bitrate and seeks come from the frame count.
 */
#include <jni.h>
#include <neaacdec.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_FILES 16

typedef struct {
	unsigned char *data;
	long size;
	long *frames; /* offsets of the ADTS frames */
	int frame_count;
	int next; /* next frame to decode */
	NeAACDecHandle dec;
	unsigned long rate;
	int channels;
	int samples_per_frame; /* per channel */
	long played; /* samples per channel handed out */
	short *pcm; /* decoded frame, owned by libfaad until the next decode */
	int pcm_len, pcm_pos;
} aac_file;

static aac_file *files[MAX_FILES];

static aac_file *get_file(jint handle) {
	return handle >= 0 && handle < MAX_FILES ? files[handle] : NULL;
}

/* Length of the ADTS frame at p, or 0 if no valid frame header starts there. */
static long frame_len(const unsigned char *p, long left) {
	long len;
	if (left < 7 || p[0] != 0xFF || (p[1] & 0xF6) != 0xF0)
		return 0;
	len = ((p[3] & 3) << 11) | (p[4] << 3) | (p[5] >> 5);
	return len >= 7 && len <= left ? len : 0;
}

/* Offset of the first frame that is followed by another frame or by the end of the data. */
static long first_frame(const unsigned char *data, long size) {
	long i, len;
	for (i = 0; i < size; i++)
		if ((len = frame_len(data + i, size - i)) > 0
				&& (i + len == size || frame_len(data + i + len, size - i - len) > 0))
			return i;
	return -1;
}

static unsigned char *read_all(JNIEnv *env, jstring path, long *size) {
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *in = fopen(name, "rb");
	unsigned char *data = NULL;
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (in == NULL)
		return NULL;
	fseek(in, 0, SEEK_END);
	*size = ftell(in);
	fseek(in, 0, SEEK_SET);
	if (*size > 0 && (data = malloc(*size)) != NULL && fread(data, 1, *size, in) != (size_t) *size) {
		free(data);
		data = NULL;
	}
	fclose(in);
	return data;
}

static NeAACDecHandle open_decoder(aac_file *f) {
	NeAACDecHandle dec = NeAACDecOpen();
	NeAACDecConfigurationPtr config = NeAACDecGetCurrentConfiguration(dec);
	unsigned long rate;
	unsigned char channels;
	/* Output stays at the file's own rate. */
	config->dontUpSampleImplicitSBR = 1;
	NeAACDecSetConfiguration(dec, config);
	if (NeAACDecInit(dec, f->data + f->frames[0], f->size - f->frames[0], &rate, &channels) < 0) {
		NeAACDecClose(dec);
		return NULL;
	}
	return dec;
}

/* Decodes the next frame of f into f->pcm; 0 at the end. A broken frame is skipped. */
static int decode_next(aac_file *f) {
	NeAACDecFrameInfo info;
	while (f->next < f->frame_count) {
		long offset = f->frames[f->next++];
		short *pcm = NeAACDecDecode(f->dec, &info, f->data + offset, frame_len(f->data + offset, f->size - offset));
		if (info.error == 0 && info.samples > 0) {
			f->pcm = pcm;
			f->pcm_len = info.samples;
			f->pcm_pos = 0;
			f->rate = info.samplerate;
			f->channels = info.channels;
			f->samples_per_frame = info.samples / info.channels;
			return 1;
		}
	}
	return 0;
}

static int read_shorts(aac_file *f, short *out, int count) {
	int done = 0;
	while (done < count && (f->pcm_pos < f->pcm_len || decode_next(f))) {
		int n = f->pcm_len - f->pcm_pos;
		if (n > count - done)
			n = count - done;
		memcpy(out + done, f->pcm + f->pcm_pos, n * sizeof(short));
		f->pcm_pos += n;
		done += n;
		f->played += n / f->channels;
	}
	return done;
}

static void free_file(aac_file *f) {
	if (f->dec != NULL)
		NeAACDecClose(f->dec);
	free(f->frames);
	free(f->data);
	free(f);
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_openFile(JNIEnv *env, jobject thiz, jstring path) {
	aac_file *f = calloc(1, sizeof(aac_file));
	long offset, len;
	int handle;
	if ((f->data = read_all(env, path, &f->size)) == NULL || (offset = first_frame(f->data, f->size)) < 0) {
		free_file(f);
		return -1;
	}
	f->frames = malloc(sizeof(long) * (f->size / 7 + 1));
	for (; (len = frame_len(f->data + offset, f->size - offset)) > 0; offset += len)
		f->frames[f->frame_count++] = offset;
	/* The first frame is decoded now: it gives the real rate, channels and frame size. */
	if ((f->dec = open_decoder(f)) == NULL || !decode_next(f)) {
		free_file(f);
		return -1;
	}
	for (handle = 0; handle < MAX_FILES; handle++)
		if (files[handle] == NULL) {
			files[handle] = f;
			return handle;
		}
	free_file(f);
	return -1;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_isReadFinished(JNIEnv *env, jobject thiz, jint handle) {
	aac_file *f = get_file(handle);
	return f == NULL || (f->next >= f->frame_count && f->pcm_pos >= f->pcm_len);
}

JNIEXPORT void JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_closeFile(JNIEnv *env, jobject thiz, jint handle) {
	aac_file *f = get_file(handle);
	if (f != NULL) {
		free_file(f);
		files[handle] = NULL;
	}
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_getSamplerate(JNIEnv *env, jobject thiz, jint handle) {
	aac_file *f = get_file(handle);
	return f != NULL ? (jint) f->rate : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_getChannelNum(JNIEnv *env, jobject thiz, jint handle) {
	aac_file *f = get_file(handle);
	return f != NULL ? f->channels : 0;
}

/* Whole seconds, rounded. */
JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_getDuration(JNIEnv *env, jobject thiz, jint handle) {
	aac_file *f = get_file(handle);
	return f != NULL ? (jint) (((long) f->frame_count * f->samples_per_frame + f->rate / 2) / f->rate) : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_getCurrentPosition(JNIEnv *env, jobject thiz, jint handle) {
	aac_file *f = get_file(handle);
	return f != NULL ? (jint) (f->played * 1000 / f->rate) : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_getSamplePerFrame(JNIEnv *env, jobject thiz, jint handle) {
	aac_file *f = get_file(handle);
	return f != NULL ? f->samples_per_frame : 0;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_seekTo(JNIEnv *env, jobject thiz, jint handle, jint ms) {
	aac_file *f = get_file(handle);
	long frame;
	if (f == NULL)
		return -1;
	frame = (long) ms * f->rate / 1000 / f->samples_per_frame;
	f->next = frame < f->frame_count ? (int) frame : f->frame_count;
	f->played = (long) f->next * f->samples_per_frame;
	f->pcm_len = f->pcm_pos = 0;
	NeAACDecPostSeekReset(f->dec, f->next);
	return 0;
}

/* Average bits per second over the whole file. */
JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_getBitrate(JNIEnv *env, jobject thiz, jint handle) {
	aac_file *f = get_file(handle);
	return f != NULL ? (jint) ((f->size - f->frames[0]) * 8 * f->rate / ((long) f->frame_count * f->samples_per_frame)) : 0;
}

/*
 * Writes the whole file, mixed to mono at half the sample rate, to filename as raw 16-bit PCM in
 * native byte order, leaving the read position as it is. Returns the samples written, -1 if the
 * output can't be written.
 */
JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_downsampling(JNIEnv *env, jobject thiz, jint handle, jstring filename) {
	aac_file *f = get_file(handle), copy;
	const char *name;
	FILE *out;
	jint written = 0;
	long sum = 0, i;
	int summed = 0;
	if (f == NULL)
		return -1;
	name = (*env)->GetStringUTFChars(env, filename, NULL);
	out = fopen(name, "wb");
	(*env)->ReleaseStringUTFChars(env, filename, name);
	if (out == NULL)
		return -1;
	copy = *f;
	copy.next = 0;
	copy.pcm_len = copy.pcm_pos = 0;
	if ((copy.dec = open_decoder(f)) == NULL) {
		fclose(out);
		return -1;
	}
	while (decode_next(&copy))
		for (i = 0; i < copy.pcm_len; i++) {
			sum += copy.pcm[i];
			if (++summed == 2 * copy.channels) {
				short sample = (short) (sum / summed);
				fwrite(&sample, sizeof(short), 1, out);
				written++;
				sum = summed = 0;
			}
		}
	NeAACDecClose(copy.dec);
	fclose(out);
	return written;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_readSamples__I_3SI(JNIEnv *env, jobject thiz, jint handle, jshortArray samples, jint count) {
	aac_file *f = get_file(handle);
	jshort *buf;
	jint done;
	if (f == NULL)
		return 0;
	if (count > (*env)->GetArrayLength(env, samples))
		count = (*env)->GetArrayLength(env, samples);
	buf = (*env)->GetShortArrayElements(env, samples, NULL);
	done = read_shorts(f, buf, count);
	(*env)->ReleaseShortArrayElements(env, samples, buf, 0);
	return done;
}

JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_readSamples__ILjava_nio_ShortBuffer_2I(JNIEnv *env, jobject thiz, jint handle, jobject buffer, jint count) {
	aac_file *f = get_file(handle);
	if (f == NULL)
		return 0;
	if (count > (*env)->GetDirectBufferCapacity(env, buffer))
		count = (*env)->GetDirectBufferCapacity(env, buffer);
	return read_shorts(f, (*env)->GetDirectBufferAddress(env, buffer), count);
}

/* Samples scaled to -1..1. */
JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_readSamples__ILjava_nio_FloatBuffer_2I(JNIEnv *env, jobject thiz, jint handle, jobject buffer, jint count) {
	aac_file *f = get_file(handle);
	float *target;
	short *samples;
	jint done, i;
	if (f == NULL)
		return 0;
	if (count > (*env)->GetDirectBufferCapacity(env, buffer))
		count = (*env)->GetDirectBufferCapacity(env, buffer);
	target = (*env)->GetDirectBufferAddress(env, buffer);
	samples = malloc(sizeof(short) * (count + 1));
	done = read_shorts(f, samples, count);
	for (i = 0; i < done; i++)
		target[i] = samples[i] / 32768.0f;
	free(samples);
	return done;
}

/* Byte offset of the first ADTS frame in the file (after a tag or junk), -1 if there is none. */
JNIEXPORT jint JNICALL Java_com_melnodex_media_decoder_NativeAACDecoder_native_1get_1valid_1frame_1position(JNIEnv *env, jclass clazz, jstring path) {
	long size, offset;
	unsigned char *data = read_all(env, path, &size);
	if (data == NULL)
		return -1;
	offset = first_frame(data, size);
	free(data);
	return (jint) offset;
}
