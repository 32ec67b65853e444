/*
 * Binds the RecyclerView, the progress bar and the content container of ListOfPicturesView by id,
 * and clears them on unbind. The one-argument constructor uses the target as its own source, so
 * the ids are looked up inside the target view's hierarchy.
 */
package com.bralerex.picstagrab.frontpage.picturelistadapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class ListOfPicturesView_ViewBinding implements Unbinder {
  private ListOfPicturesView target;

  public ListOfPicturesView_ViewBinding(ListOfPicturesView target) {
    // The target is passed as both target and source, so the ids are searched among the target's
    // own children.
    this(target, target);
  }

  public ListOfPicturesView_ViewBinding(ListOfPicturesView target, View source) {
    this.target = target;

    target.listOfPicturesView = Utils.findRequiredViewAsType(source, R.id.picture_list, "field 'listOfPicturesView'", RecyclerView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.picturelist_progressbar, "field 'progressbar'", ProgressBar.class);
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.subcontent_container, "field 'contentContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ListOfPicturesView target = this.target;
    // A second unbind throws, because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listOfPicturesView = null;
    target.progressbar = null;
    target.contentContainer = null;
  }
}
