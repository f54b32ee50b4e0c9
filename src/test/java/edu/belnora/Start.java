/*
 * Launches LogoActivity through the full Robolectric lifecycle. idle() then runs only the
 * main-looper tasks already due, so the splash timeout has not yet passed. Next it prints every
 * TextView's text from the window, and afterwards from the latest dialog if one was shown. Output
 * goes to standard output. Nothing is asserted.
 */
package edu.belnora;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches LogoActivity as Android does and prints what the screen and the open
 * dialog show. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() {
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== screen");
        print(activity.getWindow().getDecorView());
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("== dialog");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
    }

    /**
     * Walks the tree depth-first in child order. Buttons print because they are TextViews. Leaf
     * views of any other kind print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
