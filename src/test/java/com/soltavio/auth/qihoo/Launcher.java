/*
 * Runs MainActivity under Robolectric from a plain main method, drawing its window and newest
 * dialog into one ARGB bitmap saved as PNG. main hands this class to JUnitCore so the runner
 * builds the Android sandbox, then start() launches SignInService and the activity and idles the
 * main looper before drawing. print walks each drawn view tree and prints every text view's text,
 * or its hint when the text is empty.
 */
package com.soltavio.auth.qihoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import signin.SignInService;

/**
 * Starts the app in its host, Robolectric, outside the test run: MyApplication and MainActivity
 * through the manifest, with the sign-in service stand-in. Draws the screen to target/screen.png
 * and prints the texts that it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        // Going through JUnitCore rather than calling start() directly is what gives the
        // RobolectricTestRunner sandbox; the exit status is 0 only when the run passed.
        System.exit(new JUnitCore().run(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        new SignInService().start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Work posted to the main looper during setup runs only when the looper is idled, so
        // drawing before this could miss it.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog by shifting the canvas by half the size difference: a
            // 1080-pixel-wide screen and a 918-wide dialog give an x offset of 81.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            print(window);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : text.getHint());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
