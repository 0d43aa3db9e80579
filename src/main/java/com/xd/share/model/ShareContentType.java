/*
 * Integer codes for share content kinds; Type is a source-only annotation for marking such ints.
 */
package com.xd.share.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ShareContentType {
    int URI = 1;
    int PHOTO = 2;
    int URI_MESSAGE = 3;
    int URI_IMAGE = 4;

    @Retention(RetentionPolicy.SOURCE)
    @interface Type{
    }
}
