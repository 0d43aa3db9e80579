/*
 * Snapshot of share content, namely link, message, bitmaps, image URI and content type, held in
 * final fields and assembled by the nested Builder. Builder.builder() hands its current values to
 * the constructor, and the bitmap list is passed by reference, not copied.
 */
package com.xd.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ShareHolder {

    private final String linkUrlString;
    private final String message;
    private final
    List<Bitmap> bitmaps;
    private final int shareType;
    private final Uri imageUri;

    public ShareHolder(String linkUrlString, String message, List<Bitmap> bitmaps, int shareType, Uri imageUri) {
        this.linkUrlString = linkUrlString;
        this.message = message;
        this.bitmaps = bitmaps;
        this.shareType = shareType;
        this.imageUri = imageUri;
    }

    public static class Builder {
        private String linkUrlString;
        private List<Bitmap> bitmaps;
        private String message;
        /**
         * Defaults to 0 when shareContentType is never called, and 0 matches none of the
         * ShareContentType codes.
         */
        private int type;
        private Uri imageUri = null;

        public Builder setLinkUrl(String uriString) {
            this.linkUrlString = uriString;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The list is created on the first bitmap, so a holder built without bitmaps returns null
         * from getBitmap.
         */
        public Builder addBitmap(Bitmap bitmap) {
            if (bitmaps == null) {
                bitmaps = new ArrayList<>();
            }
            bitmaps.add(bitmap);
            return this;
        }

        public Builder setImageUri(Uri uri) {
            this.imageUri = uri;
            return this;
        }

        public Builder shareContentType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Holders built from the same Builder share one bitmap list, so later addBitmap calls show
         * up in them too.
         */
        public ShareHolder builder() {
            return new ShareHolder(this.linkUrlString, this.message, this.bitmaps, this.type, this.imageUri);
        }
    }

    public String getLinkUrlString() {
        return linkUrlString;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public String getMessage() {
        return message;
    }

    public int getShareType() {
        return shareType;
    }

    public List<Bitmap> getBitmap() {
        return bitmaps;
    }
}
