package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

/**
 * The second parameter is an XDGError object rather than a string, despite its name.
 */
public interface XDGBindResultCallback {

    /**
     * Bind account result callback
     *
     * @param isSuccess    whether bind account result is success or not
     * @param errorMessage error message, can be null, when isSuccess is true
     */
    void onBindResult(boolean isSuccess, XDGError errorMessage);
}
