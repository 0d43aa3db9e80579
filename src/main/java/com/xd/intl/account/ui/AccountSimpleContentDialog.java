/*
 * A confirmation dialog with a title, link-capable body text and two labelled buttons, built on
 * the shared alert-dialog base. newInstance puts the texts into the fragment arguments and keeps
 * the click callback in a field; the base class then calls getContentView, leftEvent, rightEvent,
 * closeEvent and getLayoutParams to build the window. Each button or close handler notifies the
 * callback, if present, and then dismisses the dialog.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.account.base.AccountConstants;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.UIUtils;
import com.xd.intl.common.widget.AbstractAlertDialog;

public class AccountSimpleContentDialog extends AbstractAlertDialog {

    public static final String TAG = AccountSimpleContentDialog.class.getSimpleName();

    private static final String ACCOUNT_TITLE = "ACCOUNT_TITLE";
    private static final String ACCOUNT_CONTENT = "ACCOUNT_CONTENT";
    private static final String ACCOUNT_LEFT = "ACCOUNT_LEFT";
    private static final String ACCOUNT_RIGHT = "ACCOUNT_RIGHT";

    /**
     * Set only by newInstance and never stored in the arguments Bundle, so any handler sees null
     * here when the dialog was created another way.
     */
    private AlertClickCallback mCallback;
    
    /**
     * Texts go into the arguments so the getters below can read them back; content is a
     * CharSequence so that spans such as clickable links can be passed in.
     */
    public static AccountSimpleContentDialog newInstance(String title, CharSequence content,
                                                         String btnLeft, String btnRight,
                                                         AlertClickCallback callback) {
        Bundle b = new Bundle();
        b.putString(ACCOUNT_TITLE, title);
        b.putCharSequence(ACCOUNT_CONTENT, content);
        b.putString(ACCOUNT_LEFT, btnLeft);
        b.putString(ACCOUNT_RIGHT, btnRight);
        AccountSimpleContentDialog dialog = new AccountSimpleContentDialog();
        dialog.setArguments(b);
        dialog.mCallback = callback;
        return dialog;
    }
    
    @Override
    public View getContentView() {
        final Activity act = getActivity();
        // A finishing or destroyed activity yields a null content view rather than an inflate on a
        // dead context.
        if (ActivityUtils.isActivityNotAlive(act)) return null;
        // Inflated with a null parent, so the layout's own root params are dropped; the params set
        // on the next lines replace them.
        View rootView = LayoutInflater.from(act).inflate(Res.getLayoutId(act, "tds_tv_alert_unattach_content"), null, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The height is pinned to a fixed dp value converted to pixels, replacing the WRAP_CONTENT
        // given in the constructor.
        lp.height = Res.dip2px(act, AccountConstants.ALERT_DIALOG_CONTENT_HEIGHT);
        rootView.setLayoutParams(lp);
        TextView alertTitle = rootView.findViewById(Res.getViewId(act, "tv_alert_un_attach_title"));
        alertTitle.setText(getArguments().getString(ACCOUNT_TITLE));
        TextView alertTvContent = rootView.findViewById(Res.getViewId(act, "tv_alert_un_attach_content"));
        alertTvContent.setText(getArguments().getCharSequence(ACCOUNT_CONTENT));
        // Without a movement method, ClickableSpans in the content would show but not respond to
        // taps.
        alertTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(ACCOUNT_LEFT), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dismiss, so it still sees the dialog attached; a
                // null callback just closes the dialog.
                if (mCallback != null) mCallback.onLeftClick();
                // The state-loss variant lets the click close the dialog even after the host has
                // saved its instance state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(ACCOUNT_RIGHT), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) mCallback.onRightClick();
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public View.OnClickListener closeEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) mCallback.onCloseClick();
                dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public int[] getLayoutParams() {
        // Returns {width, height} in pixels; when the activity is gone both stay 0.
        int[] r = new int[2];
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return r;
        }
        int screenW = Res.getScreenWidth(activity) ;
        int dialogW = Res.dip2px(activity, AccountConstants.ALERT_DIALOG_WIDTH);
        // Clamps the width to the screen: for example a 900 px design width on a 720 px screen
        // becomes 720 minus 20 dp, which is 680 px at a density of 2.
        if (dialogW > screenW){
            dialogW = screenW - UIUtils.INSTANCE.dp2px(20);
        }
        r[0] = dialogW;
        r[1] = LinearLayout.LayoutParams.WRAP_CONTENT;
        return r;
    }
}
