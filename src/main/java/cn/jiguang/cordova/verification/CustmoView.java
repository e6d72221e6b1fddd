/*
 * Turns a JSON array of view descriptions into Android views and registers them on a
 * JVerifyUIConfig builder for the verification login screen. setCustomView walks the array, builds
 * each view, and places it with RelativeLayout rules whose sizes go from dp to pixels through
 * dip2px. It then styles the text and background, loading background images from the app's www
 * assets through getDrawable. Only views whose positionType is body get a click callback, which
 * closes the login activity and then reports the view's actionMethod tag through the Cordova
 * CallbackContext.
 */
package cn.jiguang.cordova.verification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.seltador.buyi.R;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

public class CustmoView {
    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds non-negative
     * results to the nearest pixel; at density 1.5, 15 dp gives 22.5 + 0.5 = 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Opens the name under the www folder of the APK assets; any failure, such as a missing file,
     * is printed and null is returned, and setBackground(null) then leaves the view with no
     * background.
     */
    private static Drawable getDrawable(String imgName, Context context) {
        BitmapDrawable drawable = null;
        try (InputStream is = context.getAssets().open("www/" + imgName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Builds one view per entry in customViews and registers it with configBuilder. type must be
     * Button, TextView or ImageView (any case); an entry of any other type is skipped.
     */
    public static void setCustomView(final Context context, JVerifyUIConfig.Builder configBuilder,
                                     JSONArray customViews, final CallbackContext callbackContext) throws JSONException {
        for (int i = 0; i < customViews.length(); i++) {
            JSONObject jsonObject = customViews.getJSONObject(i);
            //控件类型
            String type = jsonObject.optString("type");
            View customView = null;
            if ("Button".equalsIgnoreCase(type)) {
                customView = new Button(context);
            } else if ("TextView".equalsIgnoreCase(type)) {
                customView = new TextView(context);
                ((TextView) customView).setGravity(Gravity.CENTER);
            } else if ("ImageView".equalsIgnoreCase(type)) {
                customView = new ImageView(context);
            } else {
                // Unrecognised types drop the whole entry, so every later step can rely on
                // customView being non-null.
                continue;
            }
            //点击控件的响应方法名称
            String actionMethod = jsonObject.optString("actionMethod");
            //按钮文字
            String text = jsonObject.optString("text");
            //按钮html显示文字
            String htmlText = jsonObject.optString("htmlText");
            // Missing numeric keys read as 0, and 0 means "not set" everywhere below, never a real
            // zero size or margin.
            int leftMargin = jsonObject.optInt("left");
            int topMargin = jsonObject.optInt("top");
            int rightMargin = jsonObject.optInt("right");
            int bottomMargin = jsonObject.optInt("bottom");
            int viewWidth = jsonObject.optInt("width");
            int viewHeight = jsonObject.optInt("height");
            int textSize = jsonObject.optInt("font");
            boolean isBold = jsonObject.optBoolean("bold", false);
            String textColor = jsonObject.optString("textColor");
            boolean clickable = jsonObject.optBoolean("clickable");
            String backgroundColor = jsonObject.optString("backgroundColor");
            String positionType = jsonObject.optString("positionType");
            //背景为图片
            String backgroundImgPath = jsonObject.optString("backgroundImgPath");
            // Storing the action name on the view lets the click callback read it back from the
            // clicked view itself.
            customView.setTag(R.id.tag_first, actionMethod);
            // A width of 0 fills the parent and a height of 0 wraps the content; other values are
            // dp, so width 100 at density 2.0 becomes 200 px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    viewWidth == 0 ? RelativeLayout.LayoutParams.MATCH_PARENT :
                            dip2px(context, viewWidth),
                    viewHeight == 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT :
                            dip2px(context, viewHeight));
            // Each non-zero left, right or bottom margin also anchors the view to that parent
            // edge; top needs no rule because RelativeLayout places children at the top by
            // default.
            if (leftMargin != 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lp.leftMargin = dip2px(context, leftMargin);
            }
            if (topMargin != 0) {
                lp.topMargin = dip2px(context, topMargin);
            }
            if (rightMargin != 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                lp.rightMargin = dip2px(context, rightMargin);
            }
            if (bottomMargin != 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                lp.bottomMargin = dip2px(context, bottomMargin);
            }
            // Width 100 with left 20 is left-aligned and not centered, while width 100 with no
            // side margins, or any width of 0, is centered.
            if (viewWidth == 0 || (leftMargin == 0 && rightMargin == 0)) {
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            customView.setLayoutParams(lp);

            // Button extends TextView, so buttons and text views both get text styling here; image
            // views skip it, and htmlText wins over text when both are given.
            if (customView instanceof TextView) {
                if (htmlText != null && htmlText.length() > 0) {
                    ((TextView) customView).setText(Html.fromHtml(htmlText));
                } else {
                    ((TextView) customView).setText(text);
                }
                //设置文字大小
                if (textSize != 0) {
                    ((TextView) customView).setTextSize(textSize);
                }
                //设置是否文字加粗
                if (isBold) {
                    ((TextView) customView).getPaint().setFakeBoldText(true);
                }
                //设置文字颜色
                if (!TextUtils.isEmpty(textColor)) {
                    ((TextView) customView).setTextColor(Color.parseColor(textColor));
                }
            }

            // A missing clickable key reads as false and disables clicks; true leaves the widget's
            // own default.
            if (!clickable) {
                customView.setClickable(false);
            }

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
            // that exception leaves this method.
            if (!TextUtils.isEmpty(backgroundColor)) {
                customView.setBackgroundColor(Color.parseColor(backgroundColor));
            }

            //设置背景图
            if (!TextUtils.isEmpty(backgroundImgPath)) {
                // Set after the colour, so an image replaces any background colour.
                Drawable drawable = getDrawable(backgroundImgPath, context);
                customView.setBackground(drawable);
            }

            // Views with any other positionType, including bottom and navbar, are built but never
            // registered.
            if ("body".equals(positionType)) {
                configBuilder.addCustomView(customView, false, new JVerifyUIClickCallback() {
                    @Override
                    public void onClicked(Context context, final View view) {
                        // The result is sent only from the dismissal callback, after the login
                        // activity closes; its code and message arguments are ignored.
                        JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                            @Override
                            public void onResult(int i, String s) {
                                JSONObject result = new JSONObject();
                                try {
                                    result.put("code", "clickCustomButton");
                                    // 点击的自定义视图响应的方法id
                                    result.put("action", view.getTag(R.id.tag_first));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callbackContext.success(result.toString());
                            }
                        });

                    }
                });
            } else if ("bottom".equals(positionType)) {
            } else if ("navbar".equals(positionType)) {
            }
        }
    }
}
