package com.xd.intl.common.base;

import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.OnNetReqResultListener;

/**
 * {@link NetRespObserver} for a {@link Callback}: the result, or the error, goes to onCallback; a {@link CallbackStub}
 * hears of the subscription first (onStart).
 */
public class AbstractSubscriber<T> extends NetRespObserver<T> {
    private final Callback<T> callback;

    public AbstractSubscriber(final Callback<T> callback) {
        super(new OnNetReqResultListener<T>() {
            @Override
            public void onSuccess(T t) {
                callback.onCallback(t, null);
            }

            @Override
            public void onFailure(int code, XDGError error) {
                callback.onCallback(null, error);
            }
        });
        this.callback = callback;
    }

    @Override
    protected void onStart() {
        if (callback instanceof CallbackStub) {
            ((CallbackStub<T>) callback).onStart();
        }
    }
}
