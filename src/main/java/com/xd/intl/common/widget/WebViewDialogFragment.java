/*
 * Shows a full-screen dialog that holds a TDSWebView, a title bar with back and close buttons, and
 * a tap-to-retry view for network errors. newInstance stores the title and URL as fragment
 * arguments. initView binds the views, wires the web view delegate and starts the first load.
 * loadWebView re-reads the URL from the arguments on each retry. A loading toast is shown with
 * each load and dismissed when the page completes, when an error is reported, or when the fragment
 * is destroyed. Side padding differs between landscape and portrait and is set at setup and on
 * orientation changes.
 */
package com.xd.intl.common.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.base.XDFullscreenDialogFragment;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.UIUtils;

public class WebViewDialogFragment extends XDFullscreenDialogFragment {

    public static final String TAG = WebViewDialogFragment.class.getSimpleName();
    protected static final String ARGUMENT_URL = "argument_url";
    protected static final String ARGUMENT_TITLE = "argument_title";
    /**
     * Duration handed to the loading indicator each time a URL is loaded.
     */
    private static final int TIME_OUT = 30000;
    protected LinearLayout llRootContainer;
    protected LinearLayout titleBar;
    protected FrameLayout flContentContainer;
    protected ImageView webBackImageView;

    protected ImageView webCloseImageView;
    protected TextView webTitleTextView;
    protected TDSWebView containerWebView;
    protected LinearLayout netErrorView;
    protected TextView netErrorTextView;

    /**
     * Title from the arguments; when it is non-empty, page titles never replace it.
     */
    private String argumentTitle;

    /**
     * An empty title or URL is not stored, so later reads get the "" default. The Bundle can be
     * attached before it is filled because the fragment holds the same object.
     */
    public static WebViewDialogFragment newInstance(String title, String url) {
        Bundle args = new Bundle();
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        fragment.setArguments(args);

        if (!TextUtils.isEmpty(title)) {
            args.putString(ARGUMENT_TITLE, title);
        }

        if (!TextUtils.isEmpty(url)) {
            args.putString(ARGUMENT_URL, url);
        }

        return fragment;
    }

    @Override
    protected void onDialogBackPressed() {
        // Back first walks the web view's own history and dismisses the dialog only when there is
        // nothing left to go back to; it also works after onDestroy has cleared the field.
        if (containerWebView != null && containerWebView.canGoBack()) {
            containerWebView.goBack();
        }else{
            super.onDialogBackPressed();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.tds_common_webview_fullscreen;
    }

    @Override
    public void initView(View contentView) {
        llRootContainer = contentView.findViewById(R.id.ll_root_container);
        titleBar = contentView.findViewById(R.id.title_bar);
        flContentContainer = contentView.findViewById(R.id.fl_content_container);
        webBackImageView = titleBar.findViewById(R.id.iv_back);
        webCloseImageView = titleBar.findViewById(R.id.iv_close);
        webTitleTextView = titleBar.findViewById(R.id.tv_title);
        netErrorView = contentView.findViewById(R.id.ll_error_view);
        netErrorTextView = contentView.findViewById(R.id.tv_error_tips);
        containerWebView = contentView.findViewById(R.id.containerWebView);

        // The views are bound before this check, so the fields are set even when setup stops here
        // for a dead activity.
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            argumentTitle = arguments.getString(ARGUMENT_TITLE, "");
            if (!TextUtils.isEmpty(argumentTitle)) {
                webTitleTextView.setText(argumentTitle);
            }
        }

        webBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the system back key: navigate back in page history while possible,
                // otherwise close the dialog.
                if (containerWebView.canGoBack()) {
                    containerWebView.goBack();
                } else {
                    dismissAllowingStateLoss();
                }

            }
        });

        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void doUpdateVisitedHistory(String url, boolean flag) {

            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void onReceivedTitle(String title) {
                // A page's title is shown only when no title was passed in the arguments.
                if (TextUtils.isEmpty(argumentTitle)) { // self web title
                    webTitleTextView.setText(title == null ? "" : title);
                }
            }

            @Override
            public void showErrorView() {
                // Hides the loading toast, then shows the retry view, which stays visible until it
                // is tapped.
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Returning false lets the WebView open every link inside itself.
                return false;
            }
        });

        containerWebView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Rounds the web view's corners by 8 dp; setClipToOutline below makes the content
                // follow this shape.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        UIUtils.INSTANCE.dp2px(getActivity(), 8));
            }
        });
        containerWebView.setClipToOutline(true);
        loadWebView();

        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        netErrorView.setVisibility(View.GONE);
        // A tap reloads the same argument URL, which shows the loading toast again, and hides the
        // error view.
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWebView();
                netErrorView.setVisibility(View.GONE);
            }
        });

        Resources resources = getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                // Only landscape is adjusted at setup; portrait keeps the layout's padding until
                // an orientation change calls adaptScreenPortrait.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    adaptScreenLandscape();
                }
            }
        }
    }

    @Override
    public View getTitleBarContainerView() {
        return titleBar;
    }

    @Override
    public View getContentContainerView() {
        return flContentContainer;
    }

    /**
     * Used for both the first load and retries. It returns without loading or showing the toast
     * when the activity is gone, the arguments are missing, or the URL is empty.
     */
    private void loadWebView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            String url = arguments.getString(ARGUMENT_URL, "");
            if (!TextUtils.isEmpty(url)) {
                containerWebView.loadUrl(url);
                TDSToastManager.instance().showLoading(activity, TIME_OUT);
            }
        }
    }

    private void adaptScreenLandscape() {
        // Landscape uses 35 dp side padding, portrait uses 5 dp; top and bottom padding are reset
        // to 0 in both cases.
        int padding35dp = UIUtils.INSTANCE.dp2px(35);
        llRootContainer.setPadding(padding35dp, 0, padding35dp, 0);
    }

    private void adaptScreenPortrait() {
        int padding5dp = UIUtils.INSTANCE.dp2px(5);
        llRootContainer.setPadding(padding5dp, 0, padding5dp, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adaptScreenLandscape();
        } else {
            adaptScreenPortrait();
        }
    }

    @Override
    public void onDestroy() {
        // The toast is dismissed first so it does not outlive the dialog. The web view is then
        // destroyed and the field nulled, so later back presses skip it.
        TDSToastManager.instance().dismiss();
        if (containerWebView != null) {
            containerWebView.destroy();
            containerWebView = null;
        }
        super.onDestroy();
    }
}
