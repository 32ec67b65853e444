/*
 * Connects nine view fields of a OnePicView to views found by id: the caption editor, container,
 * favourite and media-type icons, ad banner, picture pager with its dot tabs, progress bar and
 * button list. unbind releases all of them.
 */
package com.bralerex.picstagrab.picture;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.bralerex.picstagrab.R;

public class OnePicView_ViewBinding implements Unbinder {
  private OnePicView target;

  /**
   * With no separate source, the lookups search the target's own view tree.
   */
  public OnePicView_ViewBinding(OnePicView target) {
    this(target, target);
  }

  public OnePicView_ViewBinding(OnePicView target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another type makes the constructor
    // throw, so the layout has to contain all nine.
    target.captionTextView = Utils.findRequiredViewAsType(source, R.id.caption_text, "field 'captionTextView'", EditText.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.favoritedView = Utils.findRequiredViewAsType(source, R.id.favorited_view, "field 'favoritedView'", ImageView.class);
    target.bannerAd = Utils.findRequiredViewAsType(source, R.id.ad_banner, "field 'bannerAd'", AdView.class);
    target.mediaTypeView = Utils.findRequiredViewAsType(source, R.id.media_type, "field 'mediaTypeView'", ImageView.class);
    target.picturePager = Utils.findRequiredViewAsType(source, R.id.picture_pager, "field 'picturePager'", ViewPager.class);
    target.pagerDots = Utils.findRequiredViewAsType(source, R.id.picture_tab_dots, "field 'pagerDots'", TabLayout.class);
    target.progBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progBar'", ProgressBar.class);
    target.buttons = Utils.findRequiredViewAsType(source, R.id.one_pic_buttons, "field 'buttons'", RecyclerView.class);
  }

  /**
   * Nulls every field set above and forgets the target; the check at the start makes a second call
   * throw instead of silently doing nothing.
   */
  @Override
  public void unbind() {
    OnePicView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.captionTextView = null;
    target.container = null;
    target.favoritedView = null;
    target.bannerAd = null;
    target.mediaTypeView = null;
    target.picturePager = null;
    target.pagerDots = null;
    target.progBar = null;
    target.buttons = null;
  }
}
