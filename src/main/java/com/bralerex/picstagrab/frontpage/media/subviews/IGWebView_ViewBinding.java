/*
 * Fills IGWebView's five @BindView fields by looking up each required view by id in source, and
 * sets them back to null on unbind. It is the binding that ButterKnife.bind(this) in
 * IGWebView.init produces.
 */
package com.bralerex.picstagrab.frontpage.media.subviews;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;
import com.bralerex.picstagrab.picture.ButtonView;

public class IGWebView_ViewBinding implements Unbinder {
  private IGWebView target;

  public IGWebView_ViewBinding(IGWebView target) {
    // The one-argument form searches for the views inside the target view itself.
    this(target, target);
  }

  public IGWebView_ViewBinding(IGWebView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // quoted field name appears in that error.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", ButtonView.class);
    target.forwardButton = Utils.findRequiredViewAsType(source, R.id.forward_button, "field 'forwardButton'", ButtonView.class);
    target.viewMediaButton = Utils.findRequiredViewAsType(source, R.id.view_media_button, "field 'viewMediaButton'", ButtonView.class);
  }

  @Override
  public void unbind() {
    IGWebView target = this.target;
    // Calling unbind a second time throws, because target was cleared to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressBar = null;
    target.backButton = null;
    target.forwardButton = null;
    target.viewMediaButton = null;
  }
}
