/*
 * Groups the SDK's shared constants in nested static classes: region codes, login error codes,
 * user-status codes, HTTP header names, query parameter keys, and agreement and API base
 * addresses. These are static final strings and ints with constant initializers, so the compiler
 * inlines them into callers, and changing a value requires rebuilding those callers. The
 * USER_STATUS_RESULT values are the full set allowed by the UserStatus annotation on the
 * status-change callback.
 */
package com.xd.intl.common.constants;

/**
 * Description: SDK Constants
 */
public class Constants {

    public static final String AUTO_RECOGNIZE_IP_ADDRESS_RETROFIT_NAME = "xdg_auto_ip";

    public static final String RETROFIT_NAME = "tds";
    public static final String RETROFIT_NAME_WITHOUT_DEVICE_INFO = "xd-cn_retrofit_without_device_info";

    public static final String PLATFORM_ANDROID = "Android";

    /**
     * http response code model
     */
    public static final class RespCode {

        /**
         * 9999 does not collide with any other code defined in this class.
         */
        public static final int COMMON_ERROR_CODE = 9999;
    }


    /**
     * Upper-case two-letter codes; the agreementRegion comment in AgreementConfig uses ZH and KR
     * in this same form.
     */
    public static class REGION {
        public static final String JP = "JP";
        public static final String KR = "KR";
        public static final String US = "US";
        public static final String ZH = "ZH";
    }

    /**
     * These values overlap with USER_STATUS_RESULT, where 4098 also appears, so an int code only
     * has meaning together with the group it was read from.
     */
    public static class LoginErrorCode {

        /**
         * unknown error
         */
        public static final int FAIL = 4098;

        /**
         * login act canceled
         */
        public static final int CANCEL = 4099;

        /**
         * network is not available
         */
        public static final int NETWORK_OFFLINE = 4100;

        /**
         * expiredAt fail
         */
        public static final int TOKEN_EXPIRED = 4101;

        /**
         * need cash payback
         */
        public static final int NEED_PAYBACK = 412;


    }

    /**
     * Status codes passed to XDGUserStatusChangeCallback.userStatusChange. Its UserStatus IntDef
     * lists exactly these eight values, so a new code added here must also be added to that
     * annotation before lint will accept it.
     */
    public static class USER_STATUS_RESULT {

        /**
         * success
         */
        public static final int LOGIN_RESULT_SUCCESS_CODE = 1;
        /**
         * failed
         */
        public static final int LOGIN_RESULT_FAILED_CODE = 2;
        /**
         * cancel
         */
        public static final int LOGIN_RESULT_CANCEL_CODE = 3;

        /**
         * unbind status change code
         */
        public static final int UNBIND_CHANGE_CODE = 4098;

        /**
         * bind status change code
         */
        public static final int BIND_CHANGE_CODE = 4097;

        /**
         * agreed the user agreement after logout
         */
        public static final int PROTOCOL_AGREED_AFTER_LOGOUT_CODE = 8193;

        /**
         * logout
         */
        public static final int LOGOUT_CODE = 36865;

        /**
         * delete
         */
        public static final int DELETE_CODE = 36866;
    }

    /**
     * Standard HTTP header name spellings.
     */
    public static class HTTP_COMMON_HEADERS {
       public static final String HEAD_ACCEPT_LANGUAGE = "Accept-Language";
       public static final String HEAD_AUTHORIZATION = "Authorization";
    }

    /**
     * Query keys whose string values, not the HEAD_ constant names, are the actual keys; all 23
     * values are distinct, and a duplicate would make two parameters share one key.
     */
    public static class HTTP_COMMON_QUERIES {
        public static final String HEAD_CLIENT_ID = "clientId";
        public static final String HEAD_GOODADSID = "adid";
        public static final String HEAD_ANDROIDID = "anid";
        public static final String HEAD_DID = "did";
        public static final String HEAD_ORIGIN_DID = "origDid";
        public static final String HEAD_RESOLUTION = "res";
        public static final String HEAD_MEMORY = "mem";
        public static final String HEAD_CPU = "cpu";
        public static final String HEAD_BRAND = "brand";
        public static final String HEAD_MODEL = "mod";
        public static final String HEAD_LANGUAGE = "lang";
        public static final String HEAD_LOCATION = "loc";
        public static final String MOBILE_MCC_MNC = "mccnc";
        public static final String MOBILE_NETWORK_NAME = "mnn";
        public static final String HEAD_PLATFORM = "pt";
        public static final String HEAD_OS_VERSION = "os";
        public static final String HEAD_APP_VERSION_CODE = "appVerCode";
        public static final String HEAD_APP_VERSION_NAME = "appVer";
        public static final String HEAD_SDK_VERSION = "sdkVer";
        public static final String HEAD_PKG_SIGNATURE = "pkgSignature";
        public static final String HEAD_CHANNEL = "chn";
        public static final String HEAD_TIME = "time";
        public static final String HEAD_PACKAGE_NAME = "pkgName";
    }

    /**
     * Fixed agreement page addresses, one for each region that the comments name.
     */
    public static class AgreementUrl {

        /**
         * The cn region user agreement list page url
         */
        public static final String CN_AGREEMENT_BASE_URL ="https://protocol.sdk-cn.example/sdk/merger.html";

        /**
         * The korea user data collection agreement page url
         */
        public static final String KR_DATA_COLLECTION_URL = "https://protocol.sdk-global.example/kr/sdk-data-collection.html";

    }

    /**
     * Base addresses by environment and region. BACKUP_CN_BASE_URL and MAJOR_CN_BASE_URL hold the
     * same string, while the global backup and major values differ.
     */
    public static class API {
        /**
         * The backup version cn base url
         */
        public static final String BACKUP_CN_BASE_URL = "https://api-6.sdk-cn.example";
        /**
         * The backup version global base url
         */
        public static final String BACKUP_GLOBAL_BASE_URL = "https://ecdn-api-intnl-6.sdk-global.example";

        /**
         * The major version cn base url
         */
        public static final String MAJOR_CN_BASE_URL = "https://api-6.sdk-cn.example";

        /**
         * The major version global base url
         */
        public static final String MAJOR_GLOBAL_BASE_URL = "https://api-intnl-6.sdk-global.example";

        /**
         * Check ip request base url
         */
        public static final String CHECK_IP_BASE_URL = "https://ip.sdk-lookup.example";

        /**
         * The test version base url
         */
        public static final String TEST_CN_BASE_URL = "https://test-api-6.sdk-cn.example";

        /**
         * The test version base url
         */
        public static final String TEST_GLOBAL_BASE_URL = "https://test-api-intnl-6.sdk-global.example";

        /**
         * ACCOUNT_SLIDE_RISK_URL
         */
        public static final String ACCOUNT_SLIDE_RISK_URL = "https://login.sdk-cn.example/awsc";
    }

}
