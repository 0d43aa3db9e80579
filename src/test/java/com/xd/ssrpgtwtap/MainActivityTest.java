package com.xd.ssrpgtwtap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import com.talrivel.accountkit.AccountCenterBase;
import com.unity3d.player.UnityPlayer;
import com.xd.share.bridge.TwitterShareActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> game;
    MainActivity activity;
    AccountCenterBase center;

    @Before
    public void start() throws Exception {
        UnityPlayer.messages.clear();
        game = AndroidHost.start();
        activity = game.get();
        center = AccountCenterBase.getInstance();
    }

    /** What Unity has received so far, as "method:message", once the main thread has run its queue. */
    static List<String> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> all = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            all.add(message[1] + ":" + message[2]);
        }
        return all;
    }

    static String last() {
        List<String> all = sent();
        return all.get(all.size() - 1);
    }

    @Test
    public void appAndDeviceInfo() {
        assertEquals("1.0.4", center.getAppVersion());
        assertEquals("13530", center.getBuildCode());
        assertEquals("com.xd.ssrpgtwtap", center.getPackageName());
        assertEquals(Build.BRAND, center.getDevice());
        assertEquals("android", center.getAppChannel());
        assertEquals("android", center.getBuildConfig());
        assertEquals("ad/", AccountCenterBase.getAdpath(activity));
    }

    @Test
    public void clipboard() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        center.JoinPasteboard("invite-42");
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        center.JoinPasteboard("");
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void networkSimulatorAndMemory() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1001, center.getDeviceNetworkStatus(""));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(101, center.getDeviceNetworkStatus(""));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, center.getDeviceNetworkStatus(""));

        // no light sensor here, and no /system/bin/cat
        assertEquals(1000, center.IsSimulator(""));
        assertTrue(new JSONObject(center.getSimulatorJson()).getJSONObject("notHasLightSensorManager").getBoolean("result"));

        assertTrue(center.getMemoryUsage("") >= 0);
    }

    @Test
    public void lifecycleToUnity() {
        game.pause().stop();
        assertEquals(Arrays.asList("AppEnterForeground:", "AppDidBecomeActive:", "AppWillResignActive:", "AppEnterBackground:"), sent());
    }

    @Test
    public void screenshotShare() throws Exception {
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            screen.eraseColor(Color.rgb(48, 96, 160));
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        center.screenShotToShare(shot.getPath(), 101);
        assertEquals("ShareFailed:Facebook app is not installed.", last());

        center.screenShotToShare(shot.getPath(), 102);
        sent();
        TwitterShareActivity twitter = Robolectric.buildActivity(TwitterShareActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent toTwitter = shadowOf(twitter).getNextStartedActivityForResult().intent;
        assertEquals("com.twitter.android", toTwitter.getPackage());
        assertEquals("content", ((android.net.Uri) toTwitter.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        shadowOf(twitter).receiveResult(toTwitter, Activity.RESULT_OK, null);
        assertEquals("ShareSuccess:", last());

        // LINE gets the screenshot through the media store
        center.screenShotToShare(shot.getPath(), 103);
        sent();
        Intent toLine = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.naver.line.android", toLine.getPackage());
        assertTrue(toLine.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
        shadowOf(activity).receiveResult(toLine, Activity.RESULT_CANCELED, null);
        assertEquals("ShareCancel:", last());

        center.screenShotToShare(shot.getPath(), 999);
        assertEquals("ShareSaveSuccess:", last());
        assertEquals(2, activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());

        center.screenShotToShare(shot.getPath(), 1);
        assertEquals("ShareFailed:error share type:1", last());

        // a phone whose media store is gone: the screenshot can be neither shared to LINE nor saved
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        center.screenShotToShare(shot.getPath(), 103);
        assertEquals("ShareFailed:SaveToAlbumAndShare Error", last());
        center.screenShotToShare(shot.getPath(), 999);
        assertEquals("ShareSaveFailed:SaveToAlbum Error", last());
    }

    @Test
    public void checkFacebookInstalled() {
        center.checkIsInstallApp(101);
        assertEquals("CheckIsInstallAppRes:{\"apptype\":101,\"res\":0}", last());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        center.checkIsInstallApp(101);
        assertEquals("CheckIsInstallAppRes:{\"apptype\":101,\"res\":1}", last());
        int before = sent().size();
        center.checkIsInstallApp(102);
        assertEquals(before, sent().size());
    }

    @Test
    public void openUrlsAndExit() {
        center.openUrlInWeb("https://example.com/news", 0);
        sent();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
        center.jumpToUpdate(1, "market://details?id=com.xd.ssrpgtwtap", "https://example.com/update");
        sent();
        assertEquals("https://example.com/update", shadowOf(activity).getNextStartedActivity().getDataString());

        center.onKeyback("");
        sent();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        sent();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitAndRoleTypeFourFinish() throws Exception {
        center.submitLoginGameRole("1", "s1", "Hero", "Server 1", "10", "u1", "0");
        assertFalse(activity.isFinishing());
        center.submitLoginGameRole("4", "s1", "Hero", "Server 1", "10", "u1", "0");
        assertTrue(activity.isFinishing());

        MainActivity second = AndroidHost.start().get();
        AccountCenterBase.getInstance().quitApplication("{}");
        assertTrue(second.isFinishing());
    }
}
