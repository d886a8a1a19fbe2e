package com.evvetro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evvetro.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): signs up or signs in with -Demail and -Dpassword against the
 * billing API stand-in, lands on MainActivity (a tablet with -Dtablet=true), prints the screen's
 * texts and writes a screenshot to target/screens/. The default test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void launch() throws Exception {
        if (Boolean.getBoolean("tablet")) {
            RuntimeEnvironment.setQualifiers(TABLET);
        }
        MainActivity main = start(System.getProperty("email", newEmail()), System.getProperty("password", "secret1"));
        View screen = main.getWindow().getDecorView();
        System.out.println(text(screen));
        screenshot(screen, "main");
    }

    /** Draws a view into target/screens/NAME.png. */
    public static void screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
