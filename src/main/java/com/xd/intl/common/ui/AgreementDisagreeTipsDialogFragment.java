package com.xd.intl.common.ui;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.base.BaseDialogFragment;
import com.xd.intl.common.utils.Res;

/**
 * Confirmation shown after declining the agreement. The exit-game button calls onDisagree; the
 * back button and a back press call onCheck.
 */
public class AgreementDisagreeTipsDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "AgreementDisagreeTipsDialogFragment";

    private TextView tvTips;
    private TextView btnDisagree;
    private TextView btnCheckProtocol;

    private IButtonClickListener mListener;

    public static AgreementDisagreeTipsDialogFragment newInstance(IButtonClickListener listener) {
        AgreementDisagreeTipsDialogFragment fragment = new AgreementDisagreeTipsDialogFragment();
        fragment.setButtonClickListener(listener);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_agreement_disagree_tips;
    }

    @Override
    protected void onDialogBackPressed() {
        if (mListener != null) {
            mListener.onCheck();
        }
        super.onDialogBackPressed();
    }

    @Override
    public void initView(View view) {
        tvTips = view.findViewById(R.id.tv_tips);
        btnDisagree = view.findViewById(R.id.btn_disagree);
        btnCheckProtocol = view.findViewById(R.id.btn_check_protocol);

        tvTips.setText(Res.getStringValue(getActivity(), "xdg_decline_agreement_tips"));
        btnDisagree.setText(Res.getStringValue(getActivity(), "xdg_common_exit_game"));
        btnCheckProtocol.setText(Res.getStringValue(getActivity(), "xdg_common_back"));

        // ScrollingMovementMethod lets a long tips text scroll inside its TextView.
        tvTips.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnDisagree.setOnClickListener(this);
        btnCheckProtocol.setOnClickListener(this);

        convertData();
    }

    private void convertData() {

    }

    @Override
    public void onClick(View view) {
        // This fragment listens to both buttons, so the clicked view is matched by identity. Each
        // branch dismisses even when no listener was set.
        if (view == btnDisagree) {
            if (mListener != null) {
                mListener.onDisagree();
            }
            dismissAllowingStateLoss();
        } else if (view == btnCheckProtocol) {
            if (mListener != null) {
                mListener.onCheck();
            }
            dismissAllowingStateLoss();
        }
    }

    public interface IButtonClickListener {
        void onDisagree();

        void onCheck();
    }

    private void setButtonClickListener(IButtonClickListener listener) {
        mListener = listener;
    }
}
