package com.tds.common.tracker;

import android.util.Log;

import com.tds.common.tracker.model.NetworkStateModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for TapSDK's trackers, which upload to TapTap's log service: it keeps the registered trackers and logs
 * each event tracked with a registered type.
 */
public class TdsTrackerManager {
    public static final Map<Integer, TdsTrackerConfig> trackers = new ConcurrentHashMap<>();

    private int trackerType;
    private TrackerEvent event;

    public static void registerTracker(TdsTrackerConfig config) {
        trackers.put(config.trackerType, config);
    }

    public static TdsTrackerManager getInstance() {
        return new TdsTrackerManager();
    }

    public TdsTrackerManager withTrackerType(int trackerType) {
        this.trackerType = trackerType;
        return this;
    }

    public TdsTrackerManager withTrackerEvent(TrackerEvent event) {
        this.event = event;
        return this;
    }

    public void track() {
        TdsTrackerConfig config = trackers.get(trackerType);
        if (config != null && event.networkStateModel != null) {
            NetworkStateModel model = event.networkStateModel;
            Log.i("TdsTrackerManager", config.logStore + ": " + model.host + " " + model.httpCode + " in " + model.delay + " ms");
        }
    }

    public static class TrackerEvent {
        NetworkStateModel networkStateModel;

        public TrackerEvent withNetworkStateModel(NetworkStateModel model) {
            this.networkStateModel = model;
            return this;
        }
    }
}
