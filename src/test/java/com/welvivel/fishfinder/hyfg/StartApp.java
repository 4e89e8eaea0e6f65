/*
 * The single test builds the activity named by the launch intent and runs the main looper for 700
 * ms. It then draws the window's decor view into one bitmap and prints every visible text. A
 * dialog that is showing is printed too and drawn centered above a darkening layer. print walks
 * the view tree depth first. The picture is written as a PNG into target, so that directory must
 * already exist or the FileOutputStream throws.
 */
package com.welvivel.fishfinder.hyfg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README); not part of the test run. Robolectric plays Android: this starts the
 * launcher activity that the manifest names, lets the UI run past the 600 ms authorization
 * message, prints the texts that the screen and an open dialog show, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest names no launcher activity, and
        // the next line would then throw a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name, and asSubclass throws ClassCastException if it is not an
        // Activity. setup runs the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // 700 ms leaves a 100 ms margin past the message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        System.out.println("Screen:");
        print(screen);
        // The screen is drawn first so that a dialog drawn later covers it.
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            print(window);
            // The alpha of 0x99, 153 of 255 or about 60 %, dims the whole screen behind the
            // dialog.
            canvas.drawARGB(0x99, 0, 0, 0);
            // Half the size difference centers the dialog. For example, a 720 px screen and a 600
            // px dialog give a left offset of 60 px.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    private static void print(View view) {
        // A TextView is treated as a leaf, and it is printed only when it is shown and has text.
        // Button labels count as TextViews, and empty views print nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
