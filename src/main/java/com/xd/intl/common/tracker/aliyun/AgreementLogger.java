/*
 * Records privacy-agreement popup events: an ask event opens a new event session, and later agree
 * events reuse it. Each public method builds a property set through generateCloudLogProperties and
 * adds the popup fields, turning nulls into empty strings. It then passes the set to logEvent,
 * which stamps an id and a name and hands it to CloudLogHelper.logEvent. The singleton's
 * event_session_id is the state the methods share, so an agree logged before any ask carries an
 * empty session id.
 */
package com.xd.intl.common.tracker.aliyun;

import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

import java.util.UUID;

public class AgreementLogger {

    private static volatile AgreementLogger INSTANCE;

    private static final String log_tag = "sdkprotocol";

    /**
     * Shared by every event from this instance and replaced only by loginAskPrivacy, so agree
     * events carry the id of the latest ask.
     */
    private String event_session_id;

    private AgreementLogger(){
        event_session_id = "";
    }

    /**
     * Double-checked lazy creation; because the field is volatile, a thread that sees a non-null
     * INSTANCE also sees a fully built object.
     */
    public static AgreementLogger getInstance(){
        if (INSTANCE == null){
            synchronized (AgreementLogger.class){
                if (INSTANCE == null){
                    INSTANCE = new AgreementLogger();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 触发协议弹窗事件，并开启新的事件会话
     *
     * @param account       用户id
     */
    public void loginAskPrivacy(int eventType, String account, String triggerType, String localVersion) {
        // Set before the properties are built so that this ask event already carries its own new
        // session id.
        event_session_id = UUID.randomUUID().toString();
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("loginAskPrivacy call: " + event_session_id );
        }

        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("popup_type", eventType);
        cloudLogProperties.set("account", account == null ? "" : account);
        cloudLogProperties.set("a_region", triggerType == null ? "" : triggerType);
        cloudLogProperties.set("a_version",localVersion == null ? "" : localVersion);

        logEvent("sdkprotocol_privacy_ask", cloudLogProperties);

    }

    /**
     * 同意协议事件
     *
     * @param account       用户id
     */
    public void loginAgreePrivacy(int eventType, String account, String triggerType, String localVersion, String publishTime){
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("popup_type", eventType);
        cloudLogProperties.set("account", account == null ? "" : account);
        cloudLogProperties.set("a_region", triggerType == null ? "" : triggerType);
        cloudLogProperties.set("a_version",localVersion == null ? "" : localVersion);
        // The publish time goes under the generic extras key.
        cloudLogProperties.set("extras",publishTime == null ? "" : publishTime);
        logEvent("sdkprotocol_privacy_agree", cloudLogProperties);
    }

    private void logEvent(String event, CloudLogProperties cloudLogProperties) {
        // The id joins session id, event name and send time with no separator; for example session
        // "abc", event "sdkprotocol_privacy_ask" and time 1000 give
        // "abcsdkprotocol_privacy_ask1000".
        cloudLogProperties.set(CloudLogProperties.LOG_ID, this.event_session_id + event + System.currentTimeMillis());
        cloudLogProperties.set(CloudLogProperties.NAME, event);
        CloudLogHelper.logEvent(cloudLogProperties);
        TDSLogger.i("send log event : " + event);
    }

    private CloudLogProperties generateCloudLogProperties() {
        CloudLogProperties cloudLogProperties = new CloudLogProperties();
        cloudLogProperties.set(CloudLogProperties.TAG, log_tag);
        // Read when the set is built, so the value is the session opened by the last ask, or "" if
        // none has run.
        cloudLogProperties.set("event_session_id", event_session_id);

        return cloudLogProperties;
    }


}
