/*
 * Binds AddWatermarkView's image, title field, save button and background container to the views
 * with matching ids under a source view, and sets all four fields to null on unbind.
 */
package com.bralerex.picstagrab.frontpage.watermarks.add_watermark;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class AddWatermarkView_ViewBinding implements Unbinder {
  private AddWatermarkView target;

  @UiThread
  public AddWatermarkView_ViewBinding(AddWatermarkView target) {
    // With one argument the view is its own source, so the lookups search its inflated hierarchy.
    this(target, target);
  }

  @UiThread
  public AddWatermarkView_ViewBinding(AddWatermarkView target, View source) {
    this.target = target;

    // Each lookup fails immediately if the id is missing or the view has another type, so a layout
    // lacking any of these ids cannot be bound.
    target.watermarkImage = Utils.findRequiredViewAsType(source, R.id.watermark_image, "field 'watermarkImage'", ImageView.class);
    target.watermarkTitle = Utils.findRequiredViewAsType(source, R.id.watermark_title, "field 'watermarkTitle'", EditText.class);
    target.saveWatermarkButton = Utils.findRequiredViewAsType(source, R.id.save_watermark_button, "field 'saveWatermarkButton'", Button.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddWatermarkView target = this.target;
    // Calling unbind a second time throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.watermarkImage = null;
    target.watermarkTitle = null;
    target.saveWatermarkButton = null;
    target.container = null;
  }
}
