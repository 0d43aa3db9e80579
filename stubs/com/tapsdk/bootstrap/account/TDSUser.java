package com.tapsdk.bootstrap.account;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for TapSDK's user (TapTap's SDK over LeanCloud, not to be had here): the user signed in with a session
 * token, kept as the current user until logout, with the auth data associated with it.
 */
public class TDSUser extends LCUser {
    private static TDSUser currentUser;
    private String sessionToken;

    public static TDSUser getCurrentUser() {
        return currentUser;
    }

    public static void logOut() {
        currentUser = null;
    }

    public static TDSUser createWithSessionToken(Class<TDSUser> clazz, String userId, String sessionToken) throws LCException {
        if (userId == null || sessionToken == null || sessionToken.isEmpty()) {
            throw new LCException("no session token");
        }
        TDSUser user = new TDSUser();
        user.objectId = userId;
        user.sessionToken = sessionToken;
        currentUser = user;
        return user;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public Observable<LCObject> fetchInBackground() {
        return Observable.<LCObject>just(this);
    }

    @SuppressWarnings("unchecked")
    public Observable<LCUser> associateWithAuthData(Map<String, Object> authData, String platform) {
        Map<String, Object> all = (Map<String, Object>) serverData.computeIfAbsent("authData", key -> new HashMap<String, Object>());
        all.put(platform, authData);
        return Observable.<LCUser>just(this);
    }
}
