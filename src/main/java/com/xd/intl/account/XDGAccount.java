/*
 * Public static entry point of the account SDK. Every method fetches AbsAccountLib.getInstance()
 * at call time and forwards its arguments unchanged, returning the result where there is one. No
 * state is kept here, so call order, threading and callback timing come entirely from the
 * implementation behind getInstance.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * account sdk 导出接口<br/>
 * 此类只包含接口，实现见 XDAccountCore<br/>
 */
public class XDGAccount {
    /**
     * 初始化
     *
     * @param activity 当前 Activity
     */
    public static void init(Activity activity) {
        AbsAccountLib.getInstance().init(activity);
    }

    /**
     * 登录
     *
     * @param config   未登录时展示哪些登录入口
     * @param callback 登录状态回调
     */
    public static void login(LoginEntriesConfig config, Callback<XDGUser> callback) {
        // The outcome reaches the caller only through callback, since this method returns nothing.
        AbsAccountLib.getInstance().login(config, callback);
    }

    /**
     * 自动登录指定类型
     *
     * @param type     登录类型
     * @param callback 登录状态回调
     */
    public static void loginByType(LoginEntryType type, Callback<XDGUser> callback) {
        AbsAccountLib.getInstance().loginByType(type, callback);
    }

    /**
     * 登出
     */
    public static void logout() {
        AbsAccountLib.getInstance().logout();
    }

    /**
     * 打开用户中心
     */
    public static void openUserCenter() {
        AbsAccountLib.getInstance().openUserCenter();
    }

    /**
     * 增加用户登录状态改变的回调
     *
     * @param callback 登录状态回调
     */
    public static void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
        // Registers a listener, while getUserStatusChangeCallback reads back a single callback
        // from the same implementation. How several added callbacks are kept is therefore decided
        // there.
        AbsAccountLib.getInstance().addUserStatusChangeCallback(callback);
    }

    /**
     * 获取用户登录状态回调
     */
    public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        return AbsAccountLib.getInstance().getUserStatusChangeCallback();
    }

    /**
     * 获取当前用户
     *
     * @param callback 用户回调
     */
    public static void getUser(Callback<XDGUser> callback) {
        AbsAccountLib.getInstance().getUser(callback);
    }

    /**
     * 注销账号
     */
    public static void accountCancellation() {
        AbsAccountLib.getInstance().accountCancellation();
    }

    /**
     * 绑定登录账号
     *
     * @param type     登录类型
     * @param callback 绑定状态回调
     */
    public static void bindByType(LoginEntryType type, XDGBindResultCallback callback) {
        AbsAccountLib.getInstance().bindByType(type, callback);
    }

    /**
     * 查看当前登录态下指定类型的 token 是否有效
     */
    public static boolean isTokenActiveWithType(LoginEntryType type) {
        // Unlike most methods here, this one answers directly with a boolean read from the
        // implementation instead of through a callback.
        return AbsAccountLib.getInstance().isTokenActiveWithType(type);
    }
}
