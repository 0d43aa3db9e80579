/*
 * Shows a full-screen account center dialog with the current login type and user id, one row per
 * login method with a bind or unbind button, a logout button, and an error panel that reloads when
 * tapped. initView looks up and wires every view, and onViewCreated then creates an
 * AccountSafePresenterImpl, attaches this fragment as its view and calls load. The AccountSafeView
 * methods below fill those views, and the bind rows are rebuilt from a list kept in the same order
 * as the container's children. Unbind and delete each pass through a content dialog and then a
 * confirm dialog before the presenter is called. Scrolling fades the title bar, and orientation
 * changes switch the paddings and the height of the error panel.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.xd.intl.account.R;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.impl.AccountSafePresenterImpl;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.XDFullscreenDialogFragment;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.xd.intl.common.widget.TDSToastManager;

import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;

public class AccountSafeFragment extends XDFullscreenDialogFragment implements AccountContract.AccountSafeView {

    public static final String TAG = AccountSafeFragment.class.getSimpleName();
    /**
     * Index from which showBindAccount removes old rows, so every existing child of the bind
     * container is cleared.
     */
    private static final int BIND_VIEW_START = 0;

    private AccountContract.AccountSafePresenter mPresenter;
    private ClipboardManager mClipboardManager;
    /**
     * Holds the beans in the same order as the rows in mLLBindContainer: updateBindAccountStatus
     * replaces entry i together with child i, and isLastBindAccount counts bound entries here.
     */
    private List<AccountBindBean> mAccountBindBeanList;

    private FrameLayout flTitleContainer;
    private LinearLayout llTitleBar;
    private RelativeLayout rlSecondTitleBar;
    private ImageButton ivBack;
    private ImageButton ivClose;
    private TextView tvAccountCenterTitle;
    private TextView tvTitleBarCurrentLoginType;
    private TextView tvTitleBarCurrentLoginTypeTitle;
    private TextView tvCurrentLoginType;
    private TextView tvCurrentLoginTypeTitle;
    private TextView tvCurrentUserId;
    private ImageView ivCopyButton;
    private Button btnLogout;
    private LinearLayout mLLBindContainer;
    private NestedScrollView nsContentContainer;
    private LinearLayout llContentContainer;
    private LinearLayout llErrorView;
    private ImageView ivErrorIcon;
    private TextView tvErrorTips;
    /**
     * Scroll distance in pixels over which the title bar fades from transparent to opaque. It is
     * computed once in initView, while it is still zero.
     */
    private int maxScrollTitleShow;

    public static AccountSafeFragment newInstance() {
        return new AccountSafeFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.xd_acc_dialog_account_center;
    }

    @Override
    public void initView(View rootView) {
        Activity activity = getActivity();
        // If the activity is gone, no field is set up, so the other methods that touch these views
        // assume initView got past this check.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        flTitleContainer = rootView.findViewById(R.id.fl_title_container);
        llTitleBar = rootView.findViewById(R.id.title_bar);
        rlSecondTitleBar = rootView.findViewById(R.id.rl_second_title_bar);
        ivBack = llTitleBar.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and close both only dismiss the dialog; allowing state loss lets the
                // dismiss run even after the host has saved its state.
                dismissAllowingStateLoss();
            }
        });

        ivClose = llTitleBar.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // 账号中心
        tvAccountCenterTitle = llTitleBar.findViewById(R.id.tv_title);
        tvAccountCenterTitle.setText(Res.getStringValue(activity, "tds_account_safe_info"));
        tvTitleBarCurrentLoginType = rootView.findViewById(R.id.tv_title_bar_current_login_type);
        tvTitleBarCurrentLoginTypeTitle = rootView.findViewById(R.id.tv_title_bar_current_login_type_title);

        // current account info
        tvCurrentLoginType = rootView.findViewById(R.id.tv_current_login_type);
        tvCurrentLoginTypeTitle = rootView.findViewById(R.id.tv_current_login_type_title);
        tvCurrentUserId = rootView.findViewById(R.id.tv_current_user_id);
        ivCopyButton = rootView.findViewById(R.id.iv_copy_button);
        btnLogout = rootView.findViewById(R.id.btn_logout);
        btnLogout.setText(Res.getStringValue(getActivity(), "xdg_logout"));
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the anti-shake helper reports a repeated tap, the click is dropped, so one
                // tap opens at most one logout dialog.
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return;
                }

                showConfirmLogoutDialog();
            }
        });

        // account bind info
        TextView tvAccountBindTitle = rootView.findViewById(R.id.tv_account_bind_title);
        tvAccountBindTitle.setText(Res.getStringValue(getActivity(), "xdg_account_bind"));
        // This container is found through a name lookup in Res rather than through R.id, unlike
        // its neighbours.
        mLLBindContainer = rootView.findViewById(Res.getViewId(activity, "ll_bind_container"));

        if (maxScrollTitleShow == 0) {
            maxScrollTitleShow = Res.dip2px(activity, 62f);
        }

        nsContentContainer = rootView.findViewById(R.id.ns_content_container);
        nsContentContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                titleAlphaScrollChange(scrollY);
            }
        });
        llContentContainer = rootView.findViewById(R.id.ll_content_container);
        ivErrorIcon = rootView.findViewById(R.id.iv_error_icon);
        llErrorView = rootView.findViewById(R.id.ll_error_view);
        tvErrorTips = rootView.findViewById(R.id.tv_error_tips);
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error panel retries the same load that onViewCreated starts. It
                // relies on mPresenter having been set by then.
                mPresenter.load();
            }
        });

        // Sets the state for scrollY 0: the title bar background is fully transparent, the large
        // title is fully opaque, and the login type labels in the bar are hidden.
        titleAlphaScrollChange(0);

        Resources resources = activity.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // onConfigurationChanged only fires on later rotations, so a dialog that opens in
            // landscape needs the landscape layout applied here.
            if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                adapterScreenLandscape();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is created after the view hierarchy exists, because its results are drawn
        // into the views that initView set up.
        mPresenter = new AccountSafePresenterImpl(getActivity());
        mPresenter.attachView(this);
        mPresenter.load();
    }

    @Override
    public View getTitleBarContainerView() {
        return flTitleContainer;
    }

    @Override
    public View getContentContainerView() {
        return nsContentContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPresenter != null) {
            // Detaching stops the presenter from holding this fragment after it is destroyed. The
            // clipboard manager is dropped as well and is fetched again on demand.
            mPresenter.unAttachView();
        }
        mClipboardManager = null;
    }

    private void titleAlphaScrollChange(int scrollY) {
        // Scroll is clamped to maxScrollTitleShow and turned into a fraction from 0 to 1. For
        // example, with maxScrollTitleShow 124 and scrollY 62, alpha is 0.5, the background alpha
        // becomes 127, and the large title and the bar labels are each at half opacity. Any scroll
        // of 124 or more gives alpha 1, which fully hides the large title.
        float alpha = (float) Math.min(scrollY, maxScrollTitleShow) / maxScrollTitleShow;
        flTitleContainer.getBackground().setAlpha((int) (255 * alpha));
        tvAccountCenterTitle.setAlpha(1 - alpha);
        tvTitleBarCurrentLoginType.setAlpha(alpha);
        tvTitleBarCurrentLoginTypeTitle.setAlpha(alpha);
    }

    @Override
    public void showCurrentAccountInfo(XDGUser xdgUser) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        if (xdgUser == null) {
            return;
        }

        String loginTypeName = xdgUser.getLoginTypeEntryName();
        // The guest entry is matched by name ignoring case and shown with the localized guest
        // label instead of its raw name.
        if (LoginEntryType.GUEST.getName().equalsIgnoreCase(loginTypeName)) {
            loginTypeName = Res.getStringValue(activity, "tds_guest");
        }

        String loginType;
        // Phone logins get a fixed Chinese label, while every other type is put into the
        // tds_account_format resource string.
        if (LoginEntryType.PHONE.getType() == xdgUser.getLoginType()) {
            loginType = "手机账号";
        } else {
            loginType = Res.getStringValue(activity, "tds_account_format", loginTypeName);
        }

        tvCurrentLoginType.setText(loginType);
        // The same text goes to the body label and to the small title bar label that fades in on
        // scroll, so both stay in step.
        tvTitleBarCurrentLoginType.setText(loginType);

        // Locale.US keeps the parentheses formatting independent of the device locale; only the
        // prefix text inside is localized.
        String loginTypeTitle = String.format(Locale.US, "(%s)", Res.getStringValue(activity, "tds_current_account_prefix"));
        tvCurrentLoginTypeTitle.setText(loginTypeTitle);
        tvTitleBarCurrentLoginTypeTitle.setText(loginTypeTitle);
        tvCurrentUserId.setText(Res.getStringValue(activity, "tds_current_id", xdgUser.getId()));
        // One listener serves both the id text and the copy icon. It fetches the clipboard service
        // lazily on first use and reuses it until onDestroy clears it.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClipboardManager == null) {
                    mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                }
                // drop the three-character prefix before the id
                String textValue = tvCurrentUserId.getText().toString().substring(3);
                mClipboardManager.setText(textValue);
                TDSToastManager.instance().showShortMessage(activity, Res.getStringValue(activity, "tds_copy_success"));
            }
        };
        tvCurrentUserId.setOnClickListener(onClickListener);
        ivCopyButton.setOnClickListener(onClickListener);
    }

    @Override
    public void showBindAccount(List<AccountBindBean> accountBindBeanList) {
        // Every old row is removed first, so calling this again after a reload rebuilds the list
        // rather than appending to it.
        if (mLLBindContainer.getChildCount() > 0) {
            mLLBindContainer.removeViews(BIND_VIEW_START, mLLBindContainer.getChildCount());
        }
        mAccountBindBeanList = accountBindBeanList;
        // Each bean becomes one row, and only the final row is flagged as last so that its
        // separator is hidden. With three beans, rows 0 and 1 show a separator and row 2 does not.
        // An empty list adds no rows but still shows the container.
        for (int i = 0; i < accountBindBeanList.size(); i++) {
            AccountBindBean accountBindBean = mAccountBindBeanList.get(i);
            boolean isLast = false;
            if (i == accountBindBeanList.size() - 1) {
                isLast = true;
            }
            View accountBindView = constructorBindItemView(accountBindBean, isLast);
            mLLBindContainer.addView(accountBindView);
        }
        // Showing the content also hides the error panel, which undoes what showError set.
        mLLBindContainer.setVisibility(View.VISIBLE);
        btnLogout.setVisibility(View.VISIBLE);
        llErrorView.setVisibility(View.GONE);
    }

    private View constructorBindItemView(AccountBindBean tokenAccountBindBean, boolean isLast) {
        Activity activity = getActivity();
        // The row is inflated against the container for its layout params but not attached, since
        // the caller chooses where to add it.
        View accountBindView = LayoutInflater.from(activity).inflate(R.layout.item_account_bind_info, mLLBindContainer, false);
        ImageView ivLoginTypeLogo = accountBindView.findViewById(R.id.iv_login_type_logo);
        TextView tvLoginTypeTitle = accountBindView.findViewById(R.id.tv_login_type_title);
        TextView tvBindStatus = accountBindView.findViewById(R.id.tv_bind_status);
        Button btnHandleBind = accountBindView.findViewById(R.id.btn_handle_bind);
        View vSeparateLine = accountBindView.findViewById(R.id.v_separate_line);
        String loginTypeName = tokenAccountBindBean.getLoginEntryType().getName();

        ivLoginTypeLogo.setImageResource(LoginEntriesHelper.getLoginEntryRes(activity, tokenAccountBindBean.getLoginEntryType(), true));
        String loginTypeTitle;
        if (LoginEntryType.PHONE == tokenAccountBindBean.getLoginEntryType()) {
            loginTypeTitle = "手机号码";
            // A phone row adds the open id in full-width parentheses only when one is present.
            // Otherwise it shows the bare label.
            if (!TextUtils.isEmpty(tokenAccountBindBean.getOpenId())) {
                loginTypeTitle += String.format(Locale.US, "（%s）", tokenAccountBindBean.getOpenId());
            }
        } else {
            loginTypeTitle = Res.getStringValue(activity, "tds_account_format", loginTypeName);
        }
        tvLoginTypeTitle.setText(loginTypeTitle);

        boolean bind = tokenAccountBindBean.isBind();
        tvBindStatus.setVisibility(bind ? View.VISIBLE : View.GONE);
        tvBindStatus.setText(Res.getStringValue(getActivity(), "xdg_bound"));

        TDSConfig.BindEntriesConfig accountBindConfig = tokenAccountBindBean.getAccountBindConfig();
        // Bound rows show the button only when a config exists and canUnBind is 1. Unbound rows
        // show it only when canBind is 1. A null config hides the button either way.
        btnHandleBind.setVisibility(bind ? (accountBindConfig != null && accountBindConfig.canUnBind == 1) ? View.VISIBLE : View.GONE : (accountBindConfig != null && accountBindConfig.canBind == 1) ? View.VISIBLE : View.GONE);
        // The button text color and label both follow the bind state: one color resource and the
        // unbind label when bound, the other color and the bind label when not.
        int bindButtonTextColor = bind ? ContextCompat.getColor(activity, R.color.color_222222) : ContextCompat.getColor(activity, R.color.xdg_color_15c5ce);
        btnHandleBind.setTextColor(bindButtonTextColor);
        btnHandleBind.setText(Res.getStringValue(activity, bind ? "tds_unbind" : "tds_bind"));

        vSeparateLine.setVisibility(isLast ? View.GONE : View.VISIBLE);
        btnHandleBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return;
                }
                // Bind state is read from the bean captured for this row when the tap happens.
                // After updateBindAccountStatus swaps the row, the new row's listener holds the
                // new bean.
                if (tokenAccountBindBean.isBind()) {
                    // The user cannot unbind the only bound login method; they get a toast instead
                    // of a dialog.
                    if (isLastBindAccount()) {
                        showToast(Res.getStringValue(getActivity(), "xdg_cannot_unbind_last_account_tips"));
                        return;
                    }
                    // This line runs only when isLastBindAccount returned false just above, so the
                    // dialog receives false and uses the plain unbind wording.
                    showUnBindAccountDialog(tokenAccountBindBean, isLastBindAccount());
                } else {
                    // An unbound row goes straight to the presenter with no confirmation dialog.
                    mPresenter.handlerBindAccount(tokenAccountBindBean);
                }
            }
        });

        // The tag is the login type name, which is the key updateBindAccountStatus uses to find
        // this row again.
        accountBindView.setTag(loginTypeName);

        return accountBindView;
    }

    @Override
    public void updateBindAccountStatus(AccountBindBean accountBindBean) {
        // Scans every row for the one whose tag matches the updated bean's login type name. It
        // replaces that row's view and the list entry at the same index, which relies on
        // showBindAccount adding rows in list order.
        for (int i = 0; i < mLLBindContainer.getChildCount(); i++) {
            View curBindView = mLLBindContainer.getChildAt(i);
            String accountTag = curBindView.getTag().toString();
            if (accountTag.equals(accountBindBean.getLoginEntryType().getName())) {
                mLLBindContainer.removeViewAt(i);
                mAccountBindBeanList.set(i, accountBindBean);
                boolean isLast = false;
                // the view at i has already been removed, so the last slot index equals the current child count
                if (i == mLLBindContainer.getChildCount()) {
                    isLast = true;
                }
                // Example: with three rows and a match at index 2, the child count after removal
                // is 2, so i equals the count and the row is rebuilt as last. Inserting at i puts
                // it back in its old position.
                mLLBindContainer.addView(constructorBindItemView(accountBindBean, isLast), i);
            }
        }
    }

    @Override
    public void showUnBindAccountDialog(AccountBindBean accountBindBean, boolean isLastBindAccount) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        String loginTypeName;
        // Phone uses a fixed Chinese word in the dialog text, and other types use their entry
        // name.
        if (LoginEntryType.PHONE == accountBindBean.getLoginEntryType()) {
            loginTypeName = "手机";
        } else {
            loginTypeName = accountBindBean.getLoginEntryType().getName();
        }

        // The title, the body and the action label all switch between the delete-account wording
        // and the unbind wording. The action label is passed before cancel, and the left callback
        // carries the action.
        AccountSimpleContentDialog unBindAccountDialog = AccountSimpleContentDialog.newInstance(
                Res.getStringValue(activity, isLastBindAccount ? "tds_delete_account_sure_title" : "tds_unbind_account_title"),
                isLastBindAccount ? Res.getStringValue(activity, "tds_unbind_delete_content", loginTypeName) : Res.getStringValue(activity, "tds_unbind_content", loginTypeName),
                Res.getStringValue(activity, isLastBindAccount ? "tds_delete_account_sure" : "tds_unbind_account"),
                Res.getStringValue(activity, "tds_cancel"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                        // The first dialog only leads to the second, confirm dialog; nothing is
                        // sent to the presenter yet.
                        showConfirmUnBindAccountDialog(accountBindBean, isLastBindAccount);
                    }

                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onCloseClick() {

                    }
                });
        unBindAccountDialog.show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    @Override
    public void showConfirmUnBindAccountDialog(AccountBindBean accountBindBean, boolean isLastBindAccount) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        // In this dialog cancel is passed before the action label, so the right callback carries
        // the action. When the bind being removed is the last one, every text uses the delete
        // wording.
        AccountConfirmDialog accountConfirmDialog = AccountConfirmDialog.newInstance(
                isLastBindAccount ? Res.getStringValue(activity, "tds_delete_account") : Res.getStringValue(activity, "tds_unbind_account"),
                isLastBindAccount ? Res.getStringValue(activity, "tds_delete_confirm_content") : Res.getStringValue(activity, "tds_unbind_confirm_Content"),
                Res.getStringValue(activity, "tds_cancel"),
                isLastBindAccount ? Res.getStringValue(activity, "tds_delete_account") : Res.getStringValue(activity, "tds_unbind_account_button"),
                Res.getStringValue(activity, isLastBindAccount ? "tds_delete" : "tds_confirm"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onRightClick() {
                        // The same presenter call is used for both binding and unbinding. Which
                        // one it does is decided from the bean, not from anything passed here.
                        mPresenter.handlerBindAccount(accountBindBean);
                    }

                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onCloseClick() {

                    }
                });
        accountConfirmDialog.show(getChildFragmentManager(), AccountConfirmDialog.TAG);
    }

    @Override
    public void showConfirmLogoutDialog() {
        if (ActivityUtils.isActivityNotAlive(getActivity())) {
            return;
        }
        AccountSimpleContentDialog logoutDialog = AccountSimpleContentDialog.newInstance(
                Res.getStringValue(getActivity(), "xdg_logout_title"),
                Res.getStringValue(getActivity(), "xdg_logout_content_tips"),
                Res.getStringValue(getActivity(), "tds_button_confirm"),
                Res.getStringValue(getActivity(), "tds_cancel"), new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                        // Logs out first and then closes the account center, so the dialog is not
                        // left open for a session that has ended.
                        XDGAccount.logout();
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onRightClick() {
                    }

                    @Override
                    public void onCloseClick() {
                    }
                });
        logoutDialog.show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    @Override
    public void showDeleteAccountDialog() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // First step of deleting an account. The left button leads to showConfirmDeleteDialog, and
        // the right and close buttons do nothing.
        AccountSimpleContentDialog deleteAccountDialog = AccountSimpleContentDialog.newInstance(
                Res.getStringValue(activity, "tds_delete_account_title"),
                Res.getStringValue(activity, "tds_delete_content"),
                Res.getStringValue(activity, "tds_delete_account_sure"),
                Res.getStringValue(activity, "tds_cancel"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                        showConfirmDeleteDialog();
                    }

                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onCloseClick() {

                    }
                });
        deleteAccountDialog.show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    @Override
    public void showConfirmDeleteDialog() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        AccountConfirmDialog accountConfirmDialog = AccountConfirmDialog.newInstance(
                Res.getStringValue(activity, "tds_delete_account"),
                Res.getStringValue(activity, "tds_delete_confirm_content"),
                Res.getStringValue(activity, "tds_cancel"),
                Res.getStringValue(activity, "tds_delete_account"),
                Res.getStringValue(activity, "tds_delete"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onRightClick() {
                        // The presenter is called only from this second dialog's right button,
                        // after the user has confirmed twice.
                        mPresenter.deleteAccount();
                    }

                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onCloseClick() {

                    }
                });
        accountConfirmDialog.show(getChildFragmentManager(), AccountConfirmDialog.TAG);
    }

    @Override
    public void returnSignIn() {
        dismissAllowingStateLoss();
    }

    @Override
    public void showError(final String message) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // The error panel replaces the bind list and the logout button, which showBindAccount
        // brings back.
        llErrorView.setVisibility(View.VISIBLE);
        btnLogout.setVisibility(View.GONE);
        mLLBindContainer.setVisibility(View.GONE);
        // The caller's message is shown only while the network is available. Offline, a generic
        // retry text is shown instead.
        tvErrorTips.setText(NetworkStatusHelper.isNetworkAvailable(activity)
                ? message
                : Res.getStringValue(activity, "tds_network_error_retry"));
    }

    @Override
    public void showToast(String message) {
        if (ActivityUtils.isActivityNotAlive(getActivity())) {
            return;
        }
        TDSToastManager.instance().showShortMessage(getActivity(), message);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, gets the portrait layout.
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            adapterScreenLandscape();
        } else {
            adapterScreenPortrait();
        }
    }

    private void adapterScreenLandscape() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        // 顶部标题
        int titleBarPaddingLR = Res.dip2px(activity, 35f);
        llTitleBar.setPadding(titleBarPaddingLR, 0, titleBarPaddingLR, 0);
        rlSecondTitleBar.setPadding(titleBarPaddingLR, 0, titleBarPaddingLR, 0);

        // 内容
        int contentPaddingLR = Res.dip2px(activity, 35f);
        llContentContainer.setPadding(contentPaddingLR, 0, contentPaddingLR, 0);

        // 异常提示
        int errorContentViewHeight = Res.dip2px(activity, 183f);
        // The height is written onto the existing layout params object. The icon is hidden in
        // landscape to fit the shorter panel.
        LayoutParams errorLayoutParams = llErrorView.getLayoutParams();
        errorLayoutParams.height = errorContentViewHeight;
        ivErrorIcon.setVisibility(View.GONE);
    }

    private void adapterScreenPortrait() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        // 顶部标题
        int titleBarPaddingLR = Res.dip2px(activity, 5f);
        llTitleBar.setPadding(titleBarPaddingLR, 0, titleBarPaddingLR, 0);
        rlSecondTitleBar.setPadding(titleBarPaddingLR, 0, titleBarPaddingLR, 0);

        // 内容
        int contentPaddingLR = Res.dip2px(activity, 5f);
        llContentContainer.setPadding(contentPaddingLR, 0, contentPaddingLR, 0);

        // 异常提示
        int errorContentViewHeight = Res.dip2px(activity, 548f);
        LayoutParams errorLayoutParams = llErrorView.getLayoutParams();
        errorLayoutParams.height = errorContentViewHeight;
        // The icon is restored only when the error panel is showing, so rotating while content is
        // displayed does not make it visible.
        if (llErrorView.getVisibility() == View.VISIBLE) {
            ivErrorIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts bound entries in mAccountBindBeanList and returns true only when exactly one is
     * bound. With two bound it returns false, and with none bound it also returns false.
     */
    private boolean isLastBindAccount() {
        int count = 0;
        for (AccountBindBean accountBindBean : mAccountBindBeanList) {
            if (accountBindBean.isBind()) {
                count++;
            }
        }
        return count == 1;
    }
}
