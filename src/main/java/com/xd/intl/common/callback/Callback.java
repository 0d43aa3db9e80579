/*
 * Generic single-method listener that receives a result value and an error object together.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

public interface Callback<T> {
    void onCallback(T t, XDGError xdgError);
}
