/*
 * Carries six values for an agreement confirmation, all set once in the constructor; there are no
 * setters, and five of the values have getters.
 */
package com.xd.intl.common.entities;

import java.util.Map;

public class AgreementConfirmParam {

    private String clientId;

    private String deviceCode;

    private String agreementRegion;

    private String agreementVersion;

    private String userId;

    /**
     * Keeps the caller's map reference rather than a copy, so later changes to that map show
     * through here; no getter exposes it.
     */
    private Map<String, Object> extra;

    public AgreementConfirmParam(String clientId, String deviceCode, String agreementRegion, String agreementVersion, String userId, Map<String, Object> extra) {
        this.clientId = clientId;
        this.deviceCode = deviceCode;
        this.agreementRegion = agreementRegion;
        this.agreementVersion = agreementVersion;
        this.userId = userId;
        this.extra = extra;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getAgreementRegion() {
        return agreementRegion;
    }

    public String getAgreementVersion() {
        return agreementVersion;
    }

    public String getUserId() {
        return userId;
    }
}
