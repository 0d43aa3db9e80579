/*
 * Model-view-presenter contracts for two screens, account security and sign-in. Each presenter is
 * paired with its view through attachView and released with unAttachView. Between those calls it
 * drives the view through the view's show, update and dismiss methods.
 */
package com.xd.intl.account.base;

import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.entities.LoginEntryType;

import java.util.List;

public interface AccountContract {
    interface AccountSafeView {
        void showBindAccount(List<AccountBindBean> beans);

        void showCurrentAccountInfo(XDGUser user);

        void showDeleteAccountDialog();

        void showUnBindAccountDialog(AccountBindBean bean, boolean isUnbinding);

        void returnSignIn();

        void showConfirmDeleteDialog();

        void showConfirmLogoutDialog();

        void showError(String msg);

        void showConfirmUnBindAccountDialog(AccountBindBean bean, boolean hasSetPassword);

        void updateBindAccountStatus(AccountBindBean type);

        void showToast(String msg);
    }

    interface AccountSafePresenter {
        /**
         * The presenter receives its view here, and unAttachView is the matching call that ends
         * the pairing.
         */
        void attachView(AccountSafeView view);

        void load();

        void handlerBindAccount(AccountBindBean type);

        void deleteAccount();

        void unAttachView();
    }

    interface AccountSignInView {
        void showSignIn(List<LoginEntryType> entries);

        void dismissSignIn();

        void showDistributionLogo();

        void showToast(String msg);
    }

    interface AccountSignInPresenter {
        /**
         * The same attach and unattach pairing applies to the sign-in presenter.
         */
        void attachView(AccountSignInView view);

        void login(LoginEntryType type);

        void filterLoginEntries(LoginEntriesConfig config);

        void unAttachView();

        void resetLoginStatus();
    }
}
