package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

public interface OnNetReqResultListener<T> {

    void onSuccess(T t);

    /**
     * @param code the HTTP code, or the SDK's error code
     */
    void onFailure(int code, XDGError error);
}
