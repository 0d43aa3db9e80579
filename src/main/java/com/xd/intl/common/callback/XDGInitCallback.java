package com.xd.intl.common.callback;

/**
 * Description: SDK init callback
 */
public interface XDGInitCallback {

    /**
     * SDK init callback
     *
     * @param initSuccess   whether the init is success or not
     * @param errorMessage  error message，can be null，when init success
     */
    void initCallback(boolean initSuccess, String errorMessage);

}
