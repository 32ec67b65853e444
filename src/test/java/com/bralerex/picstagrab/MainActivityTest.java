package com.bralerex.picstagrab;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: MainActivity comes up on the front page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /** Lets animations run to their end, drawing the frames that drive them. */
    static void settle(android.app.Activity activity) {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    @Test
    public void startsOnTheFrontPageAndTheMenuButtonOpensTheDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.frontpage_pager);
        assertEquals(3, pager.getAdapter().getCount());
        List<String> shown = texts(activity.findViewById(R.id.frontpage_tabs));
        assertEquals(List.of("Media", "Captions", "Drafts"), shown);
        assertTrue(texts(activity.findViewById(R.id.activity_main_content_container)).contains("My pictures"));

        DrawerLayout drawer = activity.findViewById(R.id.activity_main_drawer_layout);
        assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.activity_main_menu_drawer)));
        activity.findViewById(R.id.topbar_menu_button).performClick();
        settle(activity);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.activity_main_menu_drawer)));
    }
}
