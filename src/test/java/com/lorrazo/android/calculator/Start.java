package com.lorrazo.android.calculator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorrazo.android.calculator.ui.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: boots the app as Android does (Application_ from the manifest, then MainActivity_),
 * presses the keys given in -Dkeys through the real buttons, prints the display and the tape line,
 * and saves a screenshot to target/screenshot.png. Not a test; run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        MainActivity_ activity = Robolectric.setupActivity(MainActivity_.class);
        Keypad keypad = new Keypad(activity).press(System.getProperty("keys", ""));
        System.out.println("display: " + keypad.display());
        System.out.println("tape:    " + keypad.text(R.id.label_history));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
