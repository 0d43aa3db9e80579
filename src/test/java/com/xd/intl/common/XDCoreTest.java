package com.xd.intl.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.sdk.TapLoginHelper;
import com.tds.tapdb.sdk.TapDB;
import com.twitter.sdk.android.core.Twitter;
import com.xd.intl.common.bridge.XDGCoreService;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.SP;
import com.xd.intl.common.utils.XDAgreementManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.ssrpgtwtap.AndroidHost;
import com.xd.ssrpgtwtap.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localhost.LocalServer;
import localhost.XDRoutes;

/**
 * Starts the program as a new process would find it, and plays Unity calling the SDK's core.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class XDCoreTest {
    protected static final String AGREEMENT = "AgreementDialogFragment";

    protected MainActivity activity;
    protected final XDGCoreService sdk = new XDGCoreServiceImpl();
    protected final List<String> answers = new ArrayList<>();

    /** Each test has a server of its own, which knows no accounts yet; it keeps them while the app restarts. */
    @Before
    public void newServer() throws Exception {
        for (String accounts : new String[]{"accounts", "users", "binds", "kids"}) {
            ((java.util.Map<?, ?>) field(XDRoutes.class, accounts).get(null)).clear();
        }
    }

    @Before
    public void start() throws Exception {
        freshProcess();
        activity = AndroidHost.start().get();
    }

    /**
     * Robolectric keeps static fields from test to test; a new process has none of the SDK's state. Each test is
     * also a new phone, with a TapTap account of its own.
     */
    public static void freshProcess() throws Exception {
        // what the last test still had on its way lands first
        for (int seen = -1, i = 0; i < 20 && seen != LocalServer.received.size(); i++) {
            seen = LocalServer.received.size();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Object core = field(XDGSDK.class, "core").get(null);
        field(XDCommonCore.class, "initialized").set(core, false);
        field(XDCommonCore.class, "exitCallback").set(core, null);
        for (Class<?> singleton : new Class<?>[]{XDConfigManager.class, XDAgreementManager.class, CloudLogHelper.class,
                CommonParameterManager.class, LifeUtil.class, SP.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                        && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ((Map<?, ?>) field(CheckClickHelper.class, "lastClickTimes").get(null)).clear();
        field(CheckClickHelper.class, "lastDoubleClickTime").set(null, -10_000L);
        field(Class.forName("com.xd.intl.account.XDAccountCore"), "instance").set(null, null);
        TDSUser.logOut();
        TapLoginHelper.nextAnswer = null;
        TapLoginHelper.account = "tap-" + java.util.UUID.randomUUID();
        // the sign-in SDKs: Twitter Kit not yet started, no Facebook token
        field(Twitter.class, "config").set(null, null);
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
        }
        field(TDSToastManager.class, "loading").set(TDSToastManager.instance(), null);
        field(Res.class, "curSessionLangType").set(Res.INSTANCE, -1);
        Res.INSTANCE.init(-1);
        EnvHelper.setLogDebuggable(false);
        EnvHelper.setAgreementUIEnable(true);
        EnvHelper.setTargetCountryOrRegion("");
        EnvHelper.updateConfigFileName("XDConfig.json");
        GlobalUserStore.INSTANCE.init();
        CurrentSessionDataManager.getInstance().setCurrentRegionInfo(null);
        XDRoutes.agreementRegion = "GL";

        LocalServer.received.clear();
        TapDB.events.clear();
    }

    protected static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Lets a second pass, as between a player's taps: the SDK ignores a second call that comes sooner. */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main thread's queue until the condition holds, while network answers come back. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected DialogFragment dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    protected void click(String tag, int view) {
        dialog(tag).getView().findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Unity's initSDK, up to the agreement dialog when one is due, else to the answer. */
    protected void initSDK() throws InterruptedException {
        int before = answers.size();
        sdk.initSDK(activity, answers::add);
        until(() -> answers.size() > before || dialog(AGREEMENT) != null);
    }

    protected String last() {
        return answers.get(answers.size() - 1);
    }

    /** The SDK initialised with the agreement accepted. */
    protected void initAgreed() throws InterruptedException {
        initSDK();
        click(AGREEMENT, R.id.btn_agree);
        until(() -> last().contains("\"success\":true"));
    }
}
