/*
 * Fills AddCaptionView's two EditTexts, save button and container by id from the source view,
 * which is the target itself in the one-argument constructor. unbind nulls those four fields and
 * forgets the target, so a second unbind throws IllegalStateException.
 */
package com.bralerex.picstagrab.frontpage.captions.add_caption;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class AddCaptionView_ViewBinding implements Unbinder {
  private AddCaptionView target;

  public AddCaptionView_ViewBinding(AddCaptionView target) {
    this(target, target);
  }

  public AddCaptionView_ViewBinding(AddCaptionView target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.caption_title, "field 'titleView'", EditText.class);
    target.captionContentView = Utils.findRequiredViewAsType(source, R.id.caption_content, "field 'captionContentView'", EditText.class);
    // The save button is kept as a plain View, so it is looked up without a type check.
    target.saveButton = Utils.findRequiredView(source, R.id.save_caption_button, "field 'saveButton'");
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AddCaptionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.captionContentView = null;
    target.saveButton = null;
    target.container = null;
  }
}
