/*
 * Binds the two image views, the opacity slider and the two buttons of AddWatermarkToPictureView
 * by id, and clears them on unbind. The one-argument constructor searches the target's own
 * hierarchy. A missing id, or a view of the wrong type, makes binding fail.
 */
package com.bralerex.picstagrab.frontpage.watermarks;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class AddWatermarkToPictureView_ViewBinding implements Unbinder {
  private AddWatermarkToPictureView target;

  public AddWatermarkToPictureView_ViewBinding(AddWatermarkToPictureView target) {
    // The target is both the object being bound and the view that is searched.
    this(target, target);
  }

  public AddWatermarkToPictureView_ViewBinding(AddWatermarkToPictureView target, View source) {
    this.target = target;

    target.originalImageView = Utils.findRequiredViewAsType(source, R.id.original_image, "field 'originalImageView'", ImageView.class);
    target.watermarkImageView = Utils.findRequiredViewAsType(source, R.id.watermark_image, "field 'watermarkImageView'", ImageView.class);
    target.opacitySlider = Utils.findRequiredViewAsType(source, R.id.opacity_slider, "field 'opacitySlider'", SeekBar.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", Button.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.save_button, "field 'saveButton'", Button.class);
  }

  @Override
  public void unbind() {
    AddWatermarkToPictureView target = this.target;
    // unbind works only once; the second call throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.originalImageView = null;
    target.watermarkImageView = null;
    target.opacitySlider = null;
    target.cancelButton = null;
    target.saveButton = null;
  }
}
