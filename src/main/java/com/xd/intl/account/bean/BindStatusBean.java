package com.xd.intl.account.bean;

/**
 * The server's answer to a bind or an unbind.
 */
public class BindStatusBean {
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
