/*
 * Starts MainActivity and checks its first screen: a three-tab pager labelled Media, Captions and
 * Drafts, with the Media page showing, and the drawer closed until the top bar's menu button opens
 * it.
 */
package com.bralerex.picstagrab;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

/**
 * The start: MainActivity comes up on the front page.
 */
public class MainActivityTest extends AppRun {

    @Test
    public void startsOnTheFrontPageAndTheMenuButtonOpensTheDrawer() {
        start();
        ViewPager pager = activity.findViewById(R.id.frontpage_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The strip's labels are read in order, so the tab order is part of the check.
        assertEquals(List.of("Media", "Captions", "Drafts"), texts(activity.findViewById(R.id.frontpage_tabs)));
        assertNotNull(text("My pictures"));

        DrawerLayout drawer = activity.findViewById(R.id.activity_main_drawer_layout);
        assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.activity_main_menu_drawer)));
        click(activity.findViewById(R.id.topbar_menu_button));
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.activity_main_menu_drawer)));
    }
}
