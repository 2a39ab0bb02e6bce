// Stand-in for DCloud uni-app's UniModule (not served by any registry): base of a native module;
// the runtime (UniSDKInstance) sets mUniSDKInstance and forwards activity and permission results.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
