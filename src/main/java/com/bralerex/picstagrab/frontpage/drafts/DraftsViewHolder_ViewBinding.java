/*
 * ButterKnife binding for DraftsViewHolder. The constructor finds draft_title and draft_image in
 * the row view and assigns them to the holder's fields; a missing view or a view of the wrong type
 * makes findRequiredViewAsType throw. unbind sets both fields back to null.
 */
package com.bralerex.picstagrab.frontpage.drafts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class DraftsViewHolder_ViewBinding implements Unbinder {
  private DraftsViewHolder target;

  @UiThread
  public DraftsViewHolder_ViewBinding(DraftsViewHolder target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.draft_title, "field 'titleView'", TextView.class);
    target.draftIcon = Utils.findRequiredViewAsType(source, R.id.draft_image, "field 'draftIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DraftsViewHolder target = this.target;
    // Unbinding works once; a second call on the same binding throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.draftIcon = null;
  }
}
