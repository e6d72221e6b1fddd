/*
 * Runs the custom-view builder against JSON view descriptions and checks the views it hands to the
 * login page's builder and the messages it sends back to the web app. launch opens an
 * already-agreed MainActivity and builds a CallbackContext on its web view. The builder records
 * each added view in JSON order, and the callback context records each plugin result in send
 * order, so each test can read both lists. Sizes are checked in pixels at xhdpi, where each dp is
 * two pixels.
 */
package cn.jiguang.cordova.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;

import com.seltador.buyi.MainActivity;
import com.seltador.buyi.MainActivityTest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** At xhdpi one dp is two pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class CustmoViewTest {

    /**
     * Views in the order addCustomView received them. JUnit makes a fresh test instance per test,
     * so each test starts with both lists empty.
     */
    private final List<View> added = new ArrayList<>();
    /**
     * Message strings of every plugin result sent through callbackContext, in send order.
     */
    private final List<String> sentToJs = new ArrayList<>();
    private Context context;
    private CallbackContext callbackContext;

    /** The login plug-in's builder, watched for the views added to the login page. */
    private final JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder() {
        @Override
        public JVerifyUIConfig.Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            added.add(view);
            // Calling through keeps the tap wiring, which the click test needs to reach
            // callbackContext.
            return super.addCustomView(view, finishFlag, callback);
        }
    };

    @Before
    public void launch() throws Exception {
        // The consent flag is stored first, so the activity builds its web view instead of
        // stopping at the consent dialog.
        MainActivity activity = MainActivityTest.launchAgreed(null).get();
        context = activity;
        // appView is read by reflection because this package cannot reach the field by name, and
        // the callback context needs that web view to send results.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        // The callback id is only a label here; each result is captured and then passed on
        // unchanged.
        callbackContext = new CallbackContext("JVerification1", (CordovaWebView) appView.get(activity)) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                sentToJs.add(pluginResult.getStrMessage());
                super.sendPluginResult(pluginResult);
            }
        };
    }

    private void setCustomView(String views) throws Exception {
        // views must be JSON array text; org.json's parser also accepts the single-quoted strings
        // and unquoted keys the tests use.
        CustmoView.setCustomView(context, builder, new JSONArray(views), callbackContext);
    }

    @Test
    public void bodyViewsAreAddedToTheLoginPageAndReportTaps() throws Exception {
        setCustomView("[{type:'Button', text:'其他方式登录', actionMethod:'otherLogin', positionType:'body',"
                + " width:200, height:40, top:300, clickable:true},"
                + "{type:'TextView', htmlText:'<b>条款</b>', font:16, bold:true, textColor:'#FF0000',"
                + " backgroundColor:'#00FF00', positionType:'body'},"
                + "{type:'ImageView', positionType:'body'}, {type:'EditText', positionType:'body'},"
                + "{type:'Button', text:'below', positionType:'bottom'}]");
        // Five entries give three views: the EditText and the bottom-positioned Button are not
        // added, and the rest keep their JSON order.
        assertEquals(3, added.size());

        Button button = (Button) added.get(0);
        assertEquals("其他方式登录", button.getText().toString());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
        // width 200, height 40 and top 300 in dp become 400, 80 and 600 pixels at xhdpi.
        assertEquals(400, lp.width);
        assertEquals(80, lp.height);
        assertEquals(600, lp.topMargin);

        TextView textView = (TextView) added.get(1);
        // htmlText is rendered, so the bold tags do not appear in the text.
        assertEquals("条款", textView.getText().toString());
        // font 16 gives a 32-pixel text size at this density.
        assertEquals(32f, textView.getTextSize(), 0f);
        assertEquals(Color.RED, textView.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) textView.getBackground()).getColor());
        assertTrue(added.get(2) instanceof ImageView);

        // The tap goes through the builder's callback, and the JSON sent carries the button's
        // actionMethod as action.
        button.performClick();
        assertEquals(List.of("{\"code\":\"clickCustomButton\",\"action\":\"otherLogin\"}"), sentToJs);
    }

    @Test
    public void marginsAlignTheViewAndTheRestFollowsTheRules() throws Exception {
        // The lower-case type still yields a text view.
        setCustomView("[{type:'textview', text:'plain', left:10, bottom:5, width:100, positionType:'body'},"
                + "{type:'TextView', text:'plain', htmlText:'html', right:10, positionType:'body'},"
                + "{type:'ImageView', backgroundColor:'#00FF00', backgroundImgPath:'missing.png', positionType:'body'}]");
        RelativeLayout.LayoutParams aligned = (RelativeLayout.LayoutParams) added.get(0).getLayoutParams();
        int[] rules = aligned.getRules();
        // Setting left and bottom aligns the view to those parent edges and leaves it uncentred;
        // left 10 dp becomes a 20-pixel margin.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(20, aligned.leftMargin);
        // Without clickable the view is left not clickable.
        assertFalse(added.get(0).isClickable());

        RelativeLayout.LayoutParams fullWidth = (RelativeLayout.LayoutParams) added.get(1).getLayoutParams();
        // With no width or height the view fills the parent's width and wraps its height; right
        // alone aligns it right while CENTER_HORIZONTAL stays set.
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, fullWidth.width);
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, fullWidth.height);
        assertEquals(RelativeLayout.TRUE, fullWidth.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, fullWidth.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        // htmlText wins over text when both are given.
        assertEquals("html", ((TextView) added.get(1)).getText().toString());

        // An image path that does not load leaves no background, even when backgroundColor is
        // given.
        assertNull(added.get(2).getBackground());
    }
}
