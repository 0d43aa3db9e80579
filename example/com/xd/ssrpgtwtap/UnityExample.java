package com.xd.ssrpgtwtap;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.talrivel.accountkit.AccountCenterBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's example: starts the game in the Android host and plays Unity's part, calling the Java side as
 * the game's scripts do and printing every UnitySendMessage that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    static void print(String call, Object answer) {
        System.out.println("[unity] " + call + " -> " + answer);
    }

    static void received() {
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                System.out.println("[unity] UnitySendMessage(" + message[0] + ", " + message[1] + ", \"" + message[2] + "\")");
            }
            UnityPlayer.messages.clear();
        }
    }

    @Test
    public void play() throws Exception {
        ActivityController<MainActivity> game = AndroidHost.start();
        AccountCenterBase center = AccountCenterBase.getInstance();
        received();

        print("getAppVersion", center.getAppVersion());
        print("getBuildCode", center.getBuildCode());
        print("getPackageName", center.getPackageName());
        print("getDevice", center.getDevice());
        print("getAppChannel", center.getAppChannel());
        print("getBuildConfig", center.getBuildConfig());
        print("getAdpath", AccountCenterBase.getAdpath(game.get()));
        center.JoinPasteboard("SSRPG invite code 42");
        print("JoinPasteboard", "copied");
        print("getDeviceNetworkStatus", center.getDeviceNetworkStatus(""));
        print("IsSimulator", center.IsSimulator(""));
        print("getMemoryUsage", center.getMemoryUsage(""));

        File shot = new File(game.get().getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int type : new int[]{101, 102, 103, 999, 1}) {
            center.screenShotToShare(shot.getPath(), type);
            received();
        }
        center.checkIsInstallApp(101);
        center.openUrlInWeb("https://example.com/news", 0);
        received();
        print("opened", shadowOf(game.get()).getNextStartedActivity());

        game.pause().stop();
        received();
        game.start().resume();
        center.submitLoginGameRole("4", "1", "Hero", "Server 1", "10", "u1", "0");
        received();
        print("finishing", game.get().isFinishing());
    }
}
