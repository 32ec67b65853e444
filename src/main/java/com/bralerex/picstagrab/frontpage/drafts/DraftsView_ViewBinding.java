/*
 * ButterKnife binding for DraftsView. It finds drafts_list and subcontent_container in the source
 * view, assigns them to the view's fields, and throws if either is missing or of the wrong type.
 * unbind sets both fields to null once and throws on any later call.
 */
package com.bralerex.picstagrab.frontpage.drafts;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class DraftsView_ViewBinding implements Unbinder {
  private DraftsView target;

  @UiThread
  public DraftsView_ViewBinding(DraftsView target) {
    // With one argument, the DraftsView itself is the view searched for the ids.
    this(target, target);
  }

  @UiThread
  public DraftsView_ViewBinding(DraftsView target, View source) {
    this.target = target;

    target.draftsList = Utils.findRequiredViewAsType(source, R.id.drafts_list, "field 'draftsList'", RecyclerView.class);
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.subcontent_container, "field 'contentContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DraftsView target = this.target;
    // Clearing target first makes any later unbind call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.draftsList = null;
    target.contentContainer = null;
  }
}
