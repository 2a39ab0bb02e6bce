// Stand-in for DCloud uni-app's UniAppHookProxy (not served by any registry): an application hook
// the runtime calls when the app process (or a sub-process) is created.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application app);

    void onSubProcessCreate(Application app);
}
