package com.bralerex.picstagrab;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bralerex.igservice.utils.PicstagrabServicePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import instagram.standin.InstagramServer;

/**
 * Not a test: `mvn test -Dtest=ShowFirstScreen` starts the app under Robolectric against the
 * stand-in Instagram server and writes what its first screen shows to target/first-screen.png
 * and target/first-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowFirstScreen {

    @Test
    public void show() throws Exception {
        InstagramServer server = new InstagramServer().start();
        PicstagrabServicePrefs.apiBaseUrl = server.baseUrl();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.settle(activity);

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String texts = String.join("\n", MainActivityTest.texts(decor));
        Files.write(Paths.get("target/first-screen.txt"), texts.getBytes("UTF-8"));
        System.out.println("The first screen shows:\n" + texts);
        server.stop();
    }
}
