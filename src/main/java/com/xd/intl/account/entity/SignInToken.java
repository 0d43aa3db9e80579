/*
 * Set of sign-in credentials for one login type: a token and secret, plus code, scope, grantType,
 * origDid and subType. Each shorter constructor chains to the next longer one and fills the next
 * missing field with an empty string. So new SignInToken(t, tok, sec) ends with code, scope,
 * grantType, origDid and subType all set to "". Omitted fields are therefore never null, though
 * explicit null arguments are stored as given.
 */
package com.xd.intl.account.entity;

public class SignInToken {
    public static final String PHONE_TYPE_SIM = "sim";
    public static final String PHONE_TYPE_TEXT = "text";

    /**
     * type is the only non-final field, but nothing in the class reassigns it after construction.
     */
    private int type;
    private final String token;
    private final String secret;
    private final String code;
    private final String scope;
    private final String grantType;
    private final String origDid;
    private final String subType;

    public SignInToken(int type, String token, String secret) {
        this(type, token, secret, "");
    }

    public SignInToken(int type, String token, String secret, String code) {
        this(type, token, secret, code, "");
    }

    public SignInToken(int type, String token, String secret, String code, String scope) {
        this(type, token, secret, code, scope, "");
    }

    public SignInToken(int type, String token, String secret, String code, String scope, String grantType) {
        this(type, token, secret, code, scope, grantType, "");
    }

    public SignInToken(int type, String token, String secret, String code, String scope, String grantType, String origDid) {
        this(type, token, secret, code, scope, grantType, origDid, "");
    }

    /**
     * Every other constructor ends up here, so this is the only place fields are assigned.
     */
    public SignInToken(int type, String token, String secret, String code, String scope, String grantType, String origDid, String subType) {
        this.type = type;
        this.token = token;
        this.secret = secret;
        this.code = code;
        this.scope = scope;
        this.grantType = grantType;
        this.origDid = origDid;
        this.subType = subType;
    }

    /**
     * Exposes the type field under the name getLoginType.
     */
    public int getLoginType() {
        return this.type;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    public String getCode() {
        return code;
    }

    public String getScope() {
        return scope;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getOrigDid() {
        return origDid;
    }

    public String getSubType() {
        return subType;
    }
}
