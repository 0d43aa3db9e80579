/*
 * Mutable holder for one account-binding entry: a sign-in token, the login entry type, whether
 * that entry is bound, its bind-entry configuration and an open id. Values come in through the
 * five-argument constructor or the setters. Each getter returns the stored field directly, with no
 * validation or copying.
 */
package com.xd.intl.account.bean;

import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.LoginEntryType;

public class AccountBindBean {

    private SignInToken token;
    private LoginEntryType loginEntryType;
    private boolean bind;

    private TDSConfig.BindEntriesConfig accountBindConfig;

    private String openId;

    /**
     * Leaves every reference field null and bind false until the setters run.
     */
    public AccountBindBean() {

    }

    public AccountBindBean(SignInToken token, LoginEntryType loginEntryType, boolean bind, TDSConfig.BindEntriesConfig accountBindConfig, String openId) {
        this.token = token;
        this.loginEntryType = loginEntryType;
        this.bind = bind;
        this.accountBindConfig = accountBindConfig;
        this.openId = openId;
    }

    public LoginEntryType getLoginEntryType() {
        return loginEntryType;
    }

    public void setLoginEntryType(LoginEntryType loginEntryType) {
        this.loginEntryType = loginEntryType;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public SignInToken getToken() {
        return token;
    }

    public void setToken(SignInToken token) {
        this.token = token;
    }

    public TDSConfig.BindEntriesConfig getAccountBindConfig() {
        return accountBindConfig;
    }

    public void setAccountBindConfig(TDSConfig.BindEntriesConfig accountBindConfig) {
        this.accountBindConfig = accountBindConfig;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
