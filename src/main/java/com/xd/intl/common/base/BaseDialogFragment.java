package com.xd.intl.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xd.intl.common.widget.SafeDialogFragment;

/**
 * The SDK's dialogs: a layout, its views set up in {@link #initView}, and the back key handed to
 * {@link #onDialogBackPressed} ({@link SafeDialogFragment}).
 */
public abstract class BaseDialogFragment extends SafeDialogFragment {

    public abstract int getLayoutResId();

    public abstract void initView(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        initView(view);
        return view;
    }

    protected void setupDialogSize() {
        setupDialogFullScreen();
    }
}
