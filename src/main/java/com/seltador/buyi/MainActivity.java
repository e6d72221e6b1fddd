/*
 * Cordova entry activity that shows a one-time consent dialog before loading the web app and hands
 * push notification payloads to it. onCreate caches a payload from the launch intent in
 * ByApplication.cacheJGMessage. It then either shows the dialog, while the SharedPreferences flag
 * read by isFirstEnterApp is still true, or loads launchUrl at once. Agreeing clears the flag and
 * loads the page; declining finishes the activity. onNewIntent handles payloads that arrive while
 * the activity already exists by raising a JavaScript document event.
 */
package com.seltador.buyi;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;

import com.seltador.buyi.application.ByApplication;
import com.seltador.buyi.privacyDialog.AgreementDialog;
import com.seltador.buyi.privacyDialog.QMUITouchableSpan;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

public class MainActivity extends CordovaActivity {

    private boolean isFirstUse;

    /**
     * 判断是否第一次进入该app
     * 利用sharepreference保存变量
     */
    public boolean isFirstEnterApp() {
        // A missing flag defaults to true, so a fresh install counts as first use until the agree
        // button stores false.
        SharedPreferences sharedPreferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);
        isFirstUse = sharedPreferences.getBoolean("isFirstUse", true);
        return isFirstUse;
    }

    /**
     * Attaches a clickable span to every occurrence of each of the two bracketed markers, and each
     * span opens its page through an ACTION_VIEW intent.
     */
    private SpannableString generateSp(String content){

        SpannableString sp = new SpannableString(content);

        int fromIndex = 0;
        String key = "《服务协议》";
        int index = content.indexOf(key, fromIndex);
        // Alpha 127 makes these colours about half transparent; both background colours are equal,
        // so pressing changes only the text colour.
        int normalTextColor = Color.argb(127, 0, 0, 255);
        int pressedTextColor = Color.argb(127, 120, 120, 120);
        int normalBackgroundColor = Color.argb(127, 255, 255, 255);
        int pressedBackgroundColor = Color.argb(127, 255, 255, 255);
        while (index > -1) {
            String url = "http://public.example/服务协议.html";
            sp.setSpan(new QMUITouchableSpan(normalTextColor, pressedTextColor, normalBackgroundColor, pressedBackgroundColor) {
                @Override
                public void onSpanClick(View widget) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }, index, index + key.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Resuming the search after each match finds every occurrence without overlap: for a
            // 6-character marker found at 40, the span covers 40 to 46 and the next search starts
            // at 46. Content without the marker gets no span.
            fromIndex = index + key.length();
            index = content.indexOf(key, fromIndex);
        }

        String key2 = "《隐私政策》";
        int index2 = content.indexOf(key2,0);
        while (index2>-1){
            String url = "http://public.example/隐私政策.html";
            sp.setSpan(new QMUITouchableSpan(normalTextColor,pressedTextColor,normalBackgroundColor,pressedBackgroundColor) {
                @Override
                public void onSpanClick(View widget) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            },index2,index2+key2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            index2 = content.indexOf(key2,index2+key2.length());
        }

        return sp;


    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle extras = this.getIntent().getExtras();
        // Moving the task to the back does not stop the rest of setup below.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        String j_message = null;
        // The data URI takes priority; JMessageExtra is read only when there is no data or it is
        // empty.
        if (this.getIntent().getData() != null) {
            j_message = this.getIntent().getData().toString();
        }
        if (j_message == null || "".equals(j_message)) {
            if (extras != null)
                j_message = extras.getString("JMessageExtra");
        }
        if (j_message != null && !"".equals(j_message)) {
            Log.e("mainJGMessage", j_message);
            // Here the payload is only cached; unlike onNewIntent, no event is fired.
            ByApplication.cacheJGMessage = j_message;
        }
        if (isFirstEnterApp()) {
            // Only text that contains the exact marker strings searched for in generateSp becomes
            // clickable.
            AgreementDialog dialog = new AgreementDialog(this, generateSp("感谢信任并使用不一积分秘书企业版！\n" +
                    "\n" +
                    "为了给您提供更加优质和个性化的服务，我们会收集或使用您的搜索、浏览与操作记录等信息。\n" +
                    "\n" +
                    "具体内容请您详阅《服务协议》和《隐私政策》全文，我们已采用业内先进的信息保护措施，并会持续优化信息保护技术和安全管理流程，来保护您的个人信息安全。\n" +
                    "")
                    , null, "欢迎使用企业积秘"
            ).setBtName("同意并继续", "不同意").setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_dialog_no: {
                            // Declining stores nothing, so the dialog appears again at the next
                            // start.
                            finish();
                            break;
                        }
                        case R.id.tv_dialog_ok: {
                            SharedPreferences sharedPreferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("isFirstUse", false);

                            // commit writes synchronously, so the flag is saved before the page
                            // loads; without this write the dialog would return at every launch.
                            editor.commit();
                            loadUrl(launchUrl);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
            dialog.show();

        } else {
            loadUrl(launchUrl);
        }
    }


    /**
     * launchUrl loads once the request completes or fails, whatever the user chose, because onNext
     * ignores each grant result.
     */
    private void requestPermissionAndInitQB() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onCompleted() {
                        loadUrl(launchUrl);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadUrl(launchUrl);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String j_message = null;
        if (intent.getData() != null) {
            j_message = intent.getData().toString();
        }
        if (j_message == null || "".equals(j_message)) {
            if (intent.getExtras() != null)
                j_message = intent.getExtras().getString("JMessageExtra");
        }
        if (j_message != null && !"".equals(j_message)) {
            JSONObject notificationMessage = new JSONObject();
            try {
                // JSONObject.get throws when n_title, n_content or n_extras is absent, and the
                // constructor throws on text that is not JSON; the catch then prints the error and
                // no event is fired.
                JSONObject jsonObject = new JSONObject(j_message);
                notificationMessage.put("title", jsonObject.get("n_title"));
                notificationMessage.put("alert", jsonObject.get("n_content"));
                notificationMessage.put("extras", jsonObject.get("n_extras"));
                // The object is inlined as a JavaScript literal argument, so the page receives
                // title, alert and extras keys in place of the n_-prefixed ones.
                final String jsEvent = String.format("cordova.fireDocumentEvent('jpush.openNotification',%s)", notificationMessage.toString());
                // The WebView has to be driven from the UI thread, so the script call is posted
                // there.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.appView.loadUrl("javascript:" + jsEvent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
