/*
 * Headless fragment that runs one share task at a time and forwards its activity results and its
 * destruction to that task.
 */
package com.xd.share.model;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;

public class ShareFragment extends Fragment {

    public static final String TAG = ShareFragment.class.getSimpleName();
    private IShareTask mShareTask;

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    public void startShare(final ShareTask content, final IShareTask shareTask) {
        mShareTask = shareTask;
        // Runs share after the current message is handled instead of inline. Each startShare
        // replaces mShareTask, so only the latest task gets later results and release.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mShareTask.share(content);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareTask != null) {
            mShareTask.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShareTask != null){
            mShareTask.release();
        }
    }
}
