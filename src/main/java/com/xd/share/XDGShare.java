package com.xd.share;

import android.app.Activity;
import android.net.Uri;

import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.ShareTask;
import com.xd.share.model.XDGShareType;

public class XDGShare {

    public static void share(Activity activity, @XDGShareType.Type int type, Uri imageUri, XDGShareCallback callback) {
        new ShareTask(activity).setImageUri(imageUri).share(type, callback);
    }
}
