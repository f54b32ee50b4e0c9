/*
 * Loads settings at application start from the UTF-8 asset ka.properties into the process-wide
 * Properties c. Only when that read succeeds does it record whether this is the main process.
 * Other code reads c and isGoMain after onCreate has run. A failed read is only logged, so c and
 * goMain keep their earlier values.
 */
package edu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The application: reads the game's settings from the asset ka.properties into c.
 */
public class Ka extends Application
{
    private static final String TAG = "Ka";
    /**
     * Mutable and shared by the whole process. load adds or overwrites keys and never clears the
     * others, so keys put in from elsewhere survive a second onCreate.
     */
    public static final Properties c = new Properties();
    private static boolean goMain = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Reading through a UTF-8 Reader keeps non-ASCII values intact. Properties.load on a raw
        // stream would decode them as ISO-8859-1.
        try (Reader reader = new InputStreamReader(getAssets().open("ka.properties"), StandardCharsets.UTF_8)) {
            c.load(reader);
            goMain = isMain(this);
        } catch (IOException e) {
            loge("====> ka.properties not read: " + e);
        }
    }

    /**
     * True when this process is the app's main process, whose name is the package name.
     */
    public static boolean isMain(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                // Matches on this process's pid, then compares names. A process named with a
                // suffix such as ":push" gives false, and so does a pid that is not listed.
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }

    /**
     * True once onCreate has read the settings in the main process.
     */
    public static boolean isGoMain() {
        return goMain;
    }

    public static void logi(String msg) {
        Log.i(TAG, msg);
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }

    public static void alert(Activity activity, String msg) {
        // With a null listener the button only dismisses the dialog.
        new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("确定", null).show();
    }

    public static void unitySendMessage(String obj, String fn, String msg) {
        UnityPlayer.UnitySendMessage(obj, fn, msg);
    }
}
