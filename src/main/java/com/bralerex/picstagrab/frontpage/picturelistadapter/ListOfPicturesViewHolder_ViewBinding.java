/*
 * Fills the five view fields of ListOfPicturesViewHolder by looking up their ids in a source view,
 * and sets them back to null on unbind. findRequiredViewAsType fails when a view with that id is
 * missing or has another type, so the layout must contain all five ids.
 */
package com.bralerex.picstagrab.frontpage.picturelistadapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class ListOfPicturesViewHolder_ViewBinding implements Unbinder {
  /**
   * Becomes null after the first unbind. This is how a second unbind is detected.
   */
  private ListOfPicturesViewHolder target;

  public ListOfPicturesViewHolder_ViewBinding(ListOfPicturesViewHolder target, View source) {
    this.target = target;

    target.usernameLabel = Utils.findRequiredViewAsType(source, R.id.picture_item_username, "field 'usernameLabel'", TextView.class);
    target.pictureView = Utils.findRequiredViewAsType(source, R.id.picture_item_picture, "field 'pictureView'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.picture_progressbar, "field 'progressBar'", ProgressBar.class);
    target.typeOfMediaIcon = Utils.findRequiredViewAsType(source, R.id.type_of_media_icon, "field 'typeOfMediaIcon'", ImageView.class);
    target.favoriteIcon = Utils.findRequiredViewAsType(source, R.id.favorite_icon, "field 'favoriteIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListOfPicturesViewHolder target = this.target;
    // A binding can be unbound only once. Together with recycle, this means every recycle must be
    // preceded by its own populate.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameLabel = null;
    target.pictureView = null;
    target.progressBar = null;
    target.typeOfMediaIcon = null;
    target.favoriteIcon = null;
  }
}
