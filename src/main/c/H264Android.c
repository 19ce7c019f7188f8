/* JNI natives of h264.com.H264Encoder over libx264: NV21 frames in, H.264 out. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <x264.h>

typedef struct
{
	x264_t *handle;
	x264_picture_t pic;
	int width;
	int height;
} Encoder;

JNIEXPORT jlong JNICALL Java_h264_com_H264Encoder_CompressBegin(JNIEnv *env, jclass clazz, jint width, jint height, jint annexb)
{
	x264_param_t param;
	Encoder *en = (Encoder *)calloc(1, sizeof(Encoder));
	if (en == NULL)
		return 0;
	x264_param_default_preset(&param, "ultrafast", "zerolatency");
	param.i_csp = X264_CSP_NV21;
	param.i_width = width;
	param.i_height = height;
	param.b_annexb = annexb;
	param.b_repeat_headers = 1;
	param.i_log_level = X264_LOG_NONE;
	x264_param_apply_profile(&param, "baseline");
	en->handle = x264_encoder_open(&param);
	if (en->handle == NULL) {
		free(en);
		return 0;
	}
	x264_picture_init(&en->pic);
	en->pic.img.i_csp = X264_CSP_NV21;
	en->pic.img.i_plane = 2;
	en->pic.img.i_stride[0] = width;
	en->pic.img.i_stride[1] = width;
	en->width = width;
	en->height = height;
	return (jlong)(intptr_t)en;
}

JNIEXPORT jint JNICALL Java_h264_com_H264Encoder_CompressEnd(JNIEnv *env, jclass clazz, jlong handle)
{
	Encoder *en = (Encoder *)(intptr_t)handle;
	if (en == NULL)
		return 0;
	if (en->handle != NULL)
		x264_encoder_close(en->handle);
	free(en);
	return 0;
}

/* x264 chooses the frame type. Returns the bytes written to out, or -1. */
JNIEXPORT jint JNICALL Java_h264_com_H264Encoder_CompressBuffer(JNIEnv *env, jclass clazz, jlong handle, jint type, jbyteArray in, jint insize, jbyteArray out)
{
	Encoder *en = (Encoder *)(intptr_t)handle;
	x264_picture_t pic_out;
	x264_nal_t *nal = NULL;
	int i_nal = 0, size, result = -1;
	int ysize;
	jbyte *src, *dst;

	if (en == NULL || en->handle == NULL)
		return -1;
	ysize = en->width * en->height;
	if (insize < ysize * 3 / 2)
		return -1;
	src = (*env)->GetByteArrayElements(env, in, NULL);
	en->pic.img.plane[0] = (uint8_t *)src;
	en->pic.img.plane[1] = (uint8_t *)src + ysize;
	size = x264_encoder_encode(en->handle, &nal, &i_nal, &en->pic, &pic_out);
	en->pic.i_pts++;
	if (size > 0 && size <= (*env)->GetArrayLength(env, out)) {
		dst = (*env)->GetByteArrayElements(env, out, NULL);
		memcpy(dst, nal[0].p_payload, size);
		(*env)->ReleaseByteArrayElements(env, out, dst, 0);
		result = size;
	}
	(*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
	return result;
}
