/*
 * Fills FrontpageViewController's pager and tabs fields by looking up their ids in the inflated
 * layout. unbind clears them again.
 */
package com.bralerex.picstagrab.frontpage;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.bralerex.picstagrab.R;

public class FrontpageViewController_ViewBinding implements Unbinder {
  private FrontpageViewController target;

  public FrontpageViewController_ViewBinding(FrontpageViewController target, View source) {
    this.target = target;

    // Fails immediately if the layout lacks the id or the view has another type, instead of
    // leaving a null field.
    target.pager = Utils.findRequiredViewAsType(source, R.id.frontpage_pager, "field 'pager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.frontpage_tabs, "field 'tabs'", PagerSlidingTabStrip.class);
  }

  @Override
  public void unbind() {
    FrontpageViewController target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.tabs = null;
  }
}
