/*
 * Gets the Google advertising id and caches it in a static field and in an SP store, so later
 * calls can answer without Play Services. The async path returns the cached id at once when one
 * exists. Otherwise it defers the lookup until subscription and, on success, stores the id where
 * getGoogleAdsIdSync reads it.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;

public class GoogleAdsIdUtils {

    private static final String GOOGLE_ADS_ID_PREFERENCE = "google_ads_id_preference";
    private static final String GOOGLE_ADS_ID = "google_ads_id";
    /**
     * Empty until a lookup in this process succeeds; getGoogleAdsIdSync does not fill it from SP.
     */
    private static String googleAdsId = "";

    public static Observable<String> fetchGoogleAdsIdAsync(Context context) {
        String adsId = getGoogleAdsIdSync();
        if (!TextUtils.isEmpty(adsId)) {
            return Observable.just(adsId);
        }
        // The cache is checked when this method is called, not at subscription, and each
        // subscription to the created Observable repeats the lookup.
        return Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                String googleAdId = "";
                try {
                    // This call blocks and must not run on the main thread, so it runs on whatever
                    // thread the subscriber schedules subscribe on.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    if (adInfo != null && !TextUtils.isEmpty(adInfo.getId())) {
                        googleAdId = adInfo.getId();
                    }
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    TDSLogger.e(e.getMessage());
                } catch (Throwable e) {
                    e.printStackTrace();
                    TDSLogger.w(e.getMessage());
                }
                if (!TextUtils.isEmpty(googleAdId)) {
                    SP.getSP(GOOGLE_ADS_ID_PREFERENCE).putString(GOOGLE_ADS_ID, googleAdId);
                    googleAdsId = googleAdId;
                }
                // Failures are emitted as an empty string followed by onComplete, not as onError.
                emitter.onNext(googleAdId);
                emitter.onComplete();

            }
        });

    }

    public static String getGoogleAdsIdSync() {
        if (!TextUtils.isEmpty(googleAdsId)) {
            return googleAdsId;
        } else {
            SP sp = SP.getSP(GOOGLE_ADS_ID_PREFERENCE);
            if (sp.contains(GOOGLE_ADS_ID)) {
                return sp.getString(GOOGLE_ADS_ID, "");
            }
        }
        return "";
    }


}
