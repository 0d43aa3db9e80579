/*
 * Shares to Twitter by launching TwitterShareActivity with the message, link and image URI as
 * intent extras. It then waits for that activity's result on the local broadcast channel named
 * TWITTER_SHARE_BROADCAST, not through onActivityResult. share registers a receiver before
 * starting the activity, and the receiver maps the result code onto the callback and then
 * unregisters itself. The exception path and release also unregister under the same channel name.
 */
package com.xd.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.share.bridge.TwitterShareActivity;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.util.Map;

public class TwitterShareTaskImpl implements IShareTask {

    /**
     * Result codes expected on the broadcast; any code other than 0 or 1 is handled as a failure.
     */
    public static final int TWITTER_SHARE_CANCEL = 1;
    public static final int TWITTER_SHARE_SUCCESS = 0;
    public static final int TWITTER_SHARE_FAIL = -1;

    public static final String TWITTER_SHARE_BROADCAST = "twitter_share_broadcast";
    private ShareFragment shareFragment;
    private XDGShareCallback xdgShareCallback;

    public TwitterShareTaskImpl(ShareFragment shareFragment, XDGShareCallback xdgShareCallback) {
        this.shareFragment = shareFragment;
        this.xdgShareCallback = xdgShareCallback;
    }


    @Override
    public void share(ShareTask task) {
        Activity activity = shareFragment.getActivity();
        // With no live activity there is nothing to start from, so the share fails at once and no
        // receiver is registered.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            if (xdgShareCallback != null) {
                xdgShareCallback.shareFailed("activity is finishing.");
            }
            return;
        }

        SimpleLocalBroadcastManager.BroadcastReceiver broadcastReceiver = new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int code, Map<String, Object> data) {
                if (xdgShareCallback != null) {
                    if (code == TWITTER_SHARE_SUCCESS) {
                        xdgShareCallback.shareSuccess();
                    } else if (code == TWITTER_SHARE_CANCEL) {
                        xdgShareCallback.shareCancel();
                    } else {
                        String reason = "Unknown error.";
                        if (data != null) {
                            // The failure reason comes from the "reason" entry of the broadcast
                            // data, so a map without that entry passes null to shareFailed;
                            // "Unknown error." is kept only when the map itself is null.
                            reason = (String) data.get("reason");
                        }
                        xdgShareCallback.shareFailed(reason);
                    }
                }
                // Unregisters after each result, whether or not a callback is set, so the receiver
                // handles a single result.
                SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
            }
        };
        // 通过广播接收分享结果
        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).registerReceiver(broadcastReceiver);

        try {
            ShareHolder holder = task.holder();

            Intent intent = new Intent(activity, TwitterShareActivity.class);
            // Only non-empty values become extras; the image URI is passed as its string form.
            if (!TextUtils.isEmpty(holder.getMessage())) {
                intent.putExtra("message_extra_params", holder.getMessage());
            }
            if (!TextUtils.isEmpty(holder.getLinkUrlString())) {
                intent.putExtra("uri_extra_params", holder.getLinkUrlString());
            }
            if (holder.getImageUri() != null) {
                intent.putExtra("image_uri_extra_params", holder.getImageUri().toString());
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("TDSLogger", "[ TDSLogger ]" + e.getMessage());
            if (xdgShareCallback != null) {
                xdgShareCallback.shareFailed("");
            }
            // The launch failed, so no result will arrive; drop the receiver registered above.
            SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
        }
    }

    @Override
    public void release() {
        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // twitter 通过广播来获得分享结果
    }
}
