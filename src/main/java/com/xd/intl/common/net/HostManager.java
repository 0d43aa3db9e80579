/*
 * Keeps a small weighted list of API base URLs and picks one for each request. init fills the list
 * once, with a primary and a secondary entry for the current environment and region. poll re-sorts
 * the list, returns the highest-ranked entry and records its URL. reduceWeight and resetHostWeight
 * then adjust the entry for that recorded URL, so a failing host sinks below its alternative. The
 * methods that mutate the list lock on the class object.
 */
package com.xd.intl.common.net;

import android.util.Log;

import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HostManager {
    private static final String TAG = "HttpEventListener";
    /* 最近一次 poll 选中的域名 */
    private String currentHost;
    private boolean initialized = false;

    /**
     * init replaces this with a fixed-size list from Arrays.asList. Sorting and reversing work on
     * that list, but adding or removing entries would throw.
     */
    List<HostInfo> hostPriorityList = new ArrayList<>(5);

    private HostComparator hostComparator = new HostComparator();

    public static HostManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Ascending order: lower weight first. On equal weight, a non-primary entry comes before a
     * primary one; when both or neither are primary, a smaller defaultOrder comes first. Callers
     * reverse the sorted list, so the highest weight leads and, on a tie, the primary entry wins.
     */
    static class HostComparator implements Comparator<HostInfo> {
        @Override
        public int compare(HostInfo o1, HostInfo o2) {
            if (o1.weight == o2.weight) {
                if (o1.isPrimary && o2.isPrimary) {
                    return o1.defaultOrder - o2.defaultOrder;
                }

                if (o1.isPrimary) {
                    return 1;
                }

                if (o2.isPrimary) {
                    return -1;
                }

                return o1.defaultOrder - o2.defaultOrder;
            } else {
                return o1.weight - o2.weight;
            }
        }
    }

    public void init(boolean isReleaseEnv) {
        synchronized (HostManager.class) {
            // The check runs under the lock, so concurrent or repeated calls fill the list only
            // once. A later call with a different environment flag has no effect.
            if (initialized) {
                return;
            }

            boolean isCN = XDConfigManager.getInstance().isRegionTypeCN();
            if (isReleaseEnv) {
                if (isCN) {
                    hostPriorityList = Arrays.asList(
                            new HostInfo("https://api-cn.example", true, 0),
                            new HostInfo("https://api-cn.example", false, 0)
                    );
                } else {
                    hostPriorityList = Arrays.asList(
                            new HostInfo("https://api-global.example", true, 0),
                            new HostInfo("https://cdn-api-global.example", false, 0)
                    );
                }
            } else {
                if (isCN) {
                    hostPriorityList = Arrays.asList(
                            new HostInfo("https://test-api-cn.example", true, 0),
                            new HostInfo("https://test-api-cn.example", false, 0)
                    );
                } else {
                    hostPriorityList = Arrays.asList(
                            new HostInfo("https://test-api-global.example", true, 0),
                            new HostInfo("https://test-api-global.example", false, 0)
                    );
                }
            }
            HostComparator hostComparator = new HostComparator();
            this.hostComparator = hostComparator;
            // With both weights at 0, the ascending sort gives [secondary, primary], and reversing
            // it puts the primary entry first. Every defaultOrder here is 0, so it never decides
            // the order.
            Collections.sort(hostPriorityList, hostComparator);
            Collections.reverse(hostPriorityList);
            initialized = true;
        }

    }

    /**
     * 根据 host 得到在 hostPriorityList 中的 HostInfo
     *
     * @param host baseUrl
     */
    public HostInfo getHost(String host) {
        // Linear search that returns the first entry with an equal URL. A null host matches
        // nothing and yields null.
        for (int i = 0; i < hostPriorityList.size(); i++) {
            HostInfo hostInfo = hostPriorityList.get(i);
            if (hostInfo != null && hostInfo.baseUrl.equals(host)) {
                return hostInfo;
            }
        }
        return null;
    }

    public void resetHostWeight(String baseUrl) {
        synchronized (HostManager.class) {
            // Acts on the URL recorded by the latest poll. Before any poll that URL is null, so
            // nothing is reset.
            HostInfo hostInfo = getHost(currentHost);
            if (hostInfo != null) {
                hostInfo.resetWeight();
            }
        }
    }

    public void reduceWeight(String currentHost) {
        synchronized (HostManager.class) {
            // Uses the URL recorded by the latest poll. With two entries at 0, one reduction takes
            // the primary to -1, and the next poll sorts it to [primary(-1), secondary(0)] and
            // reverses it, so the secondary is returned.
            if (NetworkStatusHelper.isNetworkAvailable(LifeUtil.getApp())) {//只有在有网环境下才生效
                HostInfo hostInfo = getHost(this.currentHost);
                Log.d(TAG, "reduce weight:" + this.currentHost);
                if (hostInfo != null) {
                    hostInfo.reduceWeight();
                }
            }
        }
    }

    public HostInfo poll() {
        synchronized (HostManager.class) {
            // The list is re-sorted on every poll because weights change between calls. The list
            // must be filled by init first, or get(0) on the empty list throws
            // IndexOutOfBoundsException.
            Collections.sort(hostPriorityList, hostComparator);
            Collections.reverse(hostPriorityList);
            currentHost = hostPriorityList.get(0).baseUrl;
            Log.d(TAG, Arrays.toString(hostPriorityList.toArray()));
            return hostPriorityList.get(0);
        }
    }

    static class Holder {
        static HostManager INSTANCE = new HostManager();
    }

    public static class HostInfo {
        public final String baseUrl;
        public final boolean isPrimary;
        /**
         * Ranks entries only when weight and primary status are equal.
         */
        private final int defaultOrder;
        /**
         * Starts at 0 and only goes down through reduceWeight. A higher value means a preferred
         * host.
         */
        private int weight;

        public HostInfo(String host, boolean isPrimary, int defaultOrder) {
            this.baseUrl = host;
            this.isPrimary = isPrimary;
            this.defaultOrder = defaultOrder;
            weight = 0;
        }

        public void resetWeight() {
            weight = 0;
        }

        public void reduceWeight() {
            // Stops at Integer.MIN_VALUE so repeated failures cannot wrap the weight round to
            // Integer.MAX_VALUE.
            if (weight > Integer.MIN_VALUE) {
                weight--;
            }
        }

        @Override
        public String toString() {
            return "HostInfo{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", isPrimary=" + isPrimary +
                    ", weight=" + weight +
                    ", defaultOrder=" + defaultOrder +
                    '}';
        }
    }
}
