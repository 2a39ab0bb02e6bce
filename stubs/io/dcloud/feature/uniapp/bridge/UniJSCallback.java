// Stand-in for DCloud uni-app's UniJSCallback (not served by any registry): the page's callback
// function that a module answers through.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
