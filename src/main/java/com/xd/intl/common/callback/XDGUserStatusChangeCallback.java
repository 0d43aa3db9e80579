package com.xd.intl.common.callback;

import androidx.annotation.IntDef;

import com.xd.intl.common.constants.Constants.USER_STATUS_RESULT;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface XDGUserStatusChangeCallback {

    /**
     * user status change callback
     *
     * @param statusCode current status code
     * @param msg        error message, can be null, when statusCode is success
     */
    void userStatusChange(
            @UserStatus
            int statusCode, String msg);

    /**
     * IntDef limits statusCode to these USER_STATUS_RESULT values for lint only. SOURCE retention
     * means nothing is checked at run time, so a new status constant must be added here too.
     */
    @IntDef({USER_STATUS_RESULT.LOGIN_RESULT_SUCCESS_CODE,
            USER_STATUS_RESULT.LOGIN_RESULT_FAILED_CODE,
            USER_STATUS_RESULT.LOGIN_RESULT_CANCEL_CODE,
            USER_STATUS_RESULT.UNBIND_CHANGE_CODE,
            USER_STATUS_RESULT.BIND_CHANGE_CODE,
            USER_STATUS_RESULT.PROTOCOL_AGREED_AFTER_LOGOUT_CODE,
            USER_STATUS_RESULT.LOGOUT_CODE,
            USER_STATUS_RESULT.DELETE_CODE
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface UserStatus {

    }
}
