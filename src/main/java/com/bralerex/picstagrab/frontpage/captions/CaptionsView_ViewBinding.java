/*
 * Fills CaptionsView's captionsList and contentContainer by id from the source view, which is the
 * target itself in the one-argument constructor; a missing or wrongly typed view fails at bind
 * time. unbind clears both fields and forgets the target, so calling it twice throws
 * IllegalStateException.
 */
package com.bralerex.picstagrab.frontpage.captions;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class CaptionsView_ViewBinding implements Unbinder {
  private CaptionsView target;

  public CaptionsView_ViewBinding(CaptionsView target) {
    this(target, target);
  }

  public CaptionsView_ViewBinding(CaptionsView target, View source) {
    this.target = target;

    target.captionsList = Utils.findRequiredViewAsType(source, R.id.captions_list, "field 'captionsList'", RecyclerView.class);
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.subcontent_container, "field 'contentContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CaptionsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.captionsList = null;
    target.contentContainer = null;
  }
}
