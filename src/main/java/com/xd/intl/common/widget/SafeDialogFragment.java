package com.xd.intl.common.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * A dialog that hands the back key to {@link #onDialogBackPressed} and can fill the screen.
 */
public class SafeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onDialogBackPressed();
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        return dialog;
    }

    protected void onDialogBackPressed() {
        dismissAllowingStateLoss();
    }

    public void setupDialogFullScreen() {
        setupDialogSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    protected void setupDialogSize(int width, int height) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(width, height);
        }
    }
}
