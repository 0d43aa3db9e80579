package com.xd.intl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.webkit.WebView;

import com.talrivel.accountkit.AccountCenterBase;
import com.tds.common.localize.LocalizeManager;
import com.tds.tapdb.sdk.TapDB;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.RealPathUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.WebViewDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import localhost.LocalServer;
import localhost.XDRoutes;

public class XDCoreServiceTest extends XDCoreTest {

    String page() {
        WebViewDialogFragment page = (WebViewDialogFragment) dialog(WebViewDialogFragment.TAG);
        return page == null ? null : shadowOf((WebView) page.getView().findViewById(R.id.containerWebView)).getLastLoadedUrl();
    }

    @Test
    public void agreementListAndPages() throws Exception {
        initAgreed();
        sdk.getAgreementList(answers::add);
        assertEquals("{\"list\":[{\"type\":\"terms-of-service\",\"url\":\"https://protocol.example/ssrpg-global/GL/terms.html\"},"
                + "{\"type\":\"privacy-policy\",\"url\":\"https://protocol.example/ssrpg-global/GL/privacy.html\"}]}", last());
        sdk.showDetailAgreement("");
        assertNull(page());
        later();
        sdk.showDetailAgreement("https://protocol.example/ssrpg-global/GL/terms.html");
        assertEquals("https://protocol.example/ssrpg-global/GL/terms.html", page());
    }

    @Test
    public void reportOpensTheCustomerServicePage() throws Exception {
        sdk.setTargetCountryOrRegion("JP");
        initAgreed();
        sdk.report("s1", "r1", "Hero");
        Uri page = Uri.parse(page());
        assertEquals("https://cs.example/report", page.buildUpon().clearQuery().build().toString());
        assertEquals("s1", page.getQueryParameter("server_id"));
        assertEquals("Hero", page.getQueryParameter("role_name"));
        assertEquals("JP", page.getQueryParameter("region"));
        assertEquals("en", page.getQueryParameter("sdk_lang"));
        assertEquals("Customer Service", ((android.widget.TextView) dialog(WebViewDialogFragment.TAG).getView()
                .findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void storeReviewOpensTheStoreOnceInitialised() throws Exception {
        sdk.storeReview();
        assertNull(shadowOf(activity).getNextStartedActivity());
        initAgreed();
        later();
        sdk.storeReview();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.xd.ssrpgtwtap", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // a second tap within the second is ignored
        sdk.storeReview();
        assertNull(shadowOf(activity).getNextStartedActivity());
        later();
        AccountCenterBase.getInstance().appstoreReview("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.xd.ssrpgtwtap", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void regionFromTheIpLookupElseCached() throws Exception {
        initAgreed();
        sdk.getRegionInfo(answers::add);
        until(() -> last().startsWith("{\"info\""));
        assertEquals("{\"info\":{\"country_code\":\"US\",\"city\":\"Los Angeles\",\"locationInfoType\":\"ip\","
                + "\"timeZone\":\"America/Los_Angeles\"}}", last());

        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        sdk.getRegionInfo(answers::add);
        assertEquals("ip", new JSONObject(last()).getJSONObject("info").getString("locationInfoType"));
    }

    @Test
    public void regionFromTheDeviceWithoutTheIpLookup() throws Exception {
        LocalServer.route("/area", request -> {
            throw new IllegalStateException("lookup down");
        });
        try {
            initAgreed();
            answers.clear();
            sdk.getRegionInfo(answers::add);
            until(() -> !answers.isEmpty());
            // likewise when the lookup answers with something that is no region
            LocalServer.route("/area", request -> "Service Unavailable");
            sdk.getRegionInfo(answers::add);
            until(() -> answers.size() == 2);
        } finally {
            XDRoutes.register(null);
        }
        assertEquals(answers.get(0), answers.get(1));
        // the phone's SIM (AndroidHost gives it one from TW)
        JSONObject info = new JSONObject(last()).getJSONObject("info");
        assertEquals("sim", info.getString("locationInfoType"));
        assertEquals("tw", info.getString("country_code"));
    }

    @Test
    public void languageForTheSdkAndTapSdk() {
        for (int[] lang : new int[][]{{6, 4}, {1, 3}, {3, 6}, {13, 0}}) {
            sdk.setLanguage(lang[0]);
            assertEquals(lang[1], LocalizeManager.gameSelectedLanguage);
        }
        assertEquals("vi_VN", Res.INSTANCE.getLang());
        sdk.setLanguage(6);
        assertEquals("ja_JP", Res.INSTANCE.getLang());
        assertEquals("Accept", Res.getStringValue(activity, "xdg_common_accept"));
    }

    @Test
    public void pushSettingIsPerLoggedInUser() throws Exception {
        initAgreed();
        sdk.setCurrentUserPushServiceEnable(true);
        assertFalse(sdk.isCurrentUserPushServiceEnable());
        GlobalUserStore.INSTANCE.saveXDUser(GsonUtils.json2Obj("{\"id\":\"u1\"}", XDGUser.class));
        assertTrue(sdk.isCurrentUserPushServiceEnable());
        sdk.setCurrentUserPushServiceEnable(false);
        assertFalse(sdk.isCurrentUserPushServiceEnable());
        GlobalUserStore.INSTANCE.saveXDUser(GsonUtils.json2Obj("{\"id\":\"u2\"}", XDGUser.class));
        assertTrue(sdk.isCurrentUserPushServiceEnable());
    }

    @Test
    public void trackingReachesTapDB() throws Exception {
        initAgreed();
        sdk.trackUser("u1");
        sdk.trackRole("s1", "r1", "Hero", 10);
        sdk.trackAchievement();
        sdk.eventCompletedTutorial();
        sdk.eventCreateRole();
        sdk.customerId("c1");
        sdk.trackEvent("level_up", "{\"level\":2}");
        sdk.trackEvent("shop_open", "");
        sdk.trackEvent("shop_close", "{not json");
        assertEquals(Arrays.asList("user:u1", "track_role {\"role_name\":\"Hero\",\"role_id\":\"r1\",\"level\":10,\"server_id\":\"s1\"}",
                "achievement {}", "complete_tutorial {}", "create_role {}", "level_up {\"level\":2}", "shop_open {}",
                "shop_close {}"), TapDB.events);
    }

    @Test
    public void infoAndSwitches() throws Exception {
        assertFalse(sdk.isInitialized());
        assertEquals("6.10.4", sdk.getSDKVersionName());
        sdk.setLogDebuggable(1);
        assertTrue(com.xd.intl.common.utils.EnvHelper.isLogDebuggable());
        sdk.setTargetCountryOrRegion("KR");
        initSDK();
        Uri agreementPage = Uri.parse(shadowOf((WebView) dialog(AGREEMENT).getView().findViewById(R.id.web_agreement_container)).getLastLoadedUrl());
        assertEquals("KR", agreementPage.getQueryParameter("region"));
        assertEquals("ssrpg-global", agreementPage.getQueryParameter("client_id"));
        click(AGREEMENT, R.id.btn_agree);
        until(() -> !answers.isEmpty());
        assertTrue(sdk.isInitialized());
        String did = sdk.getDid();
        assertEquals(36, did.length());
        assertEquals(did, sdk.getDid());
    }

    @Test
    public void loadingIndicator() {
        sdk.showLoading(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        sdk.hideLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginLogsReachTheCloudLog() throws Exception {
        initAgreed();
        sdk.loginSuccessEvent();
        sdk.loginFailEvent("wrong password");
        until(() -> LocalServer.received.stream().filter(r -> r.body.contains("sdklogin_")).count() == 2);
        LocalServer.Request fail = LocalServer.received.stream().filter(r -> r.body.contains("sdklogin_fail")).findFirst().get();
        assertEquals("/logstores/sdk6-prod/track", fail.path);
        assertEquals("0.6.0", fail.headers.get("X-log-apiversion").get(0));
        JSONObject log = new JSONObject(new JSONObject(fail.body).getJSONArray("__logs__").getJSONObject(0).getString("content"));
        assertEquals("sdklogin_fail", log.getString("name"));
        assertEquals("wrong password", log.getString("event_reason"));
        assertEquals("ssrpg-global", log.getString("xd_client_id"));
        assertEquals(sdk.getDid(), log.getString("device_id"));
        // each upload hands its connection back
        okhttp3.ConnectionPool pool = ((okhttp3.OkHttpClient) field(CloudLogHelper.class, "logClient")
                .get(field(CloudLogHelper.class, "INSTANCE").get(null))).connectionPool();
        until(() -> pool.idleConnectionCount() == pool.connectionCount());
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }

    @Test
    public void aDocumentWithoutAColonHasNoMediaPath() {
        assertEquals("", RealPathUtils.getRealPathFromURI_API19(activity,
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "1234")));
    }
}
