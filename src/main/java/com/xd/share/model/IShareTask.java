/*
 * Contract for one platform share: start it, take activity results, release resources.
 */
package com.xd.share.model;

import android.content.Intent;

public interface IShareTask {
    void share(ShareTask shareTask);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();
}
