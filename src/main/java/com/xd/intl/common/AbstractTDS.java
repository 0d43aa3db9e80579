package com.xd.intl.common;

import android.app.Activity;

import com.xd.intl.common.bean.XDGAgreement;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.XDGInitCallback;

import java.util.List;
import java.util.Map;

/**
 * What the SDK core offers; {@link XDGSDK} hands each call to it.
 */
abstract class AbstractTDS {

    public abstract boolean isInitialized();

    public abstract void setLanguage(int lang);

    public abstract void init(Activity activity, XDGInitCallback callback);

    public abstract void initWithConfig(Activity activity, XDConfig config, XDGInitCallback callback);

    public abstract void setCurrentUserPushServiceEnable(boolean enable);

    public abstract boolean isCurrentUserPushServiceEnable();

    public abstract void report(String serverId, String roleId, String roleName, String channelUserId);

    public abstract void trackUser(String channelUserId);

    public abstract void trackUser();

    public abstract void trackRole(String serverId, String roleId, String roleName, int level);

    public abstract void setAFCustomerId(String customerId);

    public abstract void trackEvent(String eventName);

    public abstract void trackEvent(String eventName, Map<String, Object> params);

    public abstract void trackAchievement();

    public abstract void eventCompletedTutorial();

    public abstract void eventCreateRole();

    public abstract void storeReview();

    public abstract void getRegionInfo(Callback<XDGRegionInfo> callback);

    public abstract List<XDGAgreement> getAgreementList();

    public abstract void showDetailAgreement(String agreementUrl);

    public abstract void setExitHandler(IExitCallback callback);
}
