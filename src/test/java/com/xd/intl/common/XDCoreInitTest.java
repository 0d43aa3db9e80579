package com.xd.intl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xd.intl.common.ui.AgreementDisagreeTipsDialogFragment;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.SP;
import com.xd.intl.common.utils.XDAgreementManager;
import com.xd.intl.common.utils.XDConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import localhost.LocalServer;
import localhost.XDRoutes;

public class XDCoreInitTest extends XDCoreTest {

    @Test
    public void initReadsTheConfigAndAnswersUnity() throws Exception {
        sdk.updateConfigFileName("NoSuchConfig.json");
        initSDK();
        assertEquals("{\"success\":false,\"configInfo\":{\"region\":\"0\"},"
                + "\"message\":\"transform local config file: XDConfig.json error, please check!\"}", last());

        sdk.updateConfigFileName("XDConfig.json");
        initAgreed();
        JSONObject config = new JSONObject(last()).getJSONObject("configInfo");
        assertEquals("1", config.getString("region"));
        assertEquals("ssrpg-tap", config.getString("clientId"));
        assertEquals("default", config.getJSONObject("dbConfig").getString("channel"));
        assertTrue(sdk.isInitialized());
        // the server config came after init, and updated the one from the file
        until(() -> XDConfigManager.getInstance().getXdConfig().serverRegion != null);
        assertEquals("ssrpg-global-app", XDConfigManager.getInstance().getXdConfig().appId);

        initSDK();
        assertEquals("sdk has been initialized. ", new JSONObject(last()).getString("message"));

        // the next start asks for the region before its init: the file's config, updated by the cached server config
        freshProcess();
        assertEquals("US", XDConfigManager.getInstance().getCountryOrRegion());
    }

    @Test
    public void configWithoutClientIdFails() {
        XDConfig config = new XDConfig();
        config.clientId = "";
        new XDCommonCore().initWithConfig(activity, config, (success, message) -> answers.add(success + " " + message));
        assertEquals(Collections.singletonList("false transform local config file: XDConfig.json error, please check!"), answers);
    }

    @Test
    public void declineExitsThroughTheExitHandlerAndAcceptInits() throws Exception {
        sdk.setExitHandler(answers::add);
        initSDK();
        assertTrue(dialog(AGREEMENT).isAdded());
        click(AGREEMENT, R.id.btn_disagree);
        click(AgreementDisagreeTipsDialogFragment.TAG, R.id.btn_check_protocol);
        assertTrue(answers.isEmpty());
        click(AGREEMENT, R.id.btn_disagree);
        click(AgreementDisagreeTipsDialogFragment.TAG, R.id.btn_disagree);
        assertEquals(Collections.singletonList("{\"exit\":\"yes\"}"), answers);
        assertFalse(sdk.isInitialized());

        initSDK();
        click(AGREEMENT, R.id.btn_agree);
        until(() -> last().contains("success"));
        assertTrue(new JSONObject(last()).getBoolean("success"));
        until(() -> LocalServer.received.stream().filter(r -> r.body.contains("sdkprotocol_privacy_agree")).count() == 1);
        assertEquals(2, LocalServer.received.stream().filter(r -> r.body.contains("sdkprotocol_privacy_ask")).count());
    }

    @Test
    public void noDialogWhenDisabled() throws Exception {
        sdk.disableAgreementUI();
        initSDK();
        assertNull(dialog(AGREEMENT));
        assertTrue(new JSONObject(last()).getBoolean("success"));
    }

    @Test
    public void consentGivenToTheOldSdkIsKept() throws Exception {
        GlobalUserStore.INSTANCE.saveXDUser(GsonUtils.json2Obj("{\"id\":\"u1\"}", XDGUser.class));
        SP.getSP("privacy_preference_GL_u1").putBoolean("agreed", true);
        initSDK();
        assertNull(dialog(AGREEMENT));
        assertTrue(new JSONObject(last()).getBoolean("success"));
        assertEquals("2.0", XDAgreementManager.getInstance().getUserSignedAgreementConfigCacheByRegion("GL").agreementVersion);
        assertTrue(SP.getSP("privacy_preference_GL_u1").getAll().isEmpty());
    }

    @Test
    public void acceptedAgreementIsConfirmedForTheUser() throws Exception {
        initAgreed();
        XDAgreementManager.getInstance().agreementConfirmAndSavedSignedStatus(GsonUtils.json2Obj("{\"id\":\"u1\"}", XDGUser.class));
        until(() -> XDAgreementManager.getInstance().getUserSignedAgreementConfigCacheByRegion("GL").isUserAgreementUploaded);
        JSONObject confirm = new JSONObject(LocalServer.received.stream()
                .filter(r -> r.path.equals("/api/account/v1/agreement/confirm")).findFirst().get().body);
        assertEquals("u1", confirm.getString("userId"));
        assertEquals("2.0", confirm.getString("agreementVersion"));
        assertEquals(sdk.getDid(), confirm.getString("deviceCode"));
    }

    @Test
    public void noAgreementServiceNoDialog() throws Exception {
        LocalServer.route("/api/init/v1/agreement", request -> {
            throw new IllegalStateException("agreement service down");
        });
        try {
            initSDK();
        } finally {
            XDRoutes.register(null);
        }
        assertNull(dialog(AGREEMENT));
        assertTrue(new JSONObject(last()).getBoolean("success"));
    }

    @Test
    public void usAgreementNeedsTheAgeConfirmed() throws Exception {
        XDRoutes.agreementRegion = "US";
        initSDK();
        click(AGREEMENT, R.id.btn_agree);
        assertEquals("Please confirm the required item first.", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());
        click(AGREEMENT, R.id.iv_common_rule);
        click(AGREEMENT, R.id.btn_agree);
        until(() -> !answers.isEmpty());
        assertTrue(new JSONObject(last()).getBoolean("success"));
    }
}
