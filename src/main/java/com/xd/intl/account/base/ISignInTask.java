/*
 * One sign-in method: login begins it, onActivityResult forwards results of activities it
 * launched, and release drops held references.
 */
package com.xd.intl.account.base;

import android.content.Intent;

public interface ISignInTask {
    void login();
    void release();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
