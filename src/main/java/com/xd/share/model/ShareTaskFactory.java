/*
 * Maps a platform code to its share task, bound to the given fragment and callback; each call
 * creates a new task.
 */
package com.xd.share.model;

import com.xd.share.callback.XDGShareCallback;
import com.xd.share.impl.FacebookShareTaskImpl;
import com.xd.share.impl.LineShareTaskImpl;
import com.xd.share.impl.TwitterShareTaskImpl;

public class ShareTaskFactory {
    public static IShareTask createShareTask(@XDGShareType.Type int type, ShareFragment shareFragment, XDGShareCallback xdgShareCallback){
        switch (type){
            case XDGShareType.FACEBOOK:
                return new FacebookShareTaskImpl(shareFragment, xdgShareCallback);
            case XDGShareType.LINE:
                return new LineShareTaskImpl(shareFragment, xdgShareCallback);
            case XDGShareType.TWITTER:
                return new TwitterShareTaskImpl(shareFragment, xdgShareCallback);
            // Any unrecognized code, such as 5, falls back to the Facebook task instead of
            // failing.
            default:
                return new FacebookShareTaskImpl(shareFragment, xdgShareCallback);
        }
    }
}
