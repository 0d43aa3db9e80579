package com.talrivel.accountkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.InputStream;

public abstract class AccountCenterBase {
	public static AccountCenterBase getInstance(){
		return accountCenter;
	}
	static public String getAdpath(Context context){
		try (InputStream stream = context.getAssets().open("adpath")) {
			byte buffer[] = new byte[256];
			int lenth = stream.read(buffer);
			String str = new String(buffer, 0, lenth);
			str = str.trim();
			return str;
		} catch (Exception e) {
			return null;
		}
	}
	public static AccountCenterBase accountCenter;

	/*
	 * 初始化
	 */
	public abstract void init(Activity activity,Handler handler);
	
	public abstract void unityInit(String sdkJson);
	 
	public abstract  void openWeb();
	
	public abstract String getDevice();
	
	/*
	 * 获取fontName
	 */
	public abstract String getFontName();

	public abstract void otherOrder(int api_code);

	public abstract void relogin(String loginJson, String json, String status);
	
	public abstract void JoinPasteboard(String content);
	
	//获取应用版本号
	public abstract String getAppVersion();

	public abstract void sendgatrack(String actArea, String actType,
			String actName, int actResult);

	public abstract void onActivityResult(int requestCode, int resultCode,
			Intent data);
	
	//判断是否安装应用
	public abstract void checkIsInstallApp(int type);
	
	//获取应用build版本号
	public abstract String getBuildCode();
	//获取应用渠道
	public abstract String getAppChannel();
    public abstract String getBuildConfig();

    public abstract void jumpToUpdate(int code, String scheme,String url);
	
	/*
	 * 获取packageName
	 */
	public abstract String getPackageName();
	
	/*
	 * 切换账号
	 */
	public abstract void switchAccount();
	
	public abstract void accountswitch();
	
	/*
	 * 账号状态
	 */
	public abstract void accountStatus();
	
	/*
	 * 修改密码
	 */
	public abstract void changePassword();

	public abstract void onCreate();

	public abstract void onRestart();

	public abstract void onNewIntent(Intent intent);

	public abstract void onDestroy();

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onPause();

	/*
	 * 物理按钮监听
	 */
	public abstract void onKeyback(String json);

	public abstract void onResume();

	public abstract int getDeviceNetworkStatus(String networkStatus);

	public abstract void loginMainThread(String data);

	public abstract void login(String data);
	
	public abstract void fetchSDKNotification(String stackName);
	
	public abstract void setLocalNotification(final String title,
			final int secondesFromNow, final int badgeNumber,
			final String userinfo);

	public abstract void logoutMainThread();

	public abstract void logout(String channel);

	public abstract void submitLoginGameRole(String type, String serverId,
			String roleName, String serverName, String level,
			String userId, String vip);
	
	public abstract void setUserInfoToApp(String serverId, String userId,
			String roleId, String roleName);

	
	public abstract void appstoreReview(String appid);

	//截屏
	public abstract void screenShotToShare(String path,int type);
	public abstract void openUrlInWeb(String out, int isPushTrack);
    public abstract void SendTrackEvent(final int id,final String data);
	public abstract void quitApplication(String json);
	public abstract void echo(String message);
	public abstract int IsSimulator(String message);
	public abstract int getMemoryUsage(String gameServer);
	public abstract String getAssetsTxtFile(String fileName);
	public abstract String getSimulatorJson();
	public abstract String getSysInfo(String serverId);
	public abstract String getSdCardPath();
}
