/*
 * Bridges a performance sampler's Java side to a native library, which receives device
 * descriptions once and then per-frame and per-second metrics during a tracked scope. A single
 * instance, created by Initialize, owns helpers for device, battery, CPU, memory and network data
 * and starts two endless background threads: one refreshes the helpers, the other pushes a
 * snapshot to native code once a second. Both threads do their full work only while isVerify and
 * isTracking are true. isVerify comes from the native Init result or from ForceQualify, and
 * isTracking is toggled by StatsHelper_Begin and StatsHelper_End. Frame times arriving through
 * _PostFrame also trigger a snapshot after each accumulated second.
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class XDPerfBridge {

    // Load Native Dynamic Library
    private static Boolean nativeConnected;
    static {
        // loadLibrary maps "xdperf" to the platform's library file name; a failure is logged
        // instead of thrown, so the class still loads and the Java side keeps working without
        // native reporting.
        try{
            System.loadLibrary("xdperf");
            nativeConnected = true;
        } catch (UnsatisfiedLinkError e){
            Log.e("XDPERF","Failed to load XDPerf native dynamic library.\n"+e);
            nativeConnected = false;
        }
    }
    /**
     * Milliseconds the record thread sleeps after each helper refresh while tracking; it is public
     * and static, so a change applies from the next sleep.
     */
    public static int RECORD_DATA_INTERVAL = 500;

    /**
     * Set by Initialize; until then most static entry points return early or return null.
     */
    private static XDPerfBridge INSTANCE = null;
    /**
     * Seconds between snapshots on the post thread, converted to 1000 ms in PostDataByInterval.
     */
    private final float POST_DATA_INTERVAL = 1.0f;
    private Thread postThread;
    private Thread recordThread;

    Context context;

    private DeviceInfoHelper deviceInfoHelper;
    private BatteryHelper batteryHelper;
    private CPUHelper cpuHelper;
    private MemoryHelper memoryHelper;
    private NetworkHelper networkHelper;

    /**
     * Read by both background threads and by _PostFrame while callers of Begin and End write it,
     * hence volatile; it is a boxed Boolean, so the constructor assigns it before any unboxing.
     */
    private volatile Boolean isTracking;
    private volatile boolean isVerify;
    private float elapsedTime;

    /**
     * Network counter baselines; zero in both means not yet captured, and the next PostData then
     * takes the current counters as the starting point.
     */
    private long originNetworkSendBytes = 0;
    private long originNetworkRecvBytes = 0;
    /**
     * GC events counted since the last snapshot; it is a byte, so increments past 127 wrap to
     * -128.
     */
    private byte gcCount = 0;

    private String TAG = "XDPERF";

    public static XDPerfBridge getInstance() {
        return XDPerfBridge.INSTANCE;
    }

    /**
     * Creates the instance only on the first call; later calls, even with another Context, are
     * ignored. The constructor starts both background threads at once.
     */
    public static void Initialize(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new XDPerfBridge(context);
        }
    }

    /**
     * Decodes value as Base64 and turns verification on when the text is "frontend"; any other
     * text leaves isVerify unchanged, and before Initialize the call does nothing. The decoded
     * bytes become a String in the platform default charset.
     */
    public static void ForceQualify(String value) {
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge == null) {
            return;
        }
        String decodeStr = new String(Base64.decode(value, Base64.DEFAULT));
        if (decodeStr.equals("frontend")) {
            bridge.isVerify = true;
        }
    }

    /**
     * Runs native Init on a new thread so the caller is not blocked. Its boolean result becomes
     * isVerify, and the one-time device strings are reported after it; the phone model sent is the
     * manufacturer and model joined by a space.
     */
    public static void StatsHelper_Init(final String uid,
                                        final String appKey,
                                        final String projectId,
                                        final String projectName,
                                        final String outputPath) {
        if (!nativeConnected){
            return;
        }
        new Thread() {
            public void run() {
                boolean isQualify = Init(uid, appKey, projectId, projectName, Build.MANUFACTURER + " " +  Build.MODEL, outputPath);
                XDPerfBridge bridge = XDPerfBridge.getInstance();
                if (bridge != null) {
                    bridge.SetVerify(isQualify);
                    bridge.ReportData();
                }
            }
        }.start();
    }

    /**
     * Sends the static hardware description, combining caller-supplied GPU details with helper
     * values; coreCount is widened to float for the native signature. Nothing is sent before
     * Initialize.
     */
    public static void StatsHelper_ReportGPUInfos(String gpuModel,
                                                  String gpuVendor,
                                                  String gpuArchitecture,
                                                  int coreCount){
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge != null && nativeConnected) {
            ReportSystemInfo(Build.MANUFACTURER,
                             Build.MANUFACTURER + " " +  Build.MODEL,
                             bridge.deviceInfoHelper.GetDeviceName(),
                             bridge.memoryHelper.GetTotalRam_(),
                             bridge.memoryHelper.GetInternalTotalStorage_(),
                             bridge.memoryHelper.GetInternalAvailableStorage_(),
                             bridge.getAndroidVersion(),
                             bridge.getApiLevelVersion(),
                             Build.CPU_ABI,
                             bridge.cpuHelper.cpuMaxFreqs,
                             gpuModel,
                             gpuVendor,
                             gpuArchitecture,
                             coreCount);
        }
    }

    /**
     * Holds both the class monitor and the instance lock, and returns without effect if a scope is
     * already open. Resetting the GC count and the network baselines makes the new scope's first
     * snapshot capture fresh baselines; isTracking is set before native code is told the scope
     * name.
     */
    public static synchronized void StatsHelper_Begin(String scopeKey){
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge == null || bridge.isTracking) {
            return;
        }
        bridge.lock.lock();
        try {
            bridge.gcCount = 0;
            bridge.originNetworkSendBytes = 0;
            bridge.originNetworkRecvBytes = 0;
            bridge.BeginTracking();
            if (nativeConnected) {
                Begin(scopeKey);
            }
        } finally {
            bridge.lock.unlock();
        }
    }

    /**
     * Clears isTracking first, which stops the threads' full-work branches and _PostFrame, then
     * closes the native scope; with no open scope the call does nothing.
     */
    public static synchronized void StatsHelper_End() {
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge == null || !bridge.isTracking) {
            return;
        }
        bridge.EndTracking();
        if (nativeConnected) {
            End();
        }
    }

    /**
     * Takes one frame's time in seconds. Native code gets every frame, and a snapshot is sent each
     * time the running sum reaches one second, keeping the remainder: deltas of 0.4, 0.4 and 0.4
     * sum to 1.2, send one snapshot and leave 0.2.
     */
    public void _PostFrame(float deltaTime) {
        if (!nativeConnected){
            return;
        }
        if (!isTracking) {
            return;
        }
        PostFrame(deltaTime);
        elapsedTime += deltaTime;
        if (elapsedTime >= 1.0f) {
            PostData();
            elapsedTime = elapsedTime - 1.0f;
        }
    }

    /**
     * Synchronized on the instance like PostData, so an increment cannot interleave with the
     * snapshot that posts and resets the count.
     */
    public synchronized void AddGCCount() {
        this.gcCount++;
    }



    /**
     * Returns null before Initialize, as do the two accessors below.
     */
    public static MemoryHelper GetMemoryHelper() {
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge != null){
            return bridge.memoryHelper;
        }
        else {
            return null;
        }
    }

    public static CPUHelper GetCPUHelper() {
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge != null){
            return bridge.cpuHelper;
        }
        else {
            return null;
        }
    }

    public static NetworkHelper GetNetworkHelper() {
        XDPerfBridge bridge = XDPerfBridge.getInstance();
        if (bridge != null){
            return bridge.networkHelper;
        }
        else {
            return null;
        }
    }

    /**
     * Taken only in StatsHelper_Begin.
     */
    private final Lock lock = new ReentrantLock();

    private XDPerfBridge() {
    }

    /**
     * Builds every helper from the same Context and logs the device's Android ID at debug level.
     * Both threads start here and loop forever, so each constructed instance keeps two threads
     * running.
     */
    private XDPerfBridge(Context context) {
        this.context = context;
        this.deviceInfoHelper = new DeviceInfoHelper(context);
        this.batteryHelper = new BatteryHelper(context);
        this.cpuHelper = new CPUHelper(context);
        this.memoryHelper = new MemoryHelper(context);
        this.networkHelper = new NetworkHelper(context);

        this.isTracking = false;
        this.isVerify = false;
        this.elapsedTime = 0;
        Log.d(TAG,"id1:"+ deviceInfoHelper.GetAndroidId());

        this.recordThread = new Thread(new InternalRecordRunnable());
        this.recordThread.start();

        this.postThread = new Thread(new InternalUpdateRunnable());
        this.postThread.start();
    }

    private void BeginTracking(){
        isTracking = true;
    }

    private void EndTracking(){
        isTracking = false;
    }

    private void SetVerify(boolean isVerify) {
        this.isVerify = isVerify;
    }

    /**
     * Sends the one-time descriptive strings gathered by DeviceInfoHelper; called from the Init
     * thread once verification is known.
     */
    private void ReportData() {
        ReportNetworkType(deviceInfoHelper.GetNetworkType());
        ReportNetworkProvider(deviceInfoHelper.GetNetworkProvider());
        ReportArea(deviceInfoHelper.GetArea());
        ReportRom(deviceInfoHelper.GetRom());
        ReportGuid(deviceInfoHelper.GetGuid());
        ReportProcessorName(deviceInfoHelper.GetSocName());
    }

    /**
     * While verified and tracking, each pass posts a snapshot and then sleeps one second;
     * otherwise it polls the flags every 100 ms. An interrupt only prints a stack trace, and the
     * loop continues.
     */
    private class InternalUpdateRunnable implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    if (isVerify && isTracking){
                        PostDataByInterval();
                        continue;
                    }
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * While verified and tracking, each pass refreshes memory and then battery, CPU and network
     * data, sleeping RECORD_DATA_INTERVAL at the end. When idle, memory is still refreshed on
     * every fifth 100 ms poll, so its values are current before a scope starts.
     */
    private class InternalRecordRunnable implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    if (isVerify && isTracking){
                        PermanentRecordDataByInterval();
                        RecordDataByInterval();
                        continue;
                    }
                    if (PermanentCanUpdate()) {
                        PermanentRecordDataByInterval();
                    }
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void PostDataByInterval() throws InterruptedException {
        if (!nativeConnected){
            return;
        }
        PostData();
        Thread.sleep((long) (POST_DATA_INTERVAL * 1000));
    }

    /**
     * Synchronized, so _PostFrame and the post thread cannot send overlapping snapshots or race on
     * the baselines. Network values are deltas from the baseline: a baseline of 1000 sent bytes
     * and a current count of 1500 posts 500. The GC count is reset even when not tracking.
     */
    private synchronized void PostData(){
        if (isTracking){
            PostGCCollectCount(gcCount);

            PostPss(memoryHelper.GetCurrentProcessPss_());
            PostUss(memoryHelper.GetCurrentProcessUss_());
            PostJavaPss(memoryHelper.GetCurrentProcessJavaPss_());
            PostSwappedMemory(memoryHelper.GetCurrentProcessSwap_());

            PostBattery(batteryHelper.GetBatteryPercent_());
            PostBatteryTemperature(batteryHelper.GetBatteryTemp_());
            PostBatteryElectricity(batteryHelper.GetBatteryCurrent_());
            PostBatteryPower(batteryHelper.GetBatteryEnergy_());
            PostBatteryStatus(batteryHelper.GetBatteryState_());

            PostCPUUsage(cpuHelper.GetCpuUsageByPs_());
            PostCPUTemperature(cpuHelper.GetCPUTemperature_());
            PostCPUFrequencies(cpuHelper.GetCPUsCurFreq_());

            long sendBytes = networkHelper.GetNetworkSendBytes_();
            long recvBytes = networkHelper.GetNetworkRecvBytes_();
            // If both counters really read zero, the baseline stays uncaptured and capture repeats
            // on the next snapshot.
            if (originNetworkSendBytes == 0 && originNetworkRecvBytes == 0) {
                originNetworkSendBytes = sendBytes;
                originNetworkRecvBytes = recvBytes;
                PostNetworkStats(0, 0);
            } else {
                PostNetworkStats(sendBytes - originNetworkSendBytes, recvBytes - originNetworkRecvBytes);
            }
            // Sent after all of the per-second values above.
            PostSecondStats();
        }
        gcCount = 0;
    }

    private String getAndroidVersion(){
        return Build.VERSION.RELEASE;
    }

    /**
     * For SDK_INT 30 this returns "Android SDK 30".
     */
    private String getApiLevelVersion(){
        return  "Android SDK " + Build.VERSION.SDK_INT;
    }


    ////////////////////////
    /// Functions Called By Threads
    ////////////////////////
    private void RecordDataByInterval() throws InterruptedException {
        RecordData();
        Thread.sleep(RECORD_DATA_INTERVAL);
    }

    private void RecordData() {
        batteryHelper.run();
        cpuHelper.run();
        networkHelper.run();
    }

    /**
     * The record thread refreshes memory on every fifth idle pass.
     */
    private final int PERMANENT_RECORD_DATA_INTERVAL = 5;
    private int recordDataCount = 0;

    private void PermanentRecordDataByInterval() throws InterruptedException {
        PermanentRecordData();
    }

    private void PermanentRecordData() {
        memoryHelper.run();
    }

    /**
     * Post-increment makes the call with count 0 return true, then the calls with counts 5, 10 and
     * so on.
     */
    private Boolean PermanentCanUpdate() {
        if (recordDataCount++ % PERMANENT_RECORD_DATA_INTERVAL == 0 ) {
            return true;
        }
        return false;
    }



    ////////////////////////
    /// Native Functions
    ////////////////////////
    private static native boolean Init(String uid,
                               String appKey,
                               String projectId,
                               String projectName,
                               String phoneModel,
                               String outputPath);
    /**
     * The Report functions carry one-time descriptive values; the Post functions carry per-frame
     * or per-second samples inside a Begin/End scope.
     */
    private static native void ReportGuid(String guid);
    private static native void ReportArea(String area);
    private static native void ReportRom(String rom);
    private static native void ReportNetworkType(String networkType);
    private static native void ReportNetworkProvider(String networkProvider);
    private static native void ReportProcessorName(String processorName);
    private static native void ReportSystemInfo(String cpuName,
                                               String deviceModel,
                                               String deviceName,
                                               float totalRam,
                                               float totalStorage,
                                               float availableStorage,
                                               String androidVersion,
                                               String apiLevel,
                                               String instruction,
                                               float[] processorMaxFrequencies,
                                               String gpuModel,
                                               String gpuVendor,
                                               String gpuArchitecture,
                                               float coreCount);
    /**
     * Opens a named scope that End closes; StatsHelper_Begin and StatsHelper_End keep scopes from
     * nesting.
     */
    private static native void Begin(String scene);

    private static native void End();
    private static native void PostSwappedMemory(float SwappedMemory);
    private static native void PostFrame(float deltaTime);

    private static native void PostPss(float val);
    private static native void PostUss(float val);
    private static native void PostJavaPss(float val);

    private static native void PostGPUTime(float val);

    private static native void PostBattery(float battery);
    private static native void PostBatteryTemperature(float temp);
    private static native void PostBatteryElectricity(float electricity);
    private static native void PostBatteryPower(float power);
    private static native void PostBatteryStatus(int status);

    private static native void PostCPUUsage(float usage);
    private static native void PostCPUTemperature(float temp);
    private static native void PostCPUFrequencies(float[] cpuFrequencies);

    /**
     * Receives bytes sent and received since the scope's baseline, not absolute counters.
     */
    private static native void PostNetworkStats(long sendFlow, long recvFlow);
    private static native void PostSecondStats();
    private static native void PostGCCollectCount(byte gcCount);
}
