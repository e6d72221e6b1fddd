package cn.jiguang.verifysdk.api;

/**
 * Stand-in for JiGuang's one-click login SDK, a sign-in service that is not served. It shows no
 * login page, so closing it is done at once.
 */
public class JVerificationInterface {

    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        callback.onResult(0, "login page closed");
    }
}
