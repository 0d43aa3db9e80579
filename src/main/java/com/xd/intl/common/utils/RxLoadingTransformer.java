package com.xd.intl.common.utils;

import android.app.Activity;

import com.xd.intl.common.widget.TDSToastManager;

import io.reactivex.ObservableTransformer;

/**
 * Shows the loading indicator while an Rx request runs.
 */
public class RxLoadingTransformer {

    public static <T> ObservableTransformer<T, T> newAutoLoadingTransformer(Activity activity) {
        return upstream -> upstream
                .doOnSubscribe(disposable -> TDSToastManager.instance().showLoading(activity))
                .doFinally(() -> TDSToastManager.instance().dismiss());
    }
}
