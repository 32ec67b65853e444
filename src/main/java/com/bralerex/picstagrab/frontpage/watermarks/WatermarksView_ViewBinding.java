/*
 * Binds WatermarksView's list and overlay container fields to the views with matching ids under a
 * source view, and clears both fields on unbind.
 */
package com.bralerex.picstagrab.frontpage.watermarks;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class WatermarksView_ViewBinding implements Unbinder {
  private WatermarksView target;

  @UiThread
  public WatermarksView_ViewBinding(WatermarksView target) {
    this(target, target);
  }

  @UiThread
  public WatermarksView_ViewBinding(WatermarksView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type, and names the
    // field in its message.
    target.watermarksList = Utils.findRequiredViewAsType(source, R.id.watermarks_list, "field 'watermarksList'", RecyclerView.class);
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.subcontent_container, "field 'contentContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WatermarksView target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.watermarksList = null;
    target.contentContainer = null;
  }
}
