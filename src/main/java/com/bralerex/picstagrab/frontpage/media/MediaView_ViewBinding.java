/*
 * Connects MediaView's bound fields to views found by id in a source view, and clears them again
 * on unbind. Each lookup is required, so a missing id or a view of another type fails at bind
 * time, naming the field in the message. unbind may run once; after it target is null, and a
 * second call throws.
 */
package com.bralerex.picstagrab.frontpage.media;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class MediaView_ViewBinding implements Unbinder {
  private MediaView target;

  /**
   * Uses the target itself as the source, matching ButterKnife.bind(this) in MediaView.init after
   * the layout has been inflated into it.
   */
  public MediaView_ViewBinding(MediaView target) {
    this(target, target);
  }

  public MediaView_ViewBinding(MediaView target, View source) {
    this.target = target;

    target.myPics = Utils.findRequiredViewAsType(source, R.id.my_pictures_selection, "field 'myPics'", TextView.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.search_selection, "field 'search'", TextView.class);
    target.recent = Utils.findRequiredViewAsType(source, R.id.recent_selection, "field 'recent'", TextView.class);
    target.favoriteUsersView = Utils.findRequiredViewAsType(source, R.id.favorite_users_secion, "field 'favoriteUsersView'", TextView.class);
    target.cameraRoll = Utils.findRequiredViewAsType(source, R.id.cameraroll_selection, "field 'cameraRoll'", TextView.class);
    target.favorites = Utils.findRequiredViewAsType(source, R.id.favorites_selection, "field 'favorites'", TextView.class);
    target.clipboardShareUrl = Utils.findRequiredViewAsType(source, R.id.clipboard_url_selection, "field 'clipboardShareUrl'", TextView.class);
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.mypics_content_container, "field 'contentContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MediaView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the check above catches any later call.
    this.target = null;

    target.myPics = null;
    target.search = null;
    target.recent = null;
    target.favoriteUsersView = null;
    target.cameraRoll = null;
    target.favorites = null;
    target.clipboardShareUrl = null;
    target.contentContainer = null;
  }
}
