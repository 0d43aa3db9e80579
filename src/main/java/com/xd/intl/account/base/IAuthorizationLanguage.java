/*
 * Declares a deprecated setter that passes a language as an integer code.
 */
package com.xd.intl.account.base;

public interface IAuthorizationLanguage {
    @Deprecated
    void setLanguage(int language);
}
