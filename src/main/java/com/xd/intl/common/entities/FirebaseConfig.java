/*
 * Gson-mapped single tracking switch, which is false when enableTrack is absent.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

public class FirebaseConfig {
    @SerializedName("enableTrack")
    public boolean enableTrack;
}
