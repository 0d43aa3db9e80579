package com.pellavo.androidstatshelper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The CPU figures that XDPerfBridge posts, as run() last sampled them: this process's share of all cores in
 * percent since the sample before (from its own /proc/self/stat), the CPU temperature in °C and each core's
 * frequency in MHz (from /sys; 0 where the kernel doesn't tell).
 */
public class CPUHelper {
    private static final int CLOCK_TICKS_PER_SECOND = 100;

    public float[] cpuMaxFreqs;
    private final int cores = Runtime.getRuntime().availableProcessors();
    private float[] curFreqs;
    private float usage;
    private float temperature;
    private long lastCpuTicks;
    private long lastTime;

    public CPUHelper(Context context) {
        cpuMaxFreqs = ReadFrequencies("cpuinfo_max_freq");
        curFreqs = new float[cores];
    }

    public void run() {
        long cpuTicks = ReadCpuTicks();
        long time = System.nanoTime() / 1000000;
        if (lastTime > 0 && time > lastTime) {
            usage = 100f * (cpuTicks - lastCpuTicks) * 1000 / CLOCK_TICKS_PER_SECOND / (time - lastTime) / cores;
        }
        lastCpuTicks = cpuTicks;
        lastTime = time;
        temperature = ReadNumber("/sys/class/thermal/thermal_zone0/temp") / 1000f;
        curFreqs = ReadFrequencies("scaling_cur_freq");
    }

    public float GetCpuUsageByPs_() {
        return usage;
    }

    public float GetCPUTemperature_() {
        return temperature;
    }

    public float[] GetCPUsCurFreq_() {
        return curFreqs;
    }

    private float[] ReadFrequencies(String name) {
        float[] frequencies = new float[cores];
        for (int i = 0; i < cores; i++) {
            frequencies[i] = ReadNumber("/sys/devices/system/cpu/cpu" + i + "/cpufreq/" + name) / 1000f;
        }
        return frequencies;
    }

    private static long ReadCpuTicks() {
        try {
            String stat = ReadLine("/proc/self/stat");
            // the fields after the command name: utime and stime are the 12th and 13th
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (Exception e) {
            return 0;
        }
    }

    private static long ReadNumber(String path) {
        try {
            return Long.parseLong(ReadLine(path).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String ReadLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (Exception e) {
            return "";
        }
    }
}
