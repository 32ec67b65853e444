/*
 * Connects SearchEntryViewHolder's titleView and favIcon to the name_or_tag and fav_icon views
 * under the source view, and later disconnects them. unbind nulls both fields and its own target,
 * so a second unbind throws IllegalStateException.
 */
package com.bralerex.picstagrab.frontpage.media.subviews.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class SearchEntryViewHolder_ViewBinding implements Unbinder {
  private SearchEntryViewHolder target;

  public SearchEntryViewHolder_ViewBinding(SearchEntryViewHolder target, View source) {
    this.target = target;

    // Each lookup is required and throws when the id is absent under source.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.name_or_tag, "field 'titleView'", TextView.class);
    target.favIcon = Utils.findRequiredViewAsType(source, R.id.fav_icon, "field 'favIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchEntryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.favIcon = null;
  }
}
