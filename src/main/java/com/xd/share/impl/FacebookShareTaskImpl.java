package com.xd.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.io.File;

public class FacebookShareTaskImpl implements IShareTask {

    private ShareFragment shareFragment;
    private XDGShareCallback xdgShareCallback;
    private CallbackManager callbackManager;

    public FacebookShareTaskImpl(ShareFragment shareFragment, XDGShareCallback xdgShareCallback) {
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

        try {
            ShareHolder holder = task.holder();
            ShareContent content;
            Uri imageUri = holder.getImageUri();
            if (imageUri != null) {
                // a screenshot comes as a bare file path
                if (imageUri.getScheme() == null) {
                    imageUri = Uri.fromFile(new File(imageUri.getPath()));
                }
                content = new SharePhotoContent.Builder()
                        .addPhoto(new SharePhoto.Builder().setImageUrl(imageUri).build()).build();
            } else {
                content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(holder.getLinkUrlString()))
                        .setQuote(holder.getMessage()).build();
            }

            ShareDialog shareDialog = new ShareDialog(shareFragment);
            if (!shareDialog.canShow(content)) {
                if (xdgShareCallback != null) {
                    xdgShareCallback.shareFailed("Facebook app is not installed.");
                }
                return;
            }
            callbackManager = CallbackManager.Factory.create();
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (xdgShareCallback != null) {
                        xdgShareCallback.shareSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    if (xdgShareCallback != null) {
                        xdgShareCallback.shareCancel();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (xdgShareCallback != null) {
                        xdgShareCallback.shareFailed(error.getMessage());
                    }
                }
            });
            shareDialog.show(content);
        } catch (Exception e) {
            Log.e("TDSLogger", "[ TDSLogger ]" + e.getMessage());
            if (xdgShareCallback != null) {
                xdgShareCallback.shareFailed(String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void release() {
        callbackManager = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
