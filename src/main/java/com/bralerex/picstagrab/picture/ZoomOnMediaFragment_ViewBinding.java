/*
 * Assigns the fragment's four view fields from the inflated root by id, and clears them again on
 * unbind. The fragment keeps this object as its Unbinder from ButterKnife.bind and calls unbind in
 * onDestroyView.
 */
package com.bralerex.picstagrab.picture;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class ZoomOnMediaFragment_ViewBinding implements Unbinder {
  private ZoomOnMediaFragment target;

  /**
   * Each lookup throws if the id is missing or the view is of the wrong type; the field name
   * appears in the message.
   */
  public ZoomOnMediaFragment_ViewBinding(ZoomOnMediaFragment target, View source) {
    this.target = target;

    target.menuButton = Utils.findRequiredViewAsType(source, R.id.topbar_menu_button, "field 'menuButton'", ImageView.class);
    target.topbarTitle = Utils.findRequiredViewAsType(source, R.id.topbar_title, "field 'topbarTitle'", TextView.class);
    target.pictureView = Utils.findRequiredViewAsType(source, R.id.picture_view, "field 'pictureView'", ImageView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
  }

  @Override
  public void unbind() {
    ZoomOnMediaFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuButton = null;
    target.topbarTitle = null;
    target.pictureView = null;
    target.videoView = null;
  }
}
