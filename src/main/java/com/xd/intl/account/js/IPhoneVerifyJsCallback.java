package com.xd.intl.account.js;

/**
 * @Description: Phone number verification status callback interface.
 */
public interface IPhoneVerifyJsCallback {

  /**
   * @Description: Called when the verification succeeded
   * @param tdsKey the key returned by the verification
   */
  void onVerifySuccess(String tdsKey);
}
