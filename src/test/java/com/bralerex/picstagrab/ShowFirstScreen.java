package com.bralerex.picstagrab;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Not a test: `mvn test -Dtest=ShowFirstScreen` starts the app under Robolectric against the
 * stand-in Instagram server and writes what its first screen shows to target/first-screen.png
 * and target/first-screen.txt.
 */
public class ShowFirstScreen extends AppRun {

    @Test
    public void show() throws Exception {
        start();
        View decor = activity.getWindow().getDecorView();
        // Needs the decor laid out by start(): createBitmap throws IllegalArgumentException when
        // the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String texts = String.join("\n", texts(decor));
        // The file is written as UTF-8 so text that is not ASCII survives.
        Files.write(Paths.get("target/first-screen.txt"), texts.getBytes("UTF-8"));
        System.out.println("The first screen shows:\n" + texts);
    }
}
