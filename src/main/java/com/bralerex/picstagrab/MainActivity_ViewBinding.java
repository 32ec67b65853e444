/*
 * Butter Knife-style binding for MainActivity. Each constructor finds the three views and writes
 * them into the activity's fields. unbind nulls those fields again, and a second call throws.
 */
package com.bralerex.picstagrab;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the activity's drawer, menu and content container from its window.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the whole window, through its decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or has another type, and the message names the field.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.activity_main_drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.menuDrawer = Utils.findRequiredView(source, R.id.activity_main_menu_drawer, "field 'menuDrawer'");
    target.contentContainer = Utils.findRequiredView(source, R.id.activity_main_content_container, "field 'contentContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are, so any later call sees null and throws.
    this.target = null;

    target.drawerLayout = null;
    target.menuDrawer = null;
    target.contentContainer = null;
  }
}
