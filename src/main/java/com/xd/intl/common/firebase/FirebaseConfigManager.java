package com.xd.intl.common.firebase;

import com.xd.intl.common.utils.SP;

/**
 * Whether each user gets push messages; kept per user id, on until the user turns it off.
 */
public class FirebaseConfigManager {
    private static final String SP_NAME = "firebase_message_config";
    private static final FirebaseConfigManager INSTANCE = new FirebaseConfigManager();

    public static FirebaseConfigManager getInstance() {
        return INSTANCE;
    }

    public void enableFirebaseMessage(String userId, boolean enable) {
        SP.getSP(SP_NAME).putBoolean(userId, enable);
    }

    public boolean isFirebaseMessageEnabled(String userId) {
        return SP.getSP(SP_NAME).getBoolean(userId, true);
    }
}
