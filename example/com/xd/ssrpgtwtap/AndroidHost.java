package com.xd.ssrpgtwtap;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import localhost.LocalServer;
import localhost.XDRoutes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the Android host in Robolectric: creates the content providers that the manifest declares, as Android
 * does when the app starts, the device's media store and the servers (stand-ins), points the XD hosts at the
 * servers, then launches the game's main activity.
 */
public class AndroidHost {

    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        String server = LocalServer.start();
        XDRoutes.register(server);
        System.setProperty("tds.host.replace", "https://api-global.example=" + server + ",https://cdn-api-global.example="
                + server + ",https://api-cn.example=" + server);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
