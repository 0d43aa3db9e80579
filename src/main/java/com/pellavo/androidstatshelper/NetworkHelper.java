package com.pellavo.androidstatshelper;

import android.content.Context;
import android.net.TrafficStats;

/**
 * The bytes that this app has sent and received over the network, as run() last read them from TrafficStats
 * (TrafficStats.UNSUPPORTED, -1, where the device doesn't count them).
 */
public class NetworkHelper {
    private final int uid;
    private long sendBytes;
    private long recvBytes;

    public NetworkHelper(Context context) {
        uid = context.getApplicationInfo().uid;
    }

    public void run() {
        sendBytes = TrafficStats.getUidTxBytes(uid);
        recvBytes = TrafficStats.getUidRxBytes(uid);
    }

    public long GetNetworkSendBytes_() {
        return sendBytes;
    }

    public long GetNetworkRecvBytes_() {
        return recvBytes;
    }
}
