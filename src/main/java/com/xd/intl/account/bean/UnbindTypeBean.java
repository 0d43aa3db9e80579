/*
 * Holds an unbind type and, when the two-argument constructor is used, a verification code; the
 * class has no getters.
 */
package com.xd.intl.account.bean;

public class UnbindTypeBean {
    private int type;
    private String verificationCode;

    /**
     * verificationCode stays null with this constructor.
     */
    public UnbindTypeBean(int type) {
        this.type = type;
    }

    public UnbindTypeBean(int type, String verificationCode) {
        this.type = type;
        this.verificationCode = verificationCode;
    }
}
