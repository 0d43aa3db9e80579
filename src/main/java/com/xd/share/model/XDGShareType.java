/*
 * Platform codes accepted by ShareTask.share and ShareTaskFactory, with a source-only Type
 * annotation.
 */
package com.xd.share.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface XDGShareType {

    int FACEBOOK = 0;
    int LINE = 1;
    int TWITTER = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
    }
}
