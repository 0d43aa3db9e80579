package com.xd.intl.common.base;

import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;

/**
 * {@link NetRespObserver} for a {@link Callback}: the result, or the error, goes to onCallback.
 */
public class AbstractSubscriber<T> extends NetRespObserver<T> {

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
    }
}
