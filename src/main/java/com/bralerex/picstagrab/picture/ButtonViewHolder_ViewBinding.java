/*
 * Fills a ButtonViewHolder's card and title fields from views found by id under a source view, and
 * clears them again on unbind.
 */
package com.bralerex.picstagrab.picture;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class ButtonViewHolder_ViewBinding implements Unbinder {
  private ButtonViewHolder target;

  public ButtonViewHolder_ViewBinding(ButtonViewHolder target, View source) {
    this.target = target;

    target.buttonCard = Utils.findRequiredViewAsType(source, R.id.button_card, "field 'buttonCard'", CardView.class);
    target.buttonTitle = Utils.findRequiredViewAsType(source, R.id.button_title, "field 'buttonTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ButtonViewHolder target = this.target;
    // A binding can be cleared once; a second unbind throws because the target was already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonCard = null;
    target.buttonTitle = null;
  }
}
