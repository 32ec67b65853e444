/*
 * Binds the acknowledgements screen's top bar, heading and license container from its root view by
 * id, and nulls them on unbind.
 */
package com.bralerex.picstagrab.acknowledgements;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class AcknowledgementsFragment_ViewBinding implements Unbinder {
  private AcknowledgementsFragment target;

  public AcknowledgementsFragment_ViewBinding(AcknowledgementsFragment target, View source) {
    this.target = target;

    target.menuButton = Utils.findRequiredView(source, R.id.topbar_menu_button, "field 'menuButton'");
    target.topbarTitle = Utils.findRequiredViewAsType(source, R.id.topbar_title, "field 'topbarTitle'", TextView.class);
    target.myHeading = Utils.findRequiredViewAsType(source, R.id.heading, "field 'myHeading'", TextView.class);
    // The container is fetched as a ViewGroup because license rows are added to it as children.
    target.licensesView = Utils.findRequiredViewAsType(source, R.id.about_licenses, "field 'licensesView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    AcknowledgementsFragment target = this.target;
    // Nulling target first makes any later unbind throw, and the fields are cleared so the
    // fragment holds no views after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuButton = null;
    target.topbarTitle = null;
    target.myHeading = null;
    target.licensesView = null;
  }
}
