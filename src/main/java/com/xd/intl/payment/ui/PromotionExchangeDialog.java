/*
 * Shows a confirm dialog whose title, body text and two button labels come from the arguments that
 * newInstance stores, and reports the user's choice to an AlertClickCallback. getContentView
 * builds the body, while leftEvent and rightEvent hand the base dialog each button's label and
 * click handler. Back press, the close control and the left button all end in onLeftClick, and
 * only the right button calls onRightClick. The callback lives only in a field, not in the
 * arguments, so an instance the system recreates has none, and every handler checks for null
 * before calling it.
 */
package com.xd.intl.payment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;

public class PromotionExchangeDialog extends AbstractAlertDialog {
    public final static String TAG = PromotionExchangeDialog.class.getSimpleName();
    private AlertClickCallback mCallback;

    private final static String CONFIRM = "CONFIRM";
    /**
     * Bundle keys under which newInstance stores the four strings and from which getContentView,
     * leftEvent and rightEvent read them back.
     */
    private final static String CONFIRM_TITLE = "CONFIRM_TITLE";
    private final static String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private final static String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";
    private final static String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";

    public static PromotionExchangeDialog newInstance(String title, String content, String negative, String positive, AlertClickCallback callback) {
        PromotionExchangeDialog dialogFragment = new PromotionExchangeDialog();
        dialogFragment.mCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putString(CONFIRM_TITLE, title);
        bundle.putString(CONFIRM_CONTENT, content);
        bundle.putString(CONFIRM_NEGATIVE, negative);
        bundle.putString(CONFIRM_POSITIVE, positive);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public View getContentView() {
        final Activity activity = getActivity();
        // With no live activity there is no context to inflate from, so no content view is
        // returned.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }

        Bundle bundle = getArguments();
        // Without arguments there is nothing to show, so the dialog closes itself;
        // dismissAllowingStateLoss does not throw if instance state was already saved.
        if (bundle == null) {
            dismissAllowingStateLoss();
            return null;
        }

        // Layout and view ids are looked up by name through Res; the null parent leaves placement
        // to the base dialog.
        View btnLayout = LayoutInflater.from(activity).inflate(Res.getLayoutId(activity, "tds_promotion_exchange_content"), null, false);
        TextView tvTitle = btnLayout.findViewById(Res.getViewId(activity, "tv_alert_confirm_title"));
        tvTitle.setText(bundle.getString(CONFIRM_TITLE));
        TextView tvContent = btnLayout.findViewById(Res.getViewId(activity, "tv_alert_confirm_content"));
        tvContent.setText(bundle.getString(CONFIRM_CONTENT));
        return btnLayout;
    }

    @Override
    protected void onDialogBackPressed() {
        if (mCallback != null) {
            mCallback.onLeftClick();
        }
        super.onDialogBackPressed();
    }

    @Override
    public Event leftEvent() {
        return new Event(getArguments().getString(CONFIRM_NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public Event rightEvent() {
        return new Event(getArguments().getString(CONFIRM_POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public View.OnClickListener closeEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
                dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public int[] getLayoutParams() {
        final Activity activity = getActivity();
        int[] layoutParams = new int[2];
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return layoutParams;
        }
        layoutParams[0] = Res.dip2px(activity, 335.0F);
        layoutParams[1] = ViewGroup.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }
}
