/*
 * Builds and sends login-flow tracking events through a single shared instance that keeps the
 * state of the current flow. Each public event method creates a fresh property set stamped with
 * the tag "sdklogin", the current session id and the sub login type, adds its own fields, and
 * passes it to logEvent. logEvent sets a log id and the event name, hands the set to
 * CloudLogHelper.logEvent and writes a console line. loginStart creates the session id, while
 * setPhoneNumber and the two increase methods supply the hashed number and counters that the SMS
 * code events report. loginSuccess and loginFailed clear the sub type, counters and hash but keep
 * the session id until the next loginStart.
 */
package com.xd.intl.common.tracker.aliyun;

import android.text.TextUtils;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.isc.Service;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginLogger {

    /**
     * Declared volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile LoginLogger INSTANCE = null;
    private static final String log_tag = "sdklogin";

    /**
     * Lazy double-checked creation. The first check skips the lock once the instance exists, and
     * the second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static LoginLogger getInstance() {
        if (INSTANCE == null) {
            synchronized (LoginLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoginLogger();
                }
            }
        }
        return INSTANCE;
    }


    // sdk 全流程session id
    private String event_session_id = "";
    // 日志事件
    private final List<CloudLogProperties> propertiesList = new ArrayList<>();
    // sdk登录子类型
    private String sub_login_type = "";
    // 验证码页面次数 （一直到登陆成功或者失败才结束）
    private int codeVerifyPageTimes = 0;
    // 验证码发送次数
    private int codeSendTimes = 0;
    // 验证码验证次数
    private int codeVerifyTimes = 0;
    // 用户输入的手机号的md5结果
    private String phoneNumberMD5Value;

    private LoginLogger() {
        // do nothing
    }

    /**
     * The session id must be replaced before generateCloudLogProperties runs, so that the start
     * event and every later event of this flow carry the same id. Events sent before the first
     * loginStart carry an empty id.
     */
    public void loginStart() {
        // 每次开始登录事件时更新session id
        event_session_id = UUID.randomUUID().toString();
        if (EnvHelper.isLogDebuggable()) TDSLogger.d("loginStart call: " + event_session_id);
        CloudLogProperties logModel = generateCloudLogProperties();
        // Adds the phone-auth availability flags only to the start event. If the lookup fails, the
        // event is still sent without them.
        addAliPhoneAuthProperties(logModel);
        logEvent("sdklogin_start", logModel);
    }

    public void loginRiskSuccess(String reason) {
        CloudLogProperties logModel = generateCloudLogProperties();
        // A null reason is stored as an empty string, so the field is always present. Most of the
        // methods below follow the same rule.
        logModel.set("event_reason", reason == null ? "" : reason);
        logEvent("sdklogin_risk_success", logModel);
    }

    public void login2Authorize() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logEvent("sdklogin_to_authorize", logModel);
    }

    public void oneKeyLoginPage(String fromPage) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("enter_from", fromPage == null ? "" : fromPage);
        logEvent("sdklogin_to_mobile_default", logModel);
    }

    public void smsLoginPage(String fromPage, String extendsField) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("enter_from", fromPage == null ? "" : fromPage);
        logModel.set("extras", extendsField == null ? "" : extendsField);
        logEvent("sdklogin_to_mobile_define", logModel);
    }

    public void phoneBtnClick(int btnType) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("button_click", btnType);
        logEvent("sdklogin_mobile_button_click", logModel);
    }

    /**
     * Reports codeSendTimes as it stands, so the count includes only earlier increaseCodeSendCount
     * calls. For example, after two increases, event_times is 2.
     */
    public void codeSendSuccess() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("event_times", codeSendTimes);
        logModel.set("mobile", phoneNumberMD5Value == null ? "" : phoneNumberMD5Value);
        logEvent("sdklogin_mobile_code_send_success", logModel);
    }

    public void codeSendFailed(String reason) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("event_times", codeSendTimes);
        logModel.set("mobile", phoneNumberMD5Value == null ? "" : phoneNumberMD5Value);
        logModel.set("event_reason", reason == null ? "" : reason);
        logEvent("sdklogin_mobile_code_send_fail", logModel);
    }

    public void codeInputPage() {
        CloudLogProperties logModel = generateCloudLogProperties();
        // Pre-increment: the first call in a flow reports 1, the next reports 2. Unlike the send
        // and verify counts, this counter advances here rather than through a separate method.
        logModel.set("event_times", ++codeVerifyPageTimes);
        logModel.set("mobile", phoneNumberMD5Value == null ? "" : phoneNumberMD5Value);
        logEvent("sdklogin_mobile_code_input", logModel);
    }

    /**
     * event_times comes from codeVerifyTimes, which only increaseCodeVerifyCount raises.
     */
    public void codeVerifySuccess() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("event_times", codeVerifyTimes);
        logModel.set("mobile", phoneNumberMD5Value == null ? "" : phoneNumberMD5Value);
        logEvent("sdklogin_mobile_code_success", logModel);
    }

    public void codeVerifyFailed(String reason) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("event_times", codeVerifyTimes);
        logModel.set("mobile", phoneNumberMD5Value == null ? "" : phoneNumberMD5Value);
        logModel.set("event_reason", reason == null ? "" : reason);
        logEvent("sdklogin_mobile_code_fail", logModel);
    }

    public void login2AuthorizeSuccess() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logEvent("sdklogin_authorize_success", logModel);
    }

    public void login2AuthorizeFailed(String reason) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("event_reason", reason == null ? "" : reason);
        logEvent("sdklogin_authorize_fail", logModel);
    }

    // present pre login
    public void loginPreLoginSuccess() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logEvent("sdklogin_pre_login_success", logModel);
    }

    public void loginPreLoginFailed(String reason) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("event_reason", reason == null ? "" : reason);
        logEvent("sdklogin_pre_login_fail", logModel);
    }

    public void loginAntiAddictionStartup() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logEvent("sdklogin_personal_start", logModel);
    }

    public void loginAntiAddictionResult(String result) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("get_res", result);
        logEvent("sdklogin_personal_res", logModel);
    }

    public void loginExitAntiAddictionPopup(int btnType) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("button_click", btnType);
        logEvent("sdklogin_personal_popup_click", logModel);
    }

    public void loginSuccess() {
        CloudLogProperties logModel = generateCloudLogProperties();
        logEvent("sdklogin_success", logModel);
        // Reset runs after the event is sent, so the success event still carries this flow's sub
        // login type.
        resetOnLoginProcessFinished();
    }

    public void loginFailed(String reason) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("event_reason", reason == null ? "" : reason);
        logEvent("sdklogin_fail", logModel);
        resetOnLoginProcessFinished();
    }

    /**
     * Unlike loginSuccess and loginFailed, this leaves the counters and the phone hash untouched.
     */
    public void logout(String reason) {
        CloudLogProperties logModel = generateCloudLogProperties();
        logModel.set("event_reason", reason == null ? "" : reason);
        logEvent("sdklogin_logout", logModel);
    }

    public String getEventSessionId() {
        return event_session_id;
    }

    public void setSubLoginType(String subLoginType) {
        this.sub_login_type = subLoginType;
    }

    public String getSubLoginType() {
        return sub_login_type;
    }

    /**
     * A null or empty input leaves the previous hash in place. Otherwise the text is prefixed with
     * "86 " and hashed, so for example "13800000000" is hashed as "86 13800000000". Only the hash
     * is kept and later sent as "mobile".
     */
    public void setPhoneNumber(String phoneNumberText) {
        if (!TextUtils.isEmpty(phoneNumberText)) {
            String numberMessage = "86 " + phoneNumberText;
            phoneNumberMD5Value = SignHelper.md5(numberMessage);
            if (EnvHelper.isLogDebuggable()) TDSLogger.d("setPhoneNumber md5 result: " + phoneNumberMD5Value);
        }
    }

    public String getPhoneNumValue(){
        return phoneNumberMD5Value;
    }

    public void increaseCodeSendCount() {
        codeSendTimes ++;
    }

    public void increaseCodeVerifyCount() {
        codeVerifyTimes ++;
    }

    /**
     * Clears the per-flow values, setting the phone hash to "" rather than null. event_session_id
     * is deliberately kept.
     */
    private void resetOnLoginProcessFinished() {
        sub_login_type = "";
        codeVerifyPageTimes = 0;
        codeSendTimes = 0;
        codeVerifyTimes = 0;
        phoneNumberMD5Value = "";
    }

    /**
     * Stamps the log id and name the same way logEvent does, but stores the set in propertiesList
     * instead of passing it to CloudLogHelper.
     */
    private void addEvent(String eventName, CloudLogProperties logModel) {
        logModel.set("logid", event_session_id + eventName + System.currentTimeMillis());
        logModel.set("name", eventName);
        propertiesList.add(logModel);
    }

    private void logEvent(String eventName, CloudLogProperties logModel) {
        // The log id is the session id, the event name and the current milliseconds joined with no
        // separator, for example "<session>sdklogin_fail<millis>".
        logModel.set("logid", event_session_id + eventName + System.currentTimeMillis());
        logModel.set("name", eventName);
        CloudLogHelper.logEvent(logModel);
        // 打印日志辅助定位问题
        StringBuilder finalMessage = new StringBuilder("send log event : " + eventName);
        try {
            // Reads back event_reason only to add it to the console line. Any exception while
            // reading it is swallowed, so the line still prints the event name.
            String reason = logModel.getString("event_reason");
            if (!TextUtils.isEmpty(reason)) {
                finalMessage.append(", reason: ").append(reason);
            }
        } catch (Exception e) {
            // do nothing
        }
        TDSLogger.i(finalMessage.toString());
    }


    private CloudLogProperties generateCloudLogProperties() {
        CloudLogProperties propertiesModel = new CloudLogProperties();
        propertiesModel.set("tag", log_tag);
        propertiesModel.set("event_session_id", event_session_id);
        // setSubLoginType accepts null, so null is turned into "" here.
        propertiesModel.set("sub_login_type", sub_login_type == null ? "" : sub_login_type);
        return propertiesModel;
    }

    /**
     * Calls isEnvAvailable and isHasPrefetchNumber on the "XDThirdLoginCN" service and stores each
     * result as "1" or "0". If the first call throws IscException, neither field is set. If only
     * the second throws, get_res is present but is_pre_num is missing.
     */
    private void addAliPhoneAuthProperties(CloudLogProperties propertiesModel) {
        try {
            Service iscService = IscServiceManager.service("XDThirdLoginCN");
            boolean isAvailableResult = (boolean) iscService.method("isEnvAvailable").call();
            propertiesModel.set("get_res", isAvailableResult ? "1" : "0");
            boolean isHasPreNum = (boolean) iscService.method("isHasPrefetchNumber").call();
            propertiesModel.set("is_pre_num", isHasPreNum ? "1" : "0");
        } catch (IscException e) {
            e.printStackTrace();
            TDSLogger.w("addAliPhoneAuthProperties error: " + e.getMessage());
        }
    }
}
