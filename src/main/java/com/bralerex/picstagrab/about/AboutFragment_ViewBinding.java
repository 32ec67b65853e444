/*
 * Binds AboutFragment's top bar views from its root view by id and clears them again on unbind.
 */
package com.bralerex.picstagrab.about;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    this.target = target;

    // findRequiredView throws when the id is missing, naming the field in the message.
    target.menuButton = Utils.findRequiredView(source, R.id.topbar_menu_button, "field 'menuButton'");
    target.topbarTitle = Utils.findRequiredViewAsType(source, R.id.topbar_title, "field 'topbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // Clearing target before nulling the fields makes a second unbind throw instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuButton = null;
    target.topbarTitle = null;
  }
}
