package com.xd.intl.account;

import static com.xd.ssrpgtwtap.UnityExample.bound;
import static com.xd.ssrpgtwtap.UnityExample.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.taptap.sdk.TapLoginHelper;
import com.xd.intl.account.js.IPhoneVerifyJsCallback;
import com.xd.intl.account.ui.AccountConfirmDialog;
import com.xd.intl.account.ui.AccountSafeFragment;
import com.xd.intl.account.ui.AccountSimpleContentDialog;
import com.xd.intl.account.ui.LoginFragment;
import com.xd.intl.account.ui.SignInFragment;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.common.XDCoreTest;
import com.xd.intl.common.global.GlobalUserStore;

import localhost.XDRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity's calls to the account module through XDGLoginServiceImpl, after the SDK's init.
 */
public class AccountTest extends XDCoreTest {
    final XDGLoginServiceImpl login = new XDGLoginServiceImpl();
    final List<String> status = new ArrayList<>();

    JSONObject call(java.util.function.Consumer<com.tds.common.bridge.BridgeCallback> bridge) throws Exception {
        later();
        int before = answers.size();
        bridge.accept(answers::add);
        until(() -> answers.size() > before);
        return new JSONObject(last());
    }

    JSONObject loginByType(String type) throws Exception {
        return call(callback -> login.loginByType(type, callback));
    }

    Fragment center() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag(AccountSafeFragment.TAG);
    }

    @Test
    public void loginShowsTheDialogThenResumesTheCachedUser() throws Exception {
        initAgreed();
        later();
        int before = answers.size();
        login.login("Guest", answers::add);
        ViewGroup entries = dialog(LoginFragment.TAG).getView().findViewById(R.id.ll_sign_in_ver_container);
        assertEquals("Log in with TapTap", ((TextView) ((ViewGroup) entries.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("Log in with Guest", ((TextView) ((ViewGroup) entries.getChildAt(1)).getChildAt(0)).getText().toString());
        click(LoginFragment.TAG, R.id.iv_close);
        assertEquals(4099, new JSONObject(last()).getJSONObject("error").getInt("code"));
        assertEquals(before + 1, answers.size());

        later();
        login.login("TapTap,Guest", answers::add);
        entries = dialog(LoginFragment.TAG).getView().findViewById(R.id.ll_sign_in_ver_container);
        entries.getChildAt(1).performClick();
        until(() -> answers.size() > before + 1);
        JSONObject user = new JSONObject(last()).getJSONObject("user");
        assertEquals("Guest", user.getString("loginType"));
        assertEquals(GlobalUserStore.INSTANCE.getCurrentAccessToken().getKid(), user.getJSONObject("token").getString("kid"));
        assertNull(dialog(LoginFragment.TAG));

        JSONObject again = call(callback -> login.login("TapTap,Guest", callback)).getJSONObject("user");
        assertNull(dialog(LoginFragment.TAG));
        assertEquals(user.getString("userId"), again.getString("userId"));
    }

    @Test
    public void loginByTypeTakesEachTypesPath() throws Exception {
        initAgreed();
        JSONObject tapTap = loginByType("TapTap").getJSONObject("user");
        assertEquals("TapTap", tapTap.getString("loginType"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("checkIncompleteTransaction4Upload call success")));
        assertEquals(tapTap.getString("userId"), loginByType("Default").getJSONObject("user").getString("userId"));
        JSONObject phone = loginByType("Phone").getJSONObject("error");
        assertEquals(9999, phone.getInt("code"));
        assertEquals("Login by phone number is not support outside CN", phone.getString("error_msg"));
        assertThrows(IllegalArgumentException.class, () -> login.loginByType("Nope", answers::add));
    }

    @Test
    public void tapTapCancelAndFailureReachUnity() throws Exception {
        initAgreed();
        TapLoginHelper.nextAnswer = TapLoginHelper.CANCEL;
        JSONObject cancel = loginByType("TapTap").getJSONObject("error");
        assertEquals("Login cancelled", cancel.getString("error_msg"));
        TapLoginHelper.nextAnswer = "TapTap is down";
        assertEquals("TapTap is down", loginByType("TapTap").getJSONObject("error").getString("error_msg"));
        assertNull(GlobalUserStore.INSTANCE.getCurrentXDUser());
    }

    DialogFragment phone() {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment wrapper = activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
        return wrapper == null ? null : (DialogFragment) wrapper.getChildFragmentManager().findFragmentByTag("PhoneVerificationCodeSignInFragment");
    }

    @Test
    public void phoneSignInInTheCNRegion() throws Exception {
        sdk.updateConfigFileName("XDConfig-CN.json");
        initAgreed();
        later();
        int before = answers.size();
        login.loginByType("Phone", answers::add);
        until(() -> phone() != null);
        View view = phone().getView();
        EditText number = view.findViewById(R.id.et_phone_num_input);
        number.setText("12345");
        view.findViewById(R.id.btn_next_step).performClick();
        assertEquals("手机号码格式错误", ((TextView) view.findViewById(R.id.tv_error_phone_num_tips)).getText().toString());
        number.setText("13800000000");
        later();
        view.findViewById(R.id.btn_next_step).performClick();
        until(() -> view.findViewById(R.id.ll_step_input_verification_code_container).getVisibility() == View.VISIBLE);
        EditText code = view.findViewById(R.id.et_verify_code_input);
        code.setText("00000" + (XDRoutes.sentCodes.get("13800000000").endsWith("0") ? "1" : "0"));
        TextView codeTips = view.findViewById(R.id.tv_error_verify_code_tips);
        until(() -> codeTips.getText().length() > 0);
        assertEquals("Wrong verification code", codeTips.getText().toString());
        code.setText(XDRoutes.sentCodes.get("13800000000"));
        until(() -> answers.size() > before);
        JSONObject user = new JSONObject(last()).getJSONObject("user");
        assertEquals("Phone", user.getString("loginType"));
        assertNull(phone());
    }

    @Test
    public void riskCheckPassedReturnsToThePhoneStep() throws Exception {
        sdk.updateConfigFileName("XDConfig-CN.json");
        initAgreed();
        XDRoutes.risky.add("13700000000");
        later();
        login.loginByType("Phone", answers::add);
        until(() -> phone() != null);
        View view = phone().getView();
        ((EditText) view.findViewById(R.id.et_phone_num_input)).setText("13700000000");
        view.findViewById(R.id.btn_next_step).performClick();
        View risk = view.findViewById(R.id.fl_web_risk_container);
        until(() -> risk.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        // the risk page passes the player: its message alone runs, before the code's answer comes back
        ((IPhoneVerifyJsCallback) shadowOf((WebView) view.findViewById(R.id.web_risk_verify)).getJavascriptInterface("xd_android"))
                .onVerifySuccess("{\"name\":\"awsc_success\",\"data\":\"sig\"}");
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.GONE, risk.getVisibility());
        until(() -> view.findViewById(R.id.ll_step_input_verification_code_container).getVisibility() == View.VISIBLE);
        assertTrue(XDRoutes.sentCodes.containsKey("13700000000"));
    }

    @Test
    public void userStatusReachesUnity() throws Exception {
        initAgreed();
        login.addUserStatusChangeCallback(status::add);
        assertEquals(36865, call(login::getUser).getJSONObject("error").getInt("code"));
        String id = loginByType("Guest").getJSONObject("user").getString("userId");
        assertEquals(id, call(login::getUser).getJSONObject("user").getString("userId"));

        // the token expires at the server: the login after the background check finds it expired
        XDRoutes.expireTokens();
        loginByType("Default");
        until(() -> GlobalUserStore.INSTANCE.getCurrentAccessToken().isExpired());
        JSONObject expired = loginByType("Default").getJSONObject("error");
        assertEquals(4101, expired.getInt("code"));
        assertEquals("[{\"code\":36865,\"message\":\"\"}]", status.toString());
        click(AGREEMENT, com.xd.intl.common.R.id.btn_agree);
        assertEquals(8193, new JSONObject(status.get(1)).getInt("code"));
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        initAgreed();
        loginByType("Guest");
        later();
        login.logout();
        assertNull(GlobalUserStore.INSTANCE.getCurrentXDUser());
        assertEquals("user token is empty", loginByType("Default").getJSONObject("error").getString("error_msg"));
    }

    DialogFragment centerDialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) center().getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void userCenterBindsUnbindsAndLogsOut() throws Exception {
        initAgreed();
        login.addUserStatusChangeCallback(status::add);
        loginByType("Guest");
        later();
        login.showUserCenter();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> row(activity, "TapTap") != null);
        View tapTap = row(activity, "TapTap");
        assertFalse(bound(tapTap));
        assertFalse(bound(row(activity, "手机号码")));
        later();
        tapTap.findViewById(R.id.btn_handle_bind).performClick();
        until(() -> status.size() == 1);
        assertEquals("{\"code\":4097,\"message\":\"TAPTAP\"}", status.get(0));
        until(() -> bound(row(activity, "TapTap")));
        later();
        row(activity, "手机号码").findViewById(R.id.btn_handle_bind).performClick();
        until(() -> phone() != null);
        View phone = phone().getView();
        ((EditText) phone.findViewById(R.id.et_phone_num_input)).setText("13900000000");
        phone.findViewById(R.id.btn_next_step).performClick();
        until(() -> XDRoutes.sentCodes.containsKey("13900000000"));
        ((EditText) phone.findViewById(R.id.et_verify_code_input)).setText(XDRoutes.sentCodes.get("13900000000"));
        until(() -> bound(row(activity, "手机号码（13900000000）")));
        assertEquals("{\"code\":4097,\"message\":\"PHONE\"}", status.get(1));

        later();
        row(activity, "TapTap").findViewById(R.id.btn_handle_bind).performClick();
        centerDialog(AccountSimpleContentDialog.TAG).getView().findViewById(com.xd.intl.common.R.id.btn_alert_left).performClick();
        View confirm = centerDialog(AccountConfirmDialog.TAG).getView();
        ((EditText) confirm.findViewById(R.id.et_alert_confirm)).setText("confirm");
        confirm.findViewById(com.xd.intl.common.R.id.btn_alert_right).performClick();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_alert_input_error).getVisibility());
        ((EditText) confirm.findViewById(R.id.et_alert_confirm)).setText("Confirm");
        confirm.findViewById(com.xd.intl.common.R.id.btn_alert_right).performClick();
        until(() -> status.size() == 3);
        assertEquals("{\"code\":4098,\"message\":\"TAPTAP\"}", status.get(2));
        until(() -> !bound(row(activity, "TapTap")));
        later();
        row(activity, "手机号码").findViewById(R.id.btn_handle_bind).performClick();
        assertEquals("The last linked account cannot be unlinked.", ShadowToast.getTextOfLatestToast());

        later();
        center().getView().findViewById(R.id.btn_logout).performClick();
        later();
        centerDialog(AccountSimpleContentDialog.TAG).getView().findViewById(com.xd.intl.common.R.id.btn_alert_left).performClick();
        assertNull(GlobalUserStore.INSTANCE.getCurrentXDUser());
        assertNull(center());
    }

    @Test
    public void bindByTypeAnswersUnity() throws Exception {
        initAgreed();
        loginByType("Guest");
        assertEquals("{\"success\":true}", call(callback -> login.bindByType("TapTap", callback)).toString());
        assertEquals("[\"guest\",\"taptap\"]", call(login::getUser).getJSONObject("user").getJSONArray("boundAccounts").toString());
    }

    @Test
    public void bindingAnAccountOfAnotherUserFails() throws Exception {
        initAgreed();
        loginByType("TapTap");
        later();
        login.logout();
        click(AGREEMENT, com.xd.intl.common.R.id.btn_agree);
        loginByType("Guest");
        JSONObject bind = call(callback -> login.bindByType("TapTap", callback));
        assertFalse(bind.getBoolean("success"));
        assertEquals(40003, bind.getJSONObject("error").getInt("code"));
        // the same from the user center: the loading ends with the failure
        later();
        login.showUserCenter();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> row(activity, "TapTap") != null);
        later();
        row(activity, "TapTap").findViewById(R.id.btn_handle_bind).performClick();
        until(() -> "This account is already bound to another user".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accountCancellationLogsOutOnSuccess() throws Exception {
        initAgreed();
        login.addUserStatusChangeCallback(status::add);
        loginByType("Guest");
        later();
        login.accountCancellation();
        Fragment page = dialog("AccountCancellationDialogFragment");
        WebView web = page.getView().findViewById(com.xd.intl.common.R.id.containerWebView);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("https://account.example/cancellation", url.buildUpon().clearQuery().build().toString());
        assertEquals(GlobalUserStore.INSTANCE.getCurrentAccessToken().getKid(), url.getQueryParameter("kid"));
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://account.example/cancellation/success", false);
        later();
        page.getView().findViewById(com.xd.intl.common.R.id.iv_close).performClick();
        assertNull(GlobalUserStore.INSTANCE.getCurrentXDUser());
        assertEquals("{\"code\":36865,\"message\":\"\"}", status.get(0));
    }

    @Test
    public void sessionAndThirdPartyTokens() throws Exception {
        initAgreed();
        String id = loginByType("TapTap").getJSONObject("user").getString("userId");
        assertTrue(call(login::syncTDSAccount).getString("sessionToken").startsWith("tds-session-" + id + "-"));
        assertEquals("{\"success\":true}", call(callback -> login.isTokenActiveWithType("TapTap", callback)).toString());
        assertEquals("error get facebook token.", call(login::getFacebookToken).getJSONObject("error").getString("errorMsg"));
        int before = answers.size();
        login.updateThirdPlatformTokenWithCallback(answers::add);
        later();
        assertEquals(before, answers.size());
    }
}
