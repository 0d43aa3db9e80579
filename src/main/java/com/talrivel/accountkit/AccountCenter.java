package com.talrivel.accountkit;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.xd.share.XDGShare;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.XDGShareType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class AccountCenter extends AccountCenterBase {
	public static boolean unityInit = false;
	public static boolean sdkInit = false;
	Activity activity;
	Handler handler;
	AccountCenter accountCenter;
	String account_sid = "";
	String role_name = "";
	String channelname = "android";
	boolean useTapDB = false;
	private static final int SHARETYPE_WECHAT = 1;
	private static final int SHARETYPE_WECHATFRIEND = 2;
	private static final int SHARETYPE_QQ = 3;
	private static final int SHARETYPE_WEIBO = 4;
	private static final int SHARETYPE_FACEBOOK = 101;
	private static final int SHARETYPE_TWITTER = 102;
	private static final int SHARETYPE_LINE = 103;
	private static final int SHARETYPE_SAVE = 999;
	public static String TAG = "AccountCenter";

	public AccountCenter(Activity context, Handler handler) {
		super();
		this.init(context, handler);
	}

	@Override
	public void init(Activity context, Handler handler) {
		this.activity = context;
		this.handler = handler;
		sdkInit = true;
		accountCenter = this;
		String channel = this.getBuildConfig();
		if (channel != null) {
			if (channel.contains("android_autobuild")) {
				useTapDB = false;
			}
		}

	}

	@Override
	public String getDevice() {
		String device = Build.BRAND;
		if (device == null || device.equals("")) {
			return "android";
		}

		return device;
	}

	@Override
	public void unityInit(String loginInfo) {
		unityInit = true;
	}

	@Override
	public void onPause() {
		UnityPlayer.UnitySendMessage("XCodeMsgManager", "AppWillResignActive",
				"");
	}

	@Override
	public void onResume() {
		UnityPlayer
				.UnitySendMessage("XCodeMsgManager", "AppDidBecomeActive", "");
	}

	@Override
	public void onStart() {
		UnityPlayer.UnitySendMessage("XCodeMsgManager", "AppEnterForeground",
				"");
	}

	@Override
	public void onStop() {
		UnityPlayer
				.UnitySendMessage("XCodeMsgManager", "AppEnterBackground", "");
	}

	@Override
	public void onKeyback(String tip) {
		handler.sendEmptyMessage(1000);
	}

	@Override
	public String getAppVersion() {
		String appversion = "0.0.0";
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			if (info.versionName == null)
				appversion = "";
			else
				appversion = info.versionName;
			return appversion + "";
		} catch (Exception e) {
			e.printStackTrace();
			return appversion;
		}

	}

	@Override
	public String getBuildCode() {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			return info.versionCode + "";
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}

	@Override
	public String getAppChannel() {
		return channelname;
	}

	@Override
	public String getBuildConfig() {
		try (InputStream stream = activity.getAssets().open("buildconfig")) {
			byte buffer[] = new byte[256];
			int lenth = stream.read(buffer);
			String str = new String(buffer, 0, lenth);
			str = str.trim();
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public String getPackageName() {
		if (activity == null) {
			return "com.xd.rotk.unknow";
		}

		return activity.getApplication().getPackageName();
	}

	public void delayLogin(final String loginInfo, final int delayMs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delayMs);
					if (sdkInit == false) {
						delayLogin(loginInfo, delayMs);
					} else {
						handler.sendEmptyMessage(1003);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void delayLastLogin(final Object loginInfo, final int delayMs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delayMs);
					if (sdkInit == false) {
						delayLastLogin(loginInfo, delayMs);
					} else {
						Message msg = new Message();
						msg.obj = loginInfo;
						msg.what = 1006;
						handler.sendMessage(msg);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void lastLogin(Object loginInfo) {

	}

	@Override
	public void loginMainThread(String json) {

	}

	@Override
	public void logoutMainThread() {

	}

	@Override
	public int getDeviceNetworkStatus(String networkStatus) {
		int networkType = 0;
		ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			networkType = 0;
			return networkType;
		}
		int netType = activeNetInfo.getType();
		if (netType == ConnectivityManager.TYPE_MOBILE) {
			networkType = 101;
		} else if (netType == ConnectivityManager.TYPE_WIFI) {
			networkType = 1001;
		} else {
			networkType = 1;
		}
		return networkType;
	}

	@Override
	public void login(String loginJson) {
		Log.e(TAG, "======== login");
		Message message = new Message();
		message.obj = loginJson;
		message.what = 1003;
		this.handler.sendMessage(message);
	}

	public boolean showExitDialog() {
		return true;
	}

	@Override
	public String getFontName() {
		return "";
	}

	@Override
	public void logout(String json) {
		Log.e(TAG, "======== logout");
		Message msg = new Message();
		msg.what = 1005;
		handler.sendMessage(msg);
	}

	@Override
	public void openWeb() {

	}

	@Override
	public void relogin(String loginJson, String status, String time) {

	}

	@Override
	public void accountStatus() {

	}

	@Override
	public void accountswitch() {

	}

	@Override
	public void changePassword() {

	}

	@Override
	public void fetchSDKNotification(String stackName) {

	}

	@Override
	public void JoinPasteboard(String strName) {
		String content = strName;

		if (content == null || content.equals("")) {
			content = "";
		}

		ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("Label", content);
		clipboardManager.setPrimaryClip(clipData);
	}

    @Override
    public void jumpToUpdate(int code, String scheme,String url) {
		try {
			Message msg = new Message();
			msg.what = 1004;
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("code",code);
			jsonObj.put("scheme",scheme);
			jsonObj.put("url",url);
			msg.obj = jsonObj;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	

    }

	@Override
	public void setUserInfoToApp(String serverId, String userId,
			String roleId, String roleName) {

	}

	@Override
	public void submitLoginGameRole(String type, String serverId,
			String role_name, String serverName, String level,
			String userId, String vip) {
		this.role_name = role_name;

		if (type.equals("4")) {
			activity.finish();
		}
	}
	static private String[]  known_pipes = {"/dev/socket/qemud","/dev/qemu_pipe"};

	static public Boolean notHasLightSensorManager(Context context){
		SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if(null == sensor){
			return true;
		}else{
			return false;
		}
	}

	static public boolean isFeatures() {
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.toLowerCase().contains("vbox")
				|| Build.FINGERPRINT.toLowerCase().contains("test-keys")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MODEL.contains("MuMu")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| Build.MANUFACTURER.contains("Netease")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}

	static public boolean checkIsNotRealPhone() {
		String cpuInfo = readCpuInfo();
		if(cpuInfo.contains("intel") || cpuInfo.contains("amd") || cpuInfo.isEmpty())
			return true;
		return false;
	}

	static public String readCpuInfo() {
		String result = "";
		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			ProcessBuilder cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			StringBuffer sb = new StringBuffer();
			String readLine = "";
			BufferedReader responseReader = new BufferedReader(
					new InputStreamReader(process.getInputStream(), "utf-8"));
			while ((readLine = responseReader.readLine()) != null) {
				sb.append(readLine);
			}
			responseReader.close();
			result = sb.toString().toLowerCase();
		} catch (IOException ex) {
		}
		return result;
	}

	static public boolean checkPipes() {
		for(int i=0;i<known_pipes.length;i++){
			String pipes = known_pipes[i];
			File qemu_socket = new File(pipes);
			if(qemu_socket.exists()){
				Log.v( "Result:", "Find pipes!");
				return true;
			}
		}
		Log.i( "Result:", "Not Find pipes!");
		return false;

	}


	@Override
	public void screenShotToShare(String path, int type) {
		Message msg = new Message();
		msg.what = 1010;
		msg.obj = path;
		msg.arg1 = type;
		handler.sendMessage(msg);
	}
	@Override
	public String getSdCardPath() {
		String path = "";
		File[] sdCardFiles = activity.getExternalFilesDirs(null);
		for (int i = 0; i < sdCardFiles.length; i++)
		{
			File directory = sdCardFiles[i];
			if (directory == null) {
				continue;
			}
			boolean removable = Environment.isExternalStorageRemovable(directory);
			boolean emulated = Environment.isExternalStorageEmulated(directory);
			if (removable && (!emulated))
			{
				path = directory.getPath();
				Log.w("UnityEcho","getSdCardPath directory.getPath():"+directory.getPath());
				return path;
			}
		}
		Log.w("UnityEcho","getSdCardPath getExternalStorageDirectory():"+Environment.getExternalStorageDirectory().getAbsolutePath());
		return Environment.getExternalStorageDirectory().getAbsolutePath();


	}

	public void screenShotToShareMianThread(String path, int type) {
		if (type == SHARETYPE_SAVE) {
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "SendLogger", "SHARETYPE_SAVE :" + path +" type:"+type);
			SaveToAlbum(path);
			return;
		}
		switch (type) {
			case SHARETYPE_FACEBOOK:
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "SendLogger", "SHARETYPE_FACEBOOK :" + path +" type:"+type);
				XDGShare.share(activity,XDGShareType.FACEBOOK,Uri.parse(path), shareCallbackOverSea);
				break;
			case SHARETYPE_TWITTER:
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "SendLogger", "SHARETYPE_TWITTER :" + path +" type:"+type);
				XDGShare.share(activity,XDGShareType.TWITTER,Uri.parse(path), shareCallbackOverSea);
				break;
			case SHARETYPE_LINE:
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "SendLogger", "SHARETYPE_LINE :" + path +" type:"+type);
				SaveToAlbumAndShare(path,type);
				break;
			default:
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "ShareFailed", "error share type:"+type);
				break;
		}
	}
	public void SaveToAlbumAndShare(String path,int shareType) {
		// XDGShare channel codes: 0 Facebook, 1 Line, 2 Twitter
		int shareTypeConvert = XDGShareType.LINE;
		if (shareType == SHARETYPE_FACEBOOK) {
			shareTypeConvert = XDGShareType.FACEBOOK;
		} else if (shareType == SHARETYPE_TWITTER) {
			shareTypeConvert = XDGShareType.TWITTER;
		} else if (shareType == SHARETYPE_LINE) {
			shareTypeConvert = XDGShareType.LINE;
		}


		String imageInnerPath = "SSRPG" + System.currentTimeMillis();
		try {
			String newPath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, imageInnerPath, "SSRPG SCREENSHOT");
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "SendLogger", "SaveToAlbumAndShare newPath :" + newPath +" type:"+shareType);
			if (newPath == null) {
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "ShareFailed", "SaveToAlbumAndShare Error");
				return;
			}
			XDGShare.share(activity,shareTypeConvert,Uri.parse(newPath), shareCallbackOverSea);
		} catch (FileNotFoundException e) {
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "ShareFailed", e.getMessage());
			e.printStackTrace();
		}

	}
	public void SaveToAlbum(String path) {
		String imageInnerPath = "SSRPG" + System.currentTimeMillis();
		try {
			if (MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, imageInnerPath, "SSRPG SCREENSHOT") == null) {
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "ShareSaveFailed", "SaveToAlbum Error");
				return;
			}
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "ShareSaveSuccess", "");
		} catch (FileNotFoundException e) {
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "ShareSaveFailed", "SaveToAlbum Error");
			e.printStackTrace();
		}
	}
	@Override
	public void checkIsInstallApp(int type) {
		Message msg = new Message();
		msg.what = 1013;
		msg.arg1 = type;
		handler.sendMessage(msg);
	}

	public void checkIsInstallAppInMainThread(int type) {
		if (type == SHARETYPE_FACEBOOK) {
			PackageManager pm = activity.getPackageManager();
			String[] apks = {"com.facebook.orca","com.facebook.katana",
					"com.example.facebook","com.facebook.android"};
			int installed = 0;
			for (int i = 0;i< apks.length;++i) {
				String packageName = apks[i];
				PackageInfo packageInfo = null;

				try {
					packageInfo = pm.getPackageInfo(packageName,
							PackageManager.GET_META_DATA);
				} catch (Exception e) {
				}
				if (packageInfo != null ) {
					++installed;
				}
			}
			try {
				JSONObject res = new JSONObject();
				res.put("apptype",type);
				res.put("res",installed);
				UnityPlayer.UnitySendMessage("XCodeMsgManager", "CheckIsInstallAppRes", res.toString());
			} catch (Exception e) {
			}
		}

	}


	@Override
	public void appstoreReview(String url) {
		try {
			handler.sendEmptyMessage(1009);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void setLocalNotification(final String title, final int secondesFromNow, final int badgeNumber, final String userinfo) {

	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	public void checkProducts() {
	}

	@Override
	public void sendgatrack(String category, String action, String label,
			int value) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void otherOrder(int api_code) {
	}

	@Override
	public void openUrlInWeb(final String strUrl, int isPushTrack) {
		Message msg = new Message();
		msg.what = 1012;
		msg.obj = strUrl;
		msg.arg1 = isPushTrack;
		handler.sendMessage(msg);
	}

	@Override
	public void quitApplication(String json) {
		activity.finish();
	}

	public void SendTrackEventMainThread(int id, final String data) {
	}

	@Override
	public void SendTrackEvent(int id, final String data) {
		Message msg = new Message();
		msg.what = 1011;
		msg.arg1 = id;
		msg.obj = data;
		handler.sendMessage(msg);
	}

	@Override
	public void switchAccount() {
	}

	private XDGShareCallback shareCallbackOverSea = new XDGShareCallback() {
		@Override
		public void shareSuccess() {
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "ShareSuccess", "");
		}

		@Override
		public void shareCancel() {
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "ShareCancel", "");
		}

		@Override
		public void shareFailed(String message) {
			UnityPlayer.UnitySendMessage("XCodeMsgManager", "ShareFailed", message);
		}
	};

	@Override
	public int IsSimulator(String serverId) {
		if(notHasLightSensorManager(activity) || isFeatures() || checkIsNotRealPhone() || checkPipes()) {
			return 1000;
		} else {
			return 0;
		}
	}
	@Override
	public void echo(String message) {
		Log.w("UnityEcho" ,message);
	}

	int pid = -1;
	int[] myMempid = new int[]{pid = android.os.Process.myPid()};

	@Override
	public int getMemoryUsage(String gameServer) {
		try {
			Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memoryInfo);
			return memoryInfo.getTotalPss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public String getAssetsTxtFile(String fileName) {
		try (InputStream is = activity.getAssets().open(fileName)) {

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();
			String line;
			while((line =reader.readLine())!= null) {
				total.append(line).append('\n');
			}
			return total.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	@Override
	public String getSimulatorJson() {
		try {
			JSONObject jsonObj = new JSONObject();
			String desc = "";
			JSONObject isFeaturesObj = new JSONObject();
			isFeaturesObj.put("result",isFeatures());
			desc = "根据部分特征参数设备信息来判断是否为模拟器";
			isFeaturesObj.put("desc",desc);
			isFeaturesObj.put("Build.FINGERPRINT",Build.FINGERPRINT);
			isFeaturesObj.put("Build.MODEL",Build.MODEL);
			isFeaturesObj.put("Build.MANUFACTURER",Build.MANUFACTURER);
			isFeaturesObj.put("Build.BRAND",Build.BRAND);
			isFeaturesObj.put("Build.DEVICE",Build.DEVICE);
			isFeaturesObj.put("Build.PRODUCT",Build.PRODUCT);
			jsonObj.put("isFeatures",isFeaturesObj);

			JSONObject checkIsNotRealPhoneObj = new JSONObject();
			checkIsNotRealPhoneObj.put("result",checkIsNotRealPhone());
			desc = "根据CPU是否为电脑来判断是否为模拟器";
			checkIsNotRealPhoneObj.put("desc",desc);
			checkIsNotRealPhoneObj.put("cpuInfo",readCpuInfo());
			jsonObj.put("checkIsNotRealPhone",checkIsNotRealPhoneObj);

			JSONObject notHasLightSensorManagerObj = new JSONObject();
			notHasLightSensorManagerObj.put("result",notHasLightSensorManager(activity));
			desc = "依据是否存在光传感器来判断是否为模拟器";
			notHasLightSensorManagerObj.put("desc",desc);
			jsonObj.put("notHasLightSensorManager",notHasLightSensorManagerObj);

			JSONObject checkPipesObj = new JSONObject();
			checkPipesObj.put("result",checkPipes());
			desc = "检测模拟器的特有文件";
			checkPipesObj.put("desc",desc);
			for(int i=0;i<known_pipes.length;i++){
				String pipes = known_pipes[i];
				File qemu_socket = new File(pipes);
				if(qemu_socket.exists()){
					checkPipesObj.put( pipes, "文件存在");
				} else {
					checkPipesObj.put( pipes, "文件不存在");
				}
			}
			jsonObj.put("checkPipes",checkPipesObj);
			return jsonObj.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "";
	}

	@Override
	public String getSysInfo(String serverId) {
		try {
			ActivityManager am = (ActivityManager) activity.getSystemService(activity.ACTIVITY_SERVICE);
			Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memoryInfo);
			final android.os.Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(myMempid);
			int memorySize = memInfo[0].getTotalPss();

			JSONObject jsonObject = new JSONObject();
			JSONObject memoryObject = new JSONObject();
			memoryObject.put("PSS_Memory",memorySize);
			memoryObject.put("Info_Memory",memoryInfo.getTotalPss());
			jsonObject.put("Memory",memoryObject);
			return jsonObject.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}
}
