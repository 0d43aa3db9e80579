/*
 * Shows the account cancellation web page in a dialog and logs the user out when it is closed
 * after the page reached a success URL. newInstance puts the URL into the arguments for the base
 * web-view dialog. initView wires the close button and a web client delegate. Any visited URL
 * containing "success" hides the back button and sets a flag, which the close button reads to
 * decide on logout. On devices with an on-screen navigation bar, the immersive flags are applied
 * again whenever system UI visibility changes.
 */
package com.xd.intl.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.xd.intl.account.XDGAccount;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.common.widget.WebViewDialogFragment;

import java.lang.reflect.Method;

public class AccountCancellationDialogFragment
        extends WebViewDialogFragment {

    /**
     * Set only in doUpdateVisitedHistory and never reset, so after one success page, closing
     * always logs out.
     */
    private boolean isCancellationSuccess = false;

    /**
     * 根据Url创建Fragment
     */
    public static AccountCancellationDialogFragment newInstance(String url) {
        Bundle args = new Bundle();
        AccountCancellationDialogFragment fragment = new AccountCancellationDialogFragment();
        // The Bundle is attached before it is filled, which works because the fragment keeps the
        // same Bundle object; a null or empty url leaves the "argument_url" key absent.
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(url)) {
            args.putString("argument_url", url);
        }
        return fragment;
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        // Remote debugging of web content is turned on for every non-release environment.
        if (!EnvHelper.isReleaseEnv()) {
            TDSWebView.setWebContentsDebuggingEnabled(true);
        }

        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing dismisses the dialog in every case; logout happens only after a success
                // URL was recorded. dismissAllowingStateLoss avoids the exception a plain dismiss
                // throws after state is saved.
                if (isCancellationSuccess) {
                    XDGAccount.logout();
                }
                dismissAllowingStateLoss();
            }
        });

        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onPageLoadingCompleted() {
                // The toast is dismissed both on load completion and on error, so a load that
                // fails does not leave it on screen.
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void onReceivedTitle(String title) {
                webTitleTextView.setText(title);
            }

            @Override
            public void showErrorView() {
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Returning false lets the web view load every URL itself. This only hides the
                // back button; the success flag is set solely in doUpdateVisitedHistory.
                if (url.contains("success")) {
                    webBackImageView.setVisibility(View.INVISIBLE);
                }
                return false;
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
                if (url.contains("success")) {
                    isCancellationSuccess = true;
                    webBackImageView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Runs at the end of initView and quietly does nothing if there is no navigation bar or no
        // dialog, window or decor view yet.
        setupSystemUIListener();
    }

    private void setupSystemUIListener() {
        // 代码兼容性：如果设备的底部是虚拟键盘，需要显示全面屏模式
        if (!checkDeviceHasNavigationBar(getActivity())) {
            return;
        }
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        final View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // 隐藏导航栏和状态栏的沉浸模式标志
                decorView.setSystemUiVisibility(3846);
            }
        });
    }

    /**
     * Starts from the framework resource config_showNavigationBar (false if it does not exist),
     * then lets the system property qemu.hw.mainkeys override it through reflection. "1" forces
     * false and "0" forces true; any other value keeps the resource value. For example, resource
     * true with property "1" gives false. If reflection fails, the error is logged and the
     * resource value is kept.
     */
    private static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            TDSLogger.w("checkDeviceHasNavigationBar error: " + e.getMessage());
        }
        return hasNavigationBar;
    }
}
