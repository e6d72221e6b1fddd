package cn.jiguang.verifysdk.api;

/**
 * Stand-in for JiGuang's one-click login SDK, a sign-in service that is not served: the answer to
 * a request, a code and a message.
 */
public interface RequestCallback<T> {

    void onResult(int code, T message);
}
