package com.xd.share.callback;

public interface XDGShareCallback {
    void shareSuccess();

    void shareCancel();

    void shareFailed(String message);
}
