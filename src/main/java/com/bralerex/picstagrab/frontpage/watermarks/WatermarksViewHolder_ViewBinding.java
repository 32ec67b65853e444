/*
 * The constructor writes the row's title view into the holder's field. unbind nulls it, so the
 * holder holds no view afterwards.
 */
package com.bralerex.picstagrab.frontpage.watermarks;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

/**
 * Binds the row's title view; each binding may be cleared only once.
 */
public class WatermarksViewHolder_ViewBinding implements Unbinder {
  private WatermarksViewHolder target;

  @UiThread
  public WatermarksViewHolder_ViewBinding(WatermarksViewHolder target, View source) {
    this.target = target;

    // Looks up caption_title, the same id the captions row binds. It throws naming the field if
    // the view is missing or is not a TextView.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.caption_title, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WatermarksViewHolder target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
  }
}
