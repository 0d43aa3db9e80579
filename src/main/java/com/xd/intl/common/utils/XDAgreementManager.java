/*
 * Manages the user's consent to legal agreements. It keeps the newest agreement config for the
 * session, which comes from the cache, from a built-in CN default, or from the server. It compares
 * that config with the signed config stored per region to decide whether the consent dialog must
 * be shown. It then shows the dialog and later reports the signed version to the server. load() or
 * fetchAgreementConfig() must set curSessionAgreementConfig before checkAgreement(); onAgree fills
 * curSessionUserSignedAgreementConfig, which agreementConfirmAndSavedSignedStatus() persists and
 * uploads, and clearStatusWhenLogout() resets both the store and that field.
 */
package com.xd.intl.common.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.text.TextUtils;

import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGAgreement;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.entities.AgreementCheckResult;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.entities.AgreementConfirmParam;
import com.xd.intl.common.entities.AgreementConfirmResult;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.intl.common.net.service.CommonApiService;
import com.xd.intl.common.tracker.aliyun.AgreementLogger;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.ui.AgreementDialogFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 协议管理器
 *
 */
public class XDAgreementManager {

    /**
     * Preference file holding one JSON-serialized signed AgreementConfig per region, under
     * KEY_FRO_NEW_AGREEMENT + region; wiped as a whole at logout.
     */
    private static final String SP_NAME_FOR_NEW_AGREEMENT = "new_agreement_cache_config";
    /**
     * Legacy CN consent store; any entry at all in it counts as a signed agreement.
     */
    private static final String SP_NAME_FOR_OLD_CN_PROTOCOL = "protocol_config";
    // SP_KEY前缀，用于保存region
    private static final String KEY_FRO_NEW_AGREEMENT = "key_for_new_agreement_";
    /**
     * Legacy global consent store prefix; the real file name is this + "_" + region + "_" + user
     * id, read only for a logged-in user.
     */
    private static final String SP_NAME_FOR_OLD_GLOBAL_PROTOCOL = "privacy_preference";
    /**
     * Region and version of the built-in CN default; a signed entry whose version is "latest" is
     * treated as current and is rewritten with the server's real version after a fetch.
     */
    public static final String BASE_CN_AGREEMENT_REGION = "DF";
    public static final String BASE_CN_AGREEMENT_VERSION = "latest";

    /**
     * Document types of the four built-in CN agreements, paired with the URL constants below in
     * load().
     */
    private static final String BASE_CN_TYPE_1 = "terms-of-service";
    private static final String BASE_CN_TYPE_2 = "privacy-policy";
    private static final String BASE_CN_TYPE_3 = "sharing-checklist";
    private static final String BASE_CN_TYPE_4 = "children-protection-rules";

    private static final String BASE_CN_URL_1 = "https://protocol.vendor.example/sdk-agreement-1.0.html";
    private static final String BASE_CN_URL_2 = "https://protocol.vendor.example/sdk-privacy-1.0.html";
    private static final String BASE_CN_URL_3 = "https://protocol.vendor.example/sdk-share-1.0.html";
    private static final String BASE_CN_URL_4 = "https://protocol.vendor.example/sdk-child-protection-1.0.html";

    /**
     * Null until load() finds or builds a config or a fetch succeeds; while null,
     * checkAgreementStatus reports that no dialog is needed.
     */
    private AgreementConfig curSessionAgreementConfig; // Api 接口获取的最新的协议配置

    /**
     * Set only when the user agrees in the dialog in this process; read by the upload method and
     * reset at logout.
     */
    private AgreementConfig curSessionUserSignedAgreementConfig; // 当前session内签署的协议配置

    private static volatile XDAgreementManager sInstance = null;

    private XDAgreementManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads before they skip the lock.
     */
    public static XDAgreementManager getInstance() {
        if (sInstance == null) {
            synchronized (XDAgreementManager.class) {
                if (sInstance == null) {
                    sInstance = new XDAgreementManager();
                }
            }
        }
        return sInstance;
    }

    public AgreementConfig getCurSessionAgreementConfig() {
        return curSessionAgreementConfig;
    }

    /**
     * Prefers the cached server config; for CN with nothing cached it builds the DF/latest default
     * with four documents so a first launch can still show the dialog offline, while non-CN with
     * no cache leaves the field null until a fetch succeeds.
     */
    public void load() {
        AgreementConfig savedLatestAgreement = LocalCacheManager.getServerAgreementConfigCache();
        if (savedLatestAgreement == null && XDConfigManager.getInstance().isRegionTypeCN()) {
            savedLatestAgreement = new AgreementConfig();
            savedLatestAgreement.agreementRegion = BASE_CN_AGREEMENT_REGION;
            savedLatestAgreement.agreementVersion = BASE_CN_AGREEMENT_VERSION;
            savedLatestAgreement.agreementUrl = "https://protocol.vendor.example/sdk/merger.html";
            // Starts as not uploaded so that, once signed, the confirmation is sent to the server.
            savedLatestAgreement.isUserAgreementUploaded = false;
            List<XDGAgreement> agreements = new ArrayList<>(4);
            agreements.add(new XDGAgreement(BASE_CN_TYPE_1, BASE_CN_URL_1));
            agreements.add(new XDGAgreement(BASE_CN_TYPE_2, BASE_CN_URL_2));
            agreements.add(new XDGAgreement(BASE_CN_TYPE_3, BASE_CN_URL_3));
            agreements.add(new XDGAgreement(BASE_CN_TYPE_4, BASE_CN_URL_4));
            savedLatestAgreement.agreements = agreements;
        }
        this.curSessionAgreementConfig = savedLatestAgreement;
    }

    /**
     * 从Api接口获取当前最新的协议配置
     */
    public void fetchAgreementConfig(final Callback<AgreementConfig> callback) {
        // getXdConfig() lazily parses the asset config; if that yields null, no request is made
        // and the callback gets error -1.
        if (XDConfigManager.getInstance().getXdConfig() != null) {
            Api.getInstance().getCommonApiService().fetchAgreementConfig()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<AgreementConfig>() {
                        @Override
                        public void onSuccess(AgreementConfig agreementConfig) {
                            if (agreementConfig != null) {
                                // Caching the server answer lets the next load() use it instead of
                                // the built-in CN default.
                                LocalCacheManager.saveServerAgreementConfig(agreementConfig);
                                curSessionAgreementConfig = agreementConfig;

                                // 针对中国大陆地协议，获取最新信息需要更新缓存配置
                                if (XDConfigManager.getInstance().isRegionTypeCN()) {
                                    AgreementConfig userSignedAgreementCache =
                                            getUserSignedAgreementConfigCacheByRegion(BASE_CN_AGREEMENT_REGION);
                                    // Replaces the placeholder version in the stored CN signature
                                    // with the real one, e.g. a stored DF entry with "latest" and
                                    // a server version "2.1" becomes "2.1", so a later server
                                    // version change triggers the dialog again.
                                    if (userSignedAgreementCache != null
                                            && BASE_CN_AGREEMENT_VERSION.equals(
                                            userSignedAgreementCache.agreementVersion)) {
                                        userSignedAgreementCache.agreementVersion = agreementConfig.agreementVersion;
                                        saveUserSignedAgreementConfigCache(userSignedAgreementCache);
                                    }
                                    // Same swap for the in-memory signed config, so the upload
                                    // reports the real version instead of "latest".
                                    if (curSessionUserSignedAgreementConfig != null
                                            && BASE_CN_AGREEMENT_VERSION.equals(
                                            curSessionUserSignedAgreementConfig.agreementVersion)) {
                                        curSessionUserSignedAgreementConfig.agreementVersion = agreementConfig.agreementVersion;
                                    }
                                }
                                if (callback != null) {
                                    callback.onCallback(agreementConfig, null);
                                }
                            } else if (callback != null) {
                                callback.onCallback(null, new XDGError(-1, "agreementConfig is null"));
                            }
                        }

                        @Override
                        public void onFailure(int code, XDGError xdgError) {
                            TDSLogger.e("failed: " + code + ", xdgError: " + xdgError);
                            if (callback != null) {
                                callback.onCallback(null, xdgError);
                            }
                        }
                    }));
        } else if (callback != null) {
            callback.onCallback(null, new XDGError(-1,
                    "can't parse XDConfig data, please check!"));
        }
    }

    /**
     * Signed when the per-region store has a non-empty version; outside CN, any logged-in current
     * user also counts as signed even without a stored entry.
     */
    public boolean isGlobalAgreementSigned(String agreementRegion) {

        boolean result = isNewAgreementSigned(agreementRegion);

        if (!result && !XDConfigManager.getInstance().isRegionTypeCN()) {
            XDGUser curUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (curUser != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks the DF entry first, then, for the CN region only, falls back to any entry in the
     * legacy CN store.
     */
    public boolean isCNAgreementSigned() {
        boolean result = isNewAgreementSigned(BASE_CN_AGREEMENT_REGION);
        if (!result && XDConfigManager.getInstance().isRegionTypeCN()) {
            SP regionSpOld = SP.getSP(SP_NAME_FOR_OLD_CN_PROTOCOL);
            Map<String, ?> cnOldList = regionSpOld.getAll();
            if (cnOldList != null && cnOldList.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True only when a stored entry for the region parses to a config with a non-empty version.
     */
    private boolean isNewAgreementSigned(String agreementRegion) {
        AgreementConfig savedAgreementConfig = getUserSignedAgreementConfigCacheByRegion(agreementRegion);
        return savedAgreementConfig != null && !TextUtils.isEmpty(savedAgreementConfig.agreementVersion);
    }

    /**
     * Computes needShow and firstCheck by comparing the session config with the stored signature
     * for its region, falling back to legacy stores when nothing is stored.
     */
    private AgreementCheckResult checkAgreementStatus() {
        AgreementCheckResult checkResult = new AgreementCheckResult();
        if (curSessionAgreementConfig == null) {
            checkResult.needShow = false;
            return checkResult;
        }
        // 如果ui控件不展示，直接显示协议已签署
        if (!EnvHelper.isAgreementUIEnable()) {
            checkResult.needShow = false;
            return checkResult;
        }
        AgreementConfig savedAgreementConfig = getUserSignedAgreementConfigCacheByRegion(curSessionAgreementConfig.agreementRegion);
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("savedConfig: " + ((savedAgreementConfig == null) ? "null" : savedAgreementConfig.toString())
                    + "\n"
                    + " currentConfig: " + curSessionAgreementConfig.toString());
        }
        if (savedAgreementConfig != null) {
            // Dialog only when the stored version is neither "latest" nor equal to the current
            // one, e.g. stored "1.0" vs current "1.1" gives true, stored "latest" gives false
            // whatever the current version.
            boolean needShow = !BASE_CN_AGREEMENT_VERSION.equals(savedAgreementConfig.agreementVersion) &&
                    !curSessionAgreementConfig.agreementVersion.equals(savedAgreementConfig.agreementVersion);
            checkResult.needShow = needShow;
            // An entry stored with an empty version is presented as a first-time consent.
            checkResult.firstCheck = TextUtils.isEmpty(savedAgreementConfig.agreementVersion);
        } else {
            // No stored signature: show the dialog unless a legacy store proves earlier consent.
            boolean needShow = true;
            SP regionSpOnCallCheck = null;

            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                regionSpOnCallCheck = SP.getSP(SP_NAME_FOR_OLD_CN_PROTOCOL);
                Map<String, ?> cnOldList = regionSpOnCallCheck.getAll();
                if (cnOldList != null && cnOldList.size() > 0) {
                    needShow = false;
                }
            } else {
                XDGUser curUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
                if (curUser != null) {
                    // With region "US" and user id "123" this opens "privacy_preference_US_123";
                    // with no logged-in user the global legacy store is not consulted and the
                    // dialog is shown.
                    regionSpOnCallCheck = SP.getSP(SP_NAME_FOR_OLD_GLOBAL_PROTOCOL
                            + "_" + curSessionAgreementConfig.agreementRegion
                            + "_" + curUser.getId());
                    Map<String, ?> worldOldList = regionSpOnCallCheck.getAll();
                    if (worldOldList != null && worldOldList.size() > 0) {
                        needShow = false;
                    }
                }
            }
            // Legacy consent found: migrate it by storing the current config as signed and
            // clearing the legacy file, so later checks use only the new store.
            if (!needShow) {
                //更新版本号
                saveUserSignedAgreementConfigCache(curSessionAgreementConfig);

                if (regionSpOnCallCheck != null) {
                    regionSpOnCallCheck.clear();
                }
                checkResult.needShow = false;
            } else {
                checkResult.needShow = true;
                checkResult.firstCheck = true;
            }
        }

        return checkResult;
    }

    /**
     * 对入口为AgreementConfig协议管理，提供弹窗展示与缓存操作方法
     */
    public void checkAgreement(Activity activity, final Callback<Boolean> resultCallback) {
        AgreementCheckResult checkResult = checkAgreementStatus();
        // Captured into a final local so the dialog callbacks record and log the config that was
        // actually shown.
        final AgreementConfig agreementConfig = curSessionAgreementConfig;
        XDGUser curUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        // An empty account is logged when no user is logged in.
        final String account = curUser != null ? curUser.getId() : "";
        if (checkResult.needShow && agreementConfig != null) {
            final String currentRegion = agreementConfig.agreementRegion;
            // Privacy type sent to the agreement logger: 2 for KR, 3 for US, 1 for any other
            // region.
            int tempPrivacyType = 1;
            if ("KR".equals(currentRegion)) {
                tempPrivacyType = 2;
            } else if ("US".equals(currentRegion)) {
                tempPrivacyType = 3;
            }
            final int privacyType = tempPrivacyType;
            FragmentManager fmManager = activity.getFragmentManager();
            AgreementDialogFragment.newInstance(checkResult.firstCheck, agreementConfig,
                    new AgreementDialogFragment.AgreementCallback() {
                        @Override
                        public void onAgree(String source) {
                            // Only kept in memory here; persisting and uploading happen later in
                            // agreementConfirmAndSavedSignedStatus.
                            curSessionUserSignedAgreementConfig = agreementConfig;

                            // update currentDeviceProperty
                            CommonParameterManager.getInstance().initAfterAgreementAgreed();
                            CloudLogHelper.initImmutableDeviceProperties();

                            AgreementLogger.getInstance().loginAgreePrivacy(privacyType, account,
                                    currentRegion, agreementConfig.agreementVersion, source);
                            if (resultCallback != null) {
                                resultCallback.onCallback(true, null);
                            }
                        }

                        @Override
                        public void onDisagreeConfirm() {
                            if (resultCallback != null) {
                                resultCallback.onCallback(false, new XDGError(-1,
                                        "User disagree agreement, you should exit System."));
                            }
                        }
                    }).show(fmManager, "AgreementDialogFragment");
            // The ask event is logged right after the dialog is shown, before the user answers.
            AgreementLogger.getInstance().loginAskPrivacy(privacyType, account,
                    agreementConfig.agreementRegion, agreementConfig.agreementVersion);
        } else if (resultCallback != null) {
            // No dialog needed, or no session config: the caller is told the agreement is
            // accepted.
            resultCallback.onCallback(true, null);
        }
    }

    /**
     * 将当前用户签署信息上报服务端
     */
    public void agreementConfirmAndSavedSignedStatus(XDGUser curUser) {
        // Nothing to do when the user did not agree in this session or the config is already
        // flagged as uploaded.
        final AgreementConfig currentSavedAgreement = curSessionUserSignedAgreementConfig;
        if (currentSavedAgreement == null || currentSavedAgreement.isUserAgreementUploaded) {
            return;
        }
        // Saved locally before the request, so the signed state survives a failed upload; the
        // stored flag stays false until the server confirms.
        saveUserSignedAgreementConfigCache(currentSavedAgreement);
        CommonApiService apiService = Api.getInstance().getCommonApiService();
        // Only KR sends the optional push_agreement choice; other regions send null extras.
        AgreementConfirmParam confirmParam = new AgreementConfirmParam(XDConfigManager.getInstance().getXDClientId(),
                CurrentSessionDataManager.getInstance().getGuestUniqueID(),
                currentSavedAgreement.agreementRegion,
                currentSavedAgreement.agreementVersion,
                curUser == null ? "" : curUser.getId(),
                ("KR".equalsIgnoreCase(currentSavedAgreement.agreementRegion)) ?
                        Collections.singletonMap("push_agreement",
                                CurrentSessionDataManager.getInstance().isKrOptionalRuleSelected()) : null);
        apiService.uploadAgreementConfirm(confirmParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<AgreementConfirmResult>() {
                    @Override
                    public void onSuccess(AgreementConfirmResult agreementConfirmResult) {
                        TDSLogger.i("uploadAgreementConfirm result: " + ((agreementConfirmResult != null) ? agreementConfirmResult.toString() : "null"));
                        if (agreementConfirmResult != null) {
                            // Re-reads the stored entry instead of saving the captured object, so
                            // an entry removed while the request ran is not written back.
                            AgreementConfig newAgreementConfig = getUserSignedAgreementConfigCacheByRegion(currentSavedAgreement.agreementRegion);
                            // 缓存可能已在登出时被清除
                            if (newAgreementConfig != null) {
                                newAgreementConfig.isUserAgreementUploaded = true;
                                saveUserSignedAgreementConfigCache(newAgreementConfig);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, XDGError xdgError) {
                        // Failures are only logged; the stored entry keeps isUserAgreementUploaded
                        // false.
                        TDSLogger.e("uploadAgreementConfirm result error: " + code + ", " + xdgError);
                    }
                }));
    }

    /**
     * 登出时 清除协议相关缓存数据
     */
    public void clearStatusWhenLogout() {
        // Clears the signed entries of every region; the legacy stores are left unchanged.
        SP.getSP(SP_NAME_FOR_NEW_AGREEMENT).clear();
        curSessionUserSignedAgreementConfig = null;
    }

    // 用户签署的协议配置按region存储于SP中
    private void saveUserSignedAgreementConfigCache(AgreementConfig currentAgreementConfig) {
        //更新版本号
        if (currentAgreementConfig != null) {
            // One entry per region: saving a config for a region overwrites that region's previous
            // signature.
            SP sp = SP.getSP(SP_NAME_FOR_NEW_AGREEMENT);
            String savedValue = GsonUtils.obj2Json(currentAgreementConfig);
            sp.putString(KEY_FRO_NEW_AGREEMENT + currentAgreementConfig.agreementRegion, savedValue);
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("updateSavedCurrentAgreement: " + currentAgreementConfig + ", SP value: "
                        + sp.getString(KEY_FRO_NEW_AGREEMENT + currentAgreementConfig.agreementRegion, "empty"));
            }
        }
    }

    /**
     * Looks up the prefixed region key and parses it with GsonUtils; also used by the sign checks
     * and the upload callback above.
     */
    public AgreementConfig getUserSignedAgreementConfigCacheByRegion(String agreementRegion) {
        SP instance = SP.getSP(SP_NAME_FOR_NEW_AGREEMENT);
        String itemValue = instance.getString(KEY_FRO_NEW_AGREEMENT + agreementRegion, "");
        return GsonUtils.json2Obj(itemValue, AgreementConfig.class);
    }
}
