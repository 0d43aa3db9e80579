package com.pellavo.androidstatshelper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery figures that XDPerfBridge posts, as run() last read them from the system's battery broadcast:
 * charge in percent, temperature in °C, current in mA, power in mW and the BatteryManager status.
 */
public class BatteryHelper {
    private final Context context;
    private final BatteryManager batteryManager;
    private float percent;
    private float temperature;
    private float current;
    private float energy;
    private int state = BatteryManager.BATTERY_STATUS_UNKNOWN;

    public BatteryHelper(Context context) {
        this.context = context;
        batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    }

    public void run() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return;
        }
        percent = 100f * battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        state = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // µA, or Integer.MIN_VALUE where the device can't tell
        int microAmps = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        current = microAmps == Integer.MIN_VALUE ? 0 : microAmps / 1000f;
        energy = current * battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f;
    }

    public float GetBatteryPercent_() {
        return percent;
    }

    public float GetBatteryTemp_() {
        return temperature;
    }

    public float GetBatteryCurrent_() {
        return current;
    }

    public float GetBatteryEnergy_() {
        return energy;
    }

    public int GetBatteryState_() {
        return state;
    }
}
