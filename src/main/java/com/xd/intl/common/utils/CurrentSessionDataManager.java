package com.xd.intl.common.utils;

import android.text.TextUtils;

import com.xd.intl.common.bean.XDGRegionInfo;

import java.util.UUID;

/**
 * What this launch knows: the player's region, the device's id, the Korean push choice.
 */
public class CurrentSessionDataManager {
    private static final String SP_NAME = "xd_guest_unique_id";
    private static final String KEY_ID = "uuid";
    private static final CurrentSessionDataManager INSTANCE = new CurrentSessionDataManager();

    private XDGRegionInfo curSessionRegionInfo;
    private boolean krOptionalRuleSelected;

    public static CurrentSessionDataManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentRegionInfo(XDGRegionInfo regionInfo) {
        curSessionRegionInfo = regionInfo;
    }

    public XDGRegionInfo getCurSessionRegionInfo() {
        return curSessionRegionInfo;
    }

    /**
     * The device's id: made once, then kept.
     */
    public synchronized String getGuestUniqueID() {
        SP sp = SP.getSP(SP_NAME);
        String id = sp.getString(KEY_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.putString(KEY_ID, id);
        }
        return id;
    }

    public void setKrOptionalRuleSelected(boolean selected) {
        krOptionalRuleSelected = selected;
    }

    public boolean isKrOptionalRuleSelected() {
        return krOptionalRuleSelected;
    }
}
