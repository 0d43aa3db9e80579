package com.xd.third.login;

import static com.xd.ssrpgtwtap.SignInServices.CANCEL;
import static com.xd.ssrpgtwtap.SignInServices.ERROR;
import static com.xd.ssrpgtwtap.UnityExample.bound;
import static com.xd.ssrpgtwtap.UnityExample.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.tds.common.bridge.BridgeCallback;
import com.twitter.sdk.android.core.TwitterCore;
import com.xd.intl.account.R;
import com.xd.intl.account.ui.LoginFragment;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.XDCoreTest;
import com.xd.ssrpgtwtap.SignInServices;

import org.json.JSONObject;
import org.junit.Test;

import java.util.function.Consumer;

/**
 * Unity's calls to the third-party sign-ins through XDGLoginServiceImpl, after the SDK's init; each service answers
 * as SignInServices plays it.
 */
public class ThirdLoginTest extends XDCoreTest {
    final XDGLoginServiceImpl login = new XDGLoginServiceImpl();

    interface Player {
        void act() throws Exception;
    }

    /** Unity's call, a second after the last as a player's next tap; what happens on the phone; Unity's answer. */
    JSONObject call(Consumer<BridgeCallback> bridge, Player player) throws Exception {
        later();
        int before = answers.size();
        bridge.accept(answers::add);
        player.act();
        until(() -> answers.size() > before);
        return new JSONObject(last());
    }

    /** Unity's loginByType, and the service's answer to the sign-in. */
    JSONObject signIn(String type, String answer) throws Exception {
        return call(callback -> login.loginByType(type, callback), () -> SignInServices.answer(SignInServices.open(activity, type), type, answer));
    }

    JSONObject loginByType(String type) throws Exception {
        return call(callback -> login.loginByType(type, callback), () -> { });
    }

    static String error(JSONObject answer) throws Exception {
        return answer.getJSONObject("error").getString("error_msg");
    }

    interface Screen {
        void check(Activity screen) throws Exception;
    }

    /**
     * Unity's call starts the sign-in of this type; on its screen (the game's for Google and Facebook) the hand-off is
     * checked, then a token answer logs the player in; a cancel and a failure answer follow.
     */
    void signInCancelAndFailure(String type, Consumer<BridgeCallback> bridge, Screen screen, String cancelled, String failed) throws Exception {
        initAgreed();
        JSONObject user = call(bridge, () -> {
            Activity opened = SignInServices.open(activity, type);
            screen.check(opened);
            SignInServices.answer(opened, type, type.toLowerCase() + "-token");
        });
        assertEquals(type, user.getJSONObject("user").getString("loginType"));
        assertEquals(cancelled, error(signIn(type, CANCEL)));
        assertEquals(failed, error(signIn(type, ERROR + "server_error")));
    }

    static String url(Activity page, String parameter) {
        return Uri.parse(shadowOf(SignInServices.page(page)).getLastLoadedUrl()).getQueryParameter(parameter);
    }

    @Test
    public void googleFromTheSignInDialog() throws Exception {
        signInCancelAndFailure("Google", callback -> login.login("TapTap,Google", callback), game -> {
            ViewGroup entries = dialog(LoginFragment.TAG).getView().findViewById(R.id.ll_sign_in_ver_container);
            assertEquals("Log in with Google", ((TextView) ((ViewGroup) entries.getChildAt(1)).getChildAt(0)).getText().toString());
            entries.getChildAt(1).performClick();
        }, "Login cancelled", "12500: server_error");
    }

    @Test
    public void facebook() throws Exception {
        signInCancelAndFailure("Facebook", callback -> login.loginByType("Facebook", callback), game -> assertEquals(
                "com.facebook.FacebookActivity", SignInServices.request(game).getComponent().getClassName()), "Login cancelled", "server_error");
    }

    @Test
    public void twitter() throws Exception {
        signInCancelAndFailure("Twitter", callback -> login.loginByType("Twitter", callback), page -> assertEquals("ssrpg-twitter-key",
                SignInServices.request(page).getStringExtra("consumer_key")), "Authorization failed, request was canceled.", "server_error");
    }

    @Test
    public void line() throws Exception {
        signInCancelAndFailure("LINE", callback -> login.loginByType("LINE", callback), page -> assertEquals("1650000001",
                SignInServices.request(page).getStringExtra("channel_id")), "Login cancelled", "");
    }

    @Test
    public void apple() throws Exception {
        signInCancelAndFailure("Apple", callback -> login.loginByType("Apple", callback),
                page -> assertEquals("com.example.ssrpg.signin", url(page, "client_id")), "Login cancelled", "server_error");
    }

    @Test
    public void steamRefusesAnotherState() throws Exception {
        signInCancelAndFailure("Steam", callback -> login.loginByType("Steam", callback),
                page -> assertEquals("ssrpg-global", url(page, "client_id")), "Login cancelled", "server_error");
        assertEquals("Steam login state is empty or not match", error(call(callback -> login.loginByType("Steam", callback),
                () -> SignInServices.steam(SignInServices.open(activity, "Steam"), "steam-token", "another-state"))));
    }

    @Test
    public void bindByTypeAndFromTheUserCenter() throws Exception {
        initAgreed();
        loginByType("Guest");
        assertEquals("{\"success\":true}", call(callback -> login.bindByType("LINE", callback),
                () -> SignInServices.answer(SignInServices.open(activity, "LINE"), "LINE", "line-token")).toString());
        later();
        login.showUserCenter();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> bound(row(activity, "LINE")));
        assertFalse(bound(row(activity, "Google")));
        later();
        row(activity, "Google").findViewById(R.id.btn_handle_bind).performClick();
        SignInServices.answer(activity, "Google", "google-id-token");
        until(() -> bound(row(activity, "Google")));
        assertTrue(bound(row(activity, "Google")));
    }

    @Test
    public void facebookAndTwitterTokenChecks() throws Exception {
        initAgreed();
        signIn("Facebook", "facebook-token");
        assertEquals("{\"success\":true}", call(callback -> login.isTokenActiveWithType("Facebook", callback), () -> { }).toString());
        assertEquals("{\"access_token\":\"facebook-token\",\"userID\":\"100000000000042\"}", call(login::getFacebookToken, () -> { }).toString());

        String id = signIn("Twitter", "twitter-token").getJSONObject("user").getString("userId");
        assertEquals("{\"success\":true}", call(callback -> login.isTokenActiveWithType("Twitter", callback), () -> { }).toString());
        assertEquals(id, loginByType("Default").getJSONObject("user").getString("userId"));
        // the player's Twitter session is gone: the cached login is refused
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        assertEquals("{\"success\":false}", call(callback -> login.isTokenActiveWithType("Twitter", callback), () -> { }).toString());
        assertEquals(4101, loginByType("Default").getJSONObject("error").getInt("code"));
    }

    @Test
    public void initStartsFacebookAndTwitterWithTheConfig() throws Exception {
        initAgreed();
        assertEquals("1000000000000001", FacebookSdk.getApplicationId());
        assertEquals("ssrpg-twitter-key", TwitterCore.getInstance().getAuthConfig().getConsumerKey());
    }
}
