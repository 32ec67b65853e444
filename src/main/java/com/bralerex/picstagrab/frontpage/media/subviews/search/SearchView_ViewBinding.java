/*
 * Connects SearchView's searchResults list and searchTermView search box to the search_results and
 * search_term views, and disconnects them in unbind. The one-argument constructor looks the views
 * up inside the SearchView itself; unbind clears both fields and its target, so calling it twice
 * throws IllegalStateException.
 */
package com.bralerex.picstagrab.frontpage.media.subviews.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class SearchView_ViewBinding implements Unbinder {
  private SearchView target;

  public SearchView_ViewBinding(SearchView target) {
    this(target, target);
  }

  public SearchView_ViewBinding(SearchView target, View source) {
    this.target = target;

    target.searchResults = Utils.findRequiredViewAsType(source, R.id.search_results, "field 'searchResults'", RecyclerView.class);
    target.searchTermView = Utils.findRequiredViewAsType(source, R.id.search_term, "field 'searchTermView'", android.widget.SearchView.class);
  }

  @Override
  public void unbind() {
    SearchView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchResults = null;
    target.searchTermView = null;
  }
}
