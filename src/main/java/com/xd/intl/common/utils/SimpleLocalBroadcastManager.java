/*
 * Delivers integer events with a map payload to at most one receiver per tag, calling that
 * receiver directly on the sender's thread. getBroadCastManager creates one manager per tag and
 * returns the same manager on later calls, so a sender and a receiver connect by using the same
 * tag.
 */
package com.xd.intl.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleLocalBroadcastManager {

    /**
     * Entries are never removed, so each tag keeps its manager for the life of the process.
     */
    private static Map<String, SimpleLocalBroadcastManager> broadcastManagerMap = new ConcurrentHashMap<>();
    /**
     * Registering again replaces the previous receiver, and sending with no receiver does nothing.
     */
    private BroadcastReceiver receiver = null;

    public static synchronized SimpleLocalBroadcastManager getBroadCastManager(String tag) {
        if (broadcastManagerMap.containsKey(tag)) {
            return broadcastManagerMap.get(tag);
        }

        SimpleLocalBroadcastManager simpleLocalBroadcastManager = new SimpleLocalBroadcastManager();
        broadcastManagerMap.put(tag, simpleLocalBroadcastManager);

        return simpleLocalBroadcastManager;
    }

    private SimpleLocalBroadcastManager() {

    }

    public void registerReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void unRegisterReceiver() {
        this.receiver = null;
    }

    public void sendBroadcast(int eventName) {
        // The field is read once into a local, so an unRegisterReceiver call between the check and
        // the call cannot lead to a call on null.
        BroadcastReceiver receiver = this.receiver;
        if (null != receiver) {
            receiver.onReceive(eventName, new HashMap<String, Object>());
        }
    }

    public void sendBroadcast(int eventName, Map<String, Object> data) {
        BroadcastReceiver receiver = this.receiver;
        if (null != receiver) {
            receiver.onReceive(eventName, data);
        }
    }

    public interface BroadcastReceiver {
        void onReceive(int evtName, Map<String, Object> data);
    }
}
