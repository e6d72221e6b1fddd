package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for JiGuang's one-click login SDK, a sign-in service that is not served: told of a tap
 * on a custom view of the login page.
 */
public interface JVerifyUIClickCallback {

    void onClicked(Context context, View view);
}
