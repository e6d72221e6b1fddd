/*
 * Drives MainActivity under Robolectric through its consent dialog, its launch URL and its
 * handling of push payloads. The stored flag decides the path: without it the dialog shows and
 * nothing loads until the user agrees. With the flag, as set by launchAgreed, the web view loads
 * LAUNCH_URL at once. Push payloads are checked through the static cacheJGMessage, which is
 * cleared before each test, and through the last URL the web view loaded. Other tests also use
 * launchAgreed when they need a running activity.
 */
package com.seltador.buyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.webkit.WebView;
import android.widget.TextView;

import com.seltador.buyi.application.ByApplication;
import com.seltador.buyi.privacyDialog.QMUITouchableSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The URL the web view must load once consent is given.
     */
    private static final String LAUNCH_URL = "https://localhost/index.html";

    private MainActivity activity;

    /**
     * The preferences file and the key are both named isFirstUse. false means the user has agreed,
     * and an absent key means first use.
     */
    private static SharedPreferences flag() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("isFirstUse", Context.MODE_PRIVATE);
    }

    /** Launches MainActivity as Android does, after the user agreed once. */
    public static ActivityController<MainActivity> launchAgreed(Intent intent) {
        // commit writes at once, so the value is in place before the activity is created and reads
        // it.
        flag().edit().putBoolean("isFirstUse", false).commit();
        // setup runs the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static String loadedUrl(MainActivity activity) {
        // Id 100 is the web view's id in this activity, and the shadow reports the last URL passed
        // to it.
        return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
    }

    @Before
    public void clearPushCache() {
        // The field is static and outlives a test, so a payload from one test would otherwise leak
        // into the next.
        ByApplication.cacheJGMessage = null;
    }

    private Dialog firstLaunch() {
        // Robolectric starts each test with empty preferences, so this launch finds no flag and
        // shows the dialog.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchAsksForConsentBeforeLoading() {
        Dialog dialog = firstLaunch();
        assertTrue(dialog.isShowing());
        assertEquals("欢迎使用企业积秘", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString().startsWith("感谢信任并使用"));
        assertEquals("同意并继续", ((TextView) dialog.findViewById(R.id.tv_dialog_ok)).getText().toString());
        assertEquals("不同意", ((TextView) dialog.findViewById(R.id.tv_dialog_no)).getText().toString());
        // Back and outside taps cannot dismiss the dialog, and no web view with id 100 exists
        // until consent.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(activity.findViewById(100));
    }

    @Test
    public void agreeingStoresTheFlagAndLoadsTheLaunchUrl() {
        Dialog dialog = firstLaunch();
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        // The tap both closes the dialog and runs the agree path.
        assertFalse(dialog.isShowing());
        assertFalse(flag().getBoolean("isFirstUse", true));
        assertEquals(LAUNCH_URL, loadedUrl(activity));
    }

    @Test
    public void decliningFinishesAndAsksAgainNextLaunch() {
        Dialog dialog = firstLaunch();
        dialog.findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(activity.isFinishing());
        // Declining stores nothing, so the next launch, built here in the same test, shows the
        // dialog again.
        assertFalse(flag().contains("isFirstUse"));
        assertTrue(firstLaunch().isShowing());
    }

    @Test
    public void tappingTheTermsOpensTheirPages() {
        Dialog dialog = firstLaunch();
        TextView content = dialog.findViewById(R.id.tv_dialog_content);
        // LinkMovementMethod is what routes taps to the spans.
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) content.getText();
        QMUITouchableSpan[] links = text.getSpans(0, text.length(), QMUITouchableSpan.class);
        assertEquals(2, links.length);
        for (QMUITouchableSpan link : links) {
            // Each link's page name is its text with the first and last characters dropped, so
            // five-character link text maps to a three-character name followed by .html.
            String title = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(content);
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // link's intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse("http://public.example/" + title.substring(1, title.length() - 1) + ".html"), started.getData());
        }
    }

    @Test
    public void laterLaunchLoadsTheLaunchUrlAtOnce() {
        MainActivity activity = launchAgreed(null).get();
        // With the flag set, no dialog is shown and the URL loads in the same launch.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LAUNCH_URL, loadedUrl(activity));
    }

    @Test
    public void launchFromAPushKeepsItsPayload() {
        // A launch intent with data keeps its URI string as the payload.
        launchAgreed(new Intent(Intent.ACTION_VIEW, Uri.parse("jpush://open?id=1")));
        assertEquals("jpush://open?id=1", ByApplication.cacheJGMessage);

        // The JMessageExtra extra is kept as the payload, and cdvStartInBackground makes the
        // activity move its task to the back.
        Intent extra = new Intent().putExtra("JMessageExtra", "{\"n_title\":\"t\"}").putExtra("cdvStartInBackground", true);
        MainActivity activity = launchAgreed(extra).get();
        assertEquals("{\"n_title\":\"t\"}", ByApplication.cacheJGMessage);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void pushOpenedWhileRunningFiresTheEvent() {
        ActivityController<MainActivity> controller = launchAgreed(null);
        MainActivity activity = controller.get();
        controller.newIntent(new Intent().putExtra("JMessageExtra",
                "{\"n_title\":\"Hi\",\"n_content\":\"New order\",\"n_extras\":{\"id\":7}}"));
        // n_title, n_content and n_extras reach the web app as title, alert and extras in a
        // document event fired through the loaded URL.
        assertEquals("javascript:cordova.fireDocumentEvent('jpush.openNotification',"
                + "{\"title\":\"Hi\",\"alert\":\"New order\",\"extras\":{\"id\":7}})", loadedUrl(activity));

        controller.newIntent(new Intent().putExtra("JMessageExtra", "{\"n_title\":\"Hi\",\"n_content\":\"x\"}"));
        // A payload without n_extras leaves the last loaded URL still holding the first event's
        // alert.
        assertTrue(loadedUrl(activity).contains("New order"));
    }
}
