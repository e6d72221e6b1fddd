package cn.jiguang.verifysdk.api;

import android.view.View;

/**
 * Stand-in for JiGuang's one-click login SDK, a sign-in service that is not served: the login
 * page's configuration.
 */
public class JVerifyUIConfig {

    public static class Builder {

        /**
         * As the login page would, a tap on the view calls the callback; the view stays as
         * clickable as the caller left it.
         */
        public Builder addCustomView(View view, boolean finishFlag, final JVerifyUIClickCallback callback) {
            boolean clickable = view.isClickable();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClicked(v.getContext(), v);
                }
            });
            view.setClickable(clickable);
            return this;
        }
    }
}
