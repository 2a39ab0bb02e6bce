// Stand-in for JVerification's RequestCallback (not served by any registry), shaped to the code's
// calls: the answer to init, a code and a message.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T msg);
}
