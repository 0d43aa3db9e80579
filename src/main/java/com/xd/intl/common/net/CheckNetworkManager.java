/*
 * Probes each regional API host once per process. For each host it sends a GET to a
 * connectivity-test path on an IO thread and times the call. For non-CN regions it reports the
 * HTTP code and delay to the tracker, and a failed call is reported with code 9999 and delay 0.
 * Every probe in a run shares one session id, so its reports can be grouped. A single instance
 * comes from the holder class, and the checked flag stops any later run.
 */
package com.xd.intl.common.net;

import android.os.SystemClock;

import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.tracker.model.NetworkStateModel;
import com.xd.intl.common.entities.CheckNetworkResponse;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckNetworkManager {

    /**
     * Created on first use as a bare OkHttpClient. Probes therefore skip the logging, event
     * listener and interceptors that NetworkHelper gives API clients.
     */
    private OkHttpClient okHttpClient = null;

    /**
     * Set right after the probes are dispatched, not when they finish. A second call made while
     * probes are still in flight still returns early.
     */
    public boolean checked = false;

    public static CheckNetworkManager getInstance() {
        return Holder.INSTANCE;
    }

    private OkHttpClient getApiClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * The observable is cold: no request is sent until something subscribes, and each subscription
     * sends its own request. execute throws only on transport or URL failures, so a 500 reply
     * still arrives through onNext. Any exception, including a malformed URL from HttpUrl.get,
     * goes to onError.
     */
    private Observable<CheckNetworkResponse> checkServer(final String host) {
        return Observable.create(new ObservableOnSubscribe<CheckNetworkResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CheckNetworkResponse> emitter) {
                try {
                    // elapsedRealtime is monotonic, so changes to the wall clock during the call
                    // cannot skew the delay.
                    long beginTimestamp = SystemClock.elapsedRealtime();
                    HttpUrl httpUrl = HttpUrl.get(host + "/network/v1/connectivityTest");
                    Request request = new Request.Builder()
                            .url(httpUrl)
                            .build();
                    Response response = getApiClient().newCall(request).execute();
                    response.close(); // only its code is read, which stays
                    long endTimestamp = SystemClock.elapsedRealtime();
                    // The delay is the difference of the two readings. For example, a start of
                    // 1000 ms and an end of 1250 ms gives a delay of 250 ms.
                    CheckNetworkResponse checkResponse = new CheckNetworkResponse(response, endTimestamp - beginTimestamp);
                    emitter.onNext(checkResponse);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }

        });
    }

    private void doCheck(final String sessionID, final String host) {
        Observable<CheckNetworkResponse> observable = checkServer(host);
        // Subscribing on the IO scheduler runs the blocking execute off the caller's thread, and
        // the callbacks run on that IO thread. The observer is never disposed, so the probe always
        // runs to completion.
        observable.subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<CheckNetworkResponse>() {
                    @Override
                    public void onNext(CheckNetworkResponse checkNetworkResponse) {
                        // In the CN region the result is dropped and nothing is tracked.
                        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                            TdsTrackerManager.TrackerEvent event = new TdsTrackerManager
                                    .TrackerEvent()
                                    .withNetworkStateModel(new NetworkStateModel()
                                            .withHttpCode(checkNetworkResponse.response.code())
                                            .withSessionId(sessionID)
                                            .withDelay(checkNetworkResponse.delay)
                                            .withHost(host));
                            TdsTrackerManager
                                    .getInstance()
                                    .withTrackerType(2)
                                    .withTrackerEvent(event)
                                    .track();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                            TdsTrackerManager.TrackerEvent event = new TdsTrackerManager
                                    .TrackerEvent()
                                    .withNetworkStateModel(new NetworkStateModel()
                                            .withHttpCode(9999)
                                            .withSessionId(sessionID)
                                            .withDelay(0)
                                            .withHost(host));
                            TdsTrackerManager
                                    .getInstance()
                                    .withTrackerType(2)
                                    .withTrackerEvent(event)
                                    .track();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void checkNetwork() {
        if (checked) {
            return;
        }

        TDSLogger.i("Check Network");
        // The CN list names the same host twice, so that host gets two probes and two reports.
        final List<String> hosts = XDConfigManager.getInstance().isRegionTypeCN() ? Arrays.asList(
                "https://api-cn.example",
                "https://api-cn.example"
        ) : Arrays.asList("https://api-global.example", "https://cdn-api-global.example");
        // The GUID is joined with a random UUID, which makes the id differ on each run even for
        // the same device.
        String sessionID = GUIDHelper.INSTANCE.getUID() + UUID.randomUUID();
        for (String h : hosts) {
            doCheck(sessionID, h);
        }
        checked = true;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM's class
     * initialisation ensures one instance without locking.
     */
    static class Holder {
        static CheckNetworkManager INSTANCE = new CheckNetworkManager();
    }
}
