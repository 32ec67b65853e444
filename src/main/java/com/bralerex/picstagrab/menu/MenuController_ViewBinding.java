/*
 * Fills MenuController's view fields by looking up each id under the source view;
 * Utils.findRequiredViewAsType throws when a view is missing or has another type. unbind sets
 * those fields back to null and ends the link to the controller. MenuController's constructor
 * calls ButterKnife.bind, which leads here, and it must succeed before the controller uses any
 * bound field.
 */
package com.bralerex.picstagrab.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralerex.picstagrab.R;

public class MenuController_ViewBinding implements Unbinder
{
  private MenuController target;

  public MenuController_ViewBinding(MenuController target, View source)
  {
    this.target = target;

    target.media = Utils.findRequiredViewAsType(source, R.id.menu_item_media, "field 'media'", TextView.class);
    target.settings = Utils.findRequiredViewAsType(source, R.id.menu_item_settings, "field 'settings'", TextView.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.menu_item_about, "field 'about'", TextView.class);
    target.acknowledgements = Utils.findRequiredViewAsType(source, R.id.menu_item_acknowledgements, "field 'acknowledgements'", TextView.class);
    target.accounts = Utils.findRequiredViewAsType(source, R.id.menu_item_accounts, "field 'accounts'", TextView.class);
    target.privacy_policy = Utils.findRequiredViewAsType(source, R.id.menu_item_privacy_policy, "field 'privacy_policy'", TextView.class);
    target.versionText = Utils.findRequiredViewAsType(source, R.id.menu_version_text, "field 'versionText'", TextView.class);
    target.itemContainer = Utils.findRequiredViewAsType(source, R.id.menu_item_container, "field 'itemContainer'", ViewGroup.class);
  }

  @Override
  public void unbind()
  {
    MenuController target = this.target;
    // Clearing target marks the binding as used, so a second unbind call throws instead of quietly
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.media = null;
    target.settings = null;
    target.about = null;
    target.acknowledgements = null;
    target.accounts = null;
    target.privacy_policy = null;
    target.versionText = null;
    target.itemContainer = null;
  }
}
