package com.xd.share.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

public class LineShareTaskImpl implements IShareTask {

    public static final String LINE_PACKAGE = "jp.naver.line.android";
    private static final int LINE_SHARE_REQUEST_CODE = 10103;
    private ShareFragment shareFragment;
    private XDGShareCallback xdgShareCallback;

    public LineShareTaskImpl(ShareFragment shareFragment, XDGShareCallback xdgShareCallback) {
        this.shareFragment = shareFragment;
        this.xdgShareCallback = xdgShareCallback;
    }

    @Override
    public void share(ShareTask task) {
        Activity activity = shareFragment.getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            if (xdgShareCallback != null) {
                xdgShareCallback.shareFailed("activity is finishing.");
            }
            return;
        }

        ShareHolder holder = task.holder();
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(LINE_PACKAGE);
        if (holder.getImageUri() != null) {
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, holder.getImageUri())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                    TextUtils.isEmpty(holder.getMessage()) ? holder.getLinkUrlString() : holder.getMessage() + " " + holder.getLinkUrlString());
        }
        try {
            shareFragment.startActivityForResult(intent, LINE_SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (xdgShareCallback != null) {
                xdgShareCallback.shareFailed("LINE is not installed.");
            }
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LINE_SHARE_REQUEST_CODE || xdgShareCallback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            xdgShareCallback.shareSuccess();
        } else {
            xdgShareCallback.shareCancel();
        }
    }
}
