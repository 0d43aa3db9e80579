/*
 * Stores sign-in tokens as Gson JSON in the shared-preference store named by
 * AUTHORIZATION_PREFERENCE. saveToken records the login type as the current type and writes the
 * token twice: as the current value and under a key derived from that type. Reads and per-type
 * clears find entries through the same key mapping. The current-type methods go through the stored
 * CURRENT_SIGN_TYPE value.
 */
package com.xd.intl.account.model;

import com.google.gson.Gson;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.SP;

/**
 * 授权管理类
 */
public class AuthorizationPreferenceImpl implements IAuthorizationPreference {

    protected static final String AUTHORIZATION_PREFERENCE = "TDS_AUTHORIZATION_PREFERENCE";

    protected static final String CURRENT_SIGN_TYPE = "CURRENT_SIGN_TYPE";

    protected static final String CURRENT_SIGN_TYPE_VALUE = "CURRENT_SIGN_TYPE_VALUE";

    protected SP mAuthorizationPreference = SP.getSP(AUTHORIZATION_PREFERENCE);

    /**
     * 映射给定的类型到key
     */
    protected String flatMapTypeToKey(int type) {
        // Key is the runtime class's simple name plus the type; for example, type 3 in this class
        // gives AuthorizationPreferenceImpl3, and a subclass gets its own key prefix.
        return getClass().getSimpleName() + type;
    }

    @Override
    public void saveToken(LoginEntryType type, SignInToken token) {
        int intType = type.getType();
        mAuthorizationPreference.putInt(CURRENT_SIGN_TYPE, intType);
        mAuthorizationPreference.putString(CURRENT_SIGN_TYPE_VALUE, new Gson().toJson(token));

        mAuthorizationPreference.putString(flatMapTypeToKey(intType), new Gson().toJson(token));
    }

    @Override
    public SignInToken getToken(int type) {
        String token = mAuthorizationPreference.getString(flatMapTypeToKey(type), null);
        // A missing entry yields the null default, and Gson returns null for null input, so an
        // unknown type gives a null token.
        return new Gson().fromJson(token, SignInToken.class);
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        // If no current type was ever saved, -1 is used, producing a key ending in -1 that
        // saveToken would write only for a type value of -1.
        return getToken(mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE, -1));
    }

    @Override
    public void clearToken(LoginEntryType type) {
        // Only the per-type entry is removed; CURRENT_SIGN_TYPE is left as it was, so
        // getCurrentThirdToken then returns null for that type.
        mAuthorizationPreference.remove(flatMapTypeToKey(type.getType()));
    }

    @Override
    public void clearCurrentThirdToken() {
        mAuthorizationPreference.remove(flatMapTypeToKey(mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE, -1)));
    }

    @Override
    public void clearToken() {
        // Wipes the whole store, including the current type and current value.
        mAuthorizationPreference.clear();
    }
}
