/*
 * Plain record with public fields that describe one bound login; nothing validates or converts the
 * values.
 */
package com.xd.intl.account.bean;

public class BindItemBean {

    public String loginName;
    public String bindDate;
    public String nickName;
    public String openId;
    public int loginType;
    public int status;

}
