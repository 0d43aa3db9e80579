package com.xd.share.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.share.impl.TwitterShareTaskImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Hands what TwitterShareTaskImpl sends on to the Twitter app and broadcasts the result back to it. */
public class TwitterShareActivity extends Activity {

    public static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final int TWITTER_SHARE_REQUEST_CODE = 10102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(TWITTER_PACKAGE).setType("text/plain");
        String message = getIntent().getStringExtra("message_extra_params");
        String link = getIntent().getStringExtra("uri_extra_params");
        String text = TextUtils.isEmpty(message) ? link : TextUtils.isEmpty(link) ? message : message + " " + link;
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            String image = getIntent().getStringExtra("image_uri_extra_params");
            if (image != null) {
                Uri imageUri = Uri.parse(image);
                // a screenshot comes as a bare file path, which other apps may only read through a content Uri
                if (imageUri.getScheme() == null) {
                    imageUri = FileProvider.getUriForFile(this, getPackageName() + ".xdshare", new File(image));
                }
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, imageUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(intent, TWITTER_SHARE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            finishWithResult(TwitterShareTaskImpl.TWITTER_SHARE_FAIL, "Twitter is not installed.");
        } catch (Exception e) {
            finishWithResult(TwitterShareTaskImpl.TWITTER_SHARE_FAIL, String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finishWithResult(resultCode == RESULT_OK ? TwitterShareTaskImpl.TWITTER_SHARE_SUCCESS : TwitterShareTaskImpl.TWITTER_SHARE_CANCEL, null);
    }

    private void finishWithResult(int code, String reason) {
        Map<String, Object> data = new HashMap<>();
        data.put("reason", reason);
        SimpleLocalBroadcastManager.getBroadCastManager(TwitterShareTaskImpl.TWITTER_SHARE_BROADCAST).sendBroadcast(code, data);
        finish();
    }
}
