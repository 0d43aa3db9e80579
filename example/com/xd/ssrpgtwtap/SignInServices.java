package com.xd.ssrpgtwtap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

import localhost.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

/**
 * Plays the sign-in services and the phone's part in them, which are not here: Android starts the screen that a
 * sign-in opened, and each service's answer comes back as it would on a phone, as the activity result of its sign-in
 * screen (Google, Facebook, Twitter, LINE) or as the redirect that its web page makes (Apple, Steam). An answer is a
 * token, {@link #CANCEL} (the player backs out) or {@link #ERROR} and the message of a failure.
 */
public class SignInServices {
    public static final String CANCEL = "cancel";
    public static final String ERROR = "error: ";

    /** What the activity started last for a result, for the run to print. */
    public static Intent request(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).peekNextStartedActivityForResult().intent;
    }

    /**
     * The screen where the sign-in of this type hands off to its service: the game itself for Google's and Facebook's
     * screens that it starts, else the sign-in's own activity, which Android starts as the game asked.
     */
    @SuppressWarnings("unchecked")
    public static Activity open(Activity game, String type) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        if (type.equals("Google") || type.equals("Facebook")) {
            return game;
        }
        Intent intent = shadowOf(game).getNextStartedActivity();
        Class<Activity> activity = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The service of this type answers the sign-in that the screen handed it. */
    public static void answer(Activity screen, String type, String answer) throws Exception {
        switch (type) {
            case "Google": google(screen, answer); break;
            case "Facebook": facebook(screen, answer); break;
            case "Twitter": twitter(screen, answer); break;
            case "LINE": line(screen, answer); break;
            case "Apple": apple(screen, answer); break;
            default: steam(screen, answer, null);
        }
    }

    private static void result(Activity activity, int resultCode, Intent data) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Google's sign-in screen answers the game: the account with this id token, its cancel or failure status. */
    private static void google(Activity game, String answer) {
        Intent data = new Intent();
        if (CANCEL.equals(answer)) {
            data.putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        } else if (!answer.startsWith(ERROR)) {
            // the account as play-services-auth 20.7.0 makes it: id, id token, email, names, photo, expiry, scopes
            data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", GoogleSignInAccount
                    .zaa("1013", answer, "player@example.com", null, null, null, null, 3600L, "player", new HashSet<>()));
        } else {
            data.putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED, answer.substring(ERROR.length())));
        }
        result(game, CANCEL.equals(answer) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /** Facebook's login screen answers the game: the player's token (public_profile granted), a cancel, an error. */
    private static void facebook(Activity game, String answer) throws Exception {
        if (CANCEL.equals(answer)) {
            result(game, Activity.RESULT_CANCELED, null);
            return;
        }
        Object request = request(game).getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // the login's result as Facebook's login screen makes it (facebook-login 8.2.0's package-private factories)
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Method make = answer.startsWith(ERROR) ? result.getDeclaredMethod("createErrorResult", request.getClass(), String.class, String.class)
                : result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        make.setAccessible(true);
        Object outcome = answer.startsWith(ERROR) ? make.invoke(null, request, answer.substring(ERROR.length()), null)
                : make.invoke(null, request, new AccessToken(answer, FacebookSdk.getApplicationId(), "100000000000042",
                List.of("public_profile"), null, null, AccessTokenSource.WEB_VIEW, null, null, null));
        result(game, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) outcome));
    }

    /** Twitter's authorization screen answers TwitterAuthActivity: the player's token and secret, a cancel, an error. */
    private static void twitter(Activity page, String answer) {
        if (CANCEL.equals(answer)) {
            result(page, Activity.RESULT_CANCELED, null);
        } else if (answer.startsWith(ERROR)) {
            result(page, Activity.RESULT_FIRST_USER, new Intent().putExtra("error", answer.substring(ERROR.length())));
        } else {
            result(page, Activity.RESULT_OK, new Intent().putExtra("token", answer).putExtra("secret", answer + "-secret")
                    .putExtra("user_name", "ssrpg_player"));
        }
    }

    /** LINE's login answers LineAuthActivity: the player's access token and LINE user id, a cancel, an error. */
    private static void line(Activity page, String answer) {
        if (CANCEL.equals(answer)) {
            result(page, Activity.RESULT_CANCELED, null);
        } else {
            result(page, Activity.RESULT_OK, answer.startsWith(ERROR) ? new Intent().putExtra("error", answer.substring(ERROR.length()))
                    : new Intent().putExtra("access_token", answer).putExtra("user_id", "U4af4980629"));
        }
    }

    /** The web page that a sign-in loaded. */
    public static WebView page(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page goes to this URL, as a redirect does. */
    private static void redirect(Activity page, String url) {
        WebView web = page(page);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Apple's page posts its answer (a form: the authorization code and id token, or Apple's error, which is
     * "user_cancelled_authorize" when the player cancels) to the sign-in's redirect_uri, XD's login host, here the server
     * stand-in; the page follows where that sends it.
     */
    private static void apple(Activity page, String answer) throws Exception {
        String form = CANCEL.equals(answer) ? "error=user_cancelled_authorize" : answer.startsWith(ERROR)
                ? "error=" + answer.substring(ERROR.length()) : "code=c" + answer.hashCode() + "&id_token=" + answer;
        String redirectUri = Uri.parse(shadowOf(page(page)).getLastLoadedUrl()).getQueryParameter("redirect_uri");
        HttpURLConnection post = (HttpURLConnection) new URL(LocalServer.start() + Uri.parse(redirectUri).getPath()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes());
        }
        redirect(page, URI.create(redirectUri).resolve(post.getHeaderField("Location")).toString());
        post.disconnect();
    }

    /**
     * The Steam page: the player backs out, the page fails to load, or, once the player has signed in at Steam, it goes
     * to the sign-in's callback with a token and the state it was given (or another, when given).
     */
    public static void steam(Activity page, String answer, String state) {
        WebView web = page(page);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        if (CANCEL.equals(answer)) {
            page.onBackPressed();
        } else if (answer.startsWith(ERROR)) {
            shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, answer.substring(ERROR.length()), url.toString());
        } else {
            redirect(page, url.getQueryParameter("callback_url") + "?state=" + (state == null ? url.getQueryParameter("state") : state)
                    + "&token=" + answer + "&grantType=authorization_code");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
