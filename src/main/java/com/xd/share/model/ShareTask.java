/*
 * Collects share content through chained setters and starts a share on a chosen platform from an
 * activity. share reuses or adds a headless ShareFragment under its tag and builds the platform
 * task through ShareTaskFactory. It hands both to the fragment, and the platform task later reads
 * the content back via holder(), which builds a fresh ShareHolder on each call.
 */
package com.xd.share.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.xd.share.callback.XDGShareCallback;

public class ShareTask {

    private final Activity mActivity;
    private final ShareHolder.Builder mBuilder;

    public ShareTask(Activity activity) {
        this.mActivity = activity;
        this.mBuilder = new ShareHolder.Builder();
    }

    /**
     * Each setter also sets the content type, so the last call wins: setLinkUrlString followed by
     * addBitmap keeps the link but marks the type PHOTO.
     */
    public ShareTask setLinkUrlString(String linkUri) {
        mBuilder.setLinkUrl(linkUri).shareContentType(ShareContentType.URI);
        return this;
    }

    public ShareTask setLinkUrlStringWithMessage(String linkUri, String message) {
        mBuilder.setLinkUrl(linkUri).setMessage(message).shareContentType(ShareContentType.URI_MESSAGE);
        return this;
    }

    public ShareTask addBitmap(final Bitmap bitmap) {
        mBuilder.addBitmap(bitmap).shareContentType(ShareContentType.PHOTO);
        return this;
    }

    public ShareTask setImageUri(Uri uri){
        mBuilder.setImageUri(uri).shareContentType(ShareContentType.URI_IMAGE);
        return this;
    }

    public ShareHolder holder() {
        return mBuilder.builder();
    }

    public void share(@XDGShareType.Type int type, XDGShareCallback callback) {
        ShareFragment shareFragment = (ShareFragment) mActivity.getFragmentManager().findFragmentByTag(ShareFragment.TAG);
        if (shareFragment == null) {
            shareFragment = ShareFragment.newInstance();
            // From API 24 the fragment is attached synchronously; older versions fall back to an
            // asynchronous commit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mActivity.getFragmentManager().beginTransaction().add(shareFragment, ShareFragment.TAG).commitNowAllowingStateLoss();
            } else {
                mActivity.getFragmentManager().beginTransaction().add(shareFragment, ShareFragment.TAG).commitAllowingStateLoss();
            }
        }
        shareFragment.startShare(this, ShareTaskFactory.createShareTask(type, shareFragment, callback));
    }
}
