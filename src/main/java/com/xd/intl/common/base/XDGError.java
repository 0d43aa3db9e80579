package com.xd.intl.common.base;

import java.util.Map;

/**
 * An SDK or server error: a code, a message and the server's detail.
 */
public class XDGError extends RuntimeException {
    private final int code;
    private final String detailDebugMsg;
    private Map<String, Object> errorDataMap;

    public XDGError(int code, String msg) {
        this(code, msg, "");
    }

    public XDGError(int code, String msg, String detail) {
        super(msg);
        this.code = code;
        this.detailDebugMsg = detail;
    }

    public int getCode() {
        return code;
    }

    public String getDetailDebugMsg() {
        return detailDebugMsg;
    }

    public Map<String, Object> getErrorDataMap() {
        return errorDataMap;
    }

    public void setErrorDataMap(Map<String, Object> errorDataMap) {
        this.errorDataMap = errorDataMap;
    }

    @Override
    public String toString() {
        return "XDGError{code=" + code + ", msg='" + getMessage() + "', detail='" + detailDebugMsg
                + "', data=" + errorDataMap + '}';
    }
}
