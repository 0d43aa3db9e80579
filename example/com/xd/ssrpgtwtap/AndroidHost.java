package com.xd.ssrpgtwtap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.providers.media.MediaProvider;
import com.android.vending.billing.PlayBillingService;

import localhost.EventRoutes;
import localhost.LocalServer;
import localhost.XDRoutes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Plays the Android host in Robolectric: creates the content providers that the manifest declares, as Android
 * does when the app starts, and the device's media store (a stand-in), gives the phone its ids, SIM, battery,
 * memory and storage and the Play Store's billing service (a stand-in), starts the servers (stand-ins) and points the
 * XD hosts at them, then launches the game's main activity; it runs the activities that the app starts, or that
 * another app starts in it.
 */
public class AndroidHost {
    /** The app's activities that run, the game's first, the top one last; those started for a result: caller and intent. */
    static final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    static final Map<Activity, Object[]> callers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        device(app);
        playStore(app);
        String server = LocalServer.start();
        EventRoutes.register();
        XDRoutes.register(server);
        System.setProperty("tds.host.replace", "https://api-global.example=" + server + ",https://cdn-api-global.example="
                + server + ",https://api-cn.example=" + server);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        task.clear();
        task.add(game);
        return game;
    }

    /** The Play Store (a stand-in): its billing service, which the billing library binds with its intent. */
    static void playStore(Context app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = PlayBillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, store);
        ComponentName service = new ComponentName(store.serviceInfo.packageName, store.serviceInfo.name);
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setComponent(service),
                service, Robolectric.setupService(PlayBillingService.class).onBind(bind));
    }

    /**
     * What Android does with the next activity that the app started, or that another app started in it (by the
     * manifest's intent filters and aliases): runs it on top of the app's activities, or hands the intent to the one
     * that runs already when the intent asks for a single top (the activities above it end); when it asks an
     * IntentSender's activity for a result, runs that one too and hands its result back. Each activity that ends with a
     * result gives it to the activity that started it for one.
     */
    public static Activity runStartedActivity() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        endFinished();
        Activity caller = task.get(task.size() - 1).get();
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        while (asked != null && asked.intent != intent) {
            asked = shadowOf(caller).getNextStartedActivityForResult();
        }
        ActivityInfo target = Optional.ofNullable(app.getPackageManager().resolveActivity(intent, 0)).map(info -> info.activityInfo)
                .orElse(null);
        String name = target == null ? intent.getComponent().getClassName()
                : target.targetActivity != null ? target.targetActivity : target.name;
        ActivityController<? extends Activity> running = task.stream().filter(controller -> (intent.getFlags()
                & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && controller.get().getClass().getName().equals(name)).findFirst().orElse(null);
        if (running != null) {
            task.subList(task.indexOf(running) + 1, task.size()).forEach(above -> above.get().finish());
            running.newIntent(intent);
        } else {
            running = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            task.add(running);
            if (asked != null && asked.requestCode >= 0) {
                callers.put(running.get(), new Object[]{caller, intent});
            }
        }
        Activity activity = running.get();
        if (shadowOf(activity).getLastIntentSenderRequest() != null) {
            runStartedActivity();
        }
        endFinished();
        return activity;
    }

    /** The activities that finished end; those started for a result give it to their caller. */
    static void endFinished() {
        for (ActivityController<? extends Activity> ended : List.copyOf(task)) {
            if (ended.get().isFinishing()) {
                task.remove(ended);
                Object[] call = callers.remove(ended.get());
                if (call != null) {
                    shadowOf((Activity) call[0]).receiveResult((Intent) call[1], shadowOf(ended.get()).getResultCode(),
                            shadowOf(ended.get()).getResultIntent());
                }
                ended.pause().stop().destroy();
            }
        }
    }

    /** Another app (the browser) opens a link: Android runs the app's activity for it (the manifest's intent filters). */
    public static Activity openLink(Uri link) throws ClassNotFoundException {
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return runStartedActivity();
    }

    /**
     * What a phone gives every app: its ids, SIM, battery state, memory and storage, and Android's last handler for
     * an uncaught exception, which logs the crash (and on a phone ends the process).
     */
    static void device(Context app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d2c3b4e6f7a8b");
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_name", "SSRPG test phone");
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        sim.setSimCountryIso("TW");
        sim.setNetworkOperatorName("Chunghwa Telecom");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -420000);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 64 GB in blocks of ShadowStatFs.BLOCK_SIZE (4 KB), 20 GB of them free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 << 20, 5 << 20, 5 << 20);
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) ->
                    Log.e("AndroidRuntime", "FATAL EXCEPTION: " + thread.getName(), e));
        }
    }
}
