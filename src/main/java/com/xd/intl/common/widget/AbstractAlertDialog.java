package com.xd.intl.common.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.xd.intl.common.R;

/**
 * The SDK's alert: a close button, the content that the subclass gives, and up to two buttons below it (a button
 * without text is left out); the back key goes to {@link #onDialogBackPressed}.
 */
public abstract class AbstractAlertDialog extends SafeDialogFragment {

    public abstract View getContentView();

    public abstract Event leftEvent();

    public abstract Event rightEvent();

    public abstract View.OnClickListener closeEvent();

    /**
     * The dialog's width and height.
     */
    public abstract int[] getLayoutParams();

    public static class Event {
        final String text;
        final View.OnClickListener listener;

        public Event(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    public interface AlertClickCallback {
        void onLeftClick();

        void onRightClick();

        void onCloseClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tds_alert_dialog, container, false);
        view.findViewById(R.id.iv_alert_close).setOnClickListener(closeEvent());
        View content = getContentView();
        if (content != null) {
            ((ViewGroup) view.findViewById(R.id.ll_alert_content)).addView(content);
        }
        button(view.findViewById(R.id.btn_alert_left), leftEvent());
        button(view.findViewById(R.id.btn_alert_right), rightEvent());
        return view;
    }

    private static void button(Button button, Event event) {
        if (event == null || TextUtils.isEmpty(event.text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(event.text);
        button.setOnClickListener(event.listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        int[] size = getLayoutParams();
        if (size[0] != 0) {
            setupDialogSize(size[0], size[1]);
        }
    }
}
