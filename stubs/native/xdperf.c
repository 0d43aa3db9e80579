/*
 * Stand-in for libxdperf.so, the native library of the performance helper
 * (com.pellavo.androidstatshelper.XDPerfBridge), which can't be had. The build makes it with gcc
 * (target/libxdperf.so, on java.library.path). Each call is logged with the figures it receives through
 * android.util.Log, tag "xdperf", as the library would log to logcat. Init qualifies the device for stats
 * when the uid, app key and project id are given.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define BRIDGE(type, name) JNIEXPORT type JNICALL Java_com_pellavo_androidstatshelper_XDPerfBridge_##name

typedef struct {
    char text[2048];
    size_t n;
} Line;

static void put(Line *line, const char *format, ...) {
    va_list args;
    va_start(args, format);
    if (line->n < sizeof line->text) {
        line->n += vsnprintf(line->text + line->n, sizeof line->text - line->n, format, args);
    }
    va_end(args);
}

static void put_string(JNIEnv *env, Line *line, const char *before, jstring value) {
    put(line, "%s", before);
    if (value == NULL) {
        put(line, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    put(line, "\"%s\"", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void put_floats(JNIEnv *env, Line *line, jfloatArray values) {
    if (values == NULL) {
        put(line, "null");
        return;
    }
    jsize count = (*env)->GetArrayLength(env, values);
    jfloat *floats = (*env)->GetFloatArrayElements(env, values, NULL);
    put(line, "[");
    for (jsize i = 0; i < count; i++) {
        put(line, i ? ", %g" : "%g", floats[i]);
    }
    put(line, "]");
    (*env)->ReleaseFloatArrayElements(env, values, floats, JNI_ABORT);
}

static void send(JNIEnv *env, Line *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "xdperf"),
                                (*env)->NewStringUTF(env, line->text));
}

static int given(JNIEnv *env, jstring value) {
    return value != NULL && (*env)->GetStringUTFLength(env, value) > 0;
}

BRIDGE(jboolean, Init)(JNIEnv *env, jclass bridge, jstring uid, jstring appKey, jstring projectId,
                       jstring projectName, jstring phoneModel, jstring outputPath) {
    jboolean qualified = given(env, uid) && given(env, appKey) && given(env, projectId);
    Line line = {0};
    put(&line, "Init(");
    jstring values[] = {uid, appKey, projectId, projectName, phoneModel, outputPath};
    for (int i = 0; i < 6; i++) {
        put_string(env, &line, i ? ", " : "", values[i]);
    }
    put(&line, ") -> %s", qualified ? "qualified" : "not qualified");
    send(env, &line);
    return qualified;
}

#define STRING_CALL(name) \
    BRIDGE(void, name)(JNIEnv *env, jclass bridge, jstring value) { \
        Line line = {0}; \
        put_string(env, &line, #name "(", value); \
        put(&line, ")"); \
        send(env, &line); \
    }

STRING_CALL(ReportGuid)
STRING_CALL(ReportArea)
STRING_CALL(ReportRom)
STRING_CALL(ReportNetworkType)
STRING_CALL(ReportNetworkProvider)
STRING_CALL(ReportProcessorName)
STRING_CALL(Begin)

BRIDGE(void, ReportSystemInfo)(JNIEnv *env, jclass bridge, jstring cpuName, jstring deviceModel, jstring deviceName,
                               jfloat totalRam, jfloat totalStorage, jfloat availableStorage, jstring androidVersion,
                               jstring apiLevel, jstring instruction, jfloatArray processorMaxFrequencies,
                               jstring gpuModel, jstring gpuVendor, jstring gpuArchitecture, jfloat coreCount) {
    Line line = {0};
    put_string(env, &line, "ReportSystemInfo(cpu=", cpuName);
    put_string(env, &line, ", model=", deviceModel);
    put_string(env, &line, ", name=", deviceName);
    put(&line, ", ram=%g, storage=%g, available=%g", totalRam, totalStorage, availableStorage);
    put_string(env, &line, ", android=", androidVersion);
    put_string(env, &line, ", api=", apiLevel);
    put_string(env, &line, ", abi=", instruction);
    put(&line, ", maxFrequencies=");
    put_floats(env, &line, processorMaxFrequencies);
    put_string(env, &line, ", gpu=", gpuModel);
    put_string(env, &line, ", vendor=", gpuVendor);
    put_string(env, &line, ", architecture=", gpuArchitecture);
    put(&line, ", cores=%g)", coreCount);
    send(env, &line);
}

#define FLOAT_CALL(name) \
    BRIDGE(void, name)(JNIEnv *env, jclass bridge, jfloat value) { \
        Line line = {0}; \
        put(&line, #name "(%g)", value); \
        send(env, &line); \
    }

FLOAT_CALL(PostSwappedMemory)
FLOAT_CALL(PostFrame)
FLOAT_CALL(PostPss)
FLOAT_CALL(PostUss)
FLOAT_CALL(PostJavaPss)
FLOAT_CALL(PostGPUTime)
FLOAT_CALL(PostBattery)
FLOAT_CALL(PostBatteryTemperature)
FLOAT_CALL(PostBatteryElectricity)
FLOAT_CALL(PostBatteryPower)
FLOAT_CALL(PostCPUUsage)
FLOAT_CALL(PostCPUTemperature)

BRIDGE(void, PostBatteryStatus)(JNIEnv *env, jclass bridge, jint status) {
    Line line = {0};
    put(&line, "PostBatteryStatus(%d)", status);
    send(env, &line);
}

BRIDGE(void, PostGCCollectCount)(JNIEnv *env, jclass bridge, jbyte count) {
    Line line = {0};
    put(&line, "PostGCCollectCount(%d)", count);
    send(env, &line);
}

BRIDGE(void, PostNetworkStats)(JNIEnv *env, jclass bridge, jlong sendFlow, jlong recvFlow) {
    Line line = {0};
    put(&line, "PostNetworkStats(%lld, %lld)", (long long) sendFlow, (long long) recvFlow);
    send(env, &line);
}

BRIDGE(void, PostCPUFrequencies)(JNIEnv *env, jclass bridge, jfloatArray frequencies) {
    Line line = {0};
    put(&line, "PostCPUFrequencies(");
    put_floats(env, &line, frequencies);
    put(&line, ")");
    send(env, &line);
}

BRIDGE(void, End)(JNIEnv *env, jclass bridge) {
    Line line = {0};
    put(&line, "End()");
    send(env, &line);
}

BRIDGE(void, PostSecondStats)(JNIEnv *env, jclass bridge) {
    Line line = {0};
    put(&line, "PostSecondStats()");
    send(env, &line);
}
