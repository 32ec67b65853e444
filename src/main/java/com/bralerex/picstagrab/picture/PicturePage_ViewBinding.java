/*
 * Sets a PicturePage's picture view and progress bar from views found by id, searching the page
 * itself when no other source is given, and clears both on unbind.
 */
package com.bralerex.picstagrab.picture;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class PicturePage_ViewBinding implements Unbinder {
  private PicturePage target;

  public PicturePage_ViewBinding(PicturePage target) {
    this(target, target);
  }

  public PicturePage_ViewBinding(PicturePage target, View source) {
    this.target = target;

    target.pictureView = Utils.findRequiredViewAsType(source, R.id.picture_view, "field 'pictureView'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.picture_progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PicturePage target = this.target;
    // Once cleared, the target is null and another unbind throws, which is why PicturePage.reset
    // cannot run twice on the same page.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pictureView = null;
    target.progressBar = null;
  }
}
