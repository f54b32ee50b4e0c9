/*
 * Robolectric tests that drive LogoActivity through the privacy dialog, consent, the splash ad and
 * the start of the Unity game activity. They read the results from the "mi_private"
 * SharedPreferences, from "Unity" log lines written by the UnityPlayer stub, from the latest
 * dialog and from the next started intent. The main looper is paused, so delayed work runs only
 * when idle advances the clock. All splash timings come from the MMAdSplash stub, which removes
 * its placeholder after splashAdTimeOut.
 */
package edu.belnora;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jym.ggtxl.mi.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import edu.Ka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest
{
    /**
     * This is the log text the UnityPlayer stub writes for object GameManager, method
     * OnPrivacyAgreed and message true, in the form obj.fn(msg).
     */
    private static final String UNITY_MESSAGE = "GameManager.OnPrivacyAgreed(true)";

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mi_private", Context.MODE_PRIVATE);
    }

    private LogoActivity launch() {
        // setup() runs create, start, resume and visible, so the notice, the dialog and any splash
        // view exist when this returns.
        return Robolectric.buildActivity(LogoActivity.class).setup().get();
    }

    private void tap(int id) {
        // Acts on the newest dialog only. If no dialog has been shown, getLatestDialog is null and
        // this throws.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The full-size frame that LogoActivity adds over the notice for the splash ad. */
    private ViewGroup splashFrame(LogoActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 of the content view is the notice. A child count of 1 here means the stub
        // placeholder is showing; 0 means none was added or it was already removed.
        return (ViewGroup) content.getChildAt(1);
    }

    private boolean unityMessageSent() {
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals(UNITY_MESSAGE));
    }

    private void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due, in
        // time order.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void assertGameStarted(LogoActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Compares the whole flag set, so any extra flag also fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchShowsNoticeCopyrightAndPrivacyDialog() {
        LogoActivity activity = launch();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup notice = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) notice.getChildAt(0)).getText().toString().startsWith("健康游戏忠告"));
        assertTrue(((TextView) notice.getChildAt(1)).getText().toString().startsWith("著作权人"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A dialog that cannot be cancelled can't be closed with back or an outside tap, so one of
        // the two buttons must be used.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("不同意", ((TextView) dialog.findViewById(R.id.pri_alert_dialog_pri)).getText());
    }

    @Test
    public void policyLinksOpenTheirPages() {
        launch();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.pri_alert_dialog_message);
        Spanned text = (Spanned) message.getText();
        String[][] links = {{"《服务协议》", "https://example.com/privacy2"},
                {"《隐私政策》", "https://example.com/privacy"},
                {"《小米游戏服务隐私政策》", "https://privacy.mi.com/xiaomigame-sdk/zh_CN/"}};
        for (String[] link : links) {
            int start = text.toString().indexOf(link[0]);
            // Takes the span found at the label's first character. Its end must equal start plus
            // the label length, so the span covers exactly the label. For example, a label at
            // index 10 with length 6 must end at 16.
            ClickableSpan[] spans = text.getSpans(start, start + 1, ClickableSpan.class);
            assertEquals(start + link[0].length(), text.getSpanEnd(spans[0]));
            spans[0].onClick(message);
            // Each click opens a new dialog, so the latest one at each turn holds that link's
            // WebView.
            WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.priv_web);
            assertEquals(link[1], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void agreeStoresConsentShowsSplashThenStartsGame() {
        LogoActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(R.id.pri_alert_dialog_yes);
        assertEquals("true", prefs().getString("private_check", ""));
        assertTrue(unityMessageSent());
        assertFalse(dialog.isShowing());
        // The stub adds its placeholder synchronously inside load, so it is already there right
        // after the tap.
        assertEquals(1, splashFrame(activity).getChildCount());
        // Pins the splash timeout to at most 1000 ms, because the stub removes the placeholder
        // once splashAdTimeOut elapses.
        idle(1000);
        assertEquals(0, splashFrame(activity).getChildCount());
        // Together with the next step, this fixes the game start at exactly 6000 ms after the tap:
        // nothing at 5999, the start at 6000.
        idle(4999);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(1);
        assertGameStarted(activity);
    }

    @Test
    public void declineExitsWithZeroAndStoresNothing() {
        launch();
        SecurityManager before = System.getSecurityManager();
        final int[] status = {-1};
        // System.exit consults the security manager first, so throwing here stops the exit and
        // captures its code.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            tap(R.id.pri_alert_dialog_pri);
            // fail throws AssertionError, not SecurityException, so catch doesn't swallow it when
            // the exit is missing.
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            assertEquals(0, status[0]);
        } finally {
            System.setSecurityManager(before);
        }
        assertFalse(prefs().contains("private_check"));
    }

    @Test
    public void laterLaunchSkipsDialogAndGoesToGame() {
        // commit writes synchronously, so the activity sees the stored consent when it launches.
        prefs().edit().putString("private_check", "true").commit();
        LogoActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(unityMessageSent());
        assertEquals(1, splashFrame(activity).getChildCount());
        idle(6000);
        assertGameStarted(activity);
    }

    @Test
    public void permissionResultStoresCheckAndLoadsSplash() {
        LogoActivity activity = launch();
        // Empty permission and result arrays still store permission_check and load the splash.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("true", prefs().getString("permission_check", ""));
        assertEquals(1, splashFrame(activity).getChildCount());
    }

    @Test
    public void missingOrEmptySplashIdGoesOnAtOnce() {
        prefs().edit().putString("private_check", "true").commit();
        for (String id : new String[]{null, ""}) {
            // A null entry removes the key and an empty entry stores "". Both must skip the splash
            // and start the game within 5000 ms.
            if (id == null) Ka.c.remove("mi_splash_id"); else Ka.c.put("mi_splash_id", id);
            LogoActivity activity = launch();
            assertEquals(0, splashFrame(activity).getChildCount());
            idle(5000);
            assertGameStarted(activity);
        }
    }

    @Test
    public void emptyPrivateObjSendsNoMessage() {
        Ka.c.put("private_obj", "");
        launch();
        tap(R.id.pri_alert_dialog_yes);
        // The second launch takes the stored-consent path, which must send no Unity message
        // either.
        launch();
        assertEquals("true", prefs().getString("private_check", ""));
        assertFalse(ShadowLog.getLogsForTag("Unity").iterator().hasNext());
    }

    @Test
    public void nextActsOnlyOnce() {
        prefs().edit().putString("private_check", "true").commit();
        LogoActivity activity = launch();
        idle(6000);
        assertGameStarted(activity);
        // A call after the game has started must start nothing more, even after another 6000 ms.
        activity.next();
        idle(6000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void outsideMainProcessStoresConsentOnlyThenFailsToStart() {
        // Gives this pid a name that differs from the package name, so isMain returns false.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                "com.jym.ggtxl.mi:push", android.os.Process.myPid(), null);
        Ka app = (Ka) RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(other));
        // Rerunning onCreate re-reads the properties and recomputes goMain as false before the
        // launch.
        app.onCreate();
        LogoActivity activity = launch();
        tap(R.id.pri_alert_dialog_yes);
        assertEquals("true", prefs().getString("private_check", ""));
        assertEquals(0, splashFrame(activity).getChildCount());
        idle(6000);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Consent is now stored, so this launch skips the dialog. Within 1000 ms it shows an alert
        // with the failure message instead of starting the game.
        LogoActivity later = launch();
        idle(1000);
        assertEquals("初始化失败!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        idle(6000);
        assertNull(shadowOf(later).getNextStartedActivity());
    }
}
