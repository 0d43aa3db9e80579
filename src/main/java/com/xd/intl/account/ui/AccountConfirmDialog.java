/*
 * A confirmation dialog that fires the positive action only after the user types a required text
 * exactly. That text arrives through the arguments and is also shown as the input hint.
 * getContentView reads the arguments and builds the title, message, input field, clear icon and
 * error tip. The left and right button events and the close event call back to the supplied
 * callback and dismiss. A mismatch on the right button keeps the dialog open and shows the error
 * tip, which typing or clearing the input hides again.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.account.base.AccountConstants;
import com.xd.intl.common.R;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;

public class AccountConfirmDialog extends AbstractAlertDialog {

    public final static String TAG = AccountConfirmDialog.class.getSimpleName();
    private final static String CONFIRM_TITLE = "CONFIRM_TITLE";
    private final static String CONFIRM_CONTENT = "CONFIRM_CONTENT";
    private final static String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";
    private final static String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";
    private final static String CONFIRM = "CONFIRM";

    /**
     * The callback is stored only on this instance, not in the arguments. A fragment recreated by
     * the system therefore has null here, and every click handler checks for that.
     */
    private AbstractAlertDialog.AlertClickCallback mCallback;

    private EditText mEtInput;
    private ImageView mIvClear;
    private TextView mTvError;
    /**
     * Lets onTextChanged skip resetting the error view when no error is showing.
     */
    private boolean isErrorTipsShowing = false;

    /**
     * Filled from the arguments only in getContentView, so the right button's comparison needs
     * that method to have run first.
     */
    private String checkResultStr;

    public static AccountConfirmDialog newInstance(String title,
                                                   String content,
                                                   String leftBtnText,
                                                   String rightBtnText,
                                                   String checkResultStr,
                                                   AlertClickCallback callback) {
        AccountConfirmDialog fragment = new AccountConfirmDialog();
        fragment.mCallback = callback;

        Bundle args = new Bundle();
        args.putString(CONFIRM_TITLE, title);
        args.putString(CONFIRM_CONTENT, content);
        args.putString(CONFIRM_NEGATIVE, leftBtnText);
        args.putString(CONFIRM_POSITIVE, rightBtnText);
        args.putString(CONFIRM, checkResultStr);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    @Override
    public View getContentView() {
        final Activity hostActivity = getActivity();
        // With a dead host activity no view is built, and null is returned instead.
        if (ActivityUtils.isActivityNotAlive(hostActivity)) {
            return null;
        }

        Bundle args = getArguments();
        if (null == args) {
            dismissAllowingStateLoss();
            return null;
        }

        checkResultStr = args.getString(CONFIRM);
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        int contentLayoutId = Res.getLayoutId(hostActivity, "tds_alert_confirm_content");
        // Inflated without a parent, so the layout's root params are dropped; the params below set
        // full width and a fixed height converted from dp to px.
        View contentView = inflater.inflate(contentLayoutId, null, false);

        LinearLayout.LayoutParams contentViewParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        contentViewParam.height = Res.dip2px(hostActivity, AccountConstants.ALERT_DIALOG_CONTENT_HEIGHT);
        contentView.setLayoutParams(contentViewParam);

        TextView titleTxt = contentView.findViewById(Res.getViewId(hostActivity, "tv_alert_confirm_title"));
        titleTxt.setText(args.getString(CONFIRM_TITLE));

        TextView contentTxt = contentView.findViewById(Res.getViewId(hostActivity, "tv_alert_confirm_content"));
        contentTxt.setText(args.getString(CONFIRM_CONTENT));

        mEtInput = contentView.findViewById(Res.getViewId(hostActivity, "et_alert_confirm"));
        mIvClear = contentView.findViewById(Res.getViewId(hostActivity, "iv_input_clear"));
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtInput.setText("");
                updateInputErrorTipsView(false);
            }
        });

        mTvError = contentView.findViewById(Res.getViewId(hostActivity, "tv_alert_input_error"));
        mTvError.setText(Res.getStringValue(hostActivity, "tds_input_error"));

        // The hint shows the exact text the user must type.
        mEtInput.setHint(checkResultStr);
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the field holds text.
                if (mEtInput.getText().toString().length() > 0) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }

                // Any non-empty edit hides an error tip that is showing; emptying the field leaves
                // it visible.
                if (isErrorTipsShowing && s != null && s.length() > 0) {
                    updateInputErrorTipsView(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return contentView;
    }

    @Override
    public Event leftEvent() {
        // Button labels are read from the arguments with no null check, unlike getContentView.
        return new Event(getArguments().getString(CONFIRM_NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mCallback) {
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
                // Clicks are ignored when the host activity is gone, so the callback never fires
                // against a dead activity.
                if (ActivityUtils.isActivityNotAlive(getActivity())) {
                    return;
                }

                // Case-sensitive and untrimmed: with checkResultStr "DELETE", an input of "delete"
                // or "DELETE " fails and shows the error tip. A null checkResultStr never matches,
                // because the input text is never null.
                if (mEtInput.getText().toString().equals(checkResultStr)) {
                    if (null != mCallback) {
                        mCallback.onRightClick();
                    }
                    dismissAllowingStateLoss();
                } else {
                    updateInputErrorTipsView(true);
                }
            }
        });
    }

    @Override
    public View.OnClickListener closeEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close reports onCloseClick, not onLeftClick, so callers can tell closing apart
                // from the negative button.
                if (null != mCallback) {
                    mCallback.onCloseClick();
                }
                dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public int[] getLayoutParams() {
        final Activity hostActivity = getActivity();
        // Returns a zero-filled array when the activity is not alive.
        int[] result = new int[2];
        if (ActivityUtils.isActivityNotAlive(hostActivity)) {
            return result;
        }

        // Width is the constant dp value converted to pixels; height wraps the content.
        result[0] = Res.dip2px(hostActivity, AccountConstants.ALERT_DIALOG_WIDTH);
        result[1] = ViewGroup.LayoutParams.WRAP_CONTENT;

        return result;
    }

    private void updateInputErrorTipsView(boolean isShowTips) {
        if (isShowTips) {
            isErrorTipsShowing = true;
            mTvError.setVisibility(View.VISIBLE);
            mEtInput.setBackgroundResource(R.drawable.tds_alert_input_error);
        } else {
            isErrorTipsShowing = false;
            // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift when
            // the error appears, and the input background goes back to normal.
            mTvError.setVisibility(View.INVISIBLE);
            mEtInput.setBackgroundResource(R.drawable.tds_alert_negative_bg);
        }
    }
}
