/*
 * Looks up a ButtonView's card, title and root by id and nulls those fields on unbind. When no
 * source is given, the button itself is the search root.
 */
package com.bralerex.picstagrab.picture;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class ButtonView_ViewBinding implements Unbinder {
  private ButtonView target;

  public ButtonView_ViewBinding(ButtonView target) {
    this(target, target);
  }

  public ButtonView_ViewBinding(ButtonView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so the layout must
    // hold all three views.
    target.buttonCard = Utils.findRequiredViewAsType(source, R.id.button_card, "field 'buttonCard'", CardView.class);
    target.buttonTitle = Utils.findRequiredViewAsType(source, R.id.button_title, "field 'buttonTitle'", TextView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root_button, "field 'root'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ButtonView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonCard = null;
    target.buttonTitle = null;
    target.root = null;
  }
}
